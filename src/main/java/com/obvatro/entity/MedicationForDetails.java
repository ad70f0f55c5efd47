/*
 * Holds four string values for one medication entry, set together through the constructor or one
 * at a time through setters, with no checks or conversion.
 */
package com.obvatro.entity;

/**
 * 药品详情中，传递过来的数据
 */
public class MedicationForDetails {
	private String yaoming;
	private String guige;
	private String shengyu;
	private String yongfa;

	public MedicationForDetails() {
		super();
	}

	/**
	 * The arguments map one to one onto yaoming, guige, shengyu and yongfa in that order. Because
	 * all four are strings, swapping two arguments at a call site still compiles and silently
	 * swaps the fields.
	 */
	public MedicationForDetails(String yaoming, String guige, String shengyu,
			String yongfa) {
		super();
		this.yaoming = yaoming;
		this.guige = guige;
		this.shengyu = shengyu;
		this.yongfa = yongfa;
	}

	public String getYaoming() {
		return yaoming;
	}

	public void setYaoming(String yaoming) {
		this.yaoming = yaoming;
	}

	public String getGuige() {
		return guige;
	}

	public void setGuige(String guige) {
		this.guige = guige;
	}

	public String getShengyu() {
		return shengyu;
	}

	public void setShengyu(String shengyu) {
		this.shengyu = shengyu;
	}

	public String getYongfa() {
		return yongfa;
	}

	public void setYongfa(String yongfa) {
		this.yongfa = yongfa;
	}

	@Override
	public String toString() {
		return "MedicationForDetails [yaoming=" + yaoming + ", guige=" + guige
				+ ", shengyu=" + shengyu + ", yongfa=" + yongfa + "]";
	}
	
}
