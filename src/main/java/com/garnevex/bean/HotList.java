/*
 * Holds four int counters that each start at zero and are reached only through paired getters and
 * setters; each setter stores any value unchanged, with no range check.
 */
package com.garnevex.bean;

public class HotList {
	private int zanHot = 0;
	private int caiHot = 0;
	private int downHot = 0;
	private int bizhiHot = 0;

	public int getZanHot() {
		return zanHot;
	}

	public void setZanHot(int zanHot) {
		this.zanHot = zanHot;
	}

	public int getCaiHot() {
		return caiHot;
	}

	public void setCaiHot(int caiHot) {
		this.caiHot = caiHot;
	}

	public int getDownHot() {
		return downHot;
	}

	public void setDownHot(int downHot) {
		this.downHot = downHot;
	}

	/**
	 * 壁纸热度
	 */
	public int getBizhiHot() {
		return bizhiHot;
	}

	public void setBizhiHot(int bizhiHot) {
		this.bizhiHot = bizhiHot;
	}

}
