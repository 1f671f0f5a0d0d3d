/*
 * Stand-in for Sina Weibo's SDK (weibo4android) access token.
 */
package weibo4android.http;

public class AccessToken extends RequestToken {
}
