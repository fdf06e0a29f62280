/*
 * Plain holder of one remembered login account, with a getter and setter for each field and no
 * checks of its own. Which contact fields are meaningful depends on status, so code reading an
 * account should branch on getStatus before using mobile and code or email.
 */
package com.lanrotor.glocalme.model;

/**
 * A remembered login account. Status 0 is a mobile account (code + mobile), any other status an
 * e-mail account.
 */
public class HistoryItem {
	private int id;
	private String mobile;
	private String code;
	private String email;
	private String password;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
