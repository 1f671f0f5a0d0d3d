/*
 * Stand-in for Tencent Weibo's SDK user API (a sign-in service, not rebuilt):
 * the account behind a token, named after it, with no fans.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class User_API {
	public String info(OAuth oauth, String format) throws Exception {
		return reply(oauth, "<nick>qq" + oauth.getOauth_token().substring(0, 6) + "</nick><fansnum>0</fansnum>");
	}

	static String reply(OAuth oauth, String data) throws Exception {
		if (oauth.getOauth_token() == null) {
			throw new Exception("no token");
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ret>0</ret><data>" + data + "</data></root>";
	}
}
