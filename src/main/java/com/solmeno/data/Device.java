/*
 * Holds a device record stored through xUtils table and column annotations, plus a 33-byte status
 * buffer that the accessor methods decode into motor status, limit flags, position, battery and
 * light state. Kind, secret key and command are kept as plain ints or bytes and turned back into
 * their enum or object form on each getter call. The device type works the other way: its int
 * column is refreshed from the enum when it is read. Status bytes arrive through setDeviceInfo and
 * are only read by the decoding accessors. update() copies descriptive settings from another
 * record, and equals and hashCode identify a device by its host data, channel and address.
 */
package com.solmeno.data;

import java.util.Arrays;
import java.util.Locale;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="device")
public class Device extends HostDataEntity{
	private static final long serialVersionUID = 5724688400081805149L;
	public static int MOTO_STATUS_STANDBY = 0; //待机状态
	public static int MOTO_STATUS_RUNNING = 1;  //运行状态
	public static int MOTO_STATUS_SLEEP = 2; //休眠状态
	public static int MOTO_STATUS_DEEP_SLEEP = 3; //深度休眠状态
	public static int MOTO_STATUS_BREAKDOWN = 4; //故障状态
	public static int MOTO_STATUS_REBOOT = 5; //复位重启状态
	public static int MOTO_STATUS_CODE_MATCHIGN = 6; //对码状态
	public static int MOTO_STATUS_FINE_TUNING_XC = 7; //微调行程状态，只在遥控器读取到的状态会是此状态
	//状态在0态
	public static int MOTO_WORK_STATUS_STOP = 0; //停止
	/**
	 * These codes fit the 4-bit field that getMotoWorkStatus extracts.
	 */
	public static int MOTO_WORK_STATUS_UP = 1;//上升
	public static int MOTO_WORK_STATUS_DOWN = 2; //下降
	public static int MOTO_WORK_STATUS_JOGGLE_UP = 3; //点动上
	public static int MOTO_WORK_STATUS_JOGGLE_DWON = 4; //点动下
	public static int MOTO_WORK_STATUS_ROTATE_TIP = 5; //慢转
	public static int MOTO_WORK_STATUS_STOP_UP_LIMIT = 6; //上限位停
	public static int MOTO_WORK_STATUS_STOP_DOWN_LIMIT = 7; //下限位停
	public static int MOTO_WORK_STATUS_STOP_THIRD_LIMIT = 8; //第三限位停
	//失速状态
	public static int HALL_NORMAL = 0;//正常
	/**
	 * These codes fit the 4-bit field that getMotoHallStatus extracts.
	 */
	public static int MAIN_HALL_ANOMALY = 1;  //主霍尔异常
	public static int SUB_HALL_ANOMALY = 2; //副霍尔异常
	public static int UP_MEET_RESISTANCE = 3; //上行遇阻
	public static int DOWN_MEET_RESISTANCE = 4; //下行遇阻
	public static int POWER_HIGH_VOLTAGE = 5; //电源高压警告
	public static int POWER_LOW_VOLTAGE = 6; //电源低压警告
	//tdbu上下
	public static int TDBU_PART_TOP = 1;//top
	/**
	 * Values meant for tdbuPart.
	 */
	public static int TDBU_PART_BOTTOM = 2;//btm


	/**
	 * Not a column itself; it is persisted through deviceTypeInt.
	 */
	private Constants.DeviceType deviceType;
	/**
	 * Each constant carries the stored number, which differs from its ordinal: TwoWay is 1 and
	 * OneWay is 2. valueOf(int) maps any unmatched number to Common.
	 */
	public enum DeviceKind{
		Common(0),
		OneWay(2),
		TwoWay(1);
		private int kind = 0;
		private DeviceKind(int kind){
			this.kind = kind;
		}
		public int valueOf() {
			return kind;
		}
		public static DeviceKind valueOf(int kind){
			for(DeviceKind k : values()){
				if(k.kind == kind){
					return k;
				}
			}
			return Common;
		}
	}

	/**
	 * The numeric key is what gets stored. valueOf(int) maps any unmatched number to NotAssign.
	 */
	public enum DeviceSecretKey{
		NotAssign(0XFF),
		Key1126(0),
		Solmeno(1),
		Key538(2),
		Key1286(3),
		Key1138Or950(4),
		Key1310(5);
		private int key = 0XFF;
		private DeviceSecretKey(int key){
			this.key = key;
		}
		public int valueOf() {
			return key;
		}
		public static DeviceSecretKey valueOf(int kind){
			for(DeviceSecretKey k : values()){
				if(k.key == kind){
					return k;
				}
			}
			return NotAssign;
		}
	}

	/**
	 * Holds DeviceKind's number rather than its ordinal, so reordering the constants does not
	 * change what is stored.
	 */
	private int deviceKind = 0;

	private int deviceSecretKey = DeviceSecretKey.NotAssign.key;

	/**
	 * The constructors derive deviceId from these bytes, but setDeviceAddr does not recompute it.
	 */
	@Column(name="device_addr")
	private byte[] deviceAddr = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0};

	@Column(name="device_pic_no")
	private short picNo=4;
	@Column(name="device_room_id")
	private long roomId;
	@Column(name="device_type_int")
	private int deviceTypeInt;

	@Column(name="device_channel_no")
	private int channelNo;

	@Column(name="device_cmd_int")
	private int cmdInt;
	@Column(name="device_cmd_byte")
	private byte[] cmdByte;

	/**
	 * Not persisted; getCmd rebuilds it from cmdInt and cmdByte.
	 */
	private Cmd cmd;

	@Column(name="device_id")
	private long deviceId;
	@Column(name="device_name")
	private String name;

	/**
	 * Layout as read by the accessors: bytes 2–3 hold the status word, 4 the position percent, 5
	 * the angle, 8–9 the battery level, 16 the code checked by isACBattery, and 32 the setting
	 * flags.
	 */
	private byte[] deviceInfo = new byte[33];

	public boolean isRequestPara() {
		return isRequestPara;
	}

	public void setIsRequestPara(boolean isRequestPara) {
		this.isRequestPara = isRequestPara;
	}

	private boolean isRequestPara;

	@Column(name="device_tdbu_id")
	private long tdbuId;
	@Column(name="device_tdbu_part")
	private int tdbuPart;//1上盖板 2下盖板


	public Device() {

	}

	public Device(byte[] deviceAddr){
		this.deviceAddr = deviceAddr;
		deviceId = DataUtils.bytesToLong(deviceAddr);
	}

	public Device(byte[] deviceAddr, short picNo, int roomId,
			Constants.DeviceType deviceType, int channelNo) {
		this.deviceAddr = deviceAddr;
		this.deviceId = DataUtils.bytesToLong(deviceAddr);
		this.picNo = picNo;
		this.roomId = roomId;
		this.deviceType = deviceType;
		this.channelNo = channelNo;
	}

	/**
	 * Delegates with a null address, a null type and channel 0, then sets the name.
	 */
	public Device(int roomId, short picNo, String name){
		this(null, picNo, roomId, null, 0);
		this.name = name;
	}

	public DeviceSecretKey getDeviceSecretKey(){
		return DeviceSecretKey.valueOf(deviceSecretKey);
	}

	public void setDeviceSecretKey(DeviceSecretKey key){
		this.deviceSecretKey = key.valueOf();
	}

	public DeviceKind getDeviceKind(){
		return DeviceKind.valueOf(deviceKind);
	}

	public void setDeviceKind(DeviceKind deviceKind){
		this.deviceKind = deviceKind.valueOf();
	}

	public byte[] getDeviceAddr() {
		return deviceAddr;
	}



	public void setDeviceAddr(byte[] deviceAddr) {
		this.deviceAddr = deviceAddr;
	}

	public short getPicNo() {
		return picNo;
	}

	public void setPicNo(short picNo) {
		this.picNo = picNo;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public Constants.DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Constants.DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Recomputes the stored column from the enum on every call and returns -1 when no type is set.
	 * The persisted int therefore follows the enum, even if setDeviceTypeInt stored another
	 * number.
	 */
	public int getDeviceTypeInt(){
		int typeInt;
		if(deviceType != null){
			typeInt = (deviceType).getType();
		}else{
			typeInt = -1;
		}

		this.deviceTypeInt = typeInt;
		return typeInt;
	}

	/**
	 * Also rebuilds the enum, so both forms agree after a record is loaded.
	 */
	public void setDeviceTypeInt(int deviceTypeInt) {
		this.deviceTypeInt = deviceTypeInt;
		deviceType = Constants.DeviceType.valueOf(deviceTypeInt);
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public Cmd getCmd() {
		// Builds a fresh CmdShadow on every call and overwrites the cached cmd, including any
		// object passed to setCmd.
		cmd = new Cmd.CmdShadow(cmdInt, cmdByte);
		return cmd;
	}

	/**
	 * Splits the command into the int and byte columns that are actually persisted.
	 */
	public void setCmd(Cmd cmd) {
		this.cmd = cmd;
		this.cmdInt = cmd.getCmd();
		this.cmdByte = cmd.getData();
	}

	public boolean isTDBU(){
		// Any positive tdbuId marks a TDBU member; 0 or a negative id means it is not one.
		return tdbuId > 0;
	}

	public long getTdbuId() {
		return tdbuId;
	}

	public void setTdbuId(long tdbuId) {
		this.tdbuId = tdbuId;
	}

	public int getTdbuPart() {
		return tdbuPart;
	}

	public void setTdbuPart(int tdbuPart) {
		this.tdbuPart = tdbuPart;
	}

	public int getCmdInt() {
		return cmdInt;
	}

	public void setCmdInt(int cmdInt) {
		this.cmdInt = cmdInt;
	}

	public byte[] getCmdByte() {
		return cmdByte;
	}

	public void setCmdByte(byte[] cmdByte) {
		this.cmdByte = cmdByte;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Copies room, channel, picture, type, command, name and TDBU settings from dev. Address, id,
	 * status buffer, kind, secret key and the cmdInt/cmdByte columns stay unchanged, and passing
	 * this itself changes nothing.
	 */
	public Device update(Device dev){
		if(dev == null){
			throw new NullPointerException("dev is null");
		}
		if(dev != this){
			this.roomId = dev.getRoomId();
			this.channelNo = dev.getChannelNo();
			this.picNo = dev.getPicNo();
			this.deviceType = dev.getDeviceType();
			this.cmd = dev.getCmd();
			this.name = dev.getName();
			this.tdbuId = dev.getTdbuId();
			this.tdbuPart = dev.getTdbuPart();
		}
		return this;
	}

	/**
	 * Only light types count. Example: TUNING with cmdByte[0] = (byte)0x80 masks to 128, so the
	 * light counts as on; the raw signed byte would have been -128.
	 */
	public boolean isLightOn(){
		boolean ret = false;
		if(Constants.DeviceType.isLight(deviceType)){
			if(cmdInt == Constants.LightCmd.OPEN.getCmd()){
				ret = true;
			}else if(cmdInt == Constants.LightCmd.TUNING.getCmd() && cmdByte != null && cmdByte.length > 0 && (cmdByte[0] & 0xff) > 0){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * For TUNING the level is the unsigned first command byte; CLOSE and every other command give
	 * 0.
	 */
	public int getLightLevel(){
		int ret = 0;
		if(Constants.DeviceType.isLight(deviceType)){
			if(cmdInt == Constants.LightCmd.TUNING.getCmd()){
				if(cmdByte != null && cmdByte.length > 0){
					ret = cmdByte[0] & 0xff;
				}
			}else if(cmdInt == Constants.LightCmd.CLOSE.getCmd()){
				ret = 0;
			}
		}
		return ret;
	}
	
	public boolean isACBattery(){
		boolean result = false;
		// Codes 0 and 7 through 10 count as not AC, and every other value counts as AC. A cleared
		// buffer therefore reads as not AC.
		switch(deviceInfo[16]){
		case 0:
		case 7:
		case 8:
		case 9:
		case 10:
			 result = false;
			 break;
		default:     
			 result = true;
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Replaces the buffer itself. The decoders index up to byte 32, so they expect at least 33
	 * bytes.
	 */
	public void setDeviceInfo(byte[] deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	/**
	 * Copies at most copyLength bytes of newDeviceInfo into the buffer starting at copyInex. Nothing is copied when
	 * copyInex + copyLength exceeds the current buffer length.
	 */
	public void setDeviceInfo(byte[] newDeviceInfo, int copyInex, int copyLength){
		// With the default 33-byte buffer, index 30 with length 3 fills bytes 30–32, while length
		// 4 copies nothing. The source is always read from its index 0.
		if(copyInex + copyLength <= deviceInfo.length){
			System.arraycopy(newDeviceInfo, 0, this.deviceInfo, copyInex, Math.min(copyLength, newDeviceInfo.length));
		}
	}

	public boolean isSettingUpPointPrecent(){
		byte b = deviceInfo[32];
		// Tests bit 7 of byte 32: a set top bit makes the signed byte negative.
		return  deviceInfo[32] < 0; 
	}

	public boolean isSettingDownPointPrecent(){
		// Tests bit 6 of byte 32.
		int integerPart = (deviceInfo[32] >> 6) & 0x1;		
		return 1 == integerPart;
	}

	public boolean isSettingThirdPercent(){
		// Tests bit 5 of byte 32.
		return 1 == ((deviceInfo[32] >> 5) & 0x1);		
	}

	public enum BatteryStatus{Empty, Low, Normal, Unknow};

	public BatteryStatus getBatteryStatus() {
		BatteryStatus status;
		// Devices that count as AC are always Normal. Otherwise the level is byte 8 plus byte
		// 9/256, and the bands interleave: Normal is 10.1 and up or 7.3–8.6, Low is 9.2–10.1 or
		// 6.9–7.3, and Empty is 8.7–9.2 or above 0 and under 6.9. A level of 0, or one between 8.6
		// and 8.7, gives Unknow. Example: bytes 9 and 0x40 give 9.25, which is Low.
		if(isACBattery()){
			status = BatteryStatus.Normal;
		}else{
			if(deviceInfo == null){
				status = BatteryStatus.Unknow;
			}else{
				int integerPart = deviceInfo[8] & 0xFF;
				float floatPart = (deviceInfo[9] & 0xFF) / 256f;
				float batteryLevel = integerPart + floatPart;
				if(batteryLevel >= 10.1f || (batteryLevel >= 7.3 && batteryLevel <= 8.6)){
					status = BatteryStatus.Normal;
				}else if((batteryLevel >= 9.2f && batteryLevel < 10.1f) || batteryLevel >= 6.9 && batteryLevel < 7.3){
					status = BatteryStatus.Low;
				}else if((batteryLevel >= 8.7f && batteryLevel < 9.2f) || batteryLevel < 6.9 && batteryLevel > 0){
					status = BatteryStatus.Empty;
				}else{
					status = BatteryStatus.Unknow;
				}
			}
		}
		return status;
	}

	public float getBatteryLevel(){
		// Same fixed-point decoding, without banding: bytes 7 and 0x80 give 7.5.
		int integerPart = deviceInfo[8] & 0xFF;
		float floatPart = (deviceInfo[9] & 0xFF) / 256f;
		float batteryLevel = integerPart + floatPart;
		return batteryLevel;
	}

	public void clearDeviceInfo(){
		// Zeroes the bytes in place, keeping the same array and its length.
		for(int i = 0; i < deviceInfo.length; i++){
			deviceInfo[i] = 0;
		}
	}

	public int getMotoCurrentXcPercent(){
		// Unsigned byte 4, range 0–255.
		return deviceInfo[4] & 0xff;		
	}

	public int getMotoCurrentAngle(){
		// Unsigned byte 5, range 0–255.
		return deviceInfo[5] & 0xff;		
	}

	public int getMotoStatus(){
		// Bytes 2 and 3 form a little-endian 16-bit word, and bits 12–15 hold the motor status.
		// Example: bytes 0x21 and 0x1C give 0x1C21, which is status 1 with limit bits 11 and 10
		// set, work status 2 and hall status 1.
		int status = (deviceInfo[2] & 0xff) | ((deviceInfo[3] & 0xff ) << 8);
		return (status >> 12) & 0xf;		
	}

	public boolean isUpLimitSet(){
		int status = (deviceInfo[2] & 0xff) | ((deviceInfo[3] & 0xff ) << 8);
		return  1 == ((status >> 11) & 0x1);		
	}

	public boolean isDownLimitSet(){
		int status = (deviceInfo[2] & 0xff) | ((deviceInfo[3] & 0xff ) << 8);
		return 1 == ((status >> 10) & 0x1);		
	}

	public boolean isLowEnergyMode(){
		int status = (deviceInfo[2] & 0xff) | ((deviceInfo[3] & 0xff ) << 8);
		// Tests bit 9 of the same status word.
		return 1 == ((status >> 9) & 0x1);		
	}

	private boolean isTouChuanMode(){
		int status = (deviceInfo[2] & 0xff) | ((deviceInfo[3] & 0xff ) << 8);
		// Tests bit 8 of the same status word.
		return 1 == ((status >> 8) & 0x1);		
	}

	public int getMotoWorkStatus(){
		int status = (deviceInfo[2] & 0xff) | ((deviceInfo[3] & 0xff ) << 8);
		return (status >> 4) & 0xf;		
	}

	public int getMotoHallStatus(){
		int status = (deviceInfo[2] & 0xff) | ((deviceInfo[3] & 0xff ) << 8);
		return status & 0xf;		
	}

	public int getMotoStatusXcPercent(){
		// Reads the cached cmd, which only setCmd, getCmd, update or clone fill, so the result
		// stays -1 until one of them runs. It needs the percent/dimmer command with at least three
		// data bytes, where bit 0 of byte 0 marks byte 1 as valid. Example: data {1, 60, 0} gives
		// 60.
		int ret = -1;//状态中是否有微调
		if(cmd != null && cmd.getCmd() == Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.getCmd()){
			byte[] data = cmd.getData();
			if(data != null && data.length > 2 && (data[0] & 1) == 1){
				ret = data[1] & 0xff;
			}
		}
		return ret;
	}

	public int getMotoStatusAngle(){
		// Same checks, but bit 1 of byte 0 marks byte 2 as valid.
		int ret = -1;//状态中是否有微调
		if(cmd != null && cmd.getCmd() == Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.getCmd()){
			byte[] data = cmd.getData();
			if(data != null && data.length > 2 && (data[0] & 2) == 2){
				ret = data[2] & 0xff;
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Mixes the parent hash with the channel and the address contents, the same fields that
		// equals compares.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + channelNo;
		result = prime * result + Arrays.hashCode(deviceAddr);
		return super.hashCode() + result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when the parent fields match, the classes are identical, and channel and
		// address bytes agree. Name, room and the status buffer are ignored.
		boolean result = super.equals(obj);
		if(result){
			if(this == obj){
				result = true;
			}else{
				result = super.equals(obj);
				if(result){
					if(getClass() != obj.getClass()){
						result = false;
					}else{
						Device other = (Device) obj;
						if (channelNo != other.channelNo) {
							result = false;
						}else if (!Arrays.equals(deviceAddr, other.deviceAddr)) {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}


	@Override
	public String toString() {
		// Shows only the host id and the name.
		return String.format(Locale.getDefault(), "h:%d d:%s", getHostId(), name);
	}

	@Override
	public Device clone(){
		try {
			// Address, status buffer and a CmdShadow command get their own copies, so the clone
			// can change them independently. cmdByte and other references are not copied here.
			Device dev =  (Device) super.clone();
			dev.deviceAddr = deviceAddr.clone();
			dev.deviceInfo = deviceInfo.clone();
			if(cmd != null && cmd instanceof Cmd.CmdShadow){
				dev.cmd = ((Cmd.CmdShadow)cmd).clone();
			}
			return dev;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Device.clone()",e);
		}
	}

	
}
