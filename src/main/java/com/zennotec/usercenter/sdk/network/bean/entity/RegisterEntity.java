/*
 * Holds a registered account's phone, username, email and union_id as plain strings, each null
 * until set.
 */
package com.zennotec.usercenter.sdk.network.bean.entity;

public class RegisterEntity {

	private String phone;
	private String username;
	private String email;
	private String union_id;

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getUnion_id() {
		return union_id;
	}

	public String getUsername() {
		return username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUnion_id(String union_id) {
		this.union_id = union_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Prints all four fields inside single quotes; a field that was never set prints as null.
	 */
	@Override
	public String toString() {
		return "RegisterEntity{" +
				"phone='" + phone + '\'' +
				", username='" + username + '\'' +
				", email='" + email + '\'' +
				", union_id='" + union_id + '\'' +
				'}';
	}
}
