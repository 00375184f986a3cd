/*
 * Result subclass holding a User, two int codes, two booleans and the xztoken string; ints start
 * at 0, booleans false and references null.
 */
package com.zenbedor.logic.results;

import com.zenbedor.logic.model.User;

/**
 * 用户登陆或注册
 */

public class LoginResult extends Result {

	public User user;
	public int ccode;
	public int ucode;
	/**
	 * This flag has no getter or setter, so it is read and written only as a public field.
	 */
	public boolean is_jump_to_bind_email;
	public boolean is_jump_to_bind_phone;
	public String xztoken;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getCcode() {
		return ccode;
	}

	public void setCcode(int ccode) {
		this.ccode = ccode;
	}

	public int getUcode() {
		return ucode;
	}

	public void setUcode(int ucode) {
		this.ucode = ucode;
	}

	public boolean isIs_jump_to_bind_phone() {
		return is_jump_to_bind_phone;
	}

	public void setIs_jump_to_bind_phone(boolean is_jump_to_bind_phone) {
		this.is_jump_to_bind_phone = is_jump_to_bind_phone;
	}

	public String getXztoken() {
		return xztoken;
	}

	public void setXztoken(String xztoken) {
		this.xztoken = xztoken;
	}

}
