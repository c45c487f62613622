/*
 * Holds one location as a plain serializable object: its id, name, picture, icon, default and
 * current flags, a read status and a list of YWYJsonMac entries. Identity is the location id
 * alone, so equals and hashCode ignore every other field. update lets an existing instance take
 * over another's values, and remoewMac drops list entries by mac name.
 */
package com.solmeno.data;

import com.solmeno.json.data.YWYJsonMac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Location implements Serializable {
    private static final String DEFAULT_PIC = "Uploads/default/face/default_location.png";
    private static final long serialVersionUID = 1L;
    private boolean isDefault;
    private boolean isCurrentLoc;
    private String pic;
    private String locationId;
    private String name;
    private String location_icon;
    /**
     * Starts empty; the six-argument constructor, setmBox and update store another list by
     * reference, so changes made through either holder are seen by both.
     */
    private List<YWYJsonMac> mBox = new ArrayList<>();
    private Status status = Status.UNKNOW;

    /**
     * Numeric codes -1, 1 and 2 convert through value() and valueOf(int); any code outside these,
     * such as 0, becomes UNKNOW.
     */
    public enum Status {
        UNKNOW(-1),
        ALL(1),
        READ(2);

        private int value;

        Status(int values) {
            this.value = values;
        }

        public int value() {
            return value;
        }

        public static Status valueOf(int value) {
            for (Status status : Status.values()) {
                if (status.value == value) {
                    return status;
                }
            }

            return UNKNOW;
        }
    }

    public Location(String locationId, String pic,
                    String name) {
        this.locationId = locationId;
        this.pic = pic;
        this.name = name;
    }

    public Location(String locationId, String pic,
                    String name, String location_icon) {
        this.locationId = locationId;
        this.pic = pic;
        this.name = name;
        this.location_icon = location_icon;
    }

    /**
     * The list is kept as passed, not copied, and a null argument leaves mBox null, unlike
     * setmBox.
     */
    public Location(String locationId, String pic, String name,
                    List<YWYJsonMac> mBox, boolean isDefault, String location_icon) {
        this.locationId = locationId;
        this.pic = pic;
        this.name = name;
        this.mBox = mBox;
        this.isDefault = isDefault;
        this.location_icon = location_icon;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<YWYJsonMac> getmBox() {
        return mBox;
    }

    /**
     * A null argument empties the current list in place rather than storing null, which also
     * empties it for any other holder of that same list.
     */
    public void setmBox(List<YWYJsonMac> mBox) {
        if (mBox == null) {
            this.mBox.clear();
        } else {
            this.mBox = mBox;
        }
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isCurrentLoc() {
        return isCurrentLoc;
    }

    public void setCurrentLoc(boolean isCurrentLoc) {
        this.isCurrentLoc = isCurrentLoc;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getLocation_icon() {
        return location_icon;
    }

    public void setLocation_icon(String location_icon) {
        this.location_icon = location_icon;
    }

    /**
     * Copies every field except isCurrentLoc, which keeps this instance's value, and leaves mBox
     * shared with loc. A null loc throws NullPointerException at the first field read.
     */
    public Location update(Location loc) {
        isDefault = loc.isDefault;
        locationId = loc.locationId;
        mBox = loc.mBox;
        name = loc.name;
        pic = loc.pic;
        status = loc.status;
        location_icon = loc.location_icon;

        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((locationId == null) ? 0 : locationId.hashCode());
        return result;
    }

    /**
     * The getClass check means an instance of a subclass never equals a Location; two locations
     * whose ids are both null compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Location other = (Location) obj;
        if (locationId == null) {
            if (other.locationId != null)
                return false;
        } else if (!locationId.equals(other.locationId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Location [locationId=" + locationId + ", pic=" + pic
                + ", name=" + name + ", mBox=" + mBox + ", isDefault="
                + isDefault + "]";
    }

    /**
     * Removes every entry whose getMac_name equals mac, and entries with a null name never match.
     * After a removal, i steps back so the element that slid into slot i is checked too: for names
     * [a, a, b] and mac a, both a entries go and b stays.
     */
    public void remoewMac(String mac){
        if(mac == null) return;
        if(!mBox.isEmpty()) {
            for (int i = 0; i < mBox.size(); i++) {
                YWYJsonMac mac_new = mBox.get(i);
                if (mac.equals(mac_new.getMac_name())) {
                    // Removes by object rather than by index, so which element goes depends on
                    // YWYJsonMac's equals.
                    mBox.remove(mac_new);
                    i--;
                }
            }
        }
    }

}
