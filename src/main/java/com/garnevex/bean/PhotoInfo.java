/*
 * Keeps one photo's id, list position, name, four counts and two flags in private fields with
 * getters and setters. A fresh instance reads as id 0, position 0, an empty name, zero counts,
 * isUserUp false and womanOrman 1.
 */
package com.garnevex.bean;

public class PhotoInfo {
	private int zanCount = 0;
	private int photoPos = 0;
	private int photoID = 0;
	private int caiCount = 0;
	private int downCount = 0;
	private boolean isUserUp = false;
	/**
	 * 男女判断
	 */
	private int womanOrman = 1;
	/**
	 * 壁纸点击次数
	 */
	private int bizhiCount = 0;

	private String photoName = "";

	public int getPhotoID() {
		return photoID;
	}

	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}

	public int getPhotoPos() {
		return photoPos;
	}

	public void setPhotoPos(int photoPos) {
		this.photoPos = photoPos;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getCaiCount() {
		return caiCount;
	}

	public void setCaiCount(int caiCount) {
		this.caiCount = caiCount;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	/**
	 * The is/set pair isUserUp and setUserUp makes bean-style introspection see a boolean property
	 * named userUp.
	 */
	public boolean isUserUp() {
		return isUserUp;
	}

	public void setUserUp(boolean isUserUp) {
		this.isUserUp = isUserUp;
	}

	public int getWomanOrman() {
		return womanOrman;
	}

	public void setWomanOrman(int womanOrman) {
		this.womanOrman = womanOrman;
	}

	public int getBizhiCount() {
		return bizhiCount;
	}

	public void setBizhiCount(int bizhiCount) {
		this.bizhiCount = bizhiCount;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

}
