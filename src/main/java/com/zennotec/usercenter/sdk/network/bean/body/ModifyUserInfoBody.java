/*
 * Request body of editable profile fields, each held as a string, plus a free-form string map in
 * data.
 */
package com.zennotec.usercenter.sdk.network.bean.body;

import java.util.Map;

public class ModifyUserInfoBody {

	private String nickname;
	private String sex;
	private String weight;
	private String height;
	private String birthday;
	/**
	 * Extra key-value pairs. There is no constructor, so this and every other field is null until
	 * its setter is called.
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
