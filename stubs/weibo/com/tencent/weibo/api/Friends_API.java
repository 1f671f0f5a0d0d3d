/*
 * Stand-in for Tencent Weibo's SDK friends API (a sign-in service, not rebuilt).
 */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Friends_API {
	public String add(OAuth oauth, String format, String name, String clientip) throws Exception {
		return User_API.reply(oauth, "<msg>ok</msg><name>" + name + "</name>");
	}
}
