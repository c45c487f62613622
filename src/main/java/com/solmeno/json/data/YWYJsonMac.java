/*
 * Describes one serializable entry with an id, a name and a remark. Equality and hashing look only
 * at the name, so two entries with the same name but different ids or remarks count as equal in
 * sets and list lookups.
 */
package com.solmeno.json.data;

import java.io.Serializable;

public class YWYJsonMac implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	private String mac_id;
	private String mac_name;
	private String mac_remark;
	
	public YWYJsonMac(){
		
	}
	
	public YWYJsonMac(String mac_id, String mac_name, String mac_remark ){
		this.mac_id = mac_id;
		this.mac_name = mac_name;
		this.mac_remark = mac_remark;
	}
	
	/**
	 * Sets only the name and leaves the id and remark null. This is enough for lookups, because
	 * equals uses the name alone.
	 */
	public YWYJsonMac(String mac_name ){
		this.mac_name = mac_name;
	}
	
	public String getMac_id() {
		return mac_id;
	}
	public void setMac_id(String mac_id) {
		this.mac_id = mac_id;
	}
	public String getMac_name() {
		return mac_name;
	}
	public void setMac_name(String mac_name) {
		this.mac_name = mac_name;
	}
	public String getMac_remark() {
		return mac_remark;
	}
	public void setMac_remark(String mac_remark) {
		this.mac_remark = mac_remark;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the name feeds the hash, which matches equals. A null name hashes as 31 * 1 + 0 =
		// 31.
		result = prime * result + ((mac_name == null) ? 0 : mac_name.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Starts as true, so the same reference is equal without further checks. A null or
		// different-class argument is unequal, and two null names also compare equal.
		boolean result = true;
        if (this != obj) {
            if (obj == null)
            	result =  false;
            else if (getClass() != obj.getClass())
            	result = false;
            else {
                YWYJsonMac other = (YWYJsonMac) obj;
                if (mac_name == null) {
                    if (other.mac_name != null)
                    	result =  false;
                } else if (!mac_name.equals(other.mac_name))
                	result =  false;
            }
        }
        return result;
	}
	
}
