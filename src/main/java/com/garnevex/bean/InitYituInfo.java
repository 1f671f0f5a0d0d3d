/*
 * Public-field record holding an int version, several string settings, four totals and an ad
 * count, plus imgStyle, which starts as "img3".
 */
package com.garnevex.bean;

public class InitYituInfo {
	public int version;
	public String txweibo;
	public String xlweibo;
	public String downloadPath;
	public String ip;
	public String downloadMessage;
	/**
	 * 是否第一次
	 */
	public String isTomFirst;

	public int mantotal;
	public int womantotal;
	public int foodtotal;
	public int countrytotal;
	/**
	 * 广告条数
	 */
	public int adcount;
	public String imgStyle = "img3";
}
