/*
 * User record whose public fields start as zero or empty strings, not null.
 */
package com.garnevex.bean;

public class OtherListUserInfo {
	public int id = 0;
	public String name = "";
	public int yidou = 0;
	public String logopath = "";
	public int userzan = 0;
	public String favtext = "";
}
