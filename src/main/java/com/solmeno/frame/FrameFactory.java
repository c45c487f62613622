/*
 * Builds the protocol Frame requests sent to hosts and keeps one factory per host key in a static
 * map, each with its own sequence counter. Every frame produced gets a number from that counter,
 * and the number is set as both the frame number and the send sn. The instance produceFrame
 * overloads and the execute builders return one frame, keyed by the entity type and its EntityMode
 * or by the caller's FrameKey. The static multi-host builder fans one entity change out to several
 * hosts: it fills a single template frame, draws each host's number from that host's own factory,
 * and adds a clone per host to the result. Some multi-host deletions also mark dependent timers as
 * deleted and pass them to the SDK instead of returning frames for them.
 */
package com.solmeno.frame;

import android.support.v4.util.ArrayMap;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants.DataKey;
import com.solmeno.data.Constants.FrameKey;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.HostDataEntity.EntityMode;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Scene.SceneCmd;
import com.solmeno.data.Timer;
import com.solmeno.data.Timer.TimerCmdType;
import com.solmeno.data.User;
import com.solmeno.data.center.DataCenter;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.SDKConfig;
import com.noveogroup.android.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * frame生成工厂
 */
public class FrameFactory {
	/**
	 * Registry of factories keyed by host id. It is only read and changed inside synchronized
	 * static methods, so the same key yields the same factory across threads.
	 */
	private static HashMap<Object, FrameFactory> frameFactory = new HashMap<Object, FrameFactory>();
	/**
	 * Key this factory was created under. The scene Create path casts it to Long, so that path
	 * needs a Long key.
	 */
	private Object hostId;
	/**
	 * Last sequence number handed out. It starts at 0, so the first frame of a new factory is
	 * numbered 1.
	 */
	private int curFrameNo = 0;

	/**
	 * Only getInstance calls this constructor, so a factory always exists in the registry under
	 * its key.
	 */
	private FrameFactory(Object hostId) {
		if (hostId == null) {
			throw new IllegalArgumentException("The para key is null");
		}
		this.hostId = hostId;
	}
	
	/**
	 * 获取实例
	 * @param key 主机Id
	 * @return 对应key的实例
	 * @throws NullPointerException key为null时抛出异常
	 */
	public static synchronized FrameFactory getInstance(Object key) throws NullPointerException {
		// A null key throws NullPointerException here. Otherwise the map is checked, and a factory
		// is created and stored only when none exists, so repeated calls with an equal key return
		// the same object.
		if (key == null) {
			throw new NullPointerException("key is null");
		}
		FrameFactory factory = frameFactory.get(key);
		if (factory == null) {
			synchronized (FrameFactory.class) {
				factory = frameFactory.get(key);
				if (factory == null) {
					factory = new FrameFactory(key);
					frameFactory.put(key, factory);
				}
			}
		}
		return factory;
	}

	/**
	 * 获取一个frame工厂实例
	 * 
	 * @param key
	 *            工厂的key,一般用hostId; 相同的key返回同一个实例对象
	 * @return 对应key的实例
	 */
	public static FrameFactory getFrameFactory(Object key) {
		// Same lookup as getInstance, except that a null key raises IllegalArgumentException
		// instead of NullPointerException.
		if (key == null) {
			throw new IllegalArgumentException("The para key is null");
		}
		FrameFactory fFactory = getInstance(key);
		return fFactory;
	}

	/**
	 * 根据 HostDataEntity 来创建相应的Frame
	 * 
	 * @param entity
	 * @return entity的EntityMode为null时返回null
	 */
	public Frame produceFrame(HostDataEntity entity) {
		// The sequence number is drawn before the mode is checked, so a null mode still advances
		// this host's counter even though null is returned. Room, User, Device, Scene and Timer
		// are tested with separate ifs. An entity matching none of them comes back with its
		// numbers set but no key and no data.
		if(entity == null) {
			throw new NullPointerException("entity is null");
		}
		Frame frame = new Frame();
		final int sn = generateFrameSeqNo();
		frame.setFrameNo(sn);
		frame.setGizSendSnNo(sn);
		EntityMode mode = entity.getEntityMode();
		if (mode == null) {
			Log.w("produceFrame(HostDataEntity), EntityMode is null ");
			frame = null;
		} else {
			// Any mode other than Create or Edit maps to the DEL key, and the same rule holds for
			// every entity type below.
			if (entity instanceof Room) {
				// room操作
				frame.setKey(mode == EntityMode.Create ? FrameKey.ROOM_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.ROOM_EDIT_REQ : FrameKey.ROOM_DEL_REQ));
				Room room = (Room) entity;
				switch (mode) {
				case Create:
				case Edit:
					if (mode == EntityMode.Create) {
						// Create sends a freshly generated id, not the room's own id. The room
						// object is not updated with that id here.
						frame.putDataField(new DataField(DataKey.ROOM_ID, DataUtils.generateID()));
					} else if (mode == EntityMode.Edit) {
						frame.putDataField(new DataField(DataKey.ROOM_ID, room.getRoomIdBytes()));
					}
					frame.putDataField(new DataField(DataKey.NAME, room.getName()));
					frame.putDataField(new DataField(DataKey.PICTURE, room.getPic()));
					break;
				case Del:
					frame.putDataField(new DataField(DataKey.ROOM_ID, room.getRoomIdBytes()));
					break;
				}
			}
			if (entity instanceof User) {
				// 用户操作
				frame.setKey(mode == EntityMode.Create ? FrameKey.USER_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.USER_EDIT_REQ : FrameKey.USER_DEL_REQ));
				User user = (User) entity;
				switch (mode) {
				case Create:
				case Edit:
					frame.putDataField(new DataField(DataKey.NAME, user.getName()));
					frame.putDataField(new DataField(DataKey.USER_PASSWD, user.getPassswd()));
					frame.putDataField(new DataField(DataKey.USER_ROLE, user.getUserRole().value()));
					// One ROOM_ID field is added per room id of the user, in the list's iteration
					// order, each converted with longToBytes.
					for (Long id : user.getRoomIds()) {
						frame.putDataField(new DataField(DataKey.ROOM_ID, DataUtils.longToBytes(id)));
					}
					break;
				case Del:
					frame.putDataField(new DataField(DataKey.NAME, user.getName()));
					break;
				}
			}
			if (entity instanceof Device) {
				// device操作
				frame.setKey(mode == EntityMode.Create ? FrameKey.DEVICE_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.DEVICE_EDIT_REQ : FrameKey.DEVICE_DEL_REQ));
				Device device = (Device) entity;
				switch (mode) {
				case Create:
				case Edit:
					// The address field is only sent on Edit and only when it is exactly 6 bytes
					// long. Create never carries it, and Del below applies the same length check.
					if(mode == EntityMode.Edit && device.getDeviceAddr() != null && device.getDeviceAddr().length == 6) {
						frame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, device.getDeviceAddr()));
					}
					frame.putDataField(new DataField(DataKey.ROOM_ID, DataUtils.longToBytes(device.getRoomId())));
					frame.putDataField(new DataField(DataKey.PICTURE, device.getPicNo()));
					frame.putDataField(new DataField(DataKey.NAME, device.getName()));					
					break;
				case Del:
					if(device.getDeviceAddr() != null && device.getDeviceAddr().length == 6) {
						frame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, device.getDeviceAddr()));
					}
					break;
				}
			}
			if (entity instanceof Scene) {
				// scene操作
				frame.setKey(mode == EntityMode.Create ? FrameKey.SCENE_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.SCENE_EDIT_REQ : FrameKey.SCENE_DEL_REQ));
				Scene scene = (Scene) entity;
				switch (mode) {
				case Create:
				case Edit:
					if (mode == EntityMode.Edit) {
						frame.putDataField(new DataField(DataKey.SCENE_ID, scene.getSceneIdBytes()));
					} else if (mode == EntityMode.Create) {
						frame.putDataField(new DataField(DataKey.SCENE_ID, DataUtils.generateID()));
						//设置HostBoxCrc,这个值是主机的Crc检测码
                        HostBox host = DataCenter.getHostBox((Long)hostId);
                        if(host != null) {
                            scene.setHostBoxCrc(host.getHostCrc());
                        }
					}
					frame.putDataField(new DataField(DataKey.NAME, scene.getName()));					
					frame.putDataField(new DataField(DataKey.PICTURE, scene.getPicNo()));					
					frame.putDataField(new DataField(DataKey.HUB_CHECK_CODE, scene.getHostBoxCrc()));
					
					// SCENE_CMD_NUMBER counts every scene command. A command whose Cmd is null
					// still adds its address field but no command field.
					final int sceneCmdNumber = scene.getSceneCmds().size();
					frame.putDataField(new DataField(DataKey.SCENE_CMD_NUMBER, sceneCmdNumber));
					if (sceneCmdNumber > 0) {
						// 如果情景中有cmd
						for (SceneCmd sceneCmd : scene.getSceneCmds()) {
							// 设备地址和通道号
							frame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, sceneCmd.getDeviceIdBytes()));								
							Cmd cmd = sceneCmd.getCmdObj();
							if (cmd != null) {
								// 命令
								frame.putDataField(new DataField(DataKey.DEVICE_CMD, cmd.getCmd()));
								byte[] cmd_data = cmd.getData();
								// Command data is skipped when it is null or empty, so a
								// zero-length array produces no DEVICE_CMD_DATA field.
								if (cmd_data != null && cmd_data.length > 0) {
									// 命令携带的数据
									frame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, cmd_data));
								}
							}
						}
					}
					break;
				case Del:
					// Del carries the scene id only when it is positive. Otherwise the frame holds
					// just the DEL key.
					if(scene.getSceneId() > 0) {
						frame.putDataField(new DataField(DataKey.SCENE_ID, DataUtils.longToBytes(scene.getSceneId())));
					}
					break;
				}
			}
			if (entity instanceof Timer) {
				// 设备定时器操作
				frame.setKey(mode == EntityMode.Create ? FrameKey.TIMER_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.TIMER_EDIT_REQ : FrameKey.TIMER_DEL_REQ));
				Timer timer = (Timer) entity;
				switch (mode) {
				case Create:
				case Edit:
					if(mode == EntityMode.Edit) {
						frame.putDataField(new DataField(DataKey.TIMER_ID, timer.getTimerIdBytes()));
					}else if(mode == EntityMode.Create){
						// A timer id of 0 means none is assigned, so one is generated. A non-zero
						// id is reused as the new timer's id.
						if(timer.getTimerId() == 0){
							frame.putDataField(new DataField(DataKey.TIMER_ID, DataUtils.generateID()));
						} else {
							//Timer已有Id时直接使用该Id
							frame.putDataField(new DataField(DataKey.TIMER_ID, DataUtils.longToBytes(timer.getTimerId())));
						}
					}
					frame.putDataField(new DataField(DataKey.NAME, timer.getName()),
									   new DataField(DataKey.PICTURE, timer.getPicNo()),
									   new DataField(DataKey.TIMER_ONOFF_MARK, timer.isOn() ? 1 : 0),
									   new DataField(DataKey.TIMER_LOOP_MARK, timer.getTimerLoopMark()),
									   new DataField(DataKey.HOUR, timer.getHour()),
									   new DataField(DataKey.MINUTE, timer.getMinute()));
					TimerCmdType cmdType = timer.getTimerCmdType();
					// An Unknow type is resolved from the command list. For example, a timer with
					// 2 commands becomes SingleDevice, and one with none becomes SingleScene. The
					// resolved type is only written into the frame, not back onto the timer.
					if(cmdType == TimerCmdType.Unknow) {
						if(timer.getSceneCmdList().size() > 0) {
							cmdType = TimerCmdType.SingleDevice;
						}else {
							cmdType = TimerCmdType.SingleScene;
						}
					}					
					frame.putDataField(new DataField(DataKey.TIMER_CMD_TYPE, cmdType.value()));
					switch (cmdType) {
						case SingleDevice:
							if(timer.getSceneCmdList().size() > 0) {
								//创建Frame
								for(Scene.SceneCmd cmd : timer.getSceneCmdList()) {
									frame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, cmd.getDeviceIdBytes()),
																new DataField(DataKey.DELAY_TIME, cmd.getDelayTime()),
																new DataField(DataKey.DEVICE_CMD, cmd.getCmd()));
									// Only null data is skipped here, so an empty array is still
									// sent. This differs from the scene path above, which also
									// skips empty data.
									if(cmd.getData() != null){
										frame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, cmd.getData()));
									}
								}
							}
							break;
						case SingleScene:
							// SingleScene timers carry just the bound scene id instead of device
							// commands.
							frame.putDataField(new DataField(DataKey.SCENE_ID, DataUtils.longToBytes(timer.getSceneId())));
							break;
						default:
							break;						
					}
					break;
				case Del:
					// Del needs only the timer id.
					frame.putDataField(new DataField(DataKey.TIMER_ID, timer.getTimerIdBytes()));
					break;
				}
			}
		}
		return frame;
	}

	/**
	 * 产生一个只带key的Frame
	 * @param frameKey
	 * @return
	 * @throws NullPointerException frameKey为null或UNKNOW时抛出
	 */
	public Frame produceFrame(FrameKey frameKey) {
		// Both a null key and UNKNOW raise NullPointerException here, while the overloads below
		// raise IllegalArgumentException for the same inputs.
		if(frameKey == null || frameKey == FrameKey.UNKNOW) {
			throw new NullPointerException("key is null or key is unknow.");
		}
		Frame frame = new Frame();
		final int sn = generateFrameSeqNo();
		frame.setGizSendSnNo(sn);
		frame.setFrameNo(sn);
		frame.setKey(frameKey);
		return frame;		
	}
	
	/**
	 * 产生一个带单个DataField的Frame
	 * @param frameKey
	 * @param data
	 * @return
	 * @throws IllegalArgumentException frameKey或data无效时抛出
	 */
	public Frame produceFrame(FrameKey frameKey,  DataField<?> data) {
		if(frameKey == null || frameKey == FrameKey.UNKNOW) {
			throw new IllegalArgumentException("key is null or key is unknow.");
		}
		// A field keyed UNKNOW is rejected along with null, so the frame always carries one usable
		// field.
		if(data == null || data.getKey() == DataKey.UNKNOW) {
			throw new IllegalArgumentException("data is null or data is unknow.");
		}
		Frame frame = new Frame();
		final int sn = generateFrameSeqNo();
		frame.setGizSendSnNo(sn);
		frame.setFrameNo(sn);
		frame.setKey(frameKey);
		frame.putDataField(data);
		return frame;
	}
	
	/**
	 * 产生一个带多个DataField的Frame
	 * @param frameKey
	 * @param data
	 * @return
	 * @throws IllegalArgumentException frameKey无效或data为空时抛出
	 */
	public Frame produceFrame(FrameKey frameKey,  DataField<?>...data) {
		if(frameKey == null || frameKey == FrameKey.UNKNOW) {
			throw new IllegalArgumentException("key is null or key is unknow.");
		}
		// Only an empty or null array is rejected. Individual null elements are passed to
		// putDataField unchecked.
		if(data == null || data.length == 0) {
			throw new IllegalArgumentException("data is null or data is Empty.");
		}
		Frame frame = new Frame();
		final int sn = generateFrameSeqNo();
		frame.setGizSendSnNo(sn);
		frame.setFrameNo(sn);
		frame.setKey(frameKey);
		frame.putDataField(data);
		return frame;
	}

	/**
	 * 产生Room执行命令
	 * 
	 * @param room
	 * @param cmd
	 * @return room或cmd为null时返回null
	 */
	public Frame produceRoomExecuteFrame(Room room, Cmd cmd) {
		// Unlike the entity overload, null input returns null instead of throwing, and no sequence
		// number is consumed in that case.
		Frame frame = null;
		if (room != null && cmd != null) {
			frame = new Frame();
			final int sn = generateFrameSeqNo();
			frame.setGizSendSnNo(sn);
			frame.setFrameNo(sn);
			frame.setKey(FrameKey.ROOM_EXECUTE_REQ);
			frame.putDataField(new DataField(DataKey.ROOM_ID, room.getRoomIdBytes()),
							   new DataField(DataKey.DEVICE_CMD, cmd.getCmd()));
			if(cmd.getData() != null) {
				frame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, cmd.getData()));
			}
		}
		return frame;
	}

	/**
	 * 产生Device执行命令
	 * 
	 * @param dev
	 * @return dev或其cmd为null时返回null
	 */
	public Frame produceDeviceExecuteFrame(Device dev) {
		Frame frame = null;
		// Uses the command stored on the device. The address is sent as is, without the 6-byte
		// check the entity path applies.
		if (dev != null && dev.getCmd() != null) {
			frame = new Frame();
			final int sn = generateFrameSeqNo();
			frame.setGizSendSnNo(sn);
			frame.setFrameNo(sn);
			frame.setKey(FrameKey.DEVICE_EXECUTE_REQ);
			frame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, dev.getDeviceAddr()), 
							   new DataField(DataKey.DEVICE_CMD, dev.getCmd().getCmd()));
			if(dev.getCmd().getData() != null) {
				frame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, dev.getCmd().getData()));
			}
		}
		return frame;
	}

	/**
	 * 产生device执行命令
	 * 
	 * @param dev
	 * @param cmd
	 * @return dev或cmd为null时返回null
	 */
	public Frame produceDeviceExecuteFrame(Device dev, Cmd cmd) {
		Frame frame = null;
		// Same as the overload above, but the command comes from the caller instead of the device.
		if (dev != null && cmd != null) {
			frame = new Frame();
			final int sn = generateFrameSeqNo();
			frame.setGizSendSnNo(sn);
			frame.setFrameNo(sn);			
			frame.setKey(FrameKey.DEVICE_EXECUTE_REQ);
			frame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, dev.getDeviceAddr()), 
							   new DataField(DataKey.DEVICE_CMD, cmd.getCmd()));
			if(cmd.getData() != null) {
				frame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, cmd.getData()));
			}
		}
		return frame;
	}

	/**
	 * 产生多设备执行命令
	 * 
	 * @param deviceCmdInfo
	 * @return deviceCmdInfo为null或空时返回null
	 */
	public Frame produceMultiDeviceExecuteFrame(ArrayMap<Device, Cmd> deviceCmdInfo) {
		Frame frame = null;
		// NUMBER is the map size, followed per entry by address, command and optional data. For
		// example, 3 entries with data on only one give NUMBER=3 plus 7 further fields. A null
		// device or command in the map throws NullPointerException.
		if (deviceCmdInfo != null && !deviceCmdInfo.isEmpty()) {
			frame = new Frame();
			final int sn = generateFrameSeqNo();
			frame.setGizSendSnNo(sn);
			frame.setFrameNo(sn);
			frame.setKey(FrameKey.MULTI_DEVICE_EXECUTE_REQ);
			frame.putDataField(new DataField(DataKey.NUMBER, deviceCmdInfo.size()));
			Device dev;
			Cmd cmd;
			for (Map.Entry<Device, Cmd> entry : deviceCmdInfo.entrySet()) {
				dev = entry.getKey();
				cmd = entry.getValue();
				frame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, dev.getDeviceAddr()), 
								   new DataField(DataKey.DEVICE_CMD, cmd.getCmd()));
				if (cmd.getData() != null) {
					frame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, cmd.getData()));
				}
			}
		}
		return frame;
	}

	/**
	 * 产生FrameArray(多主机模式专用)
	 * 
	 * @param entity
	 * @return 不在多主机模式或EntityMode为null时返回null
	 */
	public static ArrayList<Frame> produceFrameForMultiHostMode(HostDataEntity entity) {
		// Returns null when the SDK is not in multi-host mode or the mode is null. Otherwise it
		// returns a list, which may be empty, ordered as the frames were added. Frame numbers come
		// from each target host's own factory, not from one shared counter.
		if(entity == null) {
			throw new NullPointerException("entity is null");
		}
		if (!SDKConfig.MULTI_HOST_SUPPORT) {
			Log.w("当前ID2SDK 没有工作在多主机模式下");
			return null;
		}
		ArrayList<Frame> fs = null;
		EntityMode mode = entity.getEntityMode();
		if (mode == null) {
			Log.w("produceFrame(HostDataEntity), entityMode is null ");
		} else {
			// Hosts in control mode are the fan-out targets for room changes, scene deletion and
			// SingleScene timers.
			ArrayList<HostBox> hosts = DataCenter.getHostBoxOnControlMode();
			fs = new ArrayList<Frame>();
			FrameFactory frameFacory = null;
			Frame f = null;
			// One template is filled and then cloned per host. Its host id and numbers are
			// overwritten before each clone, so each copy keeps its own values.
			Frame tempFrame = new Frame();
			int seqNo = 0;
			long hostId = 0;
			if (entity instanceof Room) {
				// room操作
				tempFrame.setKey(mode == EntityMode.Create ? FrameKey.ROOM_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.ROOM_EDIT_REQ : FrameKey.ROOM_DEL_REQ));
				Room r = (Room) entity;
				switch (mode) {
				case Create:
				case Edit:
				case Del:
					byte[] roomId = null;
					// A Create id is generated once, outside the host loop, so every host receives
					// the same new room id.
					if (mode == EntityMode.Create) {
						roomId = DataUtils.generateID();
					}else {
						roomId =  r.getRoomIdBytes();
					}
					tempFrame.putDataField(new DataField(DataKey.ROOM_ID, roomId));
					if(mode == EntityMode.Create || mode == EntityMode.Edit){
						tempFrame.putDataField(new DataField(DataKey.NAME, r.getName()));
						tempFrame.putDataField(new DataField(DataKey.PICTURE, r.getPic()));						
					}
					
					// For example, with host A's counter at 4 and host B's at 9, the list gets A's
					// copy numbered 5 and then B's numbered 10.
					for (HostBox host : hosts) {
						hostId = host.getHostId();
						frameFacory = FrameFactory.getFrameFactory(hostId);
						seqNo = frameFacory.generateFrameSeqNo();
						tempFrame.setHostId(hostId);
						tempFrame.setFrameNo(seqNo);
                        tempFrame.setGizSendSnNo(seqNo);
						fs.add(tempFrame.clone());
					}
					break;
				}
			}
			if (entity instanceof Device) {
				// device操作
				tempFrame.setKey(mode == EntityMode.Create ? FrameKey.DEVICE_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.DEVICE_EDIT_REQ : FrameKey.DEVICE_DEL_REQ));
				Device device = (Device) entity;
				// A device frame goes only to the device's own host.
				hostId = device.getHostId();
				switch (mode) {
				case Create:
				case Edit:					
					if(mode == EntityMode.Edit) {
						if(device.getDeviceAddr() != null && device.getDeviceAddr().length == 6) {
							tempFrame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, device.getDeviceAddr()));
						}						
					}else if(mode == EntityMode.Create){
						// DEVICE_KIND is added only when the host version reported by DataCenter
						// is above 24. The secret key is always added on Create.
						int hostboxVersion = DataCenter.getHostBoxVersion(hostId);
						if(hostboxVersion > 24){
							tempFrame.putDataField(new DataField(DataKey.DEVICE_KIND, device.getDeviceKind().valueOf()));
						}
						tempFrame.putDataField(new DataField(DataKey.DEVICE_SECRET_KEY, device.getDeviceSecretKey().valueOf()));
                    }
					DataCenter dataCenter = DataCenter.getInstance(device.getHostId());
					long roomId = device.getRoomId();
					Room r = dataCenter.getRoom(roomId);
					Room hr = DataCenter.getRoomOnMultiHost(roomId);
					// If the device's room exists on some host but not on the device's host, a
					// ROOM_ADD frame for that host is added first, so it precedes the device frame
					// in the list.
					if (hr != null && r == null) {
						f = new Frame();
						f.setHostId(hostId);
						frameFacory = FrameFactory.getFrameFactory(hostId);
						f.setKey(FrameKey.ROOM_ADD_REQ);
						seqNo = frameFacory.generateFrameSeqNo();
						f.setFrameNo(seqNo);
						f.setGizSendSnNo(seqNo);
						f.putDataField(new DataField(DataKey.ROOM_ID, DataUtils.longToBytes(roomId)));
						if (hr != null) {
							f.putDataField(new DataField(DataKey.NAME, hr.getName()));
							f.putDataField(new DataField(DataKey.PICTURE, hr.getPic()));
						}
						fs.add(f);
					} 
					tempFrame.putDataField(new DataField(DataKey.ROOM_ID, DataUtils.longToBytes(device.getRoomId())));
					tempFrame.putDataField(new DataField(DataKey.PICTURE, device.getPicNo()));
					tempFrame.putDataField(new DataField(DataKey.NAME, device.getName()));
					tempFrame.putDataField(new DataField(DataKey.TDBU_ID, DataUtils.longToBytes(device.getTdbuId())));
					tempFrame.putDataField(new DataField(DataKey.TDBU_PART, device.getTdbuPart()));
					break;
				case Del:
					if(device.getDeviceAddr() != null && device.getDeviceAddr().length == 6) {
						tempFrame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, device.getDeviceAddr()));
					}
					// Deleting a device also marks each of its timers Del and hands it to the
					// SDK's breedDataEntity. Those timers produce no frames in this list.
					List<Timer> timerList = DataCenter.getTimerByDeviceId(device.getHostId(),device.getDeviceId());
					for (Timer timer : timerList) {
						if(timer != null) {
							timer.setEntityMode(HostDataEntity.EntityMode.Del);
			                DOOYAID2Sdk.getSharedInstance().breedDataEntity(device.getHostId(), timer);
						}
					}
					break;
				}
				// The device frame is added directly rather than cloned, since the template is not
				// reused after this branch.
				hostId = device.getHostId();
				frameFacory = FrameFactory.getFrameFactory(hostId);
				seqNo = frameFacory.generateFrameSeqNo();
				tempFrame.setHostId(hostId);
				tempFrame.setFrameNo(seqNo);
                tempFrame.setGizSendSnNo(seqNo);
				fs.add(tempFrame);
			}
			if (entity instanceof Scene) {
				// scene操作
				tempFrame.setKey(mode == EntityMode.Create ? FrameKey.SCENE_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.SCENE_EDIT_REQ : FrameKey.SCENE_DEL_REQ));
				Scene scene = (Scene) entity;
				switch (mode) {
				case Create:
				case Edit:
					byte[] sceneId = null;
					Scene oldScene = null;
					if (mode == EntityMode.Edit) {
						sceneId = scene.getSceneIdBytes();
						// The stored version of the scene is looked up so hosts it used to have
						// commands on can be included.
						oldScene = DataCenter.getSceneOnMultiHost(DataUtils.bytesToLong(sceneId));
					} else if (mode == EntityMode.Create) {
						sceneId = DataUtils.generateID();
					}
					//利用新旧Scene的HostIdSet,得到需要创建或更新的主机
					Set<Long> hostIds = scene.getSceneCmdsHostIdSet();// 得到涉及主机.
					Set<Long> oldhostIds = null;
					if (oldScene != null && mode == EntityMode.Edit) {
						//得到旧的HostIdSet
						oldhostIds = oldScene.getSceneCmdsHostIdSet();
						//更新的Scene相关联的所有Timer
						List<Timer> timerList = DataCenter.getTimerOnMultiHostBySceneId(scene.getSceneId());//Timer也有可能增加新的hostId
						// For each timer bound to this scene, every new host whose DataCenter
						// lacks the timer gets a timer Create frame. The timer's entity mode is
						// changed to Create as a side effect.
						for (Timer timer : timerList) {
							if(timer != null) {
								//多主机模式下Scene可能有新增的Host,这时Timer也需要相应的调整.
								//找出涉及到部分Timer
								for(long id : hostIds) {
									DataCenter dc = DataCenter.getInstance(id);
									//DataCenter中是否已经存在该Timer
									if(dc.getTimer(timer.getTimerId()) == null) {
										//不存在时一般有两种情况:1)Timer的SceneId改为新增Scene; 或者 2)Scene对应的SceneCmd集合的主机集和发生变化,且该Scene绑定该Timer.
										//如果两种属于第二种情况,需要创建Timer,情况一,则不需作进一步处理
										if(timer.getSceneId() == scene.getSceneId()) {
											//根据新创建的Timer Mode 产生相应的Frame
											timer.setEntityMode(HostDataEntity.EntityMode.Create);
											// The timer frame is numbered by the target host's
											// factory. Its host id is set here because
											// produceFrame does not set one.
											Frame frame = FrameFactory.getInstance(id).produceFrame(timer);
                                            frame.setHostId(id);
											fs.add(frame);
										}										
									}
								}
							}
						}
						for(long id : oldhostIds) {
							//加入旧的hostIds,而后得到旧Scene的HostId集和新Scene的HostId集相应的Frame
							hostIds.add(id);
						}
					}
                    // CRCs are collected for every involved host that has a HostBox, and the whole
                    // list goes into every host's frame. For example, with hosts 1 and 2 both
                    // known, each frame carries two HUB_CHECK_CODE fields.
                    List<DataField<?>> hubCheckCodes = new ArrayList<DataField<?>>();
                    for(long id : hostIds) {
                        HostBox host = DataCenter.getHostBox(id);
                        if(host != null) {
                            hubCheckCodes.add(new DataField(DataKey.HUB_CHECK_CODE, host.getHostCrc()));
                        }
                    }
					//得到HostId集,创建Frame Array
					for (long id : hostIds) {
						// Clears the previous host's fields. The key set above stays on the
						// template.
						tempFrame.emptyData();
						tempFrame.putDataField(new DataField(DataKey.SCENE_ID, sceneId));
						if (mode == EntityMode.Edit || mode == EntityMode.Create) {
							tempFrame.putDataField(new DataField(DataKey.NAME, scene.getName()));
							tempFrame.putDataField(new DataField(DataKey.PICTURE, scene.getPicNo()));
                            hostId = id;
                            // An unknown host still gets a frame, but only with the id, name and
                            // picture.
                            if(DataCenter.getHostBox(hostId) != null){
                                tempFrame.putDataField(hubCheckCodes);
                                ArrayList<SceneCmd> sceneCmds = scene.getSceneCmdsByHostId(hostId);
                                tempFrame.putDataField(new DataField(DataKey.SCENE_CMD_NUMBER, sceneCmds.size()));
                                //新更新的Scene中如果在此主机下不存在CMD命令,则需要清除此Host中的Scene，和对应的Timer
                                if(mode == EntityMode.Edit && sceneCmds.isEmpty()){
                                    frameFacory = getFrameFactory(hostId);
                                    seqNo = frameFacory.generateFrameSeqNo();
                                    ArrayList<DataField<?>> list = new ArrayList<DataField<?>>();
                                    list.add(new DataField<byte[]>(DataKey.SCENE_ID, scene.getSceneIdBytes()));
                                    Frame frame = new Frame(FrameKey.SCENE_DEL_REQ, seqNo, list);
                                    frame.setHostId(hostId);
                                    tempFrame.setGizSendSnNo(seqNo);
                                    fs.add(frame);
                                    for(Timer timer : DataCenter.getTimerOnHostBySceneId(hostId, scene.getSceneId())) {
                                        if(timer != null) {
                                            seqNo = frameFacory.generateFrameSeqNo();
                                            list = new ArrayList<DataField<?>>();
                                            list.add(new DataField<byte[]>(DataKey.TIMER_ID, timer.getTimerIdBytes()));
                                            f = new Frame(FrameKey.TIMER_DEL_REQ, seqNo, list);
                                            f.setHostId(hostId);
                                            tempFrame.setGizSendSnNo(seqNo);
                                            fs.add(f);
                                        }
                                    }
                                    if (oldhostIds != null) {
                                        oldhostIds.remove(id);
                                    }
                                    // Skips the clone below, so this host gets no edit frame.
                                    continue;
                                }
                                for (SceneCmd sceneCmd : sceneCmds) {
                                    // 设备地址和通道号
                                    tempFrame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, sceneCmd.getDeviceIdBytes()));								
                                    Cmd cmd = sceneCmd.getCmdObj();
                                    if (cmd != null) {
                                        // 命令
                                        tempFrame.putDataField(new DataField(DataKey.DEVICE_CMD, cmd.getCmd()));
                                        byte[] cmd_data = cmd.getData();
                                        if (cmd_data != null && cmd_data.length > 0) {
                                            // 命令携带的数据
                                            tempFrame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, cmd_data));
                                        }
                                    }
                                }
                            } else {
                                Log.w("Create/Edit,host(%d) not exist", hostId);
                            }
						}
						// Each host's copy is numbered from that host's factory and cloned only
						// after the host id and numbers are set.
						seqNo = getFrameFactory(id).generateFrameSeqNo();
						tempFrame.setHostId(id);
						tempFrame.setFrameNo(seqNo);
                        tempFrame.setGizSendSnNo(seqNo);
						fs.add(tempFrame.clone());
						if (oldhostIds != null) {
							oldhostIds.remove(id);
						}
					}
					break;
				case Del:
					// Deletion goes only to control-mode hosts whose DataCenter actually holds the
					// scene, and all of them receive the same scene id.
					sceneId = scene.getSceneIdBytes();
					tempFrame.putDataField(new DataField(DataKey.SCENE_ID, sceneId));					
					for (HostBox box : hosts) {
						hostId = box.getHostId();
						DataCenter dataCenter = DataCenter.getInstance(hostId);
						//判断Scene是否存在于该主机的DataCenter
						if(dataCenter != null && (dataCenter.getScene(scene.getSceneId()) != null)) {
							seqNo = getFrameFactory(hostId).generateFrameSeqNo();
							tempFrame.setHostId(hostId);
							tempFrame.setFrameNo(seqNo);
                            tempFrame.setGizSendSnNo(seqNo);
							fs.add(tempFrame.clone());
						}
					}
					List<Timer> timerList = null;
                    if (SDKConfig.MULTI_HOST_SUPPORT){
                        timerList = DataCenter.getTimerOnMultiHostBySceneId(scene.getSceneId());
                    }else{
                        timerList = DataCenter.getTimerOnHostBySceneId(scene.getHostId(),scene.getSceneId());
                    }
					// Timers bound to the deleted scene are marked Del and passed to the SDK. None
					// of them are added to this list.
					for (Timer timer : timerList) {
						if(timer != null) {
							timer.setEntityMode(HostDataEntity.EntityMode.Del);
							//DataCenter 中去掉Timer
			                DOOYAID2Sdk.getSharedInstance().breedDataEntity(timer.getHostId(),timer);
						}
					}
					break;
				}
			}
			if (entity instanceof Timer) {
				// Timer操作
				FrameKey timerKey = mode == EntityMode.Create ? FrameKey.TIMER_ADD_REQ : (mode == EntityMode.Edit ? FrameKey.TIMER_EDIT_REQ : FrameKey.TIMER_DEL_REQ);
				tempFrame.setKey(timerKey);
				Timer timer = (Timer) entity;
				switch (mode) {
				case Create:
				case Edit:
				case Del:
					byte[] timerId = null;
					Timer oldT = null;
					// For Edit and Del, the stored timer is looked up so its former hosts can be
					// included.
					if (mode == EntityMode.Edit || mode == EntityMode.Del) {
						timerId = timer.getTimerIdBytes();
						oldT = DataCenter.getTimerOnMultiHost(DataUtils.bytesToLong(timerId));
					} else if (mode == EntityMode.Create) {
						timerId = DataUtils.generateID();
					}
					// Same Unknow resolution as the single-host produceFrame.
					TimerCmdType cmdType = timer.getTimerCmdType();
					if(cmdType == TimerCmdType.Unknow) {
						if(timer.getSceneCmdList().size() > 0) {
							cmdType = TimerCmdType.SingleDevice;
						}else {
							cmdType = TimerCmdType.SingleScene;
						}
					}
					Scene s = null;
					switch (cmdType) {
						case SingleDevice:
							// The union of new and old hosts. A host present only in the old timer
							// has no commands now and therefore gets a delete frame.
							Set<Long> hostIds = timer.getSceneCmdsHostIdSet();// 得到涉及主机.
							if (oldT != null) {
								//得到旧的HostId集
								Set<Long> oldHostIds = oldT.getSceneCmdsHostIdSet();
								for (long id : oldHostIds) {
									//加入旧的hostIds
									hostIds.add(id);
								}
							}
							ArrayList<SceneCmd> sceneCmds = null;
							boolean delOldTimer = false;
							for (Long id : hostIds) {
								// The fields from the previous host are cleared, and the key is set
								// again for this host. The host id carries over until it is set
								// again below.
								tempFrame.emptyData();
								hostId = id;
								tempFrame.putDataField(new DataField(DataKey.TIMER_ID, timerId));
								sceneCmds = timer.getSceneCmdsByHostId(hostId);
								delOldTimer = false;
								tempFrame.setKey(timerKey);
								// For example, when a timer moves from hosts {1,2} to {2} on Edit,
								// host 1 gets TIMER_DEL with only the id, and host 2 gets
								// TIMER_EDIT with full fields. In Del mode, only the id is ever
								// sent.
								if(sceneCmds.isEmpty()){
									tempFrame.setKey(FrameKey.TIMER_DEL_REQ);
									delOldTimer = true;
								}
								if ((mode == EntityMode.Edit || mode == EntityMode.Create) && !delOldTimer) {
									tempFrame.putDataField(new DataField(DataKey.NAME, timer.getName()),
													   	   new DataField(DataKey.PICTURE, timer.getPicNo()),
													   	   new DataField(DataKey.TIMER_ONOFF_MARK, timer.isOn() ? 1 : 0),
													   	   new DataField(DataKey.TIMER_LOOP_MARK, timer.getTimerLoopMark()),
													   	   new DataField(DataKey.HOUR, timer.getHour()),
													   	   new DataField(DataKey.MINUTE, timer.getMinute()));									
									tempFrame.putDataField(new DataField(DataKey.TIMER_CMD_TYPE, cmdType.value()));
									for (SceneCmd sceneCmd : sceneCmds) {
										// 设备地址和通道号
										tempFrame.putDataField(new DataField(DataKey.DEVICE_ADDR_CHANNEL, sceneCmd.getDeviceIdBytes()));								
										Cmd cmd = sceneCmd.getCmdObj();
										if (cmd != null) {
											// 命令
											tempFrame.putDataField(new DataField(DataKey.DEVICE_CMD, cmd.getCmd()));
											byte[] cmd_data = cmd.getData();
											if (cmd_data != null && cmd_data.length > 0) {
												// 命令携带的数据
												tempFrame.putDataField(new DataField(DataKey.DEVICE_CMD_DATA, cmd_data));
											}
										}
									}
								}
								seqNo = getFrameFactory(hostId).generateFrameSeqNo();
								tempFrame.setHostId(hostId);
								tempFrame.setFrameNo(seqNo);
								tempFrame.setGizSendSnNo(seqNo);
								fs.add(tempFrame.clone());
							}
							break;
						case SingleScene:
							// For Create and Edit, the bound scene must exist on some host,
							// otherwise IllegalStateException is thrown. Del does not read the
							// scene, so a missing scene is allowed there.
							s = DataCenter.getSceneOnMultiHost(timer.getSceneId());
							if(s == null && mode != EntityMode.Del) {
								//数据不一致异常,因为关联的场景不存在了
								String error = String.format(Locale.getDefault(), "Produce Timer(%s) related frame error: The Scene(%d) not exist",mode.toString(),timer.getSceneId());
								Log.w(error);
								throw new IllegalStateException(error);
							}
							// A SingleScene timer goes to every control-mode host, whereas
							// SingleDevice targets only the hosts it has commands on. This path
							// also adds the TIME field.
							for (HostBox host : hosts) {
								tempFrame.emptyData();
								hostId = host.getHostId();
								tempFrame.putDataField(new DataField(DataKey.TIMER_ID, timerId));
								if (mode == EntityMode.Edit || mode == EntityMode.Create) {
									tempFrame.putDataField(new DataField(DataKey.NAME, timer.getName()),
											   			   new DataField(DataKey.PICTURE, timer.getPicNo()),
											   			   new DataField(DataKey.TIMER_ONOFF_MARK, timer.isOn() ? 1 : 0),
											   			   new DataField(DataKey.TIMER_LOOP_MARK, timer.getTimerLoopMark()),
											   			   new DataField(DataKey.TIME, timer.getTime()),
											   			   new DataField(DataKey.HOUR, timer.getHour()),
											   			   new DataField(DataKey.MINUTE, timer.getMinute()));						
									tempFrame.putDataField(new DataField(DataKey.TIMER_CMD_TYPE, cmdType.value()));
									tempFrame.putDataField(new DataField(DataKey.SCENE_ID, s.getSceneIdBytes()));	
								}
								seqNo = getFrameFactory(hostId).generateFrameSeqNo();
								tempFrame.setHostId(hostId);
								tempFrame.setFrameNo(seqNo);
								tempFrame.setGizSendSnNo(seqNo);
								fs.add(tempFrame.clone());
							}
							break;
						default:							
							break;						
					}
					break;
				}
			}
		}
		return fs;
	}
	
	/**
	 * Returns the key this factory was registered under.
	 */
	public Object getKey() {
		return hostId;
	}
	
	/**
	 * frame指定sequence no生成器
	 * @return 下一个sequence no
	 */
	private synchronized int generateFrameSeqNo() {
		// Synchronized, so frames built concurrently for the same host get distinct numbers.
		// Numbering runs 1, 2, 3 and so on, and a counter reaching Integer.MAX_VALUE yields 0.
		return ++curFrameNo % Integer.MAX_VALUE;
	}

	/**
	 * 清除对应hostId的实例
	 * @param hostId
	 * @return 被清除的实例,不存在时为null
	 */
	public static synchronized FrameFactory removeInstance(Object hostId) {
		// A later getInstance for this key creates a new factory, whose numbering restarts at 1.
		return frameFactory.remove(hostId);
	}
	
	/**
	 * 清除所有实例
	 */
	public static synchronized void clear() {
		// Every host's numbering restarts at 1 once new factories are created.
		frameFactory.clear();
	}
}
