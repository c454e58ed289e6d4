/*
 * Gathers the username, password, email and mobile number for a registration request, each a
 * string that is set and read through plain accessors, with no validation here.
 */
package com.talrilia.entity;

public class RegisterRequest {

	private String username;
	private String password;
	private String email;
	private String mobile;
	
	public String getEmail() {
		return email;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPassword() {
		return password;
	}
	public String getUsername() {
		return username;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
}
