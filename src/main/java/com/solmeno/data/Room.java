/*
 * Models a room of a host as an xUtils row in table "room", identified by an eight-byte id that is
 * kept both as raw bytes and as the long that DataUtils.bytesToLong makes from them. The
 * byte-array constructors copy and convert the id, while setRoomId and setRoomIdBytes set each
 * form separately. A per-room percentage is read from and written to DataCenter under the long id.
 * Equality needs HostDataEntity's check plus the same class and room id.
 */
package com.solmeno.data;

import com.solmeno.data.center.DataCenter;

import java.util.Locale;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房间实体
 */
@Table(name = "room")
public class Room extends HostDataEntity {
    @Column(name = "room_id")
    private long roomId;

    //id为8个字节
    @Column(name = "room_id_bytes")
    private byte[] roomIdBytes = new byte[8];



    @Column(name = "room_name")
    /**
     * 房间名
     */
    private String name;

    /**
     * 房间图标
     */
    @Column(name = "room_pic")
    private short pic = 1;
    private int thirdPercent = 50;
    private static final long serialVersionUID = 803630807426850250L;

    public Room() {
        super();
    }

    public Room(String name, short pic) {
        super();
        this.name = name;
        this.pic = pic;
    }

    public Room(byte[] roomIdBytes) {
        copyRoomIdBytes(roomIdBytes);
    }

    public Room(byte[] roomIdBytes, String name, short pic) {
        copyRoomIdBytes(roomIdBytes);
        this.name = name;
        this.pic = pic;
    }

    /**
     * Needs at least 8 bytes, else it throws IllegalArgumentException; only the first 8 go into
     * roomIdBytes, but bytesToLong receives the caller's whole array.
     */
    private void copyRoomIdBytes(byte[] roomIdBytes) {
        if (roomIdBytes == null || roomIdBytes.length < 8) {
            throw new IllegalArgumentException(String.format("room id must have %d bytes", 8));
        }

        System.arraycopy(roomIdBytes, 0, this.roomIdBytes, 0, 8);
        this.roomId = DataUtils.bytesToLong(roomIdBytes);
    }

    public long getRoomId() {
        return roomId;
    }

    public byte[] getRoomIdBytes() {
        return roomIdBytes.clone();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getPic() {
        return pic;
    }

    public void setPic(short pic) {
        this.pic = pic;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Stores the reference as given, with no copy, no length check and no change to roomId.
     */
    public void setRoomIdBytes(byte[] roomIdBytes) {
        this.roomIdBytes = roomIdBytes;
    }

    /**
     * Reads DataCenter by roomId and returns -1 when no value is stored there; the thirdPercent
     * field is not consulted.
     */
    public int getThirdPercent() {
        Integer i = DataCenter.getRoomThirdPercent(roomId);
        return i == null ? -1 : i;
    }

    public void setThirdPercent(int thirdPercent) {
        setThirdPercent(thirdPercent, false);
    }

    /**
     * With isByCash false the value is also written to DataCenter under roomId; with true only the
     * field changes, so getThirdPercent still returns the stored value.
     */
    public void setThirdPercent(int thirdPercent, boolean isByCash) {
        if(!isByCash) {
            DataCenter.putRoomThirdPercent(roomId, thirdPercent);
        }
        this.thirdPercent = thirdPercent;
    }

    /**
     * Copies only name and pic, so ids and the percentage stay as they are.
     */
    public Room update(Room room) {
        if (room == null) {
            throw new NullPointerException("room is null");
        } else if (room == this) {
            return this;
        } else {
            name = room.getName();
            pic = room.getPic();

            return this;
        }
    }

    /**
     * The parent hash is added twice: host id 0 gives a parent hash of 31, and room id 2 then
     * gives 31 * 31 + 2 = 963, returned as 31 + 963 = 994.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + (int) (roomId ^ (roomId >>> 32));
        return super.hashCode() + result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (result) {
            if (this == obj) {
                return true;
            } else if (obj == null) {
                return false;
            } else if (getClass() != obj.getClass()) {
                return false;
            } else {
                return roomId == ((Room) obj).roomId;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "h:%d r:%d", getHostId(), roomId);
    }

    /**
     * The byte array is cloned so the copy does not share the id buffer.
     */
    @Override
    public Room clone() {
        try {
            Room r = (Room) super.clone();
            r.roomIdBytes = roomIdBytes.clone();

            return r;
        } catch (CloneNotSupportedException e) {
            throw new Error("Room.clone()", e);
        }
    }
}
