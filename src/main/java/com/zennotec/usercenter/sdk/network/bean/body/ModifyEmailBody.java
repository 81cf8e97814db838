/*
 * Request body for changing the account email, carrying a phone, the new email and a verification
 * code.
 */
package com.zennotec.usercenter.sdk.network.bean.body;

public class ModifyEmailBody {
	private String phone;
	private String email;
	private String verify_code;

	/**
	 * Fills all three fields at once; the setters allow them to be changed later.
	 */
	public ModifyEmailBody(String phone, String email, String verify_code) {
		this.phone = phone;
		this.email = email;
		this.verify_code = verify_code;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}
}
