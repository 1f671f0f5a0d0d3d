/*
 * Stand-in for Sina Weibo's SDK (weibo4android) access token: a fresh token and secret.
 */
package weibo4android.http;

import java.util.UUID;

public class AccessToken {
	private String token = UUID.randomUUID().toString().replace("-", "");
	private String tokenSecret = UUID.randomUUID().toString().replace("-", "");

	public String getToken() { return token; }
	public String getTokenSecret() { return tokenSecret; }
}
