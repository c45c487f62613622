/*
 * Holds one location record: a default flag, an id, a name, a creation time, picture and icon
 * strings, and a list of YWYJsonMac entries. The fields are plain get/set pairs. The entry list
 * can be replaced all at once through setMac or filled one entry at a time through pusMac.
 */
package com.solmeno.json.data;

import java.util.ArrayList;
import java.util.List;

public class YWYJsonLocation {

	private boolean isDefalut;
	private String id;
	private String location_name;
	private String create_time;
	private String location_picture;
	private String location_icon;
	
	public YWYJsonLocation(){
		
	}
	
	public YWYJsonLocation(boolean isDefalut, String id, String location_name, String create_time,String location_picture,String location_icon){
		this.isDefalut = isDefalut;
		this.id = id;
		this.location_name = location_name;
		this.create_time = create_time;
		this.location_picture = location_picture;
		this.location_icon = location_icon;
	}
	
	public boolean isDefalut() {
		return isDefalut;
	}
	public void setDefalut(boolean isDefalut) {
		this.isDefalut = isDefalut;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLocation_name() {
		return location_name;
	}
	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getLocation_picture() {
        return location_picture;
    }

    public void setLocation_picture(String location_picture) {
        this.location_picture = location_picture;
    }

    public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public List<YWYJsonMac> getMac() {
		return mac;
	}
	public void setMac(List<YWYJsonMac> mac) {
		this.mac = mac;
	}
	/**
	 * Appends one entry and creates the list on first use, so callers can push without calling
	 * setMac first. Duplicates are kept, because ArrayList does no checks.
	 */
	public void pusMac(YWYJsonMac jsonMac){
		if(mac ==null){
			mac = new ArrayList<YWYJsonMac>();
		}
		mac.add(jsonMac);
	}
	public String getLocation_icon() {
		return location_icon;
	}
	public void setLocation_icon(String location_icon) {
		this.location_icon = location_icon;
	}
	/**
	 * Null until setMac or pusMac runs, so getMac returns null for a location that never received
	 * an entry.
	 */
	private List<YWYJsonMac> mac;
}
