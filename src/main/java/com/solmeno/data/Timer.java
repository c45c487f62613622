/*
 * Holds one timer: an eight-byte id kept as bytes and a long, a name, picture, on flag, a six-byte
 * time plus hour and minute, a loop mark, and its target, either a scene by sceneId or a list of
 * SceneCmd entries, with the kind stored as an int column. The xUtils annotations map these fields
 * to the timer table. Equality comes from the parent entity plus timerId. update copies the
 * schedule and target from another timer, and clone deep-copies the commands and byte arrays.
 */
package com.solmeno.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import com.solmeno.data.Scene.SceneCmd;

/**
 * 定时数据
 *
 */
@Table(name = "timer")
public class Timer extends HostDataEntity {

    private static final long serialVersionUID = 2914285858223844895L;

    /**
     * 表明命令中是单个设备命令，还是情景命令。它的值为0, 表明是情景命令。 它的值为1，表明是单个设备命令
     */
    public enum TimerCmdType {

        SingleScene(0),

        SingleDevice(1),

        Unknow(-1);

        private int value;

        private TimerCmdType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear search over the constants; an int with no match, such as 2, returns Unknow.
         */
        public static TimerCmdType valueOf(int value) {
            for (TimerCmdType type : TimerCmdType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Unknow;
        }

    }

    @Column(name = "timer_id")
    private long timerId;

    @Column(name = "timer_id_bytes")
    private byte[] timerIdBytes = new byte[8];

    @Column(name = "timer_name")
    private String name;

    @Column(name = "timer_pic")
    private short picNo = 1;

    @Column(name = "timer_is_on")
    private boolean isOn;

    /**
     * Six bytes by default; update copies exactly six bytes into this array, so it must keep at
     * least that length.
     */
    @Column(name = "timer_time")
    private byte[] time = new byte[]{0, 0, 0, 0, 0, 0};

    @Column(name = "timer_hour")
    private short hour;

    @Column(name = "timer_minute")
    private short minute;

    @Column(name = "timer_loop_mark")
    private int timerLoopMark;

    @Column(name = "timer_scene_id")
    private long sceneId;

    /**
     * Stored form of the command type; getTimerCmdType decodes it and refreshes timerCmdType,
     * which is not a column.
     */
    @Column(name = "timer_cmd_type")
    private int typeInt = TimerCmdType.Unknow.value();

    private TimerCmdType timerCmdType = TimerCmdType.Unknow;

    @Column(name = "timer_scene_cmd")
    private CopyOnWriteArrayList<SceneCmd> sceneCmds = new CopyOnWriteArrayList<>();

    public Timer() {

    }

    public Timer(byte[] timerIdBytes) {
        copyTimerIdBytes(timerIdBytes);
    }

    public Timer(byte[] timerIdBytes, String name, short picNo) {
        copyTimerIdBytes(timerIdBytes);
        this.name = name;
        this.picNo = picNo;
    }

    /**
     * Rejects null or arrays shorter than eight bytes; only bytes 0 to 7 are copied, and timerId
     * is derived by DataUtils.bytesToLong from the array as passed.
     */
    private void copyTimerIdBytes(byte[] timerIdBytes) {
        if (timerIdBytes == null || timerIdBytes.length < 8) {
            throw new IllegalArgumentException(String.format("timer id must have %d bytes", 8));
        }
        System.arraycopy(timerIdBytes, 0, this.timerIdBytes, 0, 8);
        this.timerId = DataUtils.bytesToLong(timerIdBytes);
    }

    public void setTimerId(long timerId) {
        this.timerId = timerId;
    }

    public long getTimerId() {
        return timerId;
    }

    /**
     * Stores the caller's array itself and leaves timerId unchanged.
     */
    public void setTimerIdBytes(byte[] timerIdBytes) {
        this.timerIdBytes = timerIdBytes;
    }

    public byte[] getTimerIdBytes() {
        return timerIdBytes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getPicNo() {
        return picNo;
    }

    public void setPicNo(short picNo) {
        this.picNo = picNo;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    public byte[] getTime() {
        return time;
    }

    public void setTime(byte[] time) {
        this.time = time;
    }

    public short getHour() {
        return hour;
    }

    public void setHour(short hour) {
        this.hour = hour;
    }

    public short getMinute() {
        return minute;
    }

    public void setMinute(short minute) {
        this.minute = minute;
    }

    public int getTimerLoopMark() {
        return timerLoopMark;
    }

    public void setTimerLoopMark(int timerLoopMark) {
        this.timerLoopMark = timerLoopMark;
    }

    public long getSceneId() {
        return this.sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Refills the existing list rather than replacing it; null or empty input leaves the timer
     * without commands.
     */
    public void setSceneCmds(List<SceneCmd> sceneCmds) {
        this.sceneCmds.clear();
        if (sceneCmds != null && !sceneCmds.isEmpty()) {
            this.sceneCmds.addAll(sceneCmds);
        }
    }

    /**
     * Replaces the entry equal to cmd in place or appends cmd; SceneCmd equality uses host id and
     * device id only, so a new delay for the same device on the same host overwrites the old
     * entry.
     */
    public void putSceneCmd(SceneCmd cmd) {
        if (cmd == null) {
            throw new NullPointerException("Cmd is null");
        }
        int index = sceneCmds.indexOf(cmd);
        if (index >= 0) {
            sceneCmds.set(index, cmd);
        } else {
            sceneCmds.add(cmd);
        }
    }

    /**
     * Returns a snapshot copy, so later changes to this timer's commands do not show in it; update
     * reads the other timer's commands through it.
     */
    public ArrayList<SceneCmd> getSceneCmdList() {
        return new ArrayList<>(sceneCmds);
    }

    public boolean hasSceneCmd() {
        return sceneCmds.size() > 0;
    }

    /**
     * The TreeSet drops repeated host ids and sorts them ascending; no commands give an empty set.
     */
    public Set<Long> getSceneCmdsHostIdSet() {
        Set<Long> hostIdSet = new TreeSet<>();
        for (SceneCmd cmd : sceneCmds) {
            hostIdSet.add(cmd.getHostId());
        }
        return hostIdSet;
    }

    /**
     * Commands whose host id matches, in list order, as a new list of shared objects.
     */
    public ArrayList<SceneCmd> getSceneCmdsByHostId(long hostId) {
        ArrayList<SceneCmd> sceneCmds = new ArrayList<>();
        for (SceneCmd cmd : this.sceneCmds) {
            if (cmd.getHostId() == hostId) {
                sceneCmds.add(cmd);
            }
        }
        return sceneCmds;

    }

    /**
     * Decodes typeInt on each call, so a value set through setTypeInt is reflected; unmatched
     * values give Unknow.
     */
    public TimerCmdType getTimerCmdType() {
        timerCmdType = TimerCmdType.valueOf(typeInt);
        return timerCmdType;
    }

    /**
     * Sets the enum and the int together; a null argument throws NullPointerException from
     * value().
     */
    public void setTimerCmdType(TimerCmdType timerCmdType) {
        this.timerCmdType = timerCmdType;
        this.typeInt = timerCmdType.value();
    }

    public int getTypeInt() {
        return typeInt;
    }

    public void setTypeInt(int typeInt) {
        this.typeInt = typeInt;
    }

    public CopyOnWriteArrayList<SceneCmd> getSceneCmds() {
        return sceneCmds;
    }

    public void setSceneCmds(CopyOnWriteArrayList<SceneCmd> sceneCmds) {
        this.sceneCmds.clear();
        if (sceneCmds != null && !sceneCmds.isEmpty()) {
            this.sceneCmds.addAll(sceneCmds);
        }
    }

    /**
     * Copies name, loop mark, on flag, scene id, commands and the six time bytes, but not timerId,
     * picture, hour, minute or command type, so this timer keeps its identity. The command objects
     * are shared. Passing this returns at once; otherwise clearing the list first would drop the
     * commands about to be copied.
     */
    public Timer update(Timer timer) {
        if (timer == null) {
            throw new NullPointerException("Timer is null");
        }
        if (timer != this) {
            this.name = timer.getName();
            this.timerLoopMark = timer.getTimerLoopMark();
            this.isOn = timer.isOn();
            this.sceneId = timer.getSceneId();
            this.sceneCmds.clear();
            this.sceneCmds.addAll(timer.getSceneCmdList());
            // Writes into this timer's own array rather than taking the other timer's, so an array
            // obtained earlier from getTime sees the new time; a source shorter than six bytes
            // throws.
            System.arraycopy(timer.getTime(), 0, time, 0, 6);
        }
        return this;
    }

    /**
     * XOR of the high and low halves folds the 64-bit id into 32 bits before mixing it with the
     * parent's hash.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        result = (prime * result) + (int) (timerId ^ (timerId >>> 32));
        return super.hashCode() + result;
    }

    /**
     * Equal only when the parent's equals holds, the classes match exactly and timerId matches;
     * schedule and commands are not compared.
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
                Timer other = (Timer) obj;
                if (timerId != other.timerId) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Gives, for example, h:3 t:17 for host 3 and timer 17.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "h:%d t:%d", getHostId(), timerId);
    }

    @Override
    public Timer clone() {
        try {
            // The shallow copy would share the list and both arrays, so each is replaced below;
            // the time and id arrays get their own copies.
            Timer timer = (Timer) super.clone();
            timer.sceneCmds = (CopyOnWriteArrayList<SceneCmd>) this.sceneCmds.clone();
            // Each command is replaced by its clone at the same index. The copy ends up with its
            // own commands in the same order.
            for (int i = 0; i < timer.sceneCmds.size(); i++) {
                timer.sceneCmds.set(i, timer.sceneCmds.get(i).clone());
            }
            timer.timerIdBytes = this.timerIdBytes.clone();
            timer.time = this.time.clone();
            return timer;
        } catch (CloneNotSupportedException e) {
            throw new Error("Timer.clone()", e);
        }
    }

}
