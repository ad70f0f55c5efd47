/*
 * Holds eleven string fields for one patient record, built either by the eleven-argument
 * constructor or by setters after the empty one. No value is checked or converted. Without equals
 * or hashCode overrides, two records match only when they are the same object.
 */
package com.obvatro.entity;

/**
 * 接收病人信息
 */
public class Patient_info {

	private	String patient_id	;
	private	String alias	;		
	private	String sex	;		
	private	String birthday	;		
	private	String mobile_phone	;		
	private	String synopsis	;		
	private	String face_img	;		
	/**
	 * The four fields ending in _num are stored as text, so a caller that needs a numeric value
	 * must parse it and handle a null or non-numeric string itself.
	 */
	private	String bingli_num	;		
	private	String zhibiao_num	;		
	private	String msg_num	;		
	private	String yongyao_num	;		
	
										

	/**
	 * Every field stays null until a setter runs.
	 */
	public Patient_info() {
		super();
	}



	/**
	 * Each parameter goes straight into the field of the same name. All eleven are positional
	 * strings, so argument order is the only thing that ties a value to its field.
	 */
	public Patient_info(String patient_id, String alias,
						String sex, String birthday, String mobile_phone,
						String synopsis, String face_img, String bingli_num,
						String zhibiao_num, String msg_num, String yongyao_num) {
		super();
		this.patient_id = patient_id;
		this.alias = alias;
		this.sex = sex;
		this.birthday = birthday;
		this.mobile_phone = mobile_phone;
		this.synopsis = synopsis;
		this.face_img = face_img;
		this.bingli_num = bingli_num;
		this.zhibiao_num = zhibiao_num;
		this.msg_num = msg_num;
		this.yongyao_num = yongyao_num;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getFace_img() {
		return face_img;
	}

	public void setFace_img(String face_img) {
		this.face_img = face_img;
	}

	public String getBingli_num() {
		return bingli_num;
	}

	public void setBingli_num(String bingli_num) {
		this.bingli_num = bingli_num;
	}

	public String getZhibiao_num() {
		return zhibiao_num;
	}

	public void setZhibiao_num(String zhibiao_num) {
		this.zhibiao_num = zhibiao_num;
	}

	public String getMsg_num() {
		return msg_num;
	}

	public void setMsg_num(String msg_num) {
		this.msg_num = msg_num;
	}

	public String getYongyao_num() {
		return yongyao_num;
	}

	public void setYongyao_num(String yongyao_num) {
		this.yongyao_num = yongyao_num;
	}

	@Override
	public String toString() {
		// Uses a square-bracket name=value format with no quoting, so an empty string prints as a
		// blank and an unset field prints as null.
		return "Patient_info [patient_id=" + patient_id + ", alias=" + alias
				+ ", sex=" + sex + ", birthday=" + birthday
				+ ", mobile_phone=" + mobile_phone + ", synopsis=" + synopsis
				+ ", face_img=" + face_img + ", bingli_num=" + bingli_num
				+ ", zhibiao_num=" + zhibiao_num + ", msg_num=" + msg_num
				+ ", yongyao_num=" + yongyao_num + "]";
	}
	
}
