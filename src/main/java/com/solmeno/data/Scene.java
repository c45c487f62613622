/*
 * Holds one scene: an eight-byte id kept both as bytes and as a long, a name, a picture number, an
 * attribute stored as an int column, and an ordered list of SceneCmd entries. Each SceneCmd aims a
 * wrapped command at one device of one host, with a delay. The xUtils annotations map these fields
 * to the scene table. Identity for equals and hashCode comes from the parent entity plus sceneId,
 * so two scenes with different commands can still be equal. update copies content from another
 * scene while keeping this scene's id, and clone makes a deep copy of the command list and id
 * bytes.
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

/**
 * The scene data of the host.
 *
 */
@Table(name = "scene")
public class Scene extends HostDataEntity {

    private static final long serialVersionUID = 4961939278073100930L;

    @Column(name = "scene_host_box_crc")
    private int hostBoxCrc;

    @Column(name = "scene_cmd_number")
    private int sceneCmdNumber;

    @Column(name = "scene_id")
    private long sceneId;

    /**
     * The constructors copy into this eight-byte array; setSceneIdBytes instead replaces it with
     * the caller's array.
     */
    @Column(name = "scene_id_bytes")
    private byte[] sceneIdBytes = new byte[8];

    @Column(name = "scene_pic")
    private short picNo = 1;

    /**
     * Stored form of the attribute: getSceneAttr decodes this int rather than reading the
     * sceneAttr field below, which is not a column.
     */
    @Column(name = "scene_attr")
    private int sceneAttrInt = SceneAttr.unknow.value();

    private SceneAttr sceneAttr;

    @Column(name = "scene_cmds")
    private CopyOnWriteArrayList<SceneCmd> sceneCmds = new CopyOnWriteArrayList<>();

    @Column(name = "scene_name")
    private String name;

    public Scene() {

    }

    /**
     * Copies the given commands into the internal list in their order; a null list leaves the
     * scene with no commands, and sceneId stays 0 until set.
     */
    public Scene(String name, short picNo, ArrayList<SceneCmd> sceneCmds) {
        this.name = name;
        this.picNo = picNo;
        this.sceneCmds.clear();
        if (sceneCmds != null) {
            this.sceneCmds.addAll(sceneCmds);
        }
    }

    public Scene(byte[] sceneIdBytes) {
        copySceneIdBytes(sceneIdBytes);
    }

    public Scene(byte[] sceneIdBytes, String name) {
        copySceneIdBytes(sceneIdBytes);
        this.name = name;
    }

    public Scene(byte[] sceneIdBytes, String name, short scenePic) {
        if (sceneIdBytes == null || sceneIdBytes.length < 8) {
            throw new IllegalArgumentException(String.format("scene id must have %d bytes", 8));
        }
        copySceneIdBytes(sceneIdBytes);
        this.name = name;
        this.picNo = scenePic;
    }

    /**
     * Rejects null or arrays shorter than eight bytes with IllegalArgumentException; from a longer
     * array only bytes 0 to 7 are copied, while sceneId is derived by DataUtils.bytesToLong from
     * the array as passed.
     */
    private void copySceneIdBytes(byte[] sceneIdBytes) {
        if (sceneIdBytes == null || sceneIdBytes.length < 8) {
            throw new IllegalArgumentException(String.format("scene id must have %d bytes", 8));
        }
        System.arraycopy(sceneIdBytes, 0, this.sceneIdBytes, 0, 8);
        this.sceneId = DataUtils.bytesToLong(sceneIdBytes);
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    public long getSceneId() {
        return sceneId;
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

    /**
     * Stores the caller's array itself and leaves sceneId unchanged, so the two can differ until
     * setSceneId is also called.
     */
    public void setSceneIdBytes(byte[] sceneIdBytes) {
        this.sceneIdBytes = sceneIdBytes;
    }

    /**
     * Returns a copy, so changing the result does not alter the stored id bytes.
     */
    public byte[] getSceneIdBytes() {
        return sceneIdBytes.clone();
    }

    public int getSceneCmdNumber() {
        return sceneCmdNumber;
    }

    public void setSceneCmdNumber(int sceneCmdNumber) {
        this.sceneCmdNumber = sceneCmdNumber;
    }

    public int getHostBoxCrc() {
        return hostBoxCrc;
    }

    public void setHostBoxCrc(int hostBoxCrc) {
        this.hostBoxCrc = hostBoxCrc;
    }

    /**
     * Decodes sceneAttrInt on each call; an int with no matching constant, such as 5, yields
     * unknow.
     */
    public SceneAttr getSceneAttr() {
        return SceneAttr.valueOf(sceneAttrInt);
    }

    /**
     * Sets both forms together so the int column and the enum agree; a null argument throws
     * NullPointerException from value().
     */
    public void setSceneAttr(SceneAttr mySceneAttr) {
        this.sceneAttr = mySceneAttr;
        this.sceneAttrInt = mySceneAttr.value();
    }

    public int getSceneAttrInt() {
        return sceneAttrInt;
    }

    /**
     * Changes only the int, but getSceneAttr still follows it because it decodes this value.
     */
    public void setSceneAttrInt(int sceneAttrInt) {
        this.sceneAttrInt = sceneAttrInt;
    }

    /**
     * Copies name, picture, CRC, command count, attribute and commands from the given scene but
     * keeps this scene's sceneId and id bytes, so equality with other scenes is unchanged. The
     * command objects are shared, not cloned. Passing this returns at once; otherwise clearing
     * this list first would empty the very list being read.
     */
    public Scene update(Scene scene) throws NullPointerException {
        if (scene == null) {
            throw new NullPointerException("Scene is null");
        }
        if (scene != this) {
            this.name = scene.getName();
            this.picNo = scene.getPicNo();
            this.hostBoxCrc = scene.hostBoxCrc;
            this.sceneCmdNumber = scene.sceneCmdNumber;
            this.sceneAttr = scene.sceneAttr;
            this.sceneAttrInt = scene.sceneAttrInt;
            this.sceneCmds.clear();
            for (SceneCmd cmd : scene.getSceneCmds()) {
                sceneCmds.add(cmd);
            }
        }
        return this;
    }

    /**
     * Returns the internal list itself, so changes made through it change this scene.
     */
    public CopyOnWriteArrayList<SceneCmd> getSceneCmds() {
        return sceneCmds;
    }

    /**
     * Refills the existing list instead of replacing it; null or empty input leaves it empty. This
     * overload is chosen at compile time when the argument's static type is CopyOnWriteArrayList.
     */
    public void setSceneCmds(CopyOnWriteArrayList<SceneCmd> sceneCmds) {
        this.sceneCmds.clear();
        if (sceneCmds != null && !sceneCmds.isEmpty()) {
            this.sceneCmds.addAll(sceneCmds);
        }
    }

    /**
     * Same refill as the overload above, for any other List type.
     */
    public void setSceneCmds(List<SceneCmd> sceneCmds) {
        this.sceneCmds.clear();
        if (sceneCmds != null && !sceneCmds.isEmpty()) {
            this.sceneCmds.addAll(sceneCmds);
        }
    }

    /**
     * Replaces the element equal to cmd in place, keeping its position, or appends cmd otherwise.
     * SceneCmd equality uses only device id and host id, so a command for host 1, device 5 with a
     * new delay overwrites the old entry for that pair rather than adding a second one.
     */
    public void putSceneCmd(SceneCmd cmd) throws NullPointerException {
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
     * Collects each command's host id; the TreeSet drops duplicates and sorts ascending, so
     * commands for hosts 7, 2, 7 give {2, 7}, and no commands give an empty set.
     */
    public Set<Long> getSceneCmdsHostIdSet() {
        Set<Long> hostIdSet = new TreeSet<>();
        for (SceneCmd cmd : sceneCmds) {
            hostIdSet.add(cmd.getHostId());
        }
        return hostIdSet;
    }

    /**
     * Returns a new list of the commands whose host id matches, in list order; the command objects
     * are shared, not copied.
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
     * Folds the 64-bit sceneId into 32 bits by XOR of its high and low halves, then mixes it with
     * the parent's hash.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        result = (prime * result) + (int) (sceneId ^ (sceneId >>> 32));
        return super.hashCode() + result;
    }

    /**
     * Equal only when the parent's equals holds, the classes match exactly and sceneId matches;
     * name, picture and commands are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (result) {
            if (this == obj) {
                result = true;
            } else {
                if (!super.equals(obj)) {
                    result = false;
                } else if (getClass() != obj.getClass()) {
                    result = false;
                } else {
                    Scene other = (Scene) obj;
                    if (sceneId != other.sceneId) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gives, for example, h:3 sc:42 for host 3 and scene 42.
     */
    @Override
    public String toString() {
        return String.format(Locale.CHINESE, "h:%d sc:%s", getHostId(), sceneId);
    }

    @Override
    public Scene clone() {
        try {
            // super.clone copies fields shallowly, so the list and the id byte array are replaced
            // below to keep the copy apart from this scene.
            Scene scene = (Scene) super.clone();
            scene.sceneCmds = (CopyOnWriteArrayList<SceneCmd>) this.sceneCmds.clone();
            // Each command is replaced by its clone at the same index. The copy ends up with its
            // own command objects in the same order.
            for (int i = 0; i < scene.sceneCmds.size(); i++) {
                scene.sceneCmds.set(i, scene.sceneCmds.get(i).clone());
            }
            scene.sceneIdBytes = this.sceneIdBytes.clone();
            return scene;
        } catch (CloneNotSupportedException e) {
            // Rethrows as an Error so callers of clone need not handle a checked exception.
            throw new Error("Scene.clone", e);
        }
    }

    /**
     * One step of a scene: the target device, the host it belongs to, a delay and the wrapped Cmd
     * to send. getCmd, setData and getData forward to the wrapped command, so a SceneCmd can be
     * passed wherever a Cmd is expected.
     */
    public static final class SceneCmd implements Cmd {

        private static final long serialVersionUID = 8656068298801070038L;

        private byte[] deviceIdBytes = new byte[]{0, 0, 0, 0, 0, 0};

        private long deviceId;

        private int delayTime;

        /**
         * Default until a command is given; all three Cmd methods forward to this object.
         */
        private Cmd cmd = Constants.MotoCmd.UNKNOW;

        private long hostId;

        /**
         * Requires a device address of at least six bytes; only the first six are kept, and
         * deviceId is derived by DataUtils.bytesToLong from the array as passed. The delay stays 0
         * and the command stays the default.
         */
        public SceneCmd(long hostId, byte[] deviceAddr) {
            if (deviceAddr == null || deviceAddr.length < 6) {
                throw new IllegalArgumentException(String.format("device id must have %d bytes", 6));
            }
            System.arraycopy(deviceAddr, 0, deviceIdBytes, 0, 6);
            this.deviceId = DataUtils.bytesToLong(deviceAddr);
            this.hostId = hostId;
        }

        public SceneCmd(long hostId, byte[] deviceAddr, int delayTime, Cmd cmd) {
            if (deviceAddr == null || deviceAddr.length < 6) {
                throw new IllegalArgumentException(String.format("device id must have %d bytes", 6));
            }
            System.arraycopy(deviceAddr, 0, this.deviceIdBytes, 0, 6);
            this.hostId = hostId;
            this.deviceId = DataUtils.bytesToLong(deviceAddr);
            this.delayTime = delayTime;
            this.cmd = cmd;
        }

        public void setDeviceIdBytes(byte[] deviceIdBytes) {
            this.deviceIdBytes = deviceIdBytes;
        }

        public void setDeviceId(long deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * Returns the stored array itself, so writes through the result change this command.
         */
        public byte[] getDeviceIdBytes() {
            return deviceIdBytes;
        }

        public int getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(int delayTime) {
            this.delayTime = delayTime;
        }

        public void setCmd(Cmd cmd) {
            this.cmd = cmd;
        }

        @Override
        public int getCmd() {
            return cmd.getCmd();
        }

        public Cmd getCmdObj() {
            return cmd;
        }

        @Override
        public Cmd setData(byte[] data) {
            return cmd.setData(data);
        }

        @Override
        public byte[] getData() {
            return cmd.getData();
        }

        public long getDeviceId() {
            return deviceId;
        }

        public long getHostId() {
            return hostId;
        }

        public void setHostId(long hostId) {
            this.hostId = hostId;
        }

        /**
         * Built from deviceId and hostId only, matching equals, so commands that differ only in
         * delay or wrapped command hash alike.
         */
        @Override
        public int hashCode() {
            int prime = 31;
            int result = prime + (int) (deviceId ^ (deviceId >>> 32));
            result = (prime * result) + (int) (hostId ^ (hostId >>> 32));
            return result;
        }

        /**
         * Two commands are equal when both device id and host id match; this is what lets indexOf
         * in putSceneCmd find and replace the entry for the same device on the same host.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (this == obj) {
                result = true;
            } else if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                SceneCmd other = (SceneCmd) obj;
                if (deviceId != other.deviceId) {
                    result = false;
                } else if (hostId != other.hostId) {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public SceneCmd clone() {
            try {
                // The shallow copy shares the wrapped command; only a CmdShadow gets its own copy,
                // and any other Cmd stays shared between the original and the clone.
                SceneCmd cmd = (SceneCmd) super.clone();
                if (cmd.cmd instanceof CmdShadow) {
                    cmd.cmd = ((CmdShadow) (cmd.cmd)).clone();
                }
                // The device bytes are copied so that edits on one side do not reach the other.
                cmd.deviceIdBytes = deviceIdBytes.clone();
                return cmd;
            } catch (CloneNotSupportedException e) {
                throw new Error("SceneCme.clone()", e);
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "SceneCmd{hostId=%d,deviceId=%d}", hostId, deviceId);
        }

    }

    /**
     * Kind of scene as stored in sceneAttrInt: custom 0, all_on 1, all_off 2, and unknow -1 as the
     * fallback.
     */
    public enum SceneAttr {

        custom(0),
        /**
         * 该场景是全开场景。
         */
        all_on(1),
        /**
         * 该场景是全关场景。
         */
        all_off(2),
        unknow(-1);

        private int attr;

        private SceneAttr(int attr) {
            this.attr = attr;
        }

        public int value() {
            return this.attr;
        }

        /**
         * Linear search over the constants, overloading the built-in valueOf(String); any int
         * without a match, such as 3, returns unknow rather than null or an exception.
         */
        public static SceneAttr valueOf(int attr) {
            for (SceneAttr s : SceneAttr.values()) {
                if (s.attr == attr) {
                    return s;
                }
            }
            return SceneAttr.unknow;
        }

    }

}
