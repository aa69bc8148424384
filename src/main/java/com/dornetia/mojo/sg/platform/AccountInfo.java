/*
 * Eagerly created singleton holding one session id; getSid returns null until setSid stores a
 * value.
 */
package com.dornetia.mojo.sg.platform;

public class AccountInfo {
	private static final AccountInfo instance = new AccountInfo();
	
	public static final AccountInfo instance() {return instance;}
	
	private String sid;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
