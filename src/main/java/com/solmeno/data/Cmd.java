/*
 * Models a device command as an int code plus an optional payload. Factory wraps a code or an
 * existing command in a mutable CmdShadow. Ex looks up the constant for a code among the command
 * enums of the light, socket, motor or sensor category of a device type.
 */
package com.solmeno.data;

import java.io.Serializable;

public interface Cmd extends Serializable, Cloneable{
	int getCmd();
	Cmd setData(byte[] data);
	byte[] getData();
	
	public static class Factory{
		public static Cmd createCmd(Cmd cmd){
			CmdShadow ret = new CmdShadow(cmd);
			return ret;
		}
		
		public static Cmd createCmd(int cmd){
			CmdShadow ret = new CmdShadow(cmd);
			return ret;
		}
		
		public static Cmd createCmd(int cmd, byte[] data){
			CmdShadow ret = new CmdShadow(cmd, data);
			return ret;
		}
	}
	
	public static class Ex{
		/**
		 * Returns null when type is null, cmd is not positive, or the type matches none of the
		 * four categories; the checks run in order, so the first matching category wins.
		 */
		public static Cmd valueOf(Constants.DeviceType type, int cmd){
			Cmd ret = null;
			if(type != null && cmd > 0){
				if(Constants.DeviceType.isLight(type)){
					ret = Constants.LightCmd.valueOf(cmd); 
				}else if(Constants.DeviceType.isSocket(type)){
					ret = Constants.SocketCmd.valueOf(cmd); 
				}else if(Constants.DeviceType.isMotor(type)){
					ret = Constants.MotoCmd.valueOf(cmd);
				}else if(Constants.DeviceType.isSensor(type)){
					ret = Constants.SensorCmd.valueOf(cmd);
				}
			}
			return ret;
		}
		
		/**
		 * Gives the whole command enum for the category, or null for a null or unmatched type.
		 */
		public static Enum<?>[] values(Constants.DeviceType type){
			Enum<?>[] ret = null;
			if(type != null){
				if(Constants.DeviceType.isLight(type)){
					ret = Constants.LightCmd.values(); 
				}else if(Constants.DeviceType.isSocket(type)){
					ret = Constants.SocketCmd.values(); 
				}else if(Constants.DeviceType.isMotor(type)){
					ret = Constants.MotoCmd.values();
				}else if(Constants.DeviceType.isSensor(type)){
					ret = Constants.SensorCmd.values();
				}
			}
			
			return ret;
		}
	}
	
	public static class CmdShadow implements Cmd{
		private static final long serialVersionUID = -2327346870252592749L;
		private int cmd;
		private byte[] cmdData;
		
		public CmdShadow() {
			super();
		}
		
		/**
		 * Keeps the source's code and whatever array its getData returns.
		 */
		public CmdShadow(Cmd cmd) {
			super();
			if(cmd == null) throw new NullPointerException("cmd cannot be null");
			
			this.cmd = cmd.getCmd();
			this.cmdData = cmd.getData();
		}
		
		public CmdShadow(int cmd) {
			super();
			this.cmd = cmd;
		}

		public CmdShadow(int cmd, byte[] data) {
			super();
			this.cmd = cmd;
			this.cmdData = data;
		}
		
		@Override
		public int getCmd() {
			return this.cmd;
		}
		/**
		 * Returns this so calls can be chained, as in Factory.createCmd(code).setData(bytes).
		 */
		@Override
		public Cmd setData(byte[] data) {
			this.cmdData = data;
			return this;
		}
		@Override
		public byte[] getData() {
			return this.cmdData;
		}
		
		@Override
		protected CmdShadow clone() throws CloneNotSupportedException {
			try {
					CmdShadow cmd = (CmdShadow)super.clone();
					// super.clone leaves the array shared, so a non-empty payload is cloned to
					// keep the copy independent; a null or empty array is left as it is.
					if(this.cmdData != null && cmd.cmdData.length > 0){
						cmd.cmdData = (byte[]) this.cmdData.clone();
					}
					return cmd;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException("CmdShadow.clone()", e);
			}
		}
		
	}
}
