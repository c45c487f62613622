/*
 * Defines the numeric codes of a binary host protocol as nested enums: user roles, client terminal
 * types, per-device command sets, device types, host error codes, frame keys and data keys. Each
 * enum pairs its constants with an int code and adds a static valueOf(int). That method scans
 * values() in declaration order and returns the enum's UNKNOW constant instead of throwing, so
 * decoding an unexpected code never fails. The command, device-type, error and key enums read
 * their own annotations by reflection to build toString text of the form 0x<hex
 * code>:<description>, and DataKey also derives each field's wire type and the Java class its
 * value maps to. The five command enums implement Cmd and keep one shadow command per constant,
 * built by Factory, so setData changes state that every user of that constant sees.
 */
package com.solmeno.data;

import com.solmeno.annotation.DCmd;
import com.solmeno.annotation.DError;
import com.solmeno.annotation.DKey;
import com.solmeno.annotation.DKey.Type;
import com.solmeno.annotation.DType;
import com.solmeno.annotation.FKey;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.lang.reflect.Field;

/**
 * Final, with only static members: a logger and nested enums, which are implicitly static and are
 * reached as Constants.Role, Constants.DataKey and so on without any instance.
 */
public final class Constants {

    /**
     * Nested types may read this private static field. Only DataKey's reflective lookups log
     * through it; the other enums print the stack trace of the same exception instead.
     */
    private static Logger Log = LoggerManager.getLogger(Constants.class);

    /**
     * User permission levels. The codes 0x01 to 0x03 are the ones listed in the annotation of the
     * USER_ROLE data key.
     */
    public enum Role {
        INSTALLER(0x01), ADMIN(0x02), USER(0x03), UNKNOW(-1);
        private int value;

        private Role(int role) {
            this.value = role;
        }

        public int value() {
            return value;
        }

        /**
         * Adds an int overload beside the built-in valueOf(String), which still looks up by name.
         * It is a linear scan, so any code outside 1..3, such as 0 or 4, falls through to UNKNOW;
         * -1 also gives UNKNOW, but by matching it directly.
         */
        public static Role valueOf(int value) {
            for (Role r : Role.values()) {
                if (r.value == value)
                    return r;
            }
            return UNKNOW;
        }
    }

    /**
     * Client kinds. Codes 1 to 4 equal the values listed for the CLIENT_TYPE data key, which has
     * no entry for CLOUDER's 5.
     */
    public enum TerminalType {
        IPHONE(1), IPAD(2), APHONE(3), APAD(4), CLOUDER(5), UNKNOW(-1);
        private int value;

        private TerminalType(int type) {
            value = type;
        }

        public int value() {
            return value;
        }

        /**
         * Same lookup as Role.valueOf: the first match in declaration order, otherwise UNKNOW, so
         * valueOf(6) gives UNKNOW.
         */
        public static TerminalType valueOf(int value) {
            for (TerminalType t : values()) {
                if (value == t.value)
                    return t;
            }
            return UNKNOW;
        }

    }

    /**
     * Smart-socket commands. The int is the command code reported by getCmd, and each constant's
     * DCmd annotation holds the payload notes and a description used by toString.
     */
    public enum SocketCmd implements Cmd {
        @DCmd(data = "", descript = "打开插座设备")
        OPEN(0x01),
        @DCmd(data = "", descript = "关闭插座设备")
        CLOSE(0x02),
        @DCmd(data = "", descript = "未知命令")
        UNKNOW(-1);

        /**
         * cmd is fixed by the constructor. shadowCmd holds the last Cmd that setData built for
         * this constant, and data is the fallback payload that getData uses while no shadow
         * exists.
         */
        private int cmd = -1;
        private byte[] data;
        private Cmd shadowCmd;

        private SocketCmd(int cmd) {
            this.cmd = cmd;
        }

        @Override
        public int getCmd() {
            return cmd;
        }

        /**
         * Hands this constant's code and the given payload to Factory.createCmd, stores the result
         * on the constant and returns it. An enum constant is one shared instance, so a later
         * setData on the same constant from any caller replaces what getData reports; a caller
         * that keeps the returned Cmd keeps its own payload apart from later calls.
         */
        @Override
        public Cmd setData(byte[] data) {
            shadowCmd = Factory.createCmd(cmd, data);
            return shadowCmd;
        }

        /**
         * Uses the shadow command when there is one. Before any setData on this constant, it
         * returns the data field, which nothing in this enum assigns, so the result is null.
         */
        @Override
        public byte[] getData() {
            return shadowCmd != null ? shadowCmd.getData() : data;
        }

        /**
         * Matches on getCmd() in declaration order. A code with no constant, such as 0x03, maps to
         * UNKNOW. The declared return type is the Cmd interface, not SocketCmd.
         */
        public static Cmd valueOf(int cmd) {
            for (SocketCmd c : values()) {
                if (cmd == c.getCmd())
                    return c;
            }
            return UNKNOW;
        }

        /**
         * Gets the public static field that backs this constant, by its own name, and puts the
         * DCmd description after the code in uppercase hex with no padding, so CLOSE gives 0x2:
         * followed by its description. For UNKNOW, %X prints the two's-complement bits of -1 as
         * FFFFFFFF. The catch exists because getField declares a checked exception. A constant
         * without the annotation gets the empty string.
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DCmd.class)) {
                    DCmd dcmd = f.getAnnotation(DCmd.class);
                    return String.format("0x%X:%s", cmd, dcmd.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Built like SocketCmd, except that UNKNOW carries no DCmd annotation.
     */
    public enum RoomCmd implements Cmd {
        @DCmd(data = "", descript = "全开")
        OPEN_ALL(0x01),
        @DCmd(data = "", descript = "全关")
        CLOSE_ALL(0x02),
        /**
         * Having no DCmd, this constant's toString falls through to the empty string.
         */
        UNKNOW(-1);

        private int cmd;
        private byte[] data;
        private Cmd shadowCmd;

        RoomCmd(int cmd) {
            this.cmd = cmd;
        }

        /**
         * Replaces this constant's shared shadow command in the same way as SocketCmd.setData.
         */
        @Override
        public Cmd setData(byte[] data) {
            shadowCmd = Factory.createCmd(cmd, data);
            return shadowCmd;
        }

        @Override
        public int getCmd() {
            return cmd;
        }

        /**
         * Shadow data if setData has run on this constant, otherwise null.
         */
        @Override
        public byte[] getData() {
            return shadowCmd != null ? shadowCmd.getData() : data;
        }

        /**
         * Codes 1 and 2 resolve to the two commands, -1 to UNKNOW, and every other code also to
         * UNKNOW.
         */
        public static Cmd valueOf(int cmd) {
            for (RoomCmd c : values()) {
                if (cmd == c.getCmd())
                    return c;
            }
            return UNKNOW;
        }

        /**
         * OPEN_ALL yields 0x1: followed by its description, while UNKNOW, which has no DCmd,
         * yields "".
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DCmd.class)) {
                    DCmd dcmd = f.getAnnotation(DCmd.class);
                    return String.format("0x%X:%s", cmd, dcmd.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sensor commands, built like the other Cmd enums. UNKNOW has no DCmd annotation, so its
     * toString is "".
     */
    public enum SensorCmd implements Cmd {
        @DCmd(data = "", descript = "设置传感器")
        SENSOR_SET(0x01),
        @DCmd(data = "", descript = "取消传感器")
        SENSOR_CANCEL(0x01),
        UNKNOW(-1);

        private int cmd = -1;
        private byte[] data;
        private Cmd shadowCmd;

        private SensorCmd(int cmd) {
            this.cmd = cmd;
        }

        @Override
        public int getCmd() {
            return cmd;
        }

        /**
         * Stores the Factory-built command on this shared constant and returns it.
         */
        @Override
        public Cmd setData(byte[] data) {
            shadowCmd = Factory.createCmd(cmd, data);
            return shadowCmd;
        }

        /**
         * Falls back to the data field, null here, until setData has been called on this constant.
         */
        @Override
        public byte[] getData() {
            return shadowCmd != null ? shadowCmd.getData() : data;
        }

        /**
         * The loop returns the first constant in declaration order whose code matches, so a code
         * shared by two constants always decodes to the earlier one; valueOf(1) yields SENSOR_SET.
         */
        public static Cmd valueOf(int cmd) {
            for (SensorCmd c : values()) {
                if (cmd == c.getCmd())
                    return c;
            }
            return UNKNOW;
        }

        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DCmd.class)) {
                    DCmd dcmd = f.getAnnotation(DCmd.class);
                    return String.format("0x%X:%s", cmd, dcmd.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * One settings command plus UNKNOW. The shadow field is named cmdShadow here, but it plays the
     * same role as shadowCmd in the other command enums.
     */
    public enum EmitterCmd implements Cmd {
        @DCmd(data = "", descript = "设备随心贴设置")
        DEVICE_EMITTER_SET(0x01),
        @DCmd(data = "", descript = "未知设备命令")
        UNKNOW(-1);

        private int cmd = -1;
        private Cmd cmdShadow;
        private byte[] data;

        private EmitterCmd(int cmd) {
            this.cmd = cmd;
        }

        @Override
        public int getCmd() {
            return cmd;
        }

        /**
         * Overwrites cmdShadow for every user of this constant and returns the new command.
         */
        @Override
        public Cmd setData(byte[] data) {
            cmdShadow = Factory.createCmd(cmd, data);
            return cmdShadow;
        }

        /**
         * Returns the shadow's data once setData has run, otherwise the never-assigned data field
         * (null).
         */
        @Override
        public byte[] getData() {
            return cmdShadow != null ? cmdShadow.getData() : data;
        }

        /**
         * Only 0x01 and -1 match a constant; every other code also returns UNKNOW.
         */
        public static Cmd valueOf(int cmd) {
            for (EmitterCmd c : values()) {
                if (cmd == c.getCmd())
                    return c;
            }
            return UNKNOW;
        }

        /**
         * Both constants are annotated, so this formats 0x1: or 0xFFFFFFFF: followed by the
         * description.
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DCmd.class)) {
                    DCmd dcmd = f.getAnnotation(DCmd.class);
                    return String.format("0x%X:%s", cmd, dcmd.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    /**
     * Motor commands starting at 0x10. Commands that take a payload describe its byte layout in
     * the DCmd data attribute, and the rest leave it empty.
     */
    public enum MotoCmd implements Cmd {
        @DCmd(data = "", descript = "Up")
        UP(0x10),
        @DCmd(data = "", descript = "Stop")
        STOP(0x11),
        @DCmd(data = "", descript = "Down")
        DOWN(0x12),
        @DCmd(data = "", descript = "Set")
        SET(0x13),
        @DCmd(data = "", descript = "点动上行")
        POINTER_UP(0x14),
        @DCmd(data = "", descript = "点动下行")
        POINTER_DOWN(0x15),
        @DCmd(data = "", descript = "运行第三行程点")
        RUN_THIRD_POINTER(0x16),
        /**
         * One payload byte from 0 to 100, for example setData(new byte[]{50}) for 50 percent.
         */
        @DCmd(data = "(1Byte)百分比数据(0-100)", descript = "百分比运行")
        PERCENT_RUNING(0x17),
        /**
         * One payload byte for an angle from 0 to 180. Values above 127 need a cast in Java, so
         * 180 is sent as (byte) 180, bit pattern 0xB4.
         */
        @DCmd(data = "(1Byte)角度(0-180)", descript = "调光角度值")
        LIGHT_DIMMER(0x18),
        /**
         * Worked payload: {0x03, 40, 90} sets both enable bits of BYTE0, giving 40 percent at
         * angle 90. {0x01, 40, 0} enables only the percent, with the angle disabled by bit 1 being
         * 0.
         */
        @DCmd(data = "Bytes(BYTE0,BYTE1,BYTE2);" + " BYTE0_BIT0=1:Percent=ENABLE"
                + " BYTE0_BIT0=0:Percent=DISABLE" + " BYTE0_BIT1=1:Angle=ENABLE"
                + " BYTE0_BIT1=0: Angle =DISABLE" + " BYTE1:Percent;" + "BYTE2:Angle;",
                descript = "百分比加调光运行")
        PERCENT_RUNING_LIGHT_DIMMER(0x19),
        @DCmd(data = "", descript = "照明")
        LIGHTING(0x1A),
        @DCmd(data = "", descript = "消毒")
        STERILIZE(0x1B),
        @DCmd(data = "", descript = "风干")
        SAESONING(0x1C),
        @DCmd(data = "", descript = "烘干")
        DRYING(0x1D),
        @DCmd(data = "", descript = "设定上行程点")
        POINTER_UP_SET(0x21),
        @DCmd(data = "", descript = "设定下行程点")
        POINTER_DOWN_SET(0x22),

        @DCmd(data = "", descript = "修改上行程点")
        POINTER_UP_EDIT(0x23),
        @DCmd(data = "", descript = "修改下行程点")
        POINTER_DOWN_EDIT(0x24),
        @DCmd(data = "", descript = "设定第三行程点")
        THIRD_POINTER_SET(0x25),
        @DCmd(data = "", descript = "删除第三行程点")
        THIRD_POINTER_DEL(0x26),

        @DCmd(data = "", descript = "取消行程")
        XC_CANCEL(0x29),
        @DCmd(data = "", descript = "取反打开边界")
        REVERSE_OPEN_BORDER(0x27),
        @DCmd(data = "", descript = "取反闪合边界")
        REVERSE_CLOSE_BORDER(0x28),
        @DCmd(data = "", descript = "设为点动")
        POINTER_RUNNING_SET(0x29),

        @DCmd(data = "", descript = "设为连动")
        CONSECUTIVE_RUNNING_SET(0x2A),
        @DCmd(data = "", descript = "换向")
        REVERSING(0x2B),
        @DCmd(data = "", descript = "换正向")
        REVERSING_FORWARD(0x2C),
        @DCmd(data = "", descript = "换反向")
        REVERSING_BACKWARD(0x2D),

        @DCmd(data = "", descript = "电机运行模式(全速)")
        FULL_SPEED_MODE(0x30),
        @DCmd(data = "", descript = "电机运行模式(慢速)")
        LOW_SPEED_MODE(0x31),

        @DCmd(data = "", descript = "电机连续运行 速度增加")
        CONSECUTIVE_RUNNING_SPEED_INCREASE(0x32),
        @DCmd(data = "", descript = "电机连续运行速 度减少")
        CONSECUTIVE_RUNNING_SPEED_DECREASE(0x33),
        @DCmd(data = "", descript = "电机点动运行速 度增加")
        POINTER_RUNNING_SPEED_INCREASE(0x34),
        @DCmd(data = "", descript = "电机点动运行速 度减少")
        POINTER_RUNNING_SPEED_DECREASE(0x35),

        @DCmd(data = "", descript = "角度系统增加")
        ANGLE_SYSTEM_INCREASE(0x36),
        @DCmd(data = "", descript = "角度系统减少")
        ANGLE_SYSTEM_DECREASE(0x37),

        @DCmd(data = "", descript = "允许转动,声音提 示")
        ALLOW_TURN_VOICE_TIP(0x38),
        @DCmd(data = "", descript = "取消转动,声音提 示")
        CANCEL_TURN_VOICE_TIP(0x39),

        @DCmd(data = "", descript = "允许风光雨功能")
        ALLOW_WIND_LIGHT_RAIN_FUNC(0x3A),
        @DCmd(data = "", descript = "取消风光雨功能")
        CANCEL_WIND_LIGHT_RAIN_FUNC(0x3B),

        @DCmd(data = "", descript = "打开光功能")
        ENABLE_LIGHT_FUNC(0x3C),
        @DCmd(data = "", descript = "关闭光功能")
        DISABLE_LIGHT_FUNC(0x3D),

        @DCmd(data = "", descript = "打开风功能")
        ENABLE_WIND_FUNC(0x3C),
        @DCmd(data = "", descript = "关闭风功能")
        DISABLE_WIND_FUNC(0x3D),

        @DCmd(data = "", descript = "打开雨功能")
        ENABLE_RAIN_FUNC(0x3E),
        @DCmd(data = "", descript = "关闭雨功能")
        DISABLE_RAIN_FUNC(0x3F),

        /**
         * One payload byte choosing a switch type from 1 to 5 as listed; {0x05} picks the last
         * listed mode.
         */
        @DCmd(data = "1byte" + "开关类型"
                + "1:无源双反弹开关" + "2: 无源双不反弹开关"
                + " 3: DC246 开关" + "单键循环" + " 4: 单键循环" + " 5:酒店模式", descript = "设置弱电开关类")
        SET_ELV_SWITCH_TYPE(0x40),

        /**
         * Codes jump from 0x40 to 0x52, so valueOf for 0x41 to 0x51 gives UNKNOW.
         */
        @DCmd(data = "", descript = "运行第四行程点")
        FOUR_POINTER_RUN(0x52),
        @DCmd(data = "", descript = "运行第五行程点")
        FIVE_POINTER_RUN(0x53),

        @DCmd(data = "", descript = "设置第四行程点")
        FOUR_POINTER_SET(0x54),
        @DCmd(data = "", descript = "取消第四行程点")
        FOUR_POINTER_CANCEL(0x55),

        @DCmd(data = "", descript = "设置第五行程点")
        FIVE_POINTER_SET(0x56),
        @DCmd(data = "", descript = "取消第五行程点")
        FIVE_POINTER_CANCEL(0x57),

        @DCmd(data = "", descript = "进入program")
        PROGRAM_ENTER(0x58),
        @DCmd(data = "", descript = "退出program")
        PROGRAM_EXIST(0x59),
        @DCmd(data = "", descript = "未知设备")
        UNKNOW(-1);

        /**
         * Same per-constant state as SocketCmd: a fixed code, a fallback payload and the last
         * shadow command from setData.
         */
        private int cmd = -1;
        private byte[] data;
        private Cmd shadowCmd;

        private MotoCmd(int cmd) {
            this.cmd = cmd;
        }

        @Override
        public int getCmd() {
            return cmd;
        }

        /**
         * Builds the payload-bearing command through Factory and keeps it on this shared constant.
         */
        @Override
        public Cmd setData(byte[] data) {
            shadowCmd = Factory.createCmd(cmd, data);
            return shadowCmd;
        }

        /**
         * Returns the data of the most recent setData on this constant, or null before any call.
         */
        @Override
        public byte[] getData() {
            return shadowCmd != null ? shadowCmd.getData() : data;
        }

        /**
         * When two constants share a code, the earlier declaration wins: valueOf(0x29) returns
         * XC_CANCEL and valueOf(0x3C) returns ENABLE_LIGHT_FUNC.
         */
        public static Cmd valueOf(int cmd) {
            for (MotoCmd c : values()) {
                if (cmd == c.getCmd())
                    return c;
            }
            return UNKNOW;
        }

        /**
         * Every MotoCmd constant is annotated, so the result is never empty; PERCENT_RUNING gives
         * 0x17: followed by its description.
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DCmd.class)) {
                    DCmd dcmd = f.getAnnotation(DCmd.class);
                    return String.format("0x%X:%s", cmd, dcmd.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Light commands from 0x01 to 0x05. TUNING and COLOR carry payloads, as their DCmd data text
     * lays out.
     */
    public enum LightCmd implements Cmd {
        @DCmd(data = "", descript = "打开灯光设备")
        OPEN(0x01),
        @DCmd(data = "", descript = "关闭灯光设备")
        CLOSE(0x02),
        /**
         * One payload byte holding a percentage from 0 to 100, for example {75}.
         */
        @DCmd(data = "命令数据里面用 1 个字" + " 节,(0-100%)", descript = "调光")
        TUNING(0x03),
        /**
         * Example {0x05, (byte) 255, 0, (byte) 128}: BYTE0 has bits 0 and 2 set, which enables red
         * and blue, so red 255 and blue 128 apply while the green byte is disabled.
         */
        @DCmd(data = "4Bytes:" + "BYTE0_BIT0=1,R=Enable; "
                + "BYTE0_BIT0=0,R=Disable; " + "BYTE0_BIT1=1,G=Enable "
                + "BYTE0_BIT1=0,G=Disable ; " + "BYTE0_BIT2=1,B=Enable "
                + "BYTE0_BIT2=0,B=Disable ; " + "BYTE1: R(0-255) BYTE2:G(0-255)"
                + "BYTE3: B(0-255)", descript = "调色")
        COLOR(0x04),
        @DCmd(data = "", descript = "单键循环灯光控制")
        SINGLE_OPERATE(0x05),
        @DCmd(data = "", descript = "未知命令")
        UNKNOW(-1);

        private int cmd = -1;
        private byte[] data;
        private Cmd shadowCmd;

        private LightCmd(int cmd) {
            this.cmd = cmd;
        }

        @Override
        public int getCmd() {
            return cmd;
        }

        /**
         * Same shared-constant replacement as the other Cmd enums; the returned Cmd carries the
         * payload.
         */
        @Override
        public Cmd setData(byte[] data) {
            shadowCmd = Factory.createCmd(cmd, data);
            return shadowCmd;
        }

        @Override
        public byte[] getData() {
            return shadowCmd != null ? shadowCmd.getData() : data;
        }

        /**
         * valueOf(3) gives TUNING; codes above 5 or below 1, other than -1, give UNKNOW.
         */
        public static Cmd valueOf(int cmd) {
            for (LightCmd c : values()) {
                if (cmd == c.getCmd())
                    return c;
            }
            return UNKNOW;
        }

        /**
         * All constants here are annotated, so only a reflective failure would produce "".
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DCmd.class)) {
                    DCmd dcmd = f.getAnnotation(DCmd.class);
                    return String.format("0x%X:%s", cmd, dcmd.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Two-byte device type codes, matching the UInt16 DEVICE_TYPE data key. The high byte groups
     * the families: 0x01 lights; 0x02 motorised blinds, the _X set at 0x0230..0x024D, the socket,
     * AV devices and emitters; 0x03 the _O_W set.
     */
    public enum DeviceType {
        @DType(descript = "普通灯")
        LIGHT_COMM(0x0101),
        @DType(descript = "调节灯")
        LIGHT_TUNING(0x0102),
        @DType(descript = "可调节的日光灯")
        LIGHT_BRICH_TUNING(0x0103),
        @DType(descript = "调色灯")
        LIGHT_COLOR_TUNING(0x0104),
        @DType(descript = "电动窗帘")
        ELECTRIC_CURTAIN(0x0201),
        @DType(descript = "电动卷帘")
        ELECTRIC_ROLLER(0x0202),
        @DType(descript = "电动铝百叶")
        ELECTRIC_AL_BLIND(0x0203),
        @DType(descript = "电动木百叶")
        ELECTRIC_WOODEN_BLIND(0x0204),
        @DType(descript = "电动中控铝百叶")
        ELECTRIC_ZK_AL_BLIND(0x0205),
        @DType(descript = "电动百折帘")
        ELECTRIC_PLEATED_BLIND(0x0206),
        @DType(descript = "电动蜂巢帘")
        ELECTRIC_HONEYCOMB_BLIND(0x0207),
        @DType(descript = "电动日夜帘")
        ELECTRIC_DAY_LIGHT_BLIND(0x0208),
        @DType(descript = "电动香格里拉帘")
        ELECTRIC_TRIPLE_SHADE(0x0209),
        @DType(descript = "电动柔纱帘")
        ELECTRIC_RAINBOW_BLIND(0x020A),
        @DType(descript = "电动罗马帘")
        ELECTRIC_ROMAN_BLIND(0x020B),
        @DType(descript = "电动垂直帘")
        ELECTRIC_VERTICAL_BLIND(0x020C),
        @DType(descript = "电动天蓬帘")
        ELECTRIC_CANOPY_CURTAIN(0x020D),
        /**
         * 0x20E is the same value as 0x020E, so leaving out the leading zero does not break the
         * numeric order.
         */
        @DType(descript = "电动卷帘窗")
        ELECTRIC_ROLLER_SHUTTER_WINDOW(0x20E),
        @DType(descript = "电动卷帘门")
        ELECTRIC_ROLLER_SHUTTER_DOOR(0x20F),
        @DType(descript = "室外电动铝百叶")
        ELECTRIC_AL_BLIND_OUTDOOR(0x0210),
        @DType(descript = "电动遮阳篷")
        ELECTRIC_AWNING(0x0211),
        @DType(descript = "室外电动卷帘")
        ELECTRIC_ROLLER_OUTDOOR(0x0212),
        @DType(descript = "室外电动天篷帘")
        ELECTRIC_CANOPY_CURTAIN_OUTDOOR(0x0213),
        @DType(descript = "电动开窗机")
        ELECTRIC_WINDOW_OPENER(0x0214),
        @DType(descript = "电动百叶翻版")
        ELECTRIC_LOUER_FLAP(0x0215),
        @DType(descript = "电动投影幕")
        ELECTRIC_PROJECT_SCREEN(0x0216),
        @DType(descript = "电动晾衣架")
        ELECTRIC_CLOTHESHORSE(0x0217),

        /**
         * The _X codes run from 0x0230 to 0x024D with gaps; all of them lie inside isMotor's
         * numeric range.
         */
        @DType(descript = "有行程电动开合帘")
        ELECTRIC_CURTAIN_X(0x230),
        @DType(descript = "有行程电动卷帘")
        ELECTRIC_ROLLER_X(0x231),
        @DType(descript = "有行程调光百叶帘")
        ELECTRIC_DIMMING_VENETIAN_BLIND_X(0x234),
        @DType(descript = "有行程电动日夜帘")
        ELECTRIC_DAY_LIGHT_BLIND_X(0x237),

        @DType(descript = "有行程蜂巢帘")
        ELECTRIC_ROMAN_BLIND_X(0x23A),
        @DType(descript = "有行程往左开电动开合帘")
        ELECTRIC_VERTICAL_BLIND_X(0x23B),
        @DType(descript = "有行程电动遮阳篷")
        ELECTRIC_AWNING_X(0x240),
        @DType(descript = "有行程往右开电动开合帘")
        ELECTRIC_WINDOW_OPENER_X(0x243),

        @DType(descript = "有行程电动开窗机")
        ELECTRIC_PROJECT_SCREEN_X(0x244),
        @DType(descript = "有行程电动百叶翻版")
        ELECTRIC_CLOTHESHORSE_X(0x245),
        @DType(descript = "有行程电动垂直帘")
        ELECTRIC_PROJECT_VERTICAL_X(0x246),
        @DType(descript = "有行程电动罗马帘")
        ELECTRIC_PROJECT_ROMAN_X(0x247),
        @DType(descript = "有行程平移帘")
        ELECTRIC_TRANSLATION_X(0x248),
        @DType(descript = "有行程香格里拉")
        ELECTRIC_SHANGRILA_X(0x249),
        @DType(descript = "有行程百褶帘")
        ELECTRIC_BAI_ZHE(0x24A),
        @DType(descript = "有行程双层罗拉帘")
        ELECTRIC_SHUANG_LUO_LA(0x24B),
        @DType(descript = "有行程屏风帘")
        ELECTRIC_PING_FENG(0x24C),
        @DType(descript = "TDBU")
        ELECTRIC_TDBU(0x24D),

        /**
         * The _O_W group repeats the 0x0201..0x0217 descriptions with high byte 0x03, then adds
         * 0x0318.
         */
        @DType(descript = "电动窗帘")
        ELECTRIC_CURTAIN_O_W(0x0301),
        @DType(descript = "电动卷帘")
        ELECTRIC_ROLLER_O_W(0x0302),
        @DType(descript = "电动铝百叶")
        ELECTRIC_AL_BLIND_O_W(0x0303),
        @DType(descript = "电动木百叶")
        ELECTRIC_WOODEN_BLIND_O_W(0x0304),
        @DType(descript = "电动中控铝百叶")
        ELECTRIC_ZK_AL_BLIND_O_W(0x0305),
        @DType(descript = "电动百折帘")
        ELECTRIC_PLEATED_BLIND_O_W(0x0306),
        @DType(descript = "电动蜂巢帘")
        ELECTRIC_HONEYCOMB_BLIND_O_W(0x0307),
        @DType(descript = "电动日夜帘")
        ELECTRIC_DAY_LIGHT_BLIND_O_W(0x0308),
        @DType(descript = "电动香格里拉帘")
        ELECTRIC_TRIPLE_SHADE_O_W(0x0309),
        @DType(descript = "电动柔纱帘")
        ELECTRIC_RAINBOW_BLIND_O_W(0x030A),
        @DType(descript = "电动罗马帘")
        ELECTRIC_ROMAN_BLIND_O_W(0x030B),
        @DType(descript = "电动垂直帘")
        ELECTRIC_VERTICAL_BLIND_O_W(0x030C),
        @DType(descript = "电动天蓬帘")
        ELECTRIC_CANOPY_CURTAIN_O_W(0x030D),
        @DType(descript = "电动卷帘窗")
        ELECTRIC_ROLLER_SHUTTER_WINDOW_O_W(0x30E),
        @DType(descript = "电动卷帘门")
        ELECTRIC_ROLLER_SHUTTER_DOOR_O_W(0x30F),
        @DType(descript = "室外电动铝百叶")
        ELECTRIC_AL_BLIND_OUTDOOR_O_W(0x0310),
        @DType(descript = "电动遮阳篷")
        ELECTRIC_AWNING_O_W(0x0311),
        @DType(descript = "室外电动卷帘")
        ELECTRIC_ROLLER_OUTDOOR_O_W(0x0312),
        @DType(descript = "室外电动天篷帘")
        ELECTRIC_CANOPY_CURTAIN_OUTDOOR_O_W(0x0313),
        @DType(descript = "电动开窗机")
        ELECTRIC_WINDOW_OPENER_O_W(0x0314),
        @DType(descript = "电动百叶翻版")
        ELECTRIC_LOUER_FLAP_O_W(0x0315),
        @DType(descript = "电动投影幕")
        ELECTRIC_PROJECT_SCREEN_O_W(0x0316),
        @DType(descript = "电动晾衣架")
        ELECTRIC_CLOTHESHORSE_O_W(0x0317),
        @DType(descript = "电动遮阳棚+灯光控制(开关型)")
        ELECTRIC_AWNING_LIGHT_O_W(0x0318),

        /**
         * Declared after the 0x03xx group even though its code 0x0260 is lower. The is* helpers
         * compare codes, so declaration order only changes the values() and valueOf scan order.
         */
        @DType(descript = "单个智能插座")
        SOCKET(0x0260),
        @DType(descript = "电视机")
        TV(0x0270),
        @DType(descript = "DVD")
        DVD(0x0271),
        @DType(descript = "投影仪")
        PRJECTOR(0x0272),
        @DType(descript = "音响")
        AV(0x0273),
        @DType(descript = "视频会议设备")
        VIDEO_CONFERRENCE_FACILITY(0x0274),
        @DType(descript = "机顶盒")
        STB(0x0275),
        @DType(descript = "灯光设备随身贴")
        EMITTER_LIGHT(0x0280),
        @DType(descript = "窗帘设备随身贴")
        EMITTER_CURTAIN(0x0281),
        @DType(descript = "通用随身贴")
        EMITTER_GENERAL(0x0282),
        @DType(descript = "未知设备类型")
        UNKNOW(-1);

        /**
         * Code read by getType and by every range test below; UNKNOW holds -1, which sits below
         * every range.
         */
        private int type;

        private DeviceType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * valueOf(0x0104) gives LIGHT_COLOR_TUNING, and valueOf(0x0105) gives UNKNOW because no
         * constant has that code.
         */
        public static DeviceType valueOf(int type) {
            for (DeviceType t : values()) {
                if (t.getType() == type)
                    return t;
            }
            return UNKNOW;
        }

        /**
         * True only for code 0x0234, ELECTRIC_DIMMING_VENETIAN_BLIND_X; null and every other type
         * give false.
         */
        public static boolean haveAngle(DeviceType type) {
            return type == null ? false : type.getType() == ELECTRIC_DIMMING_VENETIAN_BLIND_X
                    .getType();
        }

        /**
         * Examples: ELECTRIC_TDBU at 0x024D passes every test and gives true; DVD at 0x0271 lies
         * in the range but inside TV..STB, so false; LIGHT_COMM at 0x0101 is below the lower
         * bound.
         */
        public static boolean isMotor(DeviceType type) {
            // Compares numeric codes, not declaration order. Every type whose code lies in
            // 0x0201..0x0317 inclusive counts, wherever it is declared in the enum, except the
            // socket, TV..STB and emitter types. 0x0318 falls outside the range. Null returns false.
            return type == null ? false : type.getType() >= ELECTRIC_CURTAIN.getType()
                    && type.getType() <= ELECTRIC_CLOTHESHORSE_O_W.getType()
                    && !isSocket(type) && !isEmitter(type)
                    && !(type.getType() >= TV.getType() && type.getType() <= STB.getType());
        }

        /**
         * Both bounds are SOCKET's own code, so the test reduces to code == 0x0260; null gives
         * false.
         */
        public static boolean isSocket(DeviceType type) {
            return type == null ? false : type.getType() >= SOCKET.getType()
                    && type.getType() <= SOCKET.getType();
        }

        /**
         * Codes 0x0101 to 0x0104, which are exactly the four LIGHT_ constants; null and UNKNOW
         * give false.
         */
        public static boolean isLight(DeviceType type) {
            return type == null ? false : type.getType() >= LIGHT_COMM.getType()
                    && type.getType() <= LIGHT_COLOR_TUNING.getType();
        }

        public static boolean isSensor(DeviceType type) {
            return false;
        }

        /**
         * Codes 0x0280 to 0x0282, the three EMITTER_ constants; isMotor calls this to exclude
         * them.
         */
        public static boolean isEmitter(DeviceType type) {
            return type == null ? false : type.getType() >= EMITTER_LIGHT.getType()
                    && type.getType() <= EMITTER_GENERAL.getType();
        }

        /**
         * Hex has no zero padding, so LIGHT_COMM prints as 0x101: followed by its description, and
         * SOCKET as 0x260:.
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DType.class)) {
                    DType dtype = f.getAnnotation(DType.class);
                    return String.format("0x%X:%s", type, dtype.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    /**
     * Host error codes, contiguous from 0x01 to 0x1E, small enough for the one-byte ERROR_CODE
     * data key. Inside Constants, and in any file that imports this nested type, the simple name
     * Error refers to this enum and hides java.lang.Error.
     */
    public enum Error {
        @DError(descript = "主机时间请求失败")
        HOST_TIME_REQ_ERROR(0x01),
        @DError(descript = "主机时间设置失败")
        HOST_TIME_EDIT_ERROR(0x02),
        @DError(descript = "主机 IP 和端口设置失败")
        HOST_IP_PORT_EDIT_ERROR(0x03),
        @DError(descript = "房间总数已满")
        ROOM_NUMNER_OVERFLOW(0x04),
        @DError(descript = "房间名已经存在")
        ROOM_NAME_EXIST(0x05),
        @DError(descript = "房间名不存在")
        ROOM_NAME_NOT_EXIST(0x06),

        @DError(descript = "设备总数已满")
        DEVICE_NUMNER_OVERFLOW(0x07),
        @DError(descript = "设备已经存在")
        DEVICE_ALREADY_EXIST(0x08),
        @DError(descript = "设备不存在")
        DEVICE_NOT_EXIST(0x09),
        @DError(descript = "设备执行失败")
        DEVICE_EXECUTE_ERROR(0x0A),

        @DError(descript = "场景数据已满")
        SCENE_NUMBER_OVERFLOW(0x0B),
        @DError(descript = "场景ID已经存在")
        SCENE_ID_EXIST(0x0C),
        @DError(descript = "场景 ID 不存在")
        SCENE_ID_NOT_EXIST(0x0D),
        @DError(descript = "场景名重名")
        SCENE_NAME_EXIST(0x0E),
        /**
         * Its description is empty, so toString yields just 0xF:.
         */
        @DError(descript = "")
        SCENE_DEL_ERROR(0x0F),

        @DError(descript = "定时总数已满")
        TIMER_NUMBER_OVERFLOW(0x10),
        @DError(descript = "定时 ID 已存在")
        TIMER_ID_EXIST(0x11),
        @DError(descript = "定时 ID 不存在")
        TIMER_ID_NOT_EXIST(0x12),
        @DError(descript = "定时名字已存在")
        TIMER_NAME_EXIST(0x13),

        @DError(descript = "用户添加失败")
        USER_ADD_ERROR(0x14),
        @DError(descript = "无此用户名")
        USER_NAME_NOT_EXIST(0x15),
        @DError(descript = "密码错")
        USER_PASSWORD_ERROR(0x16),

        @DError(descript = "逻辑条件添加失败")
        LOGICAL_CONDITION_ADD_ERROR(0x17),
        @DError(descript = "逻辑条件编辑失败")
        LOGICAL_CONDITION_EDIT_ERROR(0x18),
        @DError(descript = "逻辑条件删除失败")
        LOGICAL_CONDITION_DEL_ERROR(0x19),
        @DError(descript = "逻辑条件开关设置失败")
        LOGICAL_CONDITION_ONOFF_EDIT_ERROR(0x1A),

        @DError(descript = "序列执行失败")
        SEQUENCE_EXECUTE_ERROR(0x1B),
        @DError(descript = "序列添加失败")
        SEQUENCE_ADD_ERROR(0x1C),
        @DError(descript = "序列编辑失败")
        SEQUENCE_EDIT_ERROR(0x1D),
        @DError(descript = "序列删除失败")
        SEQUENCE_DEL_ERROR(0x1E),

        @DError(descript = "未知错误")
        UNKNOW(-1);

        /**
         * Set by the constructor; -1 is reachable only through UNKNOW.
         */
        private int code = -1;

        private Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * valueOf(0x1E) gives SEQUENCE_DEL_ERROR, while valueOf(0) or valueOf(0x1F) gives UNKNOW.
         */
        public static Error valueOf(int value) {
            for (Error e : values()) {
                if (e.getCode() == value)
                    return e;
            }
            return UNKNOW;
        }

        /**
         * Formats the DError description after the hex code, for example 0x4: followed by the
         * room-count text for ROOM_NUMNER_OVERFLOW.
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DError.class)) {
                    DError derror = f.getAnnotation(DError.class);
                    return String.format("0x%X:%s", code, derror.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    /**
     * Frame command codes. Most come in request/response pairs where the response is the request
     * plus one, for example ROOM_ADD_REQ 0x0102 and ROOM_ADD_RSP 0x0103. REBOOT_REQ, ALL_DATA_REQ,
     * ROOM_EXECUTE_REQ and HOST_MAIN_CONTROL_REQ have no response key here.
     */
    public enum FrameKey {

        @FKey(descript = "链接请求")
        LINK_REQ(0x0001),
        @FKey(descript = "链接应答")
        LINK_RSP(0x0002),

        @FKey(descript = "APP 把用户信息传给 主机请求(本地)")
        USER_UPLOAD_REQ(0x0003),
        @FKey(descript = "APP 把用户信息传给 主机应答(本地)")
        USER_UPLOAD_RSP(0x0004),

        @FKey(descript = "认证请求")
        AUTH_REQ(0x0005),
        @FKey(descript = "认证应答")
        AUTH_RSP(0x0006),

        @FKey(descript = "用户数据请求")
        USER_LIST_REQ(0x0007),
        @FKey(descript = "用户数据应答")
        USER_LIST_RSP(0x0008),

        @FKey(descript = "用户删除请求")
        USER_DEL_REQ(0x0009),
        @FKey(descript = "用户删除应答")
        USER_DEL_RSP(0x000A),

        @FKey(descript = "操作执行失败")
        OPTERROR_REQ(0x000B),

        @FKey(descript = "主机时间请求")
        HOSTTIME_GET_REQ(0x000C),
        @FKey(descript = "主机时间应答")
        HOSTTIME_GET_RSP(0x000D),

        @FKey(descript = "主机时间设置")
        HOSTTIME_EDIT_REQ(0x000E),
        @FKey(descript = "主机时间设置应答")
        HOSTTIME_EDIT_RSP(0x000F),

        @FKey(descript = "主机 IP 和端口设置")
        IPPORT_SET_REQ(0x0010),
        @FKey(descript = "主机 IP 和端口应答")
        IPPORT_SET_RSP(0x0011),

        @FKey(descript = "主机网关地址请求")
        GATEWAY_GET_REQ(0x0012),
        @FKey(descript = "主机网关地址应答")
        GATEWAY_GET_RSP(0x0013),

        @FKey(descript = "主机重启请求")
        REBOOT_REQ(0x0014),

        @FKey(descript = "读取HUB信息")
        READ_HUB_INFO_REQ(0x0015),

        @FKey(descript = "HUB信息应答")
        READ_HUB_INFO_RSP(0x0016),

        /**
         * Stands apart at 0x00F0, between the 0x00xx host codes and the 0x01xx data codes.
         */
        @FKey(descript = "读取所有数据")
        ALL_DATA_REQ(0x00F0),

        @FKey(descript = "房间数据请求")
        ROOM_LSIT_REQ(0x0100),
        @FKey(descript = "房间数据应答")
        ROOM_LIST_RSP(0x0101),

        @FKey(descript = "房间添加请求")
        ROOM_ADD_REQ(0x0102),
        @FKey(descript = "房间添加应答")
        ROOM_ADD_RSP(0x0103),

        @FKey(descript = "房间编辑修改")
        ROOM_EDIT_REQ(0x0104),

        @FKey(descript = "房间编辑应答")
        ROOM_EDIT_RSP(0x0105),

        @FKey(descript = "房间删除请求")
        ROOM_DEL_REQ(0x0106),

        @FKey(descript = "房间删除应答")
        ROOM_DEL_RSP(0x0107),

        @FKey(descript = "房间执行")
        ROOM_EXECUTE_REQ(0x0108),

        @FKey(descript = "设备数据请求")
        DEVICE_LIST_REQ(0x0120),
        @FKey(descript = "设备数据应答")
        DEVICE_LIST_RSP(0x0121),

        @FKey(descript = "设备执行")
        DEVICE_EXECUTE_REQ(0x0122),
        @FKey(descript = "设备状态应答")
        DEVICE_SATUS_RSP(0x0123),

        @FKey(descript = "设备编辑请求")
        DEVICE_EDIT_REQ(0x0124),
        @FKey(descript = "设备编辑应答")
        DEVICE_EDIT_RSP(0x0125),

        @FKey(descript = "设备添加请求")
        DEVICE_ADD_REQ(0x0126),
        @FKey(descript = "设备添加应答")
        DEVICE_ADD_RSP(0x0127),

        @FKey(descript = "设备删除请求")
        DEVICE_DEL_REQ(0x0128),
        @FKey(descript = "设备删除应答")
        DEVICE_DEL_RSP(0x0129),

        @FKey(descript = "设备内部参数请求")
        DEVICE_PARA_REQ(0x012A),
        @FKey(descript = "设备内部参数应答")
        DEVICE_PARA_RSP(0x012B),

        @FKey(descript = "设备 RSSI 请求")
        DEVICE_RSSI_REQ(0x012C),
        @FKey(descript = "设备 RSSI 应答")
        DEVICE_RSSI_RSP(0x012D),

        @FKey(descript = "场景执行请求")
        SCENE_EXECUTE_REQ(0x0130),

        @FKey(descript = "场景执行应答")
        SCENE_EXECUTE_RSP(0x0131),

        @FKey(descript = "场景列表请求")
        SCENE_LIST_REQ(0x0132),
        @FKey(descript = "场景列表应答")
        SCENE_LIST_RSP(0x0133),

        @FKey(descript = "场景数据请求")
        SCENE_DATA_REQ(0x0134),
        @FKey(descript = "场景数据应答")
        SCENE_DATA_RSP(0x0135),

        @FKey(descript = "场景添加请求")
        SCENE_ADD_REQ(0x0136),
        @FKey(descript = "场景添加应答")
        SCENE_ADD_RSP(0x0137),

        @FKey(descript = "场景编辑请求")
        SCENE_EDIT_REQ(0x0138),
        @FKey(descript = "场景编辑应答")
        SCENE_EDIT_RSP(0x0139),

        @FKey(descript = "场景删除请求")
        SCENE_DEL_REQ(0x013A),
        @FKey(descript = "场景删除应答")
        SCENE_DEL_RSP(0x013B),

        @FKey(descript = "定时数据请求")
        TIMER_LIST_REQ(0x0140),
        @FKey(descript = "定时数据应答")
        TIMER_LIST_RSP(0x0141),

        @FKey(descript = "定时添加请求")
        TIMER_ADD_REQ(0x0142),
        @FKey(descript = "定时添加应答")
        TIMER_ADD_RSP(0x0143),

        @FKey(descript = "定时编辑请求")
        TIMER_EDIT_REQ(0x0144),
        @FKey(descript = "定时编辑应答")
        TIMER_EDIT_RSP(0x0145),

        @FKey(descript = "定时删除请求")
        TIMER_DEL_REQ(0x0146),
        @FKey(descript = "定时删除应答")
        TIMER_DEL_RSP(0x0147),

        @FKey(descript = "定时开关设置")
        TIMER_ONOFF_EDIT_REQ(0x0148),
        @FKey(descript = "时开关应答")
        TIMER_ONOFF_EDIT_RSP(0x0149),

        @FKey(descript = "输入设备 添加命令")
        IN_DEVICE_ADD_CMD_REQ(0x0150),
        @FKey(descript = "输入设备 添加命令 更新")
        IN_DEVICE_ADD_CMD_RSP(0x0151),

        @FKey(descript = "用户添加请求")
        USER_ADD_REQ(0x0152),
        @FKey(descript = "用户添加应答")
        USER_ADD_RSP(0x0153),

        @FKey(descript = "用户编辑请求")
        USER_EDIT_REQ(0x0154),
        @FKey(descript = "用户编辑应答")
        USER_EDIT_RSP(0x0155),

        @FKey(descript = "输入设备绑定列表请求")
        IN_DEVICE_LIST_REQ(0x0160),
        @FKey(descript = "输入设备邦定列表应答")
        IN_DEVICE_LIST_RSP(0x0161),

        @FKey(descript = "输入设备邦定数据请求")
        IN_DEVICE_DATA_REQ(0x0162),
        @FKey(descript = "输入设备邦定数据应答")
        IN_DEVICE_DATA_RSP(0x0163),

        @FKey(descript = "输入设备邦定添加请求")
        IN_DEVICE_ADD_REQ(0x0164),
        @FKey(descript = "输入设备邦定添加应答")
        IN_DEVICE_ADD_RSP(0x0165),

        @FKey(descript = "输入设备邦定编辑请求")
        IN_DEVICE_EDIT_REQ(0x0166),
        @FKey(descript = "输入设备邦定编辑应答")
        IN_DEVICE_EDIT_RSP(0x0167),

        @FKey(descript = "输入设备邦定删除请求")
        IN_DEVICE_DEL_REQ(0x0168),
        @FKey(descript = "输入设备邦定删除应答")
        IN_DEVICE_DEL_RSP(0x0169),

        /**
         * Pairs with MULTI_DEVICE_STATUS_RSP at 0x0171 by the plus-one pattern, even though its
         * name speaks of a status update.
         */
        @FKey(descript = "多设备执行")
        MULTI_DEVICE_EXECUTE_REQ(0x0170),

        @FKey(descript = "多设备状态更新")
        MULTI_DEVICE_STATUS_RSP(0x0171),

        @FKey(descript = "收藏夹数据请求")
        FAVORITE_LIST_REQ(0x0180),
        @FKey(descript = "收藏夹数据应答")
        FAVORITE_LIST_RSP(0x0181),

        @FKey(descript = "收藏夹添加请求")
        FAVORITE_ADD_REQ(0x0182),
        @FKey(descript = "收藏夹添加应答")
        FAVORITE_ADD_RSP(0x0183),

        @FKey(descript = "收藏夹删除请求")
        FAVORITE_DEL_REQ(0x0184),
        @FKey(descript = "收藏夹删除应答")
        FAVORITE_DEL_RSP(0x0185),

        @FKey(descript = "设为主控主机")
        HOST_MAIN_CONTROL_REQ(0x0190),

        @FKey(descript = "未知帧命令")
        UNKNOW(-1);
        /**
         * Frame code; -1 only for UNKNOW, which valueOf returns for every code not listed.
         */
        private int value = -1;

        private FrameKey(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * valueOf(0x0005) gives AUTH_REQ, and valueOf(0x0017), which falls in the gap after
         * 0x0016, gives UNKNOW.
         */
        public static FrameKey valueOf(int value) {
            for (FrameKey k : values()) {
                if (k.getValue() == value)
                    return k;
            }
            return UNKNOW;
        }

        /**
         * LINK_REQ formats as 0x1: followed by its description; only a reflective failure yields
         * "".
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(FKey.class)) {
                    FKey fkey = f.getAnnotation(FKey.class);
                    return String.format("0x%X:%s", value, fkey.descript());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    /**
     * Keys of the typed fields carried inside a frame. Each DKey annotation records a description,
     * a length, value notes and a wire Type, and getType and getJavaTypeClass read that Type back
     * by reflection on every call, with nothing cached.
     */
    public enum DataKey {
        @DKey(description = "主机版本", length = "按需", value = "按需", type = Type.String)
        HOST_VERSION(0x0001),
        @DKey(description = "链接客户端类型", length = "1", value = "[iphone=0x01,ipad=0x02,aphone=0x03,apad=0x04]", type = Type.Byte)
        CLIENT_TYPE(0x0002),
        @DKey(description = "认证结果 ", length = "1", value = "0x00:成功, 0x01:密码错误,0x02:无效 账户", type = Type.Byte)
        AUTH_RESULT(0x0005),
        @DKey(description = "操作错误码", length = "1", value = "详见错误码定义", type = Type.Byte)
        ERROR_CODE(0x0006),
        @DKey(description = "主机类型", length = "1", value = "IS 主机:0x01", type = Type.Byte)
        HOST_TYPE(0x0007),
        @DKey(description = "主机名", length = "小于32字节", value = "按需", type = Type.String)
        HOST_NAME(0x0008),
        @DKey(description = "主机IP地址", length = "按需", value = "按需，点分十进制IP地址", type = Type.String)
        HOST_IP(0x0009),
        @DKey(description = "主机端口号", length = "2", value = "按需", type = Type.UInt16)
        HOST_PORT(0x000A),

        /**
         * Six bytes in the order year, month, day, hour, minute, second. The example bytes 0x0e
         * 0x0c 0x01 0x0a 0x01 0x01 stand for the annotated date 14-12-01 10:01:01, with the year
         * counted within the century.
         */
        @DKey(description = "时 间", length = "6", value = "BYTE0:0x0e, 0x0c ,0x01 ,0x0a ,0x01 ,0x01 "
                + "(14 年 12 月 1 日  " + "10 时  " + "01 分 01 秒)", type = Type.Bytes)
        TIME(0x000C),

        @DKey(description = "延时时间", length = "2", value = "按需", type = Type.UInt16)
        DELAY_TIME(0x000D),

        @DKey(description = "名称", length = "小于32字节", value = "按需", type = Type.String)
        NAME(0x000E),

        @DKey(description = "图片", length = "1", value = "按需", type = Type.Byte)
        PICTURE(0x000F),

        @DKey(description = "个数", length = "1", value = "按需", type = Type.UInt8)
        NUMBER(0x0010),

        @DKey(description = "序列号", length = "1", value = "按需", type = Type.Byte)
        SERIAL_NO(0x0011),

        @DKey(description = "用户名", length = "小于32字节", value = "按需", type = Type.String)
        USER_NAME(0x0012),

        @DKey(description = "密码(用户名(<32byte))", length = "小于32字节", value = "按需", type = Type.String)
        USER_PASSWD(0x0013),

        @DKey(description = "用 户 权 限 ", length = "1", value = "nstaller:0x01; admin:0x02; user:0x03;", type = Type.Byte)
        USER_ROLE(0x0014),

        @DKey(description = "主机 MAC 地址", length = "6", value = "主机MAC", type = Type.Bytes)
        HOST_MAC(0x0017),

        /**
         * Six bytes: address bytes ADDR3 down to ADDR0, then two channel bytes.
         */
        @DKey(description = "设备地址+通道", length = "6", value = "" + "ADDR3," + "ADDR2," + "ADDR1,"
                + "ADDR0," + "CHANNEL1," + "CHANNEL", type = Type.Bytes)
        DEVICE_ADDR_CHANNEL(0x0101),

        @DKey(description = "设备类型", length = "2", value = "设备类型详见类型说明表 1", type = Type.UInt16)
        DEVICE_TYPE(0x0102),

        @DKey(description = "设备命令 (详见命令说明)", length = "1", value = "详见命令说明", type = Type.Byte)
        DEVICE_CMD(0x0103),

        @DKey(description = "设备命令数据", length = "按需", value = "按需", type = Type.Bytes)
        DEVICE_CMD_DATA(0x0104),

        @DKey(description = "设备种类", length = "1", value = "0x00:单双向设备，0x01:双向设备，0x02:单向设备", type = Type.Byte)
        DEVICE_KIND(0x0105),

        @DKey(description = "特定密钥", length = "按需", value = "0xff:不指定，0x00:1126#，0x01:ACME#，0x02:538#，0x03:1286#，0x04:1138# 950#，0x05:1310#", type = Type.Byte)
        DEVICE_SECRET_KEY(0x0106),

        @DKey(description = "设备通道", length = "1", value = "按需", type = Type.UInt8)
        DEVICE_CHANNEL(0x0109),

        /**
         * Bit flags, where bit0 marks online and bit1 marks virtual: 0x01 is an online real
         * device, and 0x03 is online and virtual.
         */
        @DKey(description = "设备属性标记", length = "1", value = "bit0:是否在 线,bit1:是否虚拟设备", type = Type.Byte)
        DEVICE_ATTR(0x010C),

        @DKey(description = "随心贴按键个数", length = "1", value = "按需", type = Type.UInt8)
        EMITTER_KEY_NUMBER(0x0110),

        @DKey(description = "转换器通道数", length = "1", value = "按需", type = Type.UInt8)
        TRANSVERTER_CHANNEL_NUMBER(0x0111),

        @DKey(description = "房间 ID", length = "8", value = "按需", type = Type.Bytes)
        ROOM_ID(0x0200),

        /**
         * Eight bytes made of four bytes of the phone serial followed by four bytes for day, hour,
         * minute and second; TIMER_ID below uses the same layout.
         */
        @DKey(description = "场景 ID", length = "8", value = "手机序列号最后 4 个字节+时间(日+时 +分+秒)", type = Type.Bytes)
        SCENE_ID(0x0210),

        @DKey(description = "场景执行模式", length = "1", value = "标准:0x00, 快速:0x01", type = Type.UInt8)
        SCENE_EXECUTE_MODE(0x0211),
        @DKey(description = "场景添加模式", length = "1", value = "按需", type = Type.UInt8)
        SCENE_ADD_MODE(0x0212),

        @DKey(description = "场景数据个数", length = "1", value = "按需", type = Type.UInt8)
        SCENE_CMD_NUMBER(0x0213),

        @DKey(description = "定时器 ID", length = "8", value = "手机序列号最后 4 个字节+时间(日+时 +分+秒)", type = Type.Bytes)
        TIMER_ID(0x0220),

        @DKey(description = "定时器开关标记", length = "1", value = "关:0x00, 开:0x01", type = Type.UInt8)
        TIMER_ONOFF_MARK(0x0221),

        /**
         * Weekday bit mask: 0x3E sets bits 1 to 5, Monday to Friday; 0xC0 sets bits 6 and 7,
         * Saturday and Sunday. As a UInt32 it maps to Long in getJavaTypeClass.
         */
        @DKey(description = "定时器循环标记", length = "4", value = "bit0 :无,bit1: 周一,bit2 :周二,....,bit7: 周日", type = Type.UInt32)
        TIMER_LOOP_MARK(0x0222),

        @DKey(description = "起 始 时 间", length = "6", value = "BYTE0:0x0e 0x0c 0x01" + " 0x0a 0x01 0x01 "
                + "(14 年 12 月1)", type = Type.Bytes)
        START_TIME(0x0238),

        @DKey(description = "结 束 时 间", length = "6", value = "BYTE0:0x0e 0x0c 0x01" + " 0x0a 0x01 0x01 "
                + "(14 年 12 月1)", type = Type.Bytes)
        END_TIME(0x0239),

        @DKey(description = "列表 ID", length = "1", value = "按需", type = Type.Byte)
        LIST_ID(0x023A),

        @DKey(description = "小时", length = "1", value = "按需", type = Type.Byte)
        HOUR(0x023B),

        @DKey(description = "分钟", length = "1", value = "按需", type = Type.Byte)
        MINUTE(0x023C),

        @DKey(description = "定时命令类型", length = "1", value = "0:为场景 1:单个设备", type = Type.UInt8)
        TIMER_CMD_TYPE(0x023D),

        @DKey(description = "内部字节数", length = "1", value = "按需", type = Type.Byte)
        INNER_PARA_BYTES_COUNT(0x0241),

        @DKey(description = "参数起始地址", length = "1", value = "按需", type = Type.UInt8)
        PARA_START_ADDR(0x0242),

        @DKey(description = "内部参数数据", length = "n", value = "按需", type = Type.Bytes)
        INNER_PARA_DATA(0x0243),

        @DKey(description = "账户权限:0 用户编辑+使用权限 1,用户使用权限", length = "1", value = "按需", type = Type.UInt8)
        USER_AUTHORITY(0x0250),

        @DKey(description = "场景属性 0:custom 1:all on 2:all off", length = "1", value = "按需", type = Type.UInt8)
        SCENE_ATTR(0x0251),

        @DKey(description = "HUB 校验字(CRC16 算法)", length = "2", value = "按需", type = Type.UInt16)
        HUB_CHECK_CODE(0x0252),

        @DKey(description = "MCU_SOFTWARE_VERSION", length = "8", value = "按需", type = Type.String)
        MCU_SOFTWARE_VERSION(0x0253),

        @DKey(description = "WIFI_SOFTWARE_VERSION", length = "8", value = "按需", type = Type.String)
        WIFI_SOFTWARE_VERSION(0x0254),

        @DKey(description = "WIFI_HARDWARE_VERSION", length = "8", value = "按需", type = Type.String)
        WIFI_HARDWARE_VERSION(0x0255),

        @DKey(description = "WIFI_MAC_ADDR", length = "16", value = "按需", type = Type.Bytes)
        WIFI_MAC_ADDR(0x0256),

        @DKey(description = "WIFI_IP", length = "16", value = "按需", type = Type.String)
        WIFI_IP(0x0257),

        @DKey(description = "无线密钥  字符‘0’是 1126 协议,字符‘1’是ACME中性协议, 字符‘2’是 538#协议", length = "1", value = "按需", type = Type.UInt8)
        WIFI_SECRET_KEY(0x0260),

        @DKey(description = "TDBU位置，1 为上部，2 为下部", length = "1", value = "按需", type = Type.Byte)
        TDBU_PART(0x0276),

        @DKey(description = "TDBU编号由app随机产生8个字节，需要唯一", length = "1", value = "按需", type = Type.Bytes)
        TDBU_ID(0x0277),

        /**
         * Two-byte host error, in contrast to the one-byte ERROR_CODE key at 0x0006.
         */
        @DKey(description = "主机回应错误", length = "2", value = "按需", type = Type.UInt16)
        ERROR(0x0300),

        /**
         * Annotated Type.Unknow, so getType returns Unknow and getJavaTypeClass returns byte[] for
         * it.
         */
        @DKey(description = "未知操作类型", length = "", value = "", type = Type.Unknow)
        UNKNOW(-1);

        /**
         * Data key code; valueOf scans for it, and toString prints it in hex.
         */
        private int value = -1;

        private DataKey(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Every constant in this enum carries DKey, so the Type.Unknow fallback, used when the
         * annotation is missing or the lookup fails, matches what UNKNOW itself declares.
         */
        public Type getType() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DKey.class)) {
                    DKey dkey = f.getAnnotation(DKey.class);
                    return dkey.type();
                }
            } catch (NoSuchFieldException e) {
                Log.e(e);
            }
            return Type.Unknow;
        }

        /**
         * Picks a Java holder wide enough for the unsigned range of each wire type. UInt8 reaches
         * 255, above Byte.MAX_VALUE 127, so it uses Short. UInt16 reaches 65535, above
         * Short.MAX_VALUE 32767, so it uses Integer. UInt32 reaches 4294967295, above
         * Integer.MAX_VALUE, so it uses Long. For example, HOST_PORT maps to Integer and
         * TIMER_LOOP_MARK to Long.
         */
        public Class<?> getJavaTypeClass() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DKey.class)) {
                    DKey dkey = f.getAnnotation(DKey.class);
                    switch (dkey.type()) {
                        // Byte shares UInt8's Short holder, which can keep a wire byte of 0xFF as
                        // 255 rather than -1.
                        case Byte:
                            return Short.class;
                        case Bytes:
                            return byte[].class;
                        case UInt8:
                            return Short.class;
                        case UInt16:
                            return Integer.class;
                        case UInt32:
                            return Long.class;
                        case String:
                            return String.class;
                        // Unknow keeps the raw bytes, the same as Bytes.
                        case Unknow:
                            return byte[].class;
                        // A Type constant not handled above breaks out of the switch and ends at
                        // the byte[] return below.
                        default:
                            break;
                    }
                }
            } catch (NoSuchFieldException e) {
                Log.e(e);
            }
            return byte[].class;
        }

        /**
         * valueOf(0x000A) gives HOST_PORT; a code with no key, such as 0x0003, gives UNKNOW.
         */
        public static DataKey valueOf(int value) {
            for (DataKey k : values()) {
                if (k.getValue() == value)
                    return k;
            }
            return UNKNOW;
        }

        /**
         * Reads DKey's description attribute, not descript, so HOST_PORT formats as 0xA: followed
         * by its description.
         */
        @Override
        public String toString() {
            try {
                Field f = this.getClass().getField(name());
                if (f.isAnnotationPresent(DKey.class)) {
                    DKey dkey = f.getAnnotation(DKey.class);
                    return String.format("0x%X:%s", value, dkey.description());
                }
            } catch (NoSuchFieldException e) {
                Log.e(e);
            }
            return "";
        }

    }
}
