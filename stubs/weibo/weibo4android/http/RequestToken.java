/*
 * Stand-in for Sina Weibo's SDK (weibo4android) request token: a fresh token,
 * exchanged for an access token only with a verifier.
 */
package weibo4android.http;

import java.util.UUID;

import weibo4android.WeiboException;

public class RequestToken {
	private String token = UUID.randomUUID().toString().replace("-", "");
	private String tokenSecret = UUID.randomUUID().toString().replace("-", "");

	public String getToken() { return token; }
	public String getTokenSecret() { return tokenSecret; }

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("no verifier");
		}
		return new AccessToken();
	}
}
