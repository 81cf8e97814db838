/*
 * Plain bean holding a client's icon and name as strings, both null until their setters run.
 */
package com.zennotec.usercenter.sdk.network.bean.entity;

public class ThirdPartClientEntity {
	private String client_icon;
	private String client_name;

	public String getClient_icon() {
		return client_icon;
	}

	public String getClient_name() {
		return client_name;
	}

	public void setClient_icon(String client_icon) {
		this.client_icon = client_icon;
	}

	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}
}
