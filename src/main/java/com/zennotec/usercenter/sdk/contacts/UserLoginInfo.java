/*
 * Holds one login's client id, login name, access and refresh tokens, a login flag and the login
 * time as a mutable bean with no constructor logic.
 */
package com.zennotec.usercenter.sdk.contacts;

import java.util.Date;

public class UserLoginInfo {

	private String client_id;
	private String login_name;
	private String access_token;
	private String refresh_token;
	/**
	 * A primitive, so it reads false until setLogin_status is called.
	 */
	private boolean login_status;
	private Date login_time;


	public String getAccess_token() {
		return access_token;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public Date getLogin_time() {
		return login_time;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public boolean isLogin_status() {
		return login_status;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public void setLogin_status(boolean login_status) {
		this.login_status = login_status;
	}

	public void setLogin_time(Date login_time) {
		this.login_time = login_time;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	/**
	 * Prints every field, both tokens included; login_time is shown through Date.toString, and
	 * unset fields are shown as null.
	 */
	@Override
	public String toString() {
		return "UserLoginInfo{" +
				"client_id='" + client_id + '\'' +
				", login_name='" + login_name + '\'' +
				", access_token='" + access_token + '\'' +
				", refresh_token='" + refresh_token + '\'' +
				", login_status=" + login_status +
				", login_time=" + login_time +
				'}';
	}
}
