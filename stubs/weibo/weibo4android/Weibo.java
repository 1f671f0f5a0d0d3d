/*
 * Stand-in for Sina Weibo's SDK (weibo4android) client, a sign-in and posting service
 * that is not rebuilt: hands out request tokens and takes posts once it holds an access token.
 */
package weibo4android;

import java.io.File;

import weibo4android.http.RequestToken;

public class Weibo {
	private String token;

	public void setOAuthConsumer(String consumerKey, String consumerSecret) {
	}

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return new RequestToken(this);
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	public void setOAuthAccessToken(String token, String tokenSecret) {
		this.token = token;
	}

	public void updateStatus(String status) throws WeiboException {
		verifyCredentials();
	}

	public void uploadStatus(String status, File file) throws WeiboException {
		if (!file.isFile()) {
			throw new WeiboException("no file " + file);
		}
		verifyCredentials();
	}

	public void createFriendship(String id) throws WeiboException {
		verifyCredentials();
	}

	public User verifyCredentials() throws WeiboException {
		if (token == null) {
			throw new WeiboException("no access token");
		}
		return new User("sina" + token.substring(0, 6), 0);
	}
}
