package com.brasavel.capsule.bean;

/**
 * The signed-in account, as LOGIN answers it. mobile is the account in $-form (the e-mail with
 * '@' written as '$').
 */
public class User {

	private int id;

	private String mobile;

	private String nickName;

	private String tel;

	private String avatar;

	private int gender;

	private String alias;

	public int getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getAlias() {
		return alias;
	}
}
