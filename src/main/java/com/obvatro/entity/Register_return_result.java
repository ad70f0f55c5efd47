/*
 * Holds eight string fields, filled either all at once by the eight-argument constructor or
 * through setters after the empty one, with no checks or conversion. Without equals or hashCode
 * overrides, two results match only when they are the same object.
 */
package com.obvatro.entity;

/**
 * 注册页面 响应信息
 */
public class Register_return_result {

	/**
	 * Field names start with a capital letter, but the accessors spell the properties as
	 * doctor_id, synopsis and so on. Code that matches by field name must use the capitalised
	 * form.
	 */
	private String Doctor_id;
	private String Synopsis;
	private String Attending;
	private String Alias;
	private String Sex;
	private String Face_img;
	private String Visity_time;
	private String Fans;

	public Register_return_result() {
		super();
	}

	/**
	 * Each parameter is assigned to the capitalised field of the same name, without a this prefix
	 * since the spellings differ. All eight are strings, so their order alone decides which field
	 * gets which value.
	 */
	public Register_return_result(String doctor_id, String synopsis,
			String attending, String alias, String sex, String face_img,
			String visity_time, String fans) {
		super();
		Doctor_id = doctor_id;
		Synopsis = synopsis;
		Attending = attending;
		Alias = alias;
		Sex = sex;
		Face_img = face_img;
		Visity_time = visity_time;
		Fans = fans;
	}

	public String getDoctor_id() {
		return Doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		Doctor_id = doctor_id;
	}

	public String getSynopsis() {
		return Synopsis;
	}

	public void setSynopsis(String synopsis) {
		Synopsis = synopsis;
	}

	public String getAttending() {
		return Attending;
	}

	public void setAttending(String attending) {
		Attending = attending;
	}

	public String getAlias() {
		return Alias;
	}

	public void setAlias(String alias) {
		Alias = alias;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getFace_img() {
		return Face_img;
	}

	public void setFace_img(String face_img) {
		Face_img = face_img;
	}

	public String getVisity_time() {
		return Visity_time;
	}

	public void setVisity_time(String visity_time) {
		Visity_time = visity_time;
	}

	public String getFans() {
		return Fans;
	}

	public void setFans(String fans) {
		Fans = fans;
	}

	@Override
	public String toString() {
		return "Register_return_result [Doctor_id=" + Doctor_id
				+ ", Synopsis=" + Synopsis + ", Attending=" + Attending
				+ ", Alias=" + Alias + ", Sex=" + Sex + ", Face_img="
				+ Face_img + ", Visity_time=" + Visity_time + ", Fans=" + Fans
				+ "]";
	}

}
