/*
 * Holds the fields shared by HostBox and Room: the local SQLite row id, the owning host id, two
 * sort orders, a real-data flag and an edit mode. Equality and hashing are keyed on the host id,
 * and subclasses build their own hashCode and equals on top of these.
 */
package com.solmeno.data;

import com.solmeno.id2.sdk.SDKConfig;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

/**
 * 主机实体
 * @see HostBox
 * @see Room
 */

public class HostDataEntity implements Serializable, Cloneable {
    /**
     * 手机中存储与sqlite中的id,与room表id不同的是,此id需自己维护
     */
    @Column(name = "id", isId = true)
    private int id;

    /**
     * 主机id
     */
    @Column(name = "host_id")
    private long hostId;

    /**
     * 序号
     */
    @Column(name = "in_order")
    private int order;

    /**
     * 序号,房间排序
     */
    @Column(name = "order_in_room")
    private int orderInRoom;

    /**
     * 真实数据(存在沙盒中的数据).手机返回的数据也可能是生成的数据
     */
    private boolean isRealData;

    private static final long serialVersionUID = 6096813768575200764L;

    /**
     * Has no initializer and no column, so it is null until setEntityMode is called.
     */
    private EntityMode entityMode;

    public EntityMode getEntityMode() {
        return entityMode;
    }

    public void setEntityMode(EntityMode entityMode) {
        this.entityMode = entityMode;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrderInRoom() {
        return orderInRoom;
    }

    public void setOrderInRoom(int orderInRoom) {
        this.orderInRoom = orderInRoom;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRealData() {
        return isRealData;
    }

    public void setRealData(boolean realData) {
        isRealData = realData;
    }

    /**
     * Folds the 64-bit host id into an int by xoring its two halves; host id 5 gives 31 * 1 + 5 =
     * 36.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (int) (hostId ^ (hostId >>> 32));
        return result;
    }

    /**
     * Any HostDataEntity can match, including one of a different subclass. When
     * SDKConfig.MULTI_HOST_SUPPORT is true the host id is not compared, so all such objects are
     * equal at this level; when it is false the host ids must match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof HostDataEntity)) {
            return false;
        } else if (!SDKConfig.MULTI_HOST_SUPPORT && hostId != ((HostDataEntity) obj).hostId) {
            return false;
        } else {
            return true;
        }
    }

    public enum EntityMode {
        Create, Edit, Del, Unknow
    }
}
