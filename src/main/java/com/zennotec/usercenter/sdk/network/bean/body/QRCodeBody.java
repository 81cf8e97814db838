/*
 * Request body with one action string, set only through the constructor.
 */
package com.zennotec.usercenter.sdk.network.bean.body;

public class QRCodeBody {
	private String action;
	public QRCodeBody(String action){
		this.action = action;
	}
}
