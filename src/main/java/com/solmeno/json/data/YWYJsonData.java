/*
 * A member's account record with its places: the constructor takes only the account fields, and
 * locations are added one at a time through pusLocation, which makes the list on its first call.
 */
package com.solmeno.json.data;

import java.util.ArrayList;
import java.util.List;

public class YWYJsonData {

	private String mem_id;
	private String mem_pwd;
	private String u_id;
	private String email;
	private String nickname;
	private String face;
	private String pwd;
	private List<YWYJsonLocation> location;

	public YWYJsonData(String mem_id, String mem_pwd, String u_id, String email, String nickname, String face,
			String pwd) {
		this.mem_id = mem_id;
		this.mem_pwd = mem_pwd;
		this.u_id = u_id;
		this.email = email;
		this.nickname = nickname;
		this.face = face;
		this.pwd = pwd;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFace() {
		return face;
	}

	/**
	 * Null until pusLocation has run once; after that it is the list itself, not a copy, so
	 * changes to it show in this record.
	 */
	public List<YWYJsonLocation> getLocation() {
		return location;
	}

	public void pusLocation(YWYJsonLocation jsonLocation) {
		if (location == null) {
			location = new ArrayList<YWYJsonLocation>();
		}
		location.add(jsonLocation);
	}
}
