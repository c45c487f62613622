/*
 * Holds one sensor trigger: an int triggerId with a name, an on flag, a sensor address and type,
 * the sensor command and a target id. Equality comes from the parent entity plus triggerId, and
 * update copies the other fields from another trigger.
 */
package com.solmeno.data;

import java.util.Locale;

public class SensorTrigger extends HostDataEntity {

    private static final long serialVersionUID = 80375951695856904L;

    public static enum TriggerType {
        Device, Scene
    }

    private boolean isOn;

    private String name;

    private long targetId;

    private long sensorAddr;

    private Constants.DeviceType sensorType;

    private Cmd sensorCmd;

    private int triggerId;

    public SensorTrigger() {
    }

    public SensorTrigger(int triggerId, String name) {
        this.triggerId = triggerId;
        this.name = name;
    }

    public int getTriggerId() {
        return triggerId;
    }

    /**
     * Copies the on flag, target, name, sensor type, address and command but not triggerId, so
     * this trigger keeps its identity; the command object is shared. Passing this returns at once.
     */
    public SensorTrigger update(SensorTrigger sensorTrigger) {
        if (sensorTrigger == null) {
            throw new NullPointerException("sensorTrigger is null");
        }
        if (sensorTrigger != this) {
            isOn = sensorTrigger.isOn();
            targetId = sensorTrigger.getTargetId();
            name = sensorTrigger.getName();
            sensorType = sensorTrigger.getSensorType();
            sensorAddr = sensorTrigger.getSensorAddr();
            sensorCmd = sensorTrigger.getSensorCmd();
        }
        return this;
    }

    public void setTriggerId(int triggerId) {
        this.triggerId = triggerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    public Constants.DeviceType getSensorType() {
        return sensorType;
    }

    public void setSensorType(Constants.DeviceType sensorType) {
        this.sensorType = sensorType;
    }

    public long getSensorAddr() {
        return sensorAddr;
    }

    public void setSensorAddr(long sensorAddr) {
        this.sensorAddr = sensorAddr;
    }

    public Cmd getSensorCmd() {
        return sensorCmd;
    }

    public void setSensorCmd(Cmd sensorCmd) {
        this.sensorCmd = sensorCmd;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        result = prime * result + (int) (triggerId ^ (triggerId >>> 32));
        return super.hashCode() + result;
    }

    /**
     * Equal only when the parent's equals holds, the classes match exactly and the trigger ids
     * match; name and sensor details are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (result) {
            if (this == obj) {
                result = true;
            } else if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                SensorTrigger other = (SensorTrigger) obj;
                if (triggerId != other.triggerId) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Gives, for example, h:3 s:Door for host 3 and the name Door.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "h:%d s:%s", getHostId(), name);
    }

    @Override
    protected SensorTrigger clone() {
        try {
            // Shallow copy: the clone shares the sensorCmd object with this trigger. A
            // CloneNotSupportedException is rethrown as an Error.
            SensorTrigger sensor = (SensorTrigger) super.clone();
            return sensor;
        } catch (CloneNotSupportedException e) {
            throw new Error("SensorTrigger.clone(", e);
        }
    }

}
