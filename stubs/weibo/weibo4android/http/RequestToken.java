/*
 * Stand-in for Sina Weibo's SDK (weibo4android) request token: a fresh token, exchanged
 * only with a verifier for an access token, which the Weibo that asked for it then holds.
 */
package weibo4android.http;

import java.util.UUID;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class RequestToken {
	private String token = UUID.randomUUID().toString().replace("-", "");
	private String tokenSecret = UUID.randomUUID().toString().replace("-", "");
	private Weibo weibo;

	public RequestToken(Weibo weibo) {
		this.weibo = weibo;
	}

	public String getToken() { return token; }
	public String getTokenSecret() { return tokenSecret; }

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("no verifier");
		}
		AccessToken access = new AccessToken();
		weibo.setOAuthAccessToken(access.getToken(), access.getTokenSecret());
		return access;
	}
}
