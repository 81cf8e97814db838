/*
 * Holds nickname, sex, birthday, height and weight as strings plus a free-form string map. These
 * are the same fields as ModifyUserInfoBody, and as UserEntity.ProfileBean plus data.
 */
package com.zennotec.usercenter.sdk.network.bean.entity;

import java.util.Map;

public class UserInfoEntity {
	private String nickname;
	private String sex;
	private String birthday;
	private String height;
	private String weight;
	/**
	 * Has no default and stays null until setData runs, unlike UserEntity, whose data map starts
	 * empty.
	 */
	private Map<String, String> data;

	public String getBirthday() {
		return birthday;
	}

	public Map<String, String> getData() {
		return data;
	}

	public String getHeight() {
		return height;
	}



	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}


	public String getWeight() {
		return weight;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
