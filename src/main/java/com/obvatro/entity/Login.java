/*
 * Carries sixteen string fields for one profile record, filled either all at once by the long
 * constructor or one at a time through setters after the empty constructor. Nothing here
 * validates, converts or links the values. Since equals and hashCode are not overridden, two
 * instances compare equal only when they are the same object.
 */
package com.obvatro.entity;

public class Login {

	private String doctor_id;//doctor_id 医生id
	private String synopsis;//synopsis 医生简介
	private String attending;//attending 医生职称
	private String alias;//alias 医生姓名
	private String sex;//sex 医生性别
	private String doc_img;//doc_img 医生头像地址
	/**
	 * Held as text even though it is a count, so callers must parse it before doing arithmetic,
	 * and a non-numeric value fails at that parse.
	 */
	private String fans;//fans 医生的粉丝数量
	/**
	 * age and birthday are stored separately, and nothing here derives one from the other or
	 * checks that they agree.
	 */
	private String age;
	private String birthday;
	private String hospital_id;//医生所在医院id
	private String token;
	private String gzs_name;//诊所名字
	/**
	 * Kept apart from alias. Each of the two is set only from its own constructor argument or
	 * setter.
	 */
	private String name;
	private String keshi;//所属科室
	private String zhicheng;
	private String chuzhen; //出诊时间
	/**
	 * Leaves every field null; the explicit super() call does no more than the implicit one would.
	 */
	public Login() {
		super();
	}

	/**
	 * The parameters are assigned in a different order from the list, which is harmless because
	 * each assignment is independent. A new field must be added to this list, to an assignment, to
	 * its accessors and to toString for the record to stay complete.
	 */
	public Login(String doctor_id, String synopsis, String attending, String alias, String sex, String doc_img, String fans, String age, String birthday, String hospital_id, String token, String gzs_name, String name, String keshi, String zhicheng, String chuzhen) {
		this.gzs_name = gzs_name;
		this.name = name;
		this.keshi = keshi;
		this.zhicheng = zhicheng;
		this.chuzhen = chuzhen;
		this.doctor_id = doctor_id;
		this.synopsis = synopsis;
		this.attending = attending;
		this.alias = alias;
		this.sex = sex;
		this.doc_img = doc_img;
		this.fans = fans;
		this.age = age;
		this.birthday = birthday;
		this.hospital_id = hospital_id;
		this.token = token;
	}


	public String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getSynopsis() {
		return synopsis;
	}
	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}
	public String getAttending() {
		return attending;
	}
	public void setAttending(String attending) {
		this.attending = attending;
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
	public String getDoc_img() {
		return doc_img;
	}
	public void setDoc_img(String doc_img) {
		this.doc_img = doc_img;
	}
	public String getFans() {
		return fans;
	}
	public void setFans(String fans) {
		this.fans = fans;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getHospital_id() {
		return hospital_id;
	}
	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

	public String getGzs_name() {
		return gzs_name;
	}

	public void setGzs_name(String gzs_name) {
		this.gzs_name = gzs_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeshi() {
		return keshi;
	}

	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}

	public String getZhicheng() {
		return zhicheng;
	}

	public void setZhicheng(String zhicheng) {
		this.zhicheng = zhicheng;
	}

	public String getChuzhen() {
		return chuzhen;
	}

	public void setChuzhen(String chuzhen) {
		this.chuzhen = chuzhen;
	}

	@Override
	public String toString() {
		// Prints all sixteen fields in declaration order, each wrapped in single quotes, with a
		// null shown as 'null'.
		return "Login{" +
				"doctor_id='" + doctor_id + '\'' +
				", synopsis='" + synopsis + '\'' +
				", attending='" + attending + '\'' +
				", alias='" + alias + '\'' +
				", sex='" + sex + '\'' +
				", doc_img='" + doc_img + '\'' +
				", fans='" + fans + '\'' +
				", age='" + age + '\'' +
				", birthday='" + birthday + '\'' +
				", hospital_id='" + hospital_id + '\'' +
				", token='" + token + '\'' +
				", gzs_name='" + gzs_name + '\'' +
				", name='" + name + '\'' +
				", keshi='" + keshi + '\'' +
				", zhicheng='" + zhicheng + '\'' +
				", chuzhen='" + chuzhen + '\'' +
				'}';
	}
}
