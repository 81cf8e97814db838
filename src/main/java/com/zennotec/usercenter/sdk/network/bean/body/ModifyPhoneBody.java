/*
 * Request body for phone changes. Which fields are filled depends on the constructor used, and the
 * fields it does not set stay null.
 */
package com.zennotec.usercenter.sdk.network.bean.body;

public class ModifyPhoneBody {
	private String phone;
	private String verify_code;
	private String password;
	private String old_phone;
	private String old_verify_code;

	/**
	 * Sets only the new phone and its code.
	 */
	public ModifyPhoneBody(String phone, String verify_code) {
		this.phone = phone;
		this.verify_code = verify_code;
	}

	/**
	 * Adds a password to the new phone and code; old_phone and old_verify_code stay null.
	 */
	public ModifyPhoneBody(String phone, String verify_code, String password) {
		this.phone = phone;
		this.verify_code = verify_code;
		this.password = password;
	}

	/**
	 * Takes the old phone and its code first, then the new phone and its code, which differs from
	 * the field order; password stays null.
	 */
	public ModifyPhoneBody(String old_phone, String old_verify_code, String phone, String verify_code) {
		this.old_phone = old_phone;
		this.old_verify_code = old_verify_code;
		this.phone = phone;
		this.verify_code = verify_code;
	}

	public String getOld_phone() {
		return old_phone;
	}

	public String getOld_verify_code() {
		return old_verify_code;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setOld_phone(String old_phone) {
		this.old_phone = old_phone;
	}

	public void setOld_verify_code(String old_verify_code) {
		this.old_verify_code = old_verify_code;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}
}
