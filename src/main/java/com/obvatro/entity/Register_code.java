/*
 * Holds a mobile number and a code as two strings, set together by the constructor or separately
 * by setters.
 */
package com.obvatro.entity;

public class Register_code {
	private String Mobile;
	private String Mobile_code;

	public Register_code() {
		super();
	}

	/**
	 * The parameters are lower-case while the fields start with a capital letter, so the
	 * assignments need no this prefix.
	 */
	public Register_code(String mobile, String mobile_code) {
		super();
		Mobile = mobile;
		Mobile_code = mobile_code;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getMobile_code() {
		return Mobile_code;
	}

	public void setMobile_code(String mobile_code) {
		Mobile_code = mobile_code;
	}

	@Override
	public String toString() {
		return "Register_code [Mobile=" + Mobile + ", Mobile_code="
				+ Mobile_code + "]";
	}
}
