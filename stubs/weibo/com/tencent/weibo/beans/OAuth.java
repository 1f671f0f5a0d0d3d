/*
 * Stand-in for Tencent Weibo's SDK OAuth bean (the real SDK is not to be had):
 * holds the consumer, token and verifier that CSender passes to OAuthClient and the APIs.
 */
package com.tencent.weibo.beans;

public class OAuth {
	private String consumerKey;
	private String consumerSecret;
	private String token;
	private String tokenSecret;
	private String verifier;
	private int status;

	public void setOauth_consumer_key(String key) { consumerKey = key; }
	public void setOauth_consumer_secret(String secret) { consumerSecret = secret; }
	public void setOauth_token(String token) { this.token = token; }
	public String getOauth_token() { return token; }
	public void setOauth_token_secret(String secret) { tokenSecret = secret; }
	public String getOauth_token_secret() { return tokenSecret; }
	public void setOauth_verifier(String verifier) { this.verifier = verifier; }
	public String getOauth_verifier() { return verifier; }
	public void setStatus(int status) { this.status = status; }
	public int getStatus() { return status; }
}
