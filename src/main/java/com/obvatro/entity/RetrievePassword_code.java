/*
 * Holds a mobile number and a code as two strings, the same shape as Register_code but a separate
 * type, so one cannot be passed where the other is expected.
 */
package com.obvatro.entity;

public class RetrievePassword_code {
	private String Mobile;
	private String Mobile_code;

	public RetrievePassword_code() {
		super();
	}

	public RetrievePassword_code(String mobile, String mobile_code) {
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
		return "RetrievePassword_code [Mobile=" + Mobile + ", Mobile_code="
				+ Mobile_code + "]";
	}
}
