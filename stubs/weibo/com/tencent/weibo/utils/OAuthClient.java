/*
 * Stand-in for Tencent Weibo's SDK OAuth client (a sign-in service, not rebuilt):
 * hands out fresh tokens; an access token needs a verifier (status 2 without one).
 */
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.util.UUID;

public class OAuthClient {
	public OAuth requestToken(OAuth oauth) throws Exception {
		return issue(oauth);
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		String verifier = oauth.getOauth_verifier();
		if (verifier == null || verifier.length() == 0) {
			oauth.setStatus(2);
			return oauth;
		}
		return issue(oauth);
	}

	static OAuth issue(OAuth oauth) {
		oauth.setOauth_token(UUID.randomUUID().toString().replace("-", ""));
		oauth.setOauth_token_secret(UUID.randomUUID().toString().replace("-", ""));
		oauth.setStatus(0);
		return oauth;
	}
}
