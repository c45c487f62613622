/*
 * Models a user belonging to a host (via HostDataEntity), holding a password, role, profile
 * strings, a list of room ids and login state. The room list is changed in place through
 * setRoomIds, putRoomId and update, while getRoomIds hands out a copy. The login counter and login
 * flag are read and written only inside synchronized methods, but the other fields are not.
 * Equality and hashing combine the superclass state with name, token and uid, and clone gives the
 * copy its own room list.
 */
package com.solmeno.data;

import java.util.ArrayList;
import java.util.Locale;

public class User extends HostDataEntity {

	private static final long serialVersionUID = 1484198159905891562L;
	/**
	 * Only ever cleared and refilled, never reassigned outside clone, so a list obtained from
	 * getRoomIds keeps its contents when the user changes later.
	 */
	private ArrayList<Long> roomIds = new ArrayList<Long>();
	private Constants.Role userRole;
	private boolean isLogined;
	private String passswd;
	private String nickName;
	private String token;
	private String uid;
	private String picUri;
	private int loginCount=0;
	/**
	 * The user is logined count.
	 */
	public synchronized int getLoginCount() {
		return loginCount;
	}

	/**
	 * Increase the user logined count
	 */
	public synchronized void incLoginCount() {
		// Runs under the object's monitor because ++ is a read-modify-write, so two threads
		// calling this at once still add 2.
		loginCount++;
	}
	
	/**
	 * Reset the user logined count
	 */
	public synchronized void resetLoginCount() {
		loginCount =0;
	}
	
	public enum GenderType{
		female,
		male,
	}

	public User() {
		
	}

	public User(String name) {
		this.name = name;
	}

	/**
	 * Part of equals, hashCode and toString, so changing it on a user stored in a hash set or map
	 * breaks lookups.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassswd() {
		return passswd;
	}

	public void setPassswd(String passswd) {
		this.passswd = passswd;
	}

	public Constants.Role getUserRole() {
		return userRole;
	}

	public void setUserRole(Constants.Role userRole) {
		this.userRole = userRole;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	
	public ArrayList<Long> getRoomIds() {
		// Adding to the returned list does not change the user; use putRoomId or setRoomIds for
		// that.
		return new ArrayList<Long>(roomIds);
	}

	/**
	 * Set the value roomIds
	 * 
	 * @param roomIds
	 *            the roomIds to set
	 */
	public void setRoomIds(ArrayList<Long> roomIds) {
		// Clearing first means a null argument leaves the user with no rooms.
		this.roomIds.clear();
		if (roomIds != null) {
			this.roomIds.addAll(roomIds);
		}
	}

	/**
	 * put Room Id
	 * 
	 * @param roomId
	 * @throws IllegalArgumentException
	 *             roomId < 0
	 */
	public void putRoomId(long roomId) throws IllegalArgumentException {
		// Only negative ids are rejected, so 0 is accepted.
		if (roomId < 0) {
			throw new IllegalArgumentException("roomId must be bigger than 0");
		}
		// contains compares boxed values with equals, so putRoomId(5) twice leaves the list as
		// [5].
		if (!roomIds.contains(roomId)) {
			this.roomIds.add(roomId);
		}
	}

	
	/**
	 * Copies only role, password and room ids; name, nickName, token, uid, picUri and login state
	 * stay as they were, and this is returned for chaining.
	 */
	public User update(User user) throws NullPointerException {
		if (user == null) {
			throw new NullPointerException("user is null");
		}
		// Needed for self-update: clearing roomIds first would make user.getRoomIds() return an
		// empty copy and wipe the rooms.
		if (user != this) {
			this.userRole = user.getUserRole();
			this.passswd = user.passswd;
			this.roomIds.clear();
			this.roomIds.addAll(user.getRoomIds());
		}
		return this;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPicUri() {
		return picUri;
	}

	public void setPicUri(String picUri) {
		this.picUri = picUri;
	}

	public synchronized boolean isLogined() {
		return isLogined;
	}

	public synchronized void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class match, so an instance of a User subclass is never equal to a plain User.
		if (getClass() != obj.getClass()) {
			return false;
		}
		User other = (User) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (token == null) {
			if (other.token != null) {
				return false;
			}
		} else if (!token.equals(other.token)) {
			return false;
		}
		if (uid == null) {
			if (other.uid != null) {
				return false;
			}
		} else if (!uid.equals(other.uid)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For host id 7 and no name this gives "h:7 u:null".
		return String.format(Locale.getDefault(), "h:%d u:%s", getHostId(),
				name);
	}
	
	@Override
	public User clone() throws CloneNotSupportedException {
		try {
			User copy = (User)super.clone();
			// super.clone copies fields shallowly, so without this the copy and original would
			// share one room list.
			copy.roomIds = (ArrayList<Long>)this.roomIds.clone();
			
			return copy;
		} catch (CloneNotSupportedException e) {
			// The checked exception is rethrown as an Error, so callers never receive the declared
			// CloneNotSupportedException.
			throw new Error("User.clone",e);
		}
	}
	

}
