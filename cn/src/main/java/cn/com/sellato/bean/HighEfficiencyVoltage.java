/*
 * Mutable holder of six int values: heh and hel, plus a min and a max companion for each. All
 * start at zero. The setters do no range check, so heh is not kept between minHeh and maxHeh, nor
 * hel between minHel and maxHel.
 */
package cn.com.sellato.bean;

public class HighEfficiencyVoltage {


	public int getMinHeh() {
		return minHeh;
	}

	public void setMinHeh(int minHeh) {
		this.minHeh = minHeh;
	}

	public int getMaxHeh() {
		return maxHeh;
	}

	public void setMaxHeh(int maxHeh) {
		this.maxHeh = maxHeh;
	}

	public int getMinHel() {
		return minHel;
	}

	public void setMinHel(int minHel) {
		this.minHel = minHel;
	}

	public int getMaxHel() {
		return maxHel;
	}

	public void setMaxHel(int maxHel) {
		this.maxHel = maxHel;
	}

	private int minHeh;
	private int maxHeh;
    private int minHel;
    private int maxHel;

	private int heh;
	private int hel;

	public int getHeh() {
		return heh;
	}

	public void setHeh(int heh) {
		this.heh = heh;
	}

	public int getHel() {
		return hel;
	}

	public void setHel(int hel) {
		this.hel = hel;
	}




}
