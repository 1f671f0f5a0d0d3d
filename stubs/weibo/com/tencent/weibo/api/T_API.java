/*
 * Stand-in for Tencent Weibo's SDK posting API (a posting service, not rebuilt):
 * answers "ok" for an OAuth that holds a token; a picture must exist.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import java.io.File;
import java.io.FileNotFoundException;

public class T_API {
	public String add(OAuth oauth, String format, String content, String clientip, String jing, String wei)
			throws Exception {
		return User_API.reply(oauth, "<msg>ok</msg>");
	}

	public String add_pic(OAuth oauth, String format, String content, String clientip, String picpath)
			throws Exception {
		if (!new File(picpath).isFile()) {
			throw new FileNotFoundException(picpath);
		}
		return add(oauth, format, content, clientip, "", "");
	}
}
