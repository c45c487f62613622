/*
 * Drains inbound hub frames on one background thread and applies each one to the per-hub
 * DataCenter and to the SDK callback. Producers call pushFrame, which adds the frame to a shared
 * queue and wakes the worker. The worker, started by getInstance, waits on that queue's monitor,
 * polls one frame at a time and passes it to consume. consume switches on the frame key and reads
 * fields mostly by removing them, so each section walks the frame's fields in order to update
 * rooms, devices, scenes, timers, users, favourites or hub info. release stops the worker and
 * drops the singleton, so the next getInstance builds and starts a new consumer.
 */
package com.solmeno.frame;

import android.content.Intent;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.Constants.DataKey;
import com.solmeno.data.Constants.DeviceType;
import com.solmeno.data.Constants.FrameKey;
import com.solmeno.data.Constants.Role;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.Favorite.FavoriteType;
import com.solmeno.data.HostBox;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Scene.SceneAttr;
import com.solmeno.data.Scene.SceneCmd;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.data.center.DataCenter;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.DOOYAID2Sdk.DOOYAID2SdkInterface;
import com.solmeno.id2.sdk.SDKConfig;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBufUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Frame 消费者，将DooyaFrame消费掉
 *
 */
@SuppressWarnings("rawtypes")
public class FrameConsumer {

	/**
	 * Per-class logger; release sets it to null.
	 */
	private Logger Log = LoggerManager.getLogger(FrameConsumer.class);

	private FrameConsumer() {
	}

	/**
	 * Shared between pushFrame callers and the single worker thread; its own monitor is also the
	 * wait/notify lock, so adds and the emptiness check both happen while holding it.
	 */
	private ConcurrentLinkedQueue<Frame> frameQueue = new ConcurrentLinkedQueue<Frame>();
	/**
	 * Single-thread executor that runs the consume loop; startConsum replaces it only when it is
	 * null or already terminated.
	 */
	private ExecutorService executorService;
	/**
	 * Handle of the submitted loop, which stopConsum cancels with interruption so a worker blocked
	 * in wait wakes up.
	 */
	private Future<?> frameComuerFuture;
	/**
	 * Static flag shared by all instances; the worker loop runs while it is true, and startConsum
	 * checks it so a second call does not submit a second loop.
	 */
	private static boolean start = false;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile FrameConsumer instance;

	/**
	 * @return single instance
	 */
	public static FrameConsumer getInstance() {
		// The outer check skips locking once the instance exists; the inner check under the class
		// lock stops two racing threads from building two consumers. Frames pushed before the
		// worker starts simply wait in the queue.
		if (instance == null) {
			synchronized (FrameConsumer.class) {
				if (instance == null) {
					instance = new FrameConsumer();
					instance.startConsum();
				}
			}
		}
		return instance;
	}

	/**
	 * 将Frame加入消费队列
	 * 
	 * @param f
	 */
	public void pushFrame(Frame f) {
		// Null frames are dropped, so the worker only ever polls null when it wakes to an empty
		// queue.
		if (f != null) {
			synchronized (frameQueue) {
				frameQueue.add(f);
				// Adding and notifying under the same lock the worker waits on means it cannot
				// check isEmpty, miss this signal and then sleep with a frame queued.
				frameQueue.notify();
			}
		}
	}

	/**
	 * Clearing start first ends the loop at its next check; cancel(true) and shutdownNow interrupt
	 * a worker blocked in wait, and clear drops any frames not yet consumed.
	 */
	private synchronized void stopConsum() {
		start = false;
		if (this.frameComuerFuture != null) {
			this.frameComuerFuture.cancel(true);
		}
		if (this.executorService != null) {
			this.executorService.shutdown();
			this.executorService.shutdownNow();
		}
		this.frameQueue.clear();
		Log.w("FrameConsumer stop");
	}

	/**
	 * After this, getInstance sees a null instance and builds and starts a new consumer with a
	 * fresh queue.
	 */
	public void release() {
		stopConsum();
		frameComuerFuture = null;
		Log = null;
		instance = null;
	}

	/**
	 * Synchronized together with the start flag, so calling this while the loop is running does
	 * nothing.
	 */
	private synchronized void startConsum() {
		if (!start) {
			start = true;
			if (this.executorService == null || this.executorService.isTerminated()) {
				this.executorService = Executors.newSingleThreadExecutor();
			}
			frameComuerFuture = this.executorService.submit(new Runnable() {
				public void run() {
					while (start) {
						ConcurrentLinkedQueue<Frame> localFrameQueue = frameQueue;
						try {
							synchronized (localFrameQueue) {
								// The worker waits only while the queue is empty; if it wakes with
								// nothing queued, poll returns null and consume ignores it.
								if (localFrameQueue.isEmpty()) {
									localFrameQueue.wait();
								}
							}
							Frame f = localFrameQueue.poll();
							// Frames are applied one at a time in the order they were pushed,
							// since only this one thread consumes them.
							consume(f);
						} catch (InterruptedException e) {
							Log.e("interupt frame consum thread,error:%s", e.toString());
						} catch (Exception e) {
							Log.e("consum frame ,error:%s", e.toString());
						}
					}
					if (start) {
						Log.d("Frame consum deamon finishing ....  2 seconds later restart");
						try {
							Thread.sleep(2000);
							startConsum();
						} catch (Exception e) {
							Log.e("frame consume restart. %s", e.getMessage());
						}

					}
				}
			});
			Log.d("FrameConsumer start");
		}
	}

	/**
	 * 消费Frame，更新数据中心
	 * 
	 * @param f
	 *            SolmenoFrame对象
	 */
	private void consume(Frame f) {
		// USER_UPLOAD_RSP is handled before the general check and whatever its data count, and
		// only when a callback is registered; the frame then still goes through the switch below.
		if (f != null && f.getKey() == FrameKey.USER_UPLOAD_RSP) {
			DOOYAID2SdkInterface sdkCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback();
			if (sdkCallback != null) {
				DataCenter dc = DataCenter.getInstance(f.getHostId());
				if (dc != null) {
					dc.addPermissionSuccess();
				}
				sdkCallback.didAddUserPermission(true, "");
			}
		}
		// Frames keyed UNKNOW or with no fields stop here. Most sections read with
		// removeDataFiled, so getDataCount falls as the fields are used up.
		if (f != null && f.getKey() != FrameKey.UNKNOW && f.getDataCount() != 0) {
			FrameKey key = f.getKey();
			DataCenter dataCenter = DataCenter.getInstance(f.getHostId());
			
			// 集线器断开时 host 可能为空
			HostBox host = DataCenter.getHostBox(f.getHostId());
			// mac stays empty when the hub is unknown and is used only in log lines.
			String mac = "";
			if(host != null){
				mac = host.getMacAddr();
				Log.d("%s:%s", mac, key.toString());
			} 

			switch (key) {
			case OPTERROR_REQ:
				if (f.hasDataField(DataKey.ERROR_CODE)) {
					// The error code is removed from the frame, mapped to Constants.Error and
					// reported through the callback if one is registered.
					int errorCode = ((Number) f.removeDataFiled(DataKey.ERROR_CODE).getData()).intValue();
					Constants.Error error = Constants.Error.valueOf(errorCode);
					DOOYAID2SdkInterface sdkCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback();
					if (sdkCallback != null) {
						sdkCallback.didOperatorFailed(error);
					}
				}
				break;
			case ROOM_ADD_RSP:
			case ROOM_EDIT_RSP:
			case ROOM_LIST_RSP:
				// For these add, edit and list responses, an ERROR field aborts the whole frame:
				// the failure goes to the callback and the return skips all further parsing.
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					if (f.hasDataField(DataKey.ERROR)) {
						Constants.Error error = Constants.Error.valueOf(errorCode);
						DOOYAID2SdkInterface sdkCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback();
						if (sdkCallback != null) {
							sdkCallback.didOperatorFailed(error);
						}
					}
					return;
				} else if (f.hasDataField(DataKey.NUMBER)) {
					Log.d("%s:接收到的房间数量:%d", mac, ((Number) f.removeDataFiled(DataKey.NUMBER).getData()).intValue());
				}

				// Each pass consumes one ROOM_ID and the optional NAME and PICTURE after it. A
				// room already in the DataCenter is updated in place, otherwise a new one is
				// built. For example, fields ROOM_ID a, NAME, ROOM_ID b take two passes.
				while (f.getDataCount() > 0 && f.hasDataField(DataKey.ROOM_ID)) {
					byte[] roomIdBytes = (byte[]) f.removeDataFiled(DataKey.ROOM_ID).getData();
					long roomId = DataUtils.bytesToLong(roomIdBytes);
					Room room = dataCenter.getRoom(roomId);
					if (room == null) {
						room = new Room(roomIdBytes);
					}
					if (f.hasDataField(DataKey.NAME)) {
						room.setName((String) f.removeDataFiled(DataKey.NAME).getData());
					}
					if (f.hasDataField(DataKey.PICTURE)) {
						room.setPic(((Number) f.removeDataFiled(DataKey.PICTURE).getData()).shortValue());
					}
					room.setHostId(f.getHostId());
					room.setRealData(true);

					boolean removeUnReciveData = false;
					// Set only on the last room of a ROOM_LIST_RSP, which is when no ROOM_ID is
					// left after it, so putRoom learns that the list is complete.
					if (!f.hasDataField(DataKey.ROOM_ID) && f.getKey() == FrameKey.ROOM_LIST_RSP) {
						removeUnReciveData = true;
					}
					dataCenter.putRoom(room, false, removeUnReciveData);
				}
				// Runs whenever a ROOM_LIST_RSP ends with no fields left, which includes a list
				// whose rooms were all read above; what clearRoomMap removes is decided by
				// DataCenter.
				if (f.getDataCount() <= 0 && f.getKey() == FrameKey.ROOM_LIST_RSP) {
					dataCenter.clearRoomMap();
				}
				break;
			case ROOM_DEL_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					return;
				}
				// ROOM_ID is read here without being removed and must be present.
				byte[] roomIdBytes = (byte[]) f.getDataField(DataKey.ROOM_ID).getData();
				long roomId = DataUtils.bytesToLong(roomIdBytes);
				dataCenter.delRoom(roomId);

				break;
			case DEVICE_ADD_RSP:
			case DEVICE_EDIT_RSP:
			case DEVICE_LIST_RSP:
			case DEVICE_SATUS_RSP:
			case MULTI_DEVICE_STATUS_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					if (f.hasDataField(DataKey.ERROR)) {
						Constants.Error error = Constants.Error.valueOf(errorCode);
						DOOYAID2SdkInterface sdkCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback();
						if (sdkCallback != null) {
							sdkCallback.didOperatorFailed(error);
						}
					}
					return;
				} else if (f.hasDataField(DataKey.NUMBER)) {
					Log.d("%s:接收到的设备数量:%d", mac, ((Number) f.removeDataFiled(DataKey.NUMBER).getData()).intValue());
				}

				// Same walk for devices, keyed by DEVICE_ADDR_CHANNEL. The value must be at least
				// 6 bytes; a shorter one throws, and the worker loop logs it and drops the rest of
				// the frame.
				while (f.getDataCount() > 0 && f.hasDataField(DataKey.DEVICE_ADDR_CHANNEL)) {
					byte[] addrChannel = (byte[]) f.removeDataFiled(DataKey.DEVICE_ADDR_CHANNEL).getData();
					if (addrChannel.length < 6) {
						throw new IllegalStateException(String.format("%s 长度异常，需要6,实际小于6", DataKey.DEVICE_ADDR_CHANNEL.toString()));
					}
					// The device id is derived from the whole address-channel array, while the
					// channel number below uses only bytes 4 and 5.
					long deviceId = DataUtils.bytesToLong(addrChannel);
					Device dev = dataCenter.getDevice(deviceId);
					// Unknown devices are created only for add and list responses; for an edit or
					// status response about an unknown device, the return ends parsing of the
					// whole frame, including any devices after it.
					if (dev == null) {
						if (f.getKey() == FrameKey.DEVICE_ADD_RSP 
								|| f.getKey() == FrameKey.DEVICE_LIST_RSP) {
							dev = new Device(addrChannel);
						} else {
							return;
						}
					}
					dev.setHostId(f.getHostId());
					// This channel taken from bytes 4 and 5 is overwritten when the frame also
					// carries a DEVICE_CHANNEL field.
					dev.setChannelNo(DataUtils.bytesToUInt16(new byte[] { addrChannel[4], addrChannel[5] }));
					
					if (f.hasDataField(DataKey.ROOM_ID)) {
						dev.setRoomId(DataUtils.bytesToLong((byte[]) f.removeDataFiled(DataKey.ROOM_ID).getData()));
					}
					if (f.hasDataField(DataKey.PICTURE)) {
						dev.setPicNo(((Number) f.removeDataFiled(DataKey.PICTURE).getData()).shortValue());
					}
					DeviceType type = dev.getDeviceType() != null ? dev.getDeviceType() : Constants.DeviceType.UNKNOW;
					if (f.hasDataField(DataKey.DEVICE_TYPE)) {
						type = Constants.DeviceType
								.valueOf(((Number) f.removeDataFiled(DataKey.DEVICE_TYPE).getData()).shortValue());
						dev.setDeviceType(type);
					}
					// type is null only when DEVICE_TYPE held an unmapped value; an absent field
					// leaves the device's stored type, or UNKNOW if it has none.
					if(type == null && dev != null){
						type = dev.getDeviceType();
					}
					if (f.hasDataField(DataKey.DEVICE_CMD)) {
						short cmdInt = ((Number) f.removeDataFiled(DataKey.DEVICE_CMD).getData()).shortValue();
						// The command code is decoded against the device type first, falling back
						// to the generic factory when that type has no mapping for the code;
						// setData's return value replaces cmd.
						Cmd cmd = Cmd.Ex.valueOf(type, cmdInt);
						if (cmd == null) {
							cmd = Cmd.Factory.createCmd(cmdInt);
						}
						f.getHeadDataField();
						if(f.hasDataField(DataKey.DEVICE_CMD_DATA)){
							byte[] cmdData = (byte[]) f.removeDataFiled(DataKey.DEVICE_CMD_DATA).getData();
							cmd = cmd.setData(cmdData);
						}

						dev.setCmd(cmd);
					}

					if (f.hasDataField(DataKey.TDBU_PART)) {
						int tdbuPart = ((Number) f.removeDataFiled(DataKey.TDBU_PART).getData()).intValue();
						dev.setTdbuPart(tdbuPart);
					}

					if (f.hasDataField(DataKey.TDBU_ID)) {
						long tdbuNumber = DataUtils.bytesToLong((byte[]) f.removeDataFiled(DataKey.TDBU_ID).getData());
						dev.setTdbuId(tdbuNumber);
					}

					if (f.hasDataField(DataKey.NAME)) {
						dev.setName((String) f.removeDataFiled(DataKey.NAME).getData());
					}
					if (f.hasDataField(DataKey.DEVICE_CHANNEL)) {
						dev.setChannelNo(((Number) f.removeDataFiled(DataKey.DEVICE_CHANNEL).getData()).intValue());
					}
					// Reset for every device and set back to true only for
					// MULTI_DEVICE_STATUS_RSP.
					dev.setIsRequestPara(false);
					if (f.getKey() == FrameKey.MULTI_DEVICE_STATUS_RSP) {
						dev.setIsRequestPara(true);
					}
					
					dev.setRealData(true);
					
					boolean removeUnReciveData = false;
					// Set only on the final device of a DEVICE_LIST_RSP, when no
					// DEVICE_ADDR_CHANNEL follows it.
					if (!f.hasDataField(DataKey.DEVICE_ADDR_CHANNEL) && f.getKey() == FrameKey.DEVICE_LIST_RSP) {
						removeUnReciveData = true;
					}

					dataCenter.putDevice(dev, false, removeUnReciveData);
				}
				// Called whenever a DEVICE_LIST_RSP ends with no fields left, including after all
				// its devices were read.
				if (f.getDataCount() <= 0 && f.getKey() == FrameKey.DEVICE_LIST_RSP) {
					dataCenter.clearDeviceMap();
				}
				break;
			case DEVICE_DEL_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.removeDataFiled(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					return;
				}
				// A deleted device is removed both from the device map and from the favourites,
				// using the same id derived from its address-channel bytes.
				byte[] addrChannel = (byte[]) f.removeDataFiled(DataKey.DEVICE_ADDR_CHANNEL).getData();
				if (addrChannel.length < 6) {
					throw new IllegalStateException(String.format("%s 长度异常，需要6,实际小于6", DataKey.DEVICE_ADDR_CHANNEL.toString()));
				}
				long deviceId = DataUtils.bytesToLong(addrChannel);
				dataCenter.delDevice(deviceId);
				dataCenter.delFavorite(deviceId, FavoriteType.Device);
				break;
			case DEVICE_PARA_RSP:

				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.removeDataFiled(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					return;
				}
				if (f.hasDataField(DataKey.DEVICE_ADDR_CHANNEL)) {
					Device dev = dataCenter
							.getDevice(DataUtils.bytesToLong((byte[]) f.removeDataFiled(DataKey.DEVICE_ADDR_CHANNEL).getData()));

					// offset and count default to 0 and para to null when their fields are absent;
					// they are still passed to setDeviceInfo.
					int offset = 0;
					int count = 0;
					byte[] para = null;
					if (f.hasDataField(DataKey.PARA_START_ADDR)) {
						offset = ((Number) f.removeDataFiled(DataKey.PARA_START_ADDR).getData()).intValue();
					}
					if (f.hasDataField(DataKey.INNER_PARA_BYTES_COUNT)) {
						count = ((Number) f.removeDataFiled(DataKey.INNER_PARA_BYTES_COUNT).getData()).intValue();
					}
					if (f.hasDataField(DataKey.INNER_PARA_DATA)) {
						para = (byte[]) f.removeDataFiled(DataKey.INNER_PARA_DATA).getData();
					}

					// For a device missing from the DataCenter the parameter fields are consumed
					// but nothing is stored.
					if (dev != null) {
						dev.setIsRequestPara(true);
						dev.setDeviceInfo(para, offset, count);
						dev.setRealData(true);
						dataCenter.putDevice(dev);
						// The percent notification fires only for a one-byte read starting at
						// offset 32.
						if (offset == 32 && count == 1) {
							DataCenter.notifyRequsetPonintPercent(dev);
						}
					}
				}

				break;
			case SCENE_ADD_RSP:
			case SCENE_EDIT_RSP:
			case SCENE_LIST_RSP:
			case SCENE_DATA_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					if (f.hasDataField(DataKey.ERROR)) {
						Constants.Error error = Constants.Error.valueOf(errorCode);
						DOOYAID2SdkInterface sdkCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback();
						if (sdkCallback != null) {
							sdkCallback.didOperatorFailed(error);
						}
					}
					return;
				} else if (f.hasDataField(DataKey.NUMBER)) {
					Log.d("%s:接收到的场景数量:%d", mac, ((Number) f.removeDataFiled(DataKey.NUMBER).getData()).intValue());
				}

				// Declared outside the scene loop and starting at 0, so a scene without
				// HUB_CHECK_CODE is checked against the previous scene's code, or against 0 if
				// none came before.
				int hostBoxCrc = 0;
				while (f.getDataCount() > 0 && f.hasDataField(DataKey.SCENE_ID)) {
					byte[] sceneIdBytes = (byte[]) f.removeDataFiled(DataKey.SCENE_ID).getData();
					long sceneId = DataUtils.bytesToLong(sceneIdBytes);
					Scene scene = dataCenter.getScene(sceneId);
					if (scene == null) {
						scene = new Scene(sceneIdBytes);
					}
					scene.setHostId(f.getHostId());
					if (f.hasDataField(DataKey.SCENE_ATTR)) {
						scene.setSceneAttr(
								SceneAttr.valueOf(((Number) f.removeDataFiled(DataKey.SCENE_ATTR).getData()).intValue()));
					}
					if (f.hasDataField(DataKey.NAME)) {
						scene.setName((String) f.removeDataFiled(DataKey.NAME).getData());
					}
					if (f.hasDataField(DataKey.PICTURE)) {
						scene.setPicNo(((Number) f.removeDataFiled(DataKey.PICTURE).getData()).shortValue());
					}
					if (f.hasDataField(DataKey.HUB_CHECK_CODE)) {
						hostBoxCrc = ((Number) f.removeDataFiled(DataKey.HUB_CHECK_CODE).getData()).intValue();
						scene.setHostBoxCrc(hostBoxCrc);
					}
					if (f.hasDataField(DataKey.SCENE_CMD_NUMBER)) {
						// Data and edit responses replace the command list; add and list responses
						// keep the existing list and add to it through putSceneCmd.
						if (FrameKey.SCENE_DATA_RSP == f.getKey() || FrameKey.SCENE_EDIT_RSP == f.getKey()) {
							scene.setSceneCmds(new ArrayList<SceneCmd>());
						}
						int cmdNumber = ((Number) f.removeDataFiled(DataKey.SCENE_CMD_NUMBER).getData()).intValue();
						scene.setSceneCmdNumber(cmdNumber);
						byte[] devIdBytes;
						// devCmd and cmdInt live outside the per-command loop, so a command that
						// lacks DEVICE_CMD reuses the code of the command before it; cmdData is
						// cleared for each command.
						byte[] cmdData = null;
						Cmd devCmd = null;
						
						int cmdInt = -1;

						// 编辑后场景已无命令时，删除该场景及引用它的定时器
						if (cmdNumber == 0 && f.getKey() == FrameKey.SCENE_EDIT_RSP) {
							DOOYAID2Sdk id2Sdk = DOOYAID2Sdk.getSharedInstance();
							FrameFactory factory = FrameFactory.getFrameFactory(f.getHostId());
							Frame req = factory.produceFrame(FrameKey.SCENE_DEL_REQ,
									new DataField(DataKey.SCENE_ID, scene.getSceneIdBytes()));
							// The delete request goes to the same hub, followed by one delete
							// request for each timer that DataCenter finds on that hub for this
							// scene.
							id2Sdk.sendData(f.getHostId(), req);
							
							for (Timer t : DataCenter.getTimerOnHostBySceneId(f.getHostId(), scene.getSceneId())) {
								Frame tReq = factory.produceFrame(FrameKey.TIMER_DEL_REQ,
										new DataField(DataKey.TIMER_ID, t.getTimerIdBytes()));
								id2Sdk.sendData(f.getHostId(), tReq);
							}
						}
						
						// Runs cmdNumber times; an entry without DEVICE_ADDR_CHANNEL still counts
						// toward cmdNumber but adds no command.
						for (int i = 0; i < cmdNumber; i++) {
							if (f.hasDataField(DataKey.DEVICE_ADDR_CHANNEL)) {
								devIdBytes = (byte[]) f.removeDataFiled(DataKey.DEVICE_ADDR_CHANNEL).getData();
								SceneCmd sceneCmd = new SceneCmd(f.getHostId(), devIdBytes);
								cmdData = null;
								int srcCmdInt = -1;
								if (f.hasDataField(DataKey.DEVICE_CMD)) {
									cmdInt = ((Number) f.removeDataFiled(DataKey.DEVICE_CMD).getData()).intValue();
									srcCmdInt = cmdInt;
									// Both codes are folded into PERCENT_RUNING_LIGHT_DIMMER;
									// srcCmdInt keeps the original code so the payload can be
									// reshaped to match.
									if(cmdInt == Constants.MotoCmd.PERCENT_RUNING.getCmd() 
											|| cmdInt == Constants.MotoCmd.LIGHT_DIMMER.getCmd()){
										cmdInt = Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.getCmd();
									}
								}
								f.getHeadDataField();
								if(f.hasDataField(DataKey.DEVICE_CMD_DATA)){
									cmdData = (byte[]) f.removeDataFiled(DataKey.DEVICE_CMD_DATA).getData();
									if(srcCmdInt == Constants.MotoCmd.PERCENT_RUNING.getCmd()){
										// Only the first payload byte is kept: PERCENT_RUNING
										// turns {v} into {0x01, v, 0}, and LIGHT_DIMMER below
										// turns {v} into {0x02, 0, v}.
										byte[] pr  = new byte[3];
										pr[0] = (byte) 0x01;
										pr[1] = cmdData[0];
										cmdData = pr;
									}else if(srcCmdInt ==Constants.MotoCmd.LIGHT_DIMMER.getCmd()){
										byte[] ld  = new byte[3];
										ld[0] = (byte) 0x02;
										ld[2] = cmdData[0];
										cmdData = ld;
									}
								}
								
								if (f.hasDataField(DataKey.DELAY_TIME)) {
									sceneCmd.setDelayTime(
											((Number) f.removeDataFiled(DataKey.DELAY_TIME).getData()).intValue());
								}

								// A command for a device not in the DataCenter is still kept,
								// built by the generic factory and logged; a known device decodes
								// it by its type, as in the device case.
								Device dev = dataCenter.getDevice(DataUtils.bytesToLong(devIdBytes));
								if(dev == null){
									devCmd = Cmd.Factory.createCmd(cmdInt,cmdData);
									Log.w(String.format("h(%d) scene(%d) have one device with  addr(%s) dosen'n exist", f.getHostId(),scene.getSceneId(),ByteBufUtil.hexDump(devIdBytes)));
								}
								if (dev != null) {
									devCmd = Cmd.Ex.valueOf(dev.getDeviceType(), cmdInt);
									if (devCmd == null) {
										devCmd = Cmd.Factory.createCmd(cmdInt,cmdData);
									} else {
										devCmd = devCmd.setData(cmdData);
									}
								}

								sceneCmd.setCmd(devCmd);
								scene.putSceneCmd(sceneCmd);
							}
						}

					}
					
					// A scene counts as real only when its checksum equals the hostCrc of some hub
					// in the global list, not just this frame's hub. hostCrc is set in
					// READ_HUB_INFO_RSP, so a scene read before that hub's info does not match it.
					boolean isCrcAuth = false;
					for(HostBox box :DataCenter.getHostBoxList()){
						if(hostBoxCrc == box.getHostCrc()){
							isCrcAuth = true;
						}
					}
					
					if(!isCrcAuth){
						Log.w("scene："+scene.toString() + " hub crc 校验失败");
						scene.setRealData(false);
					}else{
						Log.i("scene："+scene.toString() + " hub crc 校验成功");
						scene.setRealData(true);
					}
					
					boolean removeUnReciveData = false;
					// True only for the last scene of a SCENE_LIST_RSP.
					if (!f.hasDataField(DataKey.SCENE_ID) && f.getKey() == FrameKey.SCENE_LIST_RSP) {
						removeUnReciveData = true;
					}
					
					dataCenter.putScene(scene, false, removeUnReciveData);
					
				}
				// Called whenever a SCENE_LIST_RSP ends with no fields left, including after all
				// its scenes were read.
				if (f.getDataCount() <= 0 && f.getKey() == FrameKey.SCENE_LIST_RSP) {
					dataCenter.clearSceneMap();
				}
				break;
			case SCENE_DEL_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					return;
				}
				// No ERROR field means SCENE_ID is taken as present; the scene is removed by the
				// id derived from its bytes.
				byte[] sceneIdBytes = (byte[]) f.removeDataFiled(DataKey.SCENE_ID).getData();
				long sceneId = DataUtils.bytesToLong(sceneIdBytes);
				dataCenter.delScene(sceneId);
				break;
			case TIMER_LIST_RSP:

				// The request-complete broadcast and the refresh mark happen before the error
				// check below, so they run even for a list response carrying an error.
				if(dataCenter != null){
					Intent intent = new Intent(DOOYAID2Sdk.ACTION_REQUEST_COMPLETE);
					intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_RESULT, true);
					DataCenter.dataNotify(intent);
				}
				DataCenter.putIsRefresh(f.getHostId(), true);
				// 继续解析定时器数据
			case TIMER_ADD_RSP:
			case TIMER_EDIT_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					if (f.hasDataField(DataKey.ERROR)) {
						Constants.Error error = Constants.Error.valueOf(errorCode);
						DOOYAID2SdkInterface sdkCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback();
						if (sdkCallback != null) {
							sdkCallback.didOperatorFailed(error);
						}
					}
					return;
				} else if (f.hasDataField(DataKey.NUMBER)) {
					Log.d("%s:接收到的定时器数量:%d", mac, ((Number) f.removeDataFiled(DataKey.NUMBER).getData()).intValue());
				}

				// cmdType and cmdInt are shared by all timers in the frame, so a timer without
				// TIMER_CMD_TYPE is read with the previous timer's type; cmdData is cleared for each
				// command.
				Timer.TimerCmdType cmdType = Timer.TimerCmdType.Unknow;
				int cmdInt = -1;
				byte[] cmdData = null;
				while (f.getDataCount() > 0 && f.hasDataField(DataKey.TIMER_ID)) {
					byte[] timerIdBytes = (byte[]) f.removeDataFiled(DataKey.TIMER_ID).getData();
					long timerId = DataUtils.bytesToLong(timerIdBytes);
					Timer timer = dataCenter.getTimer(timerId);
					if (timer == null) {
						timer = new Timer(timerIdBytes);
					}
					timer.setHostId(f.getHostId());
					if (f.hasDataField(DataKey.NAME)) {
						timer.setName((String) f.removeDataFiled(DataKey.NAME).getData());
					}
					if (f.hasDataField(DataKey.PICTURE)) {
						timer.setPicNo(((Number) f.removeDataFiled(DataKey.PICTURE).getData()).shortValue());
					}
					// Only a mark of exactly 1 switches the timer on; any other value turns it
					// off.
					if (f.hasDataField(DataKey.TIMER_ONOFF_MARK)) {
						timer.setOn(((Number) f.removeDataFiled(DataKey.TIMER_ONOFF_MARK).getData()).shortValue() == 1);
					}
					if (f.hasDataField(DataKey.TIMER_CMD_TYPE)) {
						cmdType = Timer.TimerCmdType
								.valueOf(((Number) f.removeDataFiled(DataKey.TIMER_CMD_TYPE).getData()).shortValue());
						timer.setTimerCmdType(cmdType);
					}
					if (f.hasDataField(DataKey.TIME)) {
						timer.setTime((byte[]) f.removeDataFiled(DataKey.TIME).getData());
					}
					if (f.hasDataField(DataKey.HOUR)) {
						timer.setHour(((Number) f.removeDataFiled(DataKey.HOUR).getData()).shortValue());
					}
					if (f.hasDataField(DataKey.MINUTE)) {
						timer.setMinute(((Number) f.removeDataFiled(DataKey.MINUTE).getData()).shortValue());
					}
					if (f.hasDataField(DataKey.TIMER_LOOP_MARK)) {
						timer.setTimerLoopMark(((Number) f.removeDataFiled(DataKey.TIMER_LOOP_MARK).getData()).intValue());
					}
					// The target depends on the current cmdType: SingleScene reads a SCENE_ID,
					// SingleDevice reads one device command, and any other type reads neither.
					if (cmdType == Timer.TimerCmdType.SingleScene) {
						if (f.hasDataField(DataKey.SCENE_ID)) {
							timer.setSceneId(DataUtils.bytesToLong((byte[]) f.removeDataFiled(DataKey.SCENE_ID).getData()));
						}
					} else if (cmdType == Timer.TimerCmdType.SingleDevice) {
						// Any commands held from before are dropped, and the SingleDevice timer
						// gets just the command read below.
						timer.setSceneCmds(null);
						if (f.hasDataField(DataKey.DEVICE_ADDR_CHANNEL)) {
							byte[] deviceIdBytes = (byte[]) f.removeDataFiled(DataKey.DEVICE_ADDR_CHANNEL).getData();
							SceneCmd sceneCmd = new SceneCmd(f.getHostId(), deviceIdBytes);
							cmdData = null;
							int srcCmdInt = -1;
							if (f.hasDataField(DataKey.DEVICE_CMD)) {
								cmdInt = ((Number) f.removeDataFiled(DataKey.DEVICE_CMD).getData()).intValue();
								srcCmdInt = cmdInt;
								// Same folding and payload reshaping as for scene commands: {v}
								// becomes {0x01, v, 0} or {0x02, 0, v}.
								if(cmdInt == Constants.MotoCmd.PERCENT_RUNING.getCmd() 
										|| cmdInt == Constants.MotoCmd.LIGHT_DIMMER.getCmd()){
									cmdInt = Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.getCmd();
								}
							}
							if(f.hasDataField(DataKey.DEVICE_CMD_DATA)){
								cmdData = (byte[]) f.removeDataFiled(DataKey.DEVICE_CMD_DATA).getData();
								if(srcCmdInt == Constants.MotoCmd.PERCENT_RUNING.getCmd()){
									byte[] pr  = new byte[3];
									pr[0] = (byte) 0x01;
									pr[1] = cmdData[0];
									cmdData = pr;
								}else if(srcCmdInt ==Constants.MotoCmd.LIGHT_DIMMER.getCmd()){
									byte[] ld  = new byte[3];
									ld[0] = (byte) 0x02;
									ld[2] = cmdData[0];
									cmdData = ld;
								}
							}

							Device dev = dataCenter.getDevice(DataUtils.bytesToLong(deviceIdBytes));
							Cmd cmd;
							if(dev == null){
								cmd = Cmd.Factory.createCmd(cmdInt,cmdData);
								Log.w(String.format("h(%d) timer(%d) have one device with  addr(%s) dosen'n exist", f.getHostId(),timer.getTimerId(),ByteBufUtil.hexDump(deviceIdBytes)));
							} else {
								cmd = Cmd.Ex.valueOf(dev.getDeviceType(), cmdInt);
								if (cmd == null) {
									cmd = Cmd.Factory.createCmd(cmdInt,cmdData);
								} else {
									cmd = cmd.setData(cmdData);
								}
							}

							sceneCmd.setCmd(cmd);
							timer.putSceneCmd(sceneCmd);
						}
					}
					timer.setRealData(true);

					boolean removeUnReciveData = false;
					// True only for the last timer of a TIMER_LIST_RSP.
					if (!f.hasDataField(DataKey.TIMER_ID) && f.getKey() == FrameKey.TIMER_LIST_RSP) {
						removeUnReciveData = true;
					}
					dataCenter.putTimer(timer, false, removeUnReciveData);
				}
				// Called whenever a TIMER_LIST_RSP ends with no fields left, including after all
				// its timers were read.
				if (f.getDataCount() <= 0 && f.getKey() == FrameKey.TIMER_LIST_RSP) {
					dataCenter.clearTimerMap();
				}
				break;
			case TIMER_ONOFF_EDIT_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					return;
				}
				Timer timer = null;
				// Stays -1 only for the warning log when the frame has no TIMER_ID.
				long timerId = -1;
				if (f.hasDataField(DataKey.TIMER_ID)) {
					timerId = DataUtils.bytesToLong((byte[]) f.removeDataFiled(DataKey.TIMER_ID).getData());
					timer = dataCenter.getTimer(timerId);
				}

				if (f.hasDataField(DataKey.TIMER_ONOFF_MARK)) {
					if (timer != null) {
						// The mark is cast straight to Short, so this field's data must be a
						// Short; any other type throws and the worker logs it.
						short s = (Short) f.removeDataFiled(DataKey.TIMER_ONOFF_MARK).getData();
						timer.setOn(s == 1);
						timer.setRealData(true);
						dataCenter.putTimer(timer);
					} else {
						Log.w(String.format("h(%d) timer(%d) on/off status changed ,but it is not exist in DataCenter",
								f.getHostId(), timerId));
					}
				}
				break;
			case TIMER_DEL_RSP:
				// No ERROR check here; the frame is expected to carry TIMER_ID.
				dataCenter.delTimer(DataUtils.bytesToLong((byte[]) f.removeDataFiled(DataKey.TIMER_ID).getData()));
				break;
			case USER_ADD_RSP:
			case USER_EDIT_RSP:
			case USER_LIST_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s:%s", mac, Constants.Error.valueOf(errorCode));
					if (f.hasDataField(DataKey.ERROR)) {
						Constants.Error error = Constants.Error.valueOf(errorCode);
						DOOYAID2SdkInterface sdkCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback();
						if (sdkCallback != null) {
							sdkCallback.didOperatorFailed(error);
						}
					}
					return;
				}
				User user = null;
				// With no NUMBER field the loop below does not run, and only storeUserPermission
				// is called.
				int userCount = 0;
				if (f.hasDataField(DataKey.NUMBER)) {
					userCount = ((Number) f.removeDataFiled(DataKey.NUMBER).getData()).shortValue();
				}
				// Each pass reads one user record. Because user outlives the pass, a record
				// without USER_NAME applies its password, role and rooms to the previous user; if
				// there is none yet, they are skipped.
				while (userCount > 0) {
					if (f.hasDataField(DataKey.USER_NAME)) {
						String userName = (String) f.removeDataFiled(DataKey.USER_NAME).getData();
						user = dataCenter.getUser(userName);
						if (user == null) {
							user = new User(userName);
						}
						user.setHostId(f.getHostId());
					}
					if (f.hasDataField(DataKey.USER_PASSWD) && user != null) {
						user.setPassswd((String) f.removeDataFiled(DataKey.USER_PASSWD).getData());
					}
					if (f.hasDataField(DataKey.USER_ROLE) && user != null) {
						user.setUserRole(Constants.Role
								.valueOf(((Number) f.removeDataFiled(DataKey.USER_ROLE).getData()).byteValue()));
					}
					// Gathers every consecutive ROOM_ID at the head of the frame; the first field
					// of another key, or an empty frame, ends the user's room list.
					while (true) {
						DataField<?> head = f.getHeadDataField();
						if (head != null && head.getKey() == DataKey.ROOM_ID) {
							if (user != null) {
								user.putRoomId(DataUtils
										.bytesToLong((byte[]) (f.removeDataFiled(DataKey.ROOM_ID).getData())));
							}
						} else {
							break;
						}
					}
					if (user != null) {
						user.setRealData(true);
						dataCenter.putUser(user);
					}
					userCount--;
				}

				// Permissions are stored once, after all users in the frame are applied.
				dataCenter.storeUserPermission();

				break;
			case USER_DEL_RSP:
				// The name is read without removal and there is no ERROR check for this response.
				if (f.hasDataField(DataKey.USER_NAME)) {
					dataCenter.delUser((String) f.getDataField(DataKey.USER_NAME).getData());
				}
				break;
			case AUTH_RSP:

				// Both stay -1 when absent. Result 0 is success, 1 and 2 give fixed messages, and
				// anything else, including -1, gives "Parse failure"; the role is looked up even
				// for -1.
				int resultValues = -1;
				int roleValues = -1;
				if (f.hasDataField(DataKey.AUTH_RESULT)) {
					resultValues = ((Number) f.removeDataFiled(DataKey.AUTH_RESULT).getData()).shortValue();
				}
				if (f.hasDataField(DataKey.USER_ROLE)) {
					roleValues = ((Number) f.removeDataFiled(DataKey.USER_ROLE).getData()).shortValue();
				}

				boolean result = false;
				String message = "";
				Role role = Role.valueOf(roleValues);
				if (resultValues == 0) {
					result = true;
				} else if (resultValues == 1) {
					message = "Password error";
				} else if (resultValues == 2) {
					message = " Invalid account";
				} else {
					message = "Parse failure";
				}

				dataCenter.notifyRequsetUserPerssion(result, message, role);

				break;
			case FAVORITE_LIST_RSP:
			case FAVORITE_ADD_RSP:
				if (f.hasDataField(DataKey.NUMBER)) {
					Log.d("%s:接收到的收藏数量:%d", mac, ((Number) f.removeDataFiled(DataKey.NUMBER).getData()).intValue());
				}
				Favorite fav;

				// After NUMBER is removed, every remaining field is visited. SCENE_ID gives a
				// scene favourite keyed by its int value, DEVICE_ADDR_CHANNEL gives a device
				// favourite keyed by its bytes, and any other key leaves fav null, which is still
				// passed to putFavorite.
				for (DataField<?> d : f.getData()) {
					fav = null;
					if (d.getKey() == DataKey.SCENE_ID) {
						fav = new Favorite(FavoriteType.Scene, ((Number) d.getData()).intValue());
					} else if (d.getKey() == DataKey.DEVICE_ADDR_CHANNEL) {
						fav = new Favorite(FavoriteType.Device, (byte[]) d.getData());
					}
					dataCenter.putFavorite(fav);
				}

				break;
			case FAVORITE_DEL_RSP:
				// Deletes the favourite matching each SCENE_ID or DEVICE_ADDR_CHANNEL field;
				// fields of other keys are ignored.
				for (@SuppressWarnings("rawtypes")DataField d : f.getData()) {
					if (d.getKey() == DataKey.SCENE_ID) {
						dataCenter.delFavorite(new Favorite<Number>(FavoriteType.Scene, ((Number) d.getData()).intValue()));
					} else if (d.getKey() == DataKey.DEVICE_ADDR_CHANNEL) {
						dataCenter.delFavorite(new Favorite<byte[]>(FavoriteType.Device, (byte[]) d.getData()));
					}
				}
				break;
			// The callback reports failure when the response carries an error, and the case falls
			// through to store the hub time.
			case HOSTTIME_EDIT_RSP:
				DOOYAID2SdkInterface solmenoCallback = null;
				// Success is reported as the absence of an ERROR field, before the error check
				// that follows.
				if ((solmenoCallback = DOOYAID2Sdk.getSharedInstance().getSdkCallback()) != null) {
					solmenoCallback.didSetHostTime(!f.hasDataField(DataKey.ERROR), "");
				}
			case HOSTTIME_GET_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s", Constants.Error.valueOf(errorCode));
					return;
				}
				// Time is stored only for a known hub, which is saved back and marked real even
				// when TIME is absent.
				if(host != null){
					if (f.hasDataField(DataKey.TIME)) {
						host.setHostTime((byte[]) f.removeDataFiled(DataKey.TIME).getData());
					}
					host.setRealData(true);
					DataCenter.putHostBox(host);
				} 
				
				break;
			case IN_DEVICE_LIST_RSP:

				// IN_DEVICE_LIST_RSP is accepted but changes nothing.
				break;
			case READ_HUB_INFO_RSP:
				if (f.hasDataField(DataKey.ERROR)) {
					int errorCode = ((Number) f.getDataField(DataKey.ERROR).getData()).intValue();
					Log.d("%s", Constants.Error.valueOf(errorCode));
					return;
				}
				// Hub info fields are read with getDataField and left in the frame; each setter
				// runs only when the hub is known.
				if (f.hasDataField(DataKey.MCU_SOFTWARE_VERSION) && host != null) {
					host.setMcuSwVersion((String) f.getDataField(DataKey.MCU_SOFTWARE_VERSION).getData());
				}

				if (f.hasDataField(DataKey.WIFI_HARDWARE_VERSION) && host != null) {
					host.setWifiHwVersion((String) f.getDataField(DataKey.WIFI_HARDWARE_VERSION).getData());
				}

				if (f.hasDataField(DataKey.WIFI_SOFTWARE_VERSION) && host != null) {
					host.setWifiSwVersion((String) f.getDataField(DataKey.WIFI_SOFTWARE_VERSION).getData());
				}

				if (f.hasDataField(DataKey.WIFI_MAC_ADDR) && host != null) {
					byte[] macBytes = (byte[]) f.getDataField(DataKey.WIFI_MAC_ADDR).getData();
					host.setWifiMacAddress(new String(macBytes, SDKConfig.DEFAULT_CHARSET));
				}
				
				// hostCrc is the CRC16 of the MAC string's bytes in the platform default charset;
				// scene checksums are compared against this value.
				if(host != null && host.getMacAddr()!= null){
					host.setHostCrc(DataUtils.caculateCRC16(host.getMacAddr().getBytes()));
				}
				
				if (f.hasDataField(DataKey.WIFI_IP)  && host != null) {
					host.setWifiIpAddress((String) f.getDataField(DataKey.WIFI_IP).getData());
				}
				if(host != null){
					host.setRealData(true);
					DataCenter.putHostBox(host);
				} 
				
				break;
			default:
				// Keys without a case are logged with their value in hex.
				Log.w("Unknow keyFrame:0x%x", f.getKey().getValue());
				break;
			}

		}
	}

}
