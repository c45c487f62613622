/*
 * Caches home-automation host data in memory: a static registry holds one DataCenter per host ID,
 * and static maps hold host boxes, locations, per-room percentages and permission email lists.
 * Each instance stores one host's rooms, devices, users, scenes, timers, favorites and sensor
 * triggers. Its put methods insert a new entity or merge into the cached one, apply saved order
 * values, optionally write the entity to the per-user DbHelp database, and broadcast an Intent
 * through the application Context. The static OnMultiHost methods merge the per-host data of the
 * centers selected by location. State is saved to app-private files as serialized maps or whole
 * centers, and initContext must run before any path that broadcasts.
 */
package com.solmeno.data.center;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solmeno.data.Constants.Role;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.Favorite.FavoriteType;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostBox.HostStatus;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Location;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Scene.SceneCmd;
import com.solmeno.data.SensorTrigger;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameFactory;
import com.solmeno.id2.cloud.giz.GizDataManager;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.solmeno.id2.utils.MySQLiteHelp;
import com.solmeno.json.data.YWYJsonMac;
import com.solmeno.threading.ExecutorFactory;
import com.solmeno.xutils.DbHelp;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.xutils.ex.DbException;

/**
 * Serializable so that storeHostData can write a whole instance, with its entity maps, order maps
 * and frame queue, to a "host<id>" file and restoreHostData can read it back. Static fields are
 * not part of the serialized form, so host boxes, locations and the registry are saved separately.
 */
public class DataCenter implements Serializable {
	/**
	 * A fixed serial version ties saved "host<id>" files to this class layout. If it changes,
	 * reading an old file throws, restoreHostData logs the error and returns null, and getInstance
	 * builds a fresh empty center instead.
	 */
	private static final long serialVersionUID = -8333949813204652461L;

	private static final Logger Log = LoggerManager
			.getLogger(DataCenter.class);

	/**
	 * Per-host flag written only with true by putIsRefresh. checkDataCenter skips hosts flagged
	 * true and keeps their flag, while every other center is emptied and its flag removed.
	 */
	private static Map<Long, Boolean> isRefresh = new ConcurrentHashMap<Long, Boolean>();

	// Key = HostID
	private static Map<Long, DataCenter> dataCenters = new ConcurrentHashMap<Long, DataCenter>();

	/**
	 * Set by initContext. The broadcast helpers throw IllegalStateException while it is null, but
	 * the file helpers return early or only log.
	 */
	private static Context appContext = null;

	/**
	 * The current user's name selects the DbHelp database and forms the names of several cache
	 * files. While it is null, database writes and those file stores are skipped.
	 */
	private static User curUser;

	// 主机线程
	private static Map<Long, HostBox> hostBoxs = new ConcurrentHashMap<Long, HostBox>();
	private static Map<Long, HostBox> historyHostBox = new ConcurrentHashMap<Long, HostBox>();

	// 分组数据
	private static Map<String, Location> locations = new ConcurrentHashMap<String, Location>();

	/**
	 * Maps a host MAC string to the emails allowed on it. It is filled by storeUserPermission and
	 * queryPermissionUser and cleared per MAC by deleteUserPermissionDB. It is a concurrent map
	 * because executor threads write to it.
	 */
	private static Map<String, ArrayList<String>> permissionEmail = new ConcurrentHashMap<String, ArrayList<String>>();

	/**
	 * Room ID to a percentage that getRoomListOnMultiHost writes onto rooms. Unlike the other
	 * static maps it is a plain HashMap. Each put and each room delete rewrites the
	 * "<user>roomThirdPercent" file.
	 */
	private static Map<Long, Integer> roomThirdPercent = new HashMap<Long, Integer>();

	/**
	 * Two worker threads run database and permission tasks. clear() shuts the executor down and
	 * sets it to null, and checkxecutorService creates a new one the next time it is needed.
	 */
	private static ExecutorService executorService = ExecutorFactory
			.getFixedThreadExecutor(2);

	/**
	 * The instance maps are keyed by entity ID and hold the cached objects themselves. Merges go
	 * through each entity's update method, so callers share these instances.
	 */
	private Map<Long, Room> rooms = new ConcurrentHashMap<Long, Room>();
	private Map<Long, Device> devices = new ConcurrentHashMap<Long, Device>();
	// key=userName
	private Map<String, User> users = new ConcurrentHashMap<String, User>();
	private Map<Long, Scene> scenes = new ConcurrentHashMap<Long, Scene>();
	private Map<Long, Timer> timers = new ConcurrentHashMap<Long, Timer>();
	/**
	 * Keyed by Favorite.hashCode() instead of an ID. Lookups therefore build a probe Favorite with
	 * the same type, ID and host ID, and match only when its hash equals that of the stored entry.
	 */
	private Map<Integer, Favorite<?>> favorites = new ConcurrentHashMap<Integer, Favorite<?>>();
	private Map<Integer, SensorTrigger> sensorTriggers = new ConcurrentHashMap<Integer, SensorTrigger>();

	/**
	 * Order values keyed by getDataKey strings such as "room" followed by the entity hash. They
	 * are loaded from "<hostId><user>.all.order" when a fresh center is built, and setOrderInfo
	 * copies them onto entities as they are put.
	 */
	private Map<String, Integer> allOrderInfo = new HashMap<String, Integer>();
	/**
	 * Same as allOrderInfo but for the order inside a room, loaded from the ".room.order" file and
	 * used by sortInRoom.
	 */
	private Map<String, Integer> roomInOrderInfo = new HashMap<String, Integer>();

	private long hostId;
	/**
	 * Bounded cache of outgoing frames. putCacheFrame adds only while the size is below 11, so a
	 * twelfth frame is dropped without notice.
	 */
	private ConcurrentLinkedQueue<Frame> writeFrameQueue = new ConcurrentLinkedQueue<Frame>();

	/**
	 * Private so that instances come only from getInstance or from deserializing a saved center.
	 */
	private DataCenter(long hostId) {
		this.hostId = hostId;
	}

	/**
	 * @param context
	 *            the context to set
	 * @throws NullPointerException
	 */
	public static void initContext(Context context)
			throws NullPointerException {
		// A null context is rejected here so the missing context shows up at setup rather than at
		// the first broadcast.
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		appContext = context;
	}

	/**
	 * The user set here decides the database used by DbHelp and the names of the per-user cache
	 * files.
	 */
	public static void setCurUser(User user) {
		curUser = user;
	}

	/**
	 * In account-manager mode, a center is returned only when its host ID has a HostBox and that
	 * box's MAC is listed in the current location. For example, with hosts 1 and 2 registered and
	 * only host 1's MAC in the current location, the list holds center 1 alone. With no current
	 * location, isInLocation returns false and the list is empty. In the other mode every
	 * registered center is returned.
	 */
	public static ArrayList<DataCenter> centers() {
		ArrayList<DataCenter> centers = null;
		if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
			centers = new ArrayList<>();
			Set<Long> hostkeys = hostBoxs.keySet();
			DataCenter dataCenter;
			HostBox host = null;
			if (hostkeys != null) {
				for (Long id : hostkeys) {
					host = getHostBox(id);
					if (host != null
							&& isInLocation(getCurrentLocation(),
									host.getMacAddr())) {
						dataCenter = dataCenters.get(id);
						if (dataCenter != null) {
							centers.add(dataCenter);
						}
					}
				}
			}

		} else {
			centers = new ArrayList<DataCenter>(dataCenters.values());
		}

		return centers;
	}

	/**
	 * Same selection as centers() but against location lid. An empty lid falls back to the current
	 * location, and an unknown lid makes getLocation return null, so in account-manager mode the
	 * result is empty.
	 */
	public static ArrayList<DataCenter> centers(String lid) {
		ArrayList<DataCenter> centers = null;
		if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
			centers = new ArrayList<>();
			Set<Long> hostkeys = hostBoxs.keySet();
			DataCenter dataCenter;
			HostBox host = null;
			if (hostkeys != null) {
				for (Long id : hostkeys) {
					host = getHostBox(id);
					if (host != null
							&& isInLocation(
									TextUtils.isEmpty(lid) ? getCurrentLocation()
											: getLocation(lid),
									host.getMacAddr())) {
						dataCenter = dataCenters.get(id);
						if (dataCenter != null) {
							centers.add(dataCenter);
						}
					}
				}
			}

		} else {
			centers = new ArrayList<DataCenter>(dataCenters.values());
		}

		return centers;
	}

	/**
	 * The lock makes the size check and the add one step, so two producers cannot both pass the
	 * check and push the queue past 11 frames.
	 */
	public void putCacheFrame(Frame f) {
		synchronized (writeFrameQueue) {
			if (writeFrameQueue.size() < 11) {
				writeFrameQueue.add(f);
			}

		}

	}

	/**
	 * The unlocked size check is only a fast path. If another thread empties the queue in between,
	 * poll inside the lock returns null.
	 */
	public Frame pollCachsFrame() {
		if (writeFrameQueue.size() <= 0) {
			return null;
		}
		synchronized (writeFrameQueue) {
			Frame frame = writeFrameQueue.poll();
			return frame;
		}

	}

	/**
	 * 删除宿主机数据中心
	 * 
	 * @param hostId
	 * @return true if there is a mapping for the key; false otherwise
	 */
	public static boolean removeDataCenter(long hostId) {
		// Removes only the registry entry. The center's maps, its database rows and its cache
		// files are left as they are.
		return dataCenters.remove(hostId) != null;
	}

	/**
	 * 获取hostId
	 * 
	 * @return hostId
	 */
	public long getHostId() {
		return this.hostId;
	}

	/**
	 * 获取宿主机数据中心实例
	 * 
	 * @param hostId
	 *            宿主机ID
	 * @return 数据中心实例
	 * @throws NullPointerException
	 */
	public static DataCenter getInstance(long hostId)
			throws NullPointerException {

		// Double-checked creation. The unlocked get serves the common case, and the second get,
		// under a lock on FrameFactory.class, stops two threads from each building a center for
		// the same host. getInstance returns a center in every shown path, creating one for an
		// unknown host as a side effect.
		DataCenter factory = dataCenters.get(hostId);
		if (factory == null) {
			synchronized (FrameFactory.class) {
				factory = dataCenters.get(hostId);
				if (factory == null) {
					// When CACHE_HOST_ENABLE is set, a serialized center is tried first. It
					// returns null with no context, no file or a read failure, and the code then
					// falls through to building a new instance.
					if (SDKConfig.CACHE_HOST_ENABLE) {
						factory = restoreHostData(hostId);
						Log.d("host data cache enabled.restoreHostData for host(%d), data = %s",
								hostId, factory);
					}

					if (factory == null) {
						factory = new DataCenter(hostId);
						// Order maps and favorites are loaded before the new center is registered,
						// so the first put can already pick up saved order values. A center
						// restored from file skips this step because its own serialized maps
						// already hold them.
						factory.restoreDataEntityOrder();
						factory.restoreFavoriteData();
					}

					dataCenters.put(hostId, factory);
				}
			}
		}
		return factory;
	}

	/**
	 * A null action sends nothing. Otherwise the entity goes into the EXTRA_KEY_DATA extra, and a
	 * missing context throws. Delete paths may pass a null entity when nothing was removed.
	 */
	private void dataNotify(String action, HostDataEntity data) {
		if (action != null) {
			if (appContext == null) {
				throw new IllegalStateException(
						"You must call 	DataCenter.initContext method with your app Context object");
			}
			Intent intent = new Intent(action);
			intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_DATA, data);
			appContext.sendBroadcast(intent);
		}
	}

	/**
	 * 数据变化通知
	 * 
	 * @param action
	 * @param result
	 */
	private static void dataNotify(String action, HostBox result) {
		// Host-box version of the broadcast helper, used by the static host methods. It also
		// throws when initContext has not been called.
		if (action != null) {
			if (appContext == null) {
				throw new IllegalStateException(
						"You must call 	DataCenter.initContext method with your app Context object");
			}
			Intent intent = new Intent(action);
			intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_DATA, result);
			appContext.sendBroadcast(intent);
		}
	}

	/**
	 * @param intent
	 */
	public static void dataNotify(Intent intent) {
		// Unlike the other broadcast helpers, this one does nothing when the intent or the context
		// is null instead of throwing.
		if (intent != null && appContext != null) {
			appContext.sendBroadcast(intent);
		}
	}

	/**
	 * 查找DataCenter中的数据,先在map中查找主机，
	 * 然后在主机下的数据中查找并返回对应类型的缓存数据
	 * 
	 * @param data
	 *            查找的数据
	 * @return 缓存的数据
	 */
	public static HostDataEntity getHostDataEntity(HostDataEntity data) {
		// Uses the probe's host ID to reach the matching center through getInstance, which creates
		// an empty center for an unknown host. It then picks the cache to search from the probe's
		// runtime type, checking HostBox first. Other types return null.
		HostDataEntity ret = null;
		if (data != null) {
			DataCenter dataCenter = DataCenter.getInstance(data.getHostId());
			if (dataCenter == null) {
				ret = null;
			} else if (data instanceof HostBox) {
				ret = hostBoxs.get(data.getHostId());
			} else if (data instanceof Room) {
				ret = dataCenter.getRoom(((Room) data).getRoomId());
			} else if (data instanceof Device) {
				ret = dataCenter.getDevice(((Device) data).getDeviceId());
			} else if (data instanceof Timer) {
				ret = dataCenter.getTimer(((Timer) data).getTimerId());
			} else if (data instanceof Scene) {
				ret = dataCenter.getScene(((Scene) data).getSceneId());
			} else if (data instanceof SensorTrigger) {
				ret = dataCenter.getSensorTrigger(((SensorTrigger) data)
						.getTriggerId());
			} else if (data instanceof Favorite) {
				Favorite<?> fav = (Favorite<?>) data;
				ret = dataCenter.getFavorite(fav.getFavoriteId(), fav.getType());
			}
		}
		return ret;
	}

	/**
	 * 缓存房间数据
	 * 
	 * @param room
	 *            房间信息
	 * @return 缓存的房间信息
	 */
	public Room putRoom(Room room) {
		// Same as putRoom(room, false, false): the room is written to the database when caching is
		// on, and no stale rooms are pruned.
		return putRoom(room, false);
	}

	/**
	 * 更新或者插入房间数据
	 * <p>
	 * 如果房间ID在映射中，那么只更新其数据，否则就插入
	 * 
	 * @param room
	 *            房间信息
	 * @param isByCash
	 *            数据是否来自缓存
	 * @return
	 */
	public Room putRoom(Room room, boolean isByCash) {
		// isByCash true means the room came from the local database, so it is not written back.
		return putRoom(room, isByCash, false);
	}

	/**
	 * A new room is stored as given. An existing one is merged through update, and the merged
	 * object is what gets ordered, saved, broadcast and returned, so it can differ from the
	 * argument. Database failures are logged and do not stop the broadcast.
	 */
	public Room putRoom(Room room, boolean isByCash,
			boolean removeUnReciveData) {
		if (room == null) {
			throw new NullPointerException("room is null");
		}

		boolean added = false;
		Room r = rooms.get(room.getRoomId());
		if (r == null) {
			rooms.put(room.getRoomId(), room);
			r = room;
			added = true;
		} else {
			r = r.update(room);
		}

		// Applied after the merge so that saved order values override any order carried by the
		// incoming data.
		setOrderInfo(r);

		// Only a live update is written to the database. restoreDataCenters passes isByCash true
		// so rows read from the database are not saved again.
		if (curUser != null && !isByCash
				&& SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.saveOrUpdataDataEntity(r);
				Log.v("save room :%s entry success", r.getName());
			} catch (DbException e) {
				e.printStackTrace();
				Log.v("save room :%s entry faile, error = %s", r.getName(),
						e.getMessage());
			}
		}
		// Runs after this room is stored. clearRoomMap then deletes every cached room whose
		// isRealData is false, and each delete broadcasts and removes its database row.
		if (removeUnReciveData) {
			clearRoomMap();
		}
		// The action depends on whether the ID was new to this center, not on anything in the
		// database.
		String action = added ? DOOYAID2Sdk.ACTION_DATA_ADDED
				: DOOYAID2Sdk.ACTION_DATA_UPDATED;
		dataNotify(action, r);
		return r;
	}

	/**
	 * 通过房间ID获取房间信息
	 * 
	 * @param roomId
	 *            房间ID
	 * @return 房间信息
	 */
	public Room getRoom(long roomId) {
		return rooms.get(roomId);
	}

	/**
	 * 获取房间列表
	 * 
	 * @return 所有缓存房间集合
	 */
	public Collection<Room> getRoomList() {
		// Copies the values into a new list, so callers can change it without touching the map.
		// The list is sorted by ascending getOrder.
		ArrayList<Room> r = new ArrayList<Room>(rooms.values());
		sort(r);
		return r;
	}

	/**
	 * 通过房间ID删除缓存房间并返回其数据 如果无此房间id，则返回null
	 * 
	 * @param roomId
	 *            房间ID
	 * @return 被删除的房间信息
	 */
	public Room delRoom(long roomId) {
		// The deleted broadcast goes out only when a room was actually removed.
		Room r = rooms.remove(roomId);
		if (r != null) {
			dataNotify(DOOYAID2Sdk.ACTION_DATA_DELETED, r);
		}

		// The database delete needs both a current user and CACHE_ALL_DATA_ENABLE.
		if (curUser != null && SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			if (r != null) {
				try {
					dbSync.deleteHostDataEntity(r);
					Log.v("delete room :%s entry success", r.getName());
				} catch (DbException e) {
					e.printStackTrace();
					Log.v("delete room :%s entry faile, error = %s", r.getName(),
							e.getMessage());
				}
			}
			// The stored percentage for this room ID is dropped and the file rewritten even when
			// no room was cached, but only inside this user-and-cache branch.
			roomThirdPercent.remove(roomId);
			storeRoomThirdPercent();
		}

		return r;
	}

	/**
	 * 缓冲设备信息 如果设备未在映射中，那么直接插入，否则更新
	 * 
	 * @param dev
	 *            设备信息
	 * @return 缓存的设备信息
	 */
	public Device putDevice(Device dev) {
		// Defaults to a live, non-cached update with no pruning of stale devices.
		return putDevice(dev, false);
	}

	/**
	 * 更新或插入设备信息
	 * <p>
	 * 如果设备未在映射中，那么直接插入，否则更新
	 * 
	 * @param dev
	 *            设备信息
	 * @param isByCash
	 *            是否由缓存更新
	 * @return 存储的设备信息
	 */
	public Device putDevice(Device dev, boolean isByCash) {
		// isByCash true skips the database write for devices restored from the database.
		return putDevice(dev, isByCash, false);
	}

	/**
	 * Same insert-or-merge flow as putRoom. The device returned is the cached instance after the
	 * merge. With removeUnReciveData, devices whose isRealData is false are deleted after this one
	 * is stored.
	 */
	public Device putDevice(Device dev, boolean isByCash,
			boolean removeUnReciveData) {
		if (dev == null) {
			throw new NullPointerException("dev is null");
		}

		boolean added = false;
		Device d = devices.get(dev.getDeviceId());
		if (d == null) {
			devices.put(dev.getDeviceId(), dev);
			d = dev;
			added = true;
		} else {
			d = d.update(dev);
		}

		// Saved order values are applied after the merge so they win over the incoming order
		// fields.
		setOrderInfo(d);

		if (curUser != null && !isByCash
				&& SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.saveOrUpdataDataEntity(d);
				Log.v("save device :%s entry success", d.getName());
			} catch (DbException e) {
				e.printStackTrace();
				Log.v("save device :%s entry faile, error = %s", d.getName(),
						e.getMessage());
			}
		}
		if (removeUnReciveData) {
			clearDeviceMap();
		}
		String action = added ? DOOYAID2Sdk.ACTION_DATA_ADDED
				: DOOYAID2Sdk.ACTION_DATA_UPDATED;
		dataNotify(action, d);
		return d;
	}

	/**
	 * 通过设备ID获取设备信息
	 * 
	 * @param deviceId
	 *            设备ID
	 * @return 设备信息
	 */
	public Device getDevice(long deviceId) {
		return devices.get(deviceId);
	}

	/**
	 * 获取所有设备列表
	 * 
	 * @return 所有设备列表
	 */
	public Collection<Device> getDeviceList() {
		// Sorted by global order, not by order within the room.
		ArrayList<Device> r = new ArrayList<Device>(devices.values());
		sort(r);
		return r;
	}

	/**
	 * 通过房间ID获取设备列表
	 * 
	 * @param roomId
	 *            房间ID
	 * @return 该房间对应的设备列表
	 */
	public Collection<Device> getDeviceList(long roomId) {
		// Keeps the devices whose room ID equals roomId and sorts them by getOrderInRoom. For
		// example, devices with in-room orders 3 and 1 come back as 1 then 3.
		ArrayList<Device> r = new ArrayList<Device>();
		for (Device dev : devices.values()) {
			if (dev.getRoomId() == roomId)
				r.add(dev);
		}

		sortInRoom(r);
		return r;
	}

	/**
	 * 缓冲主机线程信息
	 * <p>
	 * 如果主机ID在映射中，那么只更新其数据，否则就插入
	 * 
	 * @param hostBox
	 *            主机线程
	 * @return 缓存的主机线程信息
	 */
	public static HostBox putHostBox(HostBox hostBox) {
		// Same as putHostBox(hostBox, false), so the box is written to the database when caching
		// is enabled.
		return putHostBox(hostBox, false);
	}

	/**
	 * 更新或插入主机线程信息
	 * <p>
	 * 如果主机ID在映射中，那么只更新其数据，否则就插入
	 * 
	 * @param hostBox
	 *            主机线程
	 * @param isByCash
	 *            数据是否来源于缓存
	 * @return 存储的主机线程信息
	 */
	public static HostBox putHostBox(HostBox hostBox, boolean isByCash) {
		// A new host ID is stored, gets a DataCenter through getInstance and is announced with
		// ACTION_HOST_FOUND. A known ID is merged and announced with ACTION_HOST_UPDATE. Here the
		// broadcast happens before the database write, and no saved order is applied to host
		// boxes.
		if (hostBox == null) {
			throw new NullPointerException("hostBox is null");
		}

		HostBox h = hostBoxs.get(hostBox.getHostId());
		if (h == null) {
			hostBoxs.put(hostBox.getHostId(), hostBox);
			// Called only for its side effect: every newly seen host gets a center, restored from
			// file or built fresh.
			DataCenter.getInstance(hostBox.getHostId());
			h = hostBox;
			dataNotify(DOOYAID2Sdk.ACTION_HOST_FOUND, hostBox);
		} else {
			h = h.update(hostBox);
			dataNotify(DOOYAID2Sdk.ACTION_HOST_UPDATE, h);
		}

		if (curUser != null && !isByCash
				&& SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.saveOrUpdataDataEntity(h);
				Log.v("save hostbox :%s entry success", h.getMacAddr());
			} catch (DbException e) {
				e.printStackTrace();
				Log.v("save hostbox :%s entry faile", h.getMacAddr(),
						e.getMessage());
			}

		}
		return h;
	}

	/**
	 * 在缓存中设置主机线程名称
	 * 
	 * @param hostId
	 *            主机线程ID
	 * @param name
	 *            主机线程名称
	 * @return 缓存的主机线程信息
	 */
	public static HostBox putHostBoxName(long hostId, String name) {

		// Renames the cached box in place and then runs it through putHostBox. There it is found
		// in the map and merged with itself, broadcast as updated and saved. An unknown host
		// returns null and nothing is sent.
		HostBox h = hostBoxs.get(hostId);
		if (h != null) {
			h.setName(name);
		}

		return h == null ? null : putHostBox(h);
	}

	/**
	 * 设置主机线程是否登录
	 * 
	 * @param hostId
	 *            主机线程ID
	 * @param logined
	 *            是否登陆
	 */
	public static void updateHostBoxLoginStatus(long hostId, boolean logined) {
		// Changes only the in-memory login flag and broadcasts the box. Nothing is written to the
		// database.
		HostBox h = hostBoxs.get(hostId);
		if (h != null) {
			h.setLogined(logined);
			dataNotify(DOOYAID2Sdk.ACTION_HOST_LOGIN_RESULT, h);
		}
	}

	/**
	 * 获取所有主机线程列表
	 * 
	 * @return 主机线程列表
	 */
	public static Collection<HostBox> getAllHostBoxList() {
		// Every cached host regardless of location, sorted by order.
		ArrayList<HostBox> hosts = new ArrayList<HostBox>(hostBoxs.values());
		sort(hosts);
		return hosts;
	}

	/**
	 * 获取主机线程列表，账号管理模式下只返回当前分组下的主机线程
	 * 
	 * @return 主机线程列表
	 */
	public static Collection<HostBox> getHostBoxList() {
		// In account-manager mode, only the hosts in the current location are returned, or an
		// empty list when there is no current location. Otherwise all hosts are returned, sorted
		// by order.
		Collection<HostBox> list = null;
		if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
			list = getCurrentLocation() != null ? getHostBoxList(getCurrentLocation()
					.getLocationId()) : new ArrayList<HostBox>();
		} else {
			list = new ArrayList<HostBox>(hostBoxs.values());
			sort((ArrayList<? extends HostDataEntity>) list);
		}
		return list;
	}

	/**
	 * Built from getHostBoxList, so it follows the same location filter. The TreeSet returns the
	 * IDs in ascending order.
	 */
	public static Set<Long> getHostIdSet() {
		Set<Long> hostIds = new TreeSet<Long>();
		for (HostBox hostBox : getHostBoxList()) {
			hostIds.add(hostBox.getHostId());
		}
		return hostIds;

	}

	/**
	 * 根据分组ID获取分组下的所有主机线程
	 * 
	 * @param lid
	 *            分组ID
	 * @return 该分组下的所有主机线程列表
	 */
	public static Collection<HostBox> getHostBoxList(String lid) {
		// An unknown lid gives an empty list. Outside account-manager mode isInLocation returns
		// true for every host, so any existing location yields all hosts.
		Location loc = getLocation(lid);
		ArrayList<HostBox> tempList = new ArrayList<HostBox>();
		if (loc != null) {
			ArrayList<HostBox> hosts = new ArrayList<HostBox>(
					hostBoxs.values());
			for (HostBox host : hosts) {
				if(isInLocation(loc, host.getMacAddr())){
					tempList.add(host);
				}
				
			}
			sort(tempList);

		}

		return tempList;
	}

	/**
	 * 根据主机线程ID获取主机线程
	 * 
	 * @param hostId
	 *            主机线程ID
	 * @return 主机线程信息
	 */
	public static HostBox getHostBox(long hostId) {
		return hostBoxs.get(hostId);
	}

	/**
	 * 根据主机线程ID删除主机线程
	 * 
	 * @param hostId
	 *            主机线程ID
	 * @return 是否删除了主机线程
	 */
	public static boolean removeHostBox(long hostId) {

		// Removes only the host box. Its DataCenter stays registered. A database delete failure is
		// logged and the result still reports that the box was removed from memory.
		HostBox box = hostBoxs.remove(hostId);
		if (curUser != null && box != null
				&& SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.deleteHostDataEntity(box);
				Log.v("delete hostbox :%s entry success", box.getMacAddr());
			} catch (DbException e) {
				Log.v("delete hostbox :%s entry faile", box.getMacAddr(),
						e.getMessage());
			}
		}
		return box == null ? false : true;
	}

	/**
	 * Returns the first box flagged as current in the map's iteration order. The map does not keep
	 * insertion order, so if several boxes are flagged, which one comes back is unspecified.
	 */
	public static HostBox getCurrentHostBox() {
		HostBox host = null;
		for (Iterator<HostBox> iterator = hostBoxs.values().iterator(); iterator
				.hasNext();) {
			host = iterator.next();
			if (host.isCurrentHost()) {
				return host;
			}
		}

		return null;

	}

	public static boolean isHostBoxExist(long hostId) {
		return hostBoxs.containsKey(hostId);
	}

	public static boolean isHaveHostBox() {
		return !hostBoxs.isEmpty();
	}

	/**
	 * 获取所有控制模式下的主机线程
	 * 
	 * @return 控制模式下的主机线程列表
	 */
	public static ArrayList<HostBox> getHostBoxOnControlMode() {
		// Goes through getHostBoxList, so in account-manager mode only hosts in the current
		// location are checked. Among those it keeps the boxes in Control status, sorted by order.
		ArrayList<HostBox> ret = new ArrayList<HostBox>();
		for (HostBox host : getHostBoxList()) {
			if (host.getHostStatus() == HostBox.HostStatus.Control) {
				ret.add(host);
			}
		}

		sort(ret);
		return ret;
	}

	/**
	 * 删除指定设备
	 * 
	 * @param deviceId
	 *            设备ID
	 * @return 被删除的设备
	 */
	public Device delDevice(long deviceId) {
		// The deleted broadcast goes out even when no device had this ID, carrying a null entity.
		// Any exception from the database step is logged and not thrown.
		Device dev = devices.remove(deviceId);

		dataNotify(DOOYAID2Sdk.ACTION_DATA_DELETED, dev);
		if (curUser != null && SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.deleteHostDataEntity(dev);
				Log.v("delete device :%s entry success", dev.getName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("delete device :%s entry faile, error = %s",
						dev.getName(), e.getMessage());
			}
		}
		return dev;
	}

	/**
	 * 更新或插入用户信息
	 * <p>
	 * 如果设备未在映射中，那么直接插入，否则更新
	 * 
	 * @param user
	 *            用户信息
	 * @return 存储的用户信息
	 */
	public User putUser(User user) {
		// Stamps this center's host ID onto the argument before the lookup. Users are keyed by
		// name and are kept only in memory, with no database write.
		if (user == null) {
			throw new NullPointerException("user is null");
		}
		user.setHostId(hostId);
		String action = null;
		User u = users.get(user.getName());
		if (u == null) {
			users.put(user.getName(), user);
			u = user;
			action = DOOYAID2Sdk.ACTION_DATA_ADDED;
			dataNotify(action, user);
		} else {
			u = u.update(user);
			action = DOOYAID2Sdk.ACTION_DATA_UPDATED;
			dataNotify(action, u);
		}
		return u;
	}

	/**
	 * Changes the picture path and nickname of the cached user in place without broadcasting. An
	 * unknown name returns null.
	 */
	public User updataUser(String name, String nickName, String picPath) {
		User u = users.get(name);
		if (u != null) {
			u.setPicUri(picPath);
			u.setNickName(nickName);

		}
		return u;
	}

	/**
	 * Inserts or merges a user by name after stamping this center's host ID, broadcasting ADDED or
	 * UPDATED. Like putUser, it does not touch the database.
	 */
	public User updataCloudeUserInfo(User user) {

		if (user == null) {
			throw new NullPointerException("user is null");
		}
		user.setHostId(hostId);
		String action = null;
		User u = users.get(user.getName());
		if (u == null) {
			users.put(user.getName(), user);

			action = DOOYAID2Sdk.ACTION_DATA_ADDED;
			dataNotify(action, user);
		} else {
			u = u.update(user);
			action = DOOYAID2Sdk.ACTION_DATA_UPDATED;
			dataNotify(action, u);
		}
		return u;

	}

	/**
	 * Reports a permission request result, message and role in one broadcast, and throws if no
	 * context has been set.
	 */
	public void notifyRequsetUserPerssion(boolean result, String msg, Role role) {
		if (appContext == null) {
			throw new IllegalStateException(
					"You must call 	DataCenter.initContext method with your app Context object");
		}
		Intent intent = new Intent(DOOYAID2Sdk.ACTION_REQUEST_USER_PERMISSION);
		intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_RESULT, result);
		intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_MSG, msg);
		intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_ROLE, role);
		appContext.sendBroadcast(intent);
	}

	/**
	 * Broadcasts the device under ACTION_REQUEST_POINT_PRECENT and, like the other broadcast
	 * helpers, requires initContext first.
	 */
	public static void notifyRequsetPonintPercent(Device dev) {
		if (appContext == null) {
			throw new IllegalStateException(
					"You must call 	DataCenter.initContext method with your app Context object");
		}
		Intent intent = new Intent(DOOYAID2Sdk.ACTION_REQUEST_POINT_PRECENT);
		intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_DATA, dev);
		appContext.sendBroadcast(intent);
	}

	/**
	 * 通过用户名获取用户信息
	 * 
	 * @param userName
	 *            用户名
	 * @return 用户信息
	 */
	public User getUser(String userName) {
		return users.get(userName);
	}

	/**
	 * 获取用户列表
	 * 
	 * @return 所有用户列表
	 */
	public Collection<User> getUserList() {
		return users.values();
	}

	/**
	 * Returns the first user whose name is a suffix of the given string. For example, a user named
	 * "ab" matches "xab". With several matches the result depends on map order.
	 */
	public User getUserList(String email) {
		User user = null;
		for (Iterator<User> iterator = users.values().iterator(); iterator
				.hasNext();) {
			user = iterator.next();
			if (email.endsWith(user.getName())) {
				return user;
			}
		}
		return null;
	}

	/**
	 * 通过用户名删除用户信息
	 * 
	 * @param userName
	 *            用户名
	 * @return 被删除的用户信息
	 */
	public User delUser(String userName) {
		// Memory only. The broadcast is sent only when a user was removed.
		User u = users.remove(userName);
		if (u != null) {
			dataNotify(DOOYAID2Sdk.ACTION_DATA_DELETED, u);
		}
		return u;
	}

	/**
	 * 存储情景信息
	 * 
	 * @param scene
	 *            情景信息
	 * @return 存储的情景信息
	 */
	public Scene putScene(Scene scene) {
		// Live update with no pruning of stale scenes.
		return putScene(scene, false);
	}

	/**
	 * 更新或插入情景信息
	 * <p>
	 * 如果设备未在映射中，那么直接插入，否则更新
	 * 
	 * @param scene
	 *            情景信息
	 * @param isByCash
	 *            是否由缓存更新
	 * @return 存储的情景信息
	 */
	public Scene putScene(Scene scene, boolean isByCash) {
		// isByCash true skips the database write for scenes read back from the database.
		return putScene(scene, isByCash, false);
	}

	/**
	 * Same insert-or-merge, order, save, optional prune and broadcast sequence as putRoom. Any
	 * exception from the database write is caught and logged.
	 */
	public Scene putScene(Scene scene, boolean isByCash,
			boolean removeUnReciveData) {
		if (scene == null) {
			throw new NullPointerException("scene is null");
		}
		boolean added = false;
		Scene s = scenes.get(scene.getSceneId());
		if (s == null) {
			scenes.put(scene.getSceneId(), scene);
			s = scene;
			added = true;
		} else {
			s = s.update(scene);
		}

		setOrderInfo(s);

		if (curUser != null && !isByCash
				&& SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.saveOrUpdataDataEntity(s);
				Log.v("save scene :%s entry success", s.getName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("save scene :%s entry faile, error = %s", s.getName(),
						e.getMessage());
			}
		}
		if (removeUnReciveData) {
			clearSceneMap();
		}
		String action = added ? DOOYAID2Sdk.ACTION_DATA_ADDED
				: DOOYAID2Sdk.ACTION_DATA_UPDATED;
		dataNotify(action, s);
		return s;
	}

	/**
	 * 通过情景ID获取情景信息
	 * 
	 * @param sceneId
	 *            情景ID
	 * @return 情景信息
	 */
	public Scene getScene(long sceneId) {
		return scenes.get(sceneId);
	}

	/**
	 * 获取所有情景信息
	 * 
	 * @return 情景信息列表
	 */
	public Collection<Scene> getSceneList() {
		// A sorted copy, so the map is not affected by changes to the list.
		ArrayList<Scene> ret = new ArrayList<Scene>(scenes.values());
		sort(ret);
		return ret;
	}

	/**
	 * 根据情景ID删除情景信息
	 * 
	 * @param sceneId
	 *            情景ID
	 * @return 被删除的情景信息
	 */
	public Scene delScene(long sceneId) {
		// Broadcasts deleted whether or not a scene existed, then deletes the database row when a
		// user is set and caching is enabled.
		Scene s = scenes.remove(sceneId);
		dataNotify(DOOYAID2Sdk.ACTION_DATA_DELETED, s);
		if (curUser != null && SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.deleteHostDataEntity(s);
				Log.v("delete scene :%s entry success", s.getName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("delete scene :%s entry faile, error = %s", s.getName(),
						e.getMessage());
			}
		}
		return s;
	}

	/**
	 * 存储定时器信息
	 * 
	 * @param timer
	 *            定时器信息
	 * @return 存储的定时器信息
	 */
	public Timer putTimer(Timer timer) {
		// Live update with no pruning of stale timers.
		return putTimer(timer, false);
	}

	/**
	 * 存储定时器信息
	 * 
	 * @param timer
	 *            定时器信息
	 * @param isByCash
	 *            是否由缓存保存
	 * @return 存储的定时器信息
	 */
	public Timer putTimer(Timer timer, boolean isByCash) {
		// isByCash true skips the database write for timers restored from the database.
		return putTimer(timer, isByCash, false);
	}

	/**
	 * Same flow as putScene. With removeUnReciveData, timers whose isRealData is false are deleted
	 * after this one is stored.
	 */
	public Timer putTimer(Timer timer, boolean isByCash,
			boolean removeUnReciveData) {
		if (timer == null) {
			throw new NullPointerException("timer is null");
		}
		boolean added = false;
		Timer t = timers.get(timer.getTimerId());
		if (t == null) {
			timers.put(timer.getTimerId(), timer);
			t = timer;
			added = true;
		} else {
			t = t.update(timer);
		}

		setOrderInfo(t);

		if (curUser != null && !isByCash
				&& SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.saveOrUpdataDataEntity(t);
				Log.v("save timer :%s entry success", t.getName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("save timer :%s entry faile, error = %s", t.getName(),
						e.getMessage());
			}
		}
		if (removeUnReciveData) {
			clearTimerMap();
		}
		String action = added ? DOOYAID2Sdk.ACTION_DATA_ADDED
				: DOOYAID2Sdk.ACTION_DATA_UPDATED;
		dataNotify(action, t);
		return t;
	}

	/**
	 * 获取定时器信息
	 * 
	 * @param timerId
	 *            定时器ID
	 * @return 定时器信息
	 */
	public Timer getTimer(long timerId) {
		return timers.get(timerId);
	}

	/**
	 * 列出所有定时器
	 * 
	 * @return 定时器列表
	 */
	public Collection<Timer> getTimerList() {
		// A copy sorted by ascending order.
		ArrayList<Timer> ret = new ArrayList<Timer>(timers.values());
		sort(ret);
		return ret;
	}

	/**
	 * 删除定时器信息
	 * 
	 * @param timerId
	 *            定时器ID
	 * @return 被删除的定时器信息
	 */
	public Timer delTimer(long timerId) {
		// Broadcasts deleted even when no timer was cached, then deletes the database row under
		// the same user and cache conditions as the other deletes.
		Timer timer = timers.remove(timerId);
		dataNotify(DOOYAID2Sdk.ACTION_DATA_DELETED, timer);
		if (curUser != null && SDKConfig.CACHE_ALL_DATA_ENABLE == true) {
			DbHelp dbSync = DbHelp.getInstance(curUser.getName());
			try {
				dbSync.deleteHostDataEntity(timer);
				Log.v("delete timer :%s entry success", timer.getName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("delete timer :%s entry faile, error = %s",
						timer.getName(), e.getMessage());
			}
		}
		return timer;
	}

	/**
	 * 缓存用户收藏夹信息
	 * <p>
	 * 如果无此收藏数据，则插入否则更新
	 * 
	 * @param fav
	 *            收藏夹信息
	 * @return 缓存的收藏夹信息
	 */
	public Favorite<?> putFavorite(Favorite<?> fav) {
		// Insert only. When an entry with the same hash already exists, it is left as it is and
		// nothing is broadcast. The argument is returned in both cases. Favorites are not written
		// to the database; storeFavoriteData saves them to a file.
		if (fav == null) {
			throw new NullPointerException("fav is null");
		}

		Favorite<?> f = favorites.get(fav.hashCode());
		if (f == null) {
			favorites.put(fav.hashCode(), fav);
			setOrderInfo(fav);
			dataNotify(DOOYAID2Sdk.ACTION_DATA_ADDED, fav);
		}
		return fav;
	}

	/**
	 * 根据内部Key值获取收藏夹信息
	 * 
	 * @param fav
	 *            收藏数据
	 * @return 收藏数据
	 */
	public Favorite<?> getFavorite(Favorite<?> fav) {
		// Looks up by the argument's hash as it stands, so the caller's Favorite needs the same
		// type, ID and host ID as the stored one.
		return favorites.get(fav.hashCode());
	}

	/**
	 * 通过对应的ID和收藏数据类型获取收藏数据
	 * 
	 * @param favoriteId
	 *            对应的数据ID
	 * @param type
	 *            收藏数据类型
	 * @return 收藏数据
	 */
	public <T> Favorite<?> getFavorite(T favoriteId, FavoriteType type) {
		// Builds a probe Favorite and stamps this center's host ID on it, so its hash is computed
		// the same way as in delFavorite.
		Favorite<?> fav = new Favorite<T>(type, favoriteId);
		fav.setHostId(hostId);
		return favorites.get(fav.hashCode());
	}

	/**
	 * 判断指定对象是否被收藏
	 * 
	 * @param favoriteId
	 *            对应数据ID
	 * @param type
	 *            收藏数据类型
	 * @return 是否收藏
	 */
	public <T> boolean isFavorited(T favoriteId, FavoriteType type) {
		// Same probe as getFavorite, reduced to a presence check.
		Favorite<?> fav = new Favorite<T>(type, favoriteId);
		fav.setHostId(hostId);
		return favorites.get(fav.hashCode()) != null;
	}

	/**
	 * 获取所有收藏数据列表
	 * 
	 * @return 收藏数据列表
	 */
	public Collection<Favorite<?>> getFavoriteList() {
		// Sorted copy of all favorites by ascending order.
		ArrayList<Favorite<?>> ret = new ArrayList<Favorite<?>>(
				favorites.values());
		sort(ret);
		return ret;
	}

	/**
	 * 通过收藏数据的内部Key值删除收藏数据
	 * 
	 * @param fav
	 *            收藏数据
	 * @return 被删除的收藏数据
	 */
	public Favorite<?> delFavorite(Favorite<?> fav) {
		// A null argument returns null with no broadcast. Otherwise this sets the host ID on the
		// caller's object, removes by hash and broadcasts deleted even when nothing matched. The
		// favorites file changes only on the next storeFavoriteData.
		if (fav == null) {
			return null;
		}

		fav.setHostId(hostId);
		Favorite<?> f = favorites.remove(fav.hashCode());
		dataNotify(DOOYAID2Sdk.ACTION_DATA_DELETED, f);
		return f;
	}

	/**
	 * 通过收藏数据对应的ID和类型删除收藏数据
	 * 
	 * @param favoriteId
	 *            收藏数据对应的ID
	 * @param type
	 *            数据类型
	 * @return 删除的收藏数据
	 * @see
	 * <p>
	 * Favorite.hashCode();
	 * 
	 */
	public <T> Favorite<?> delFavorite(T favoriteId, FavoriteType type) {
		// Builds a probe with this center's host ID and passes it to delFavorite(Favorite).
		Favorite<?> fav = new Favorite<T>(type, favoriteId);
		fav.setHostId(hostId);
		Favorite<?> f = delFavorite(fav);
		return f;
	}

	/**
	 * 缓存传感器触发器信息 如果尚无此触发器则进行缓存否则更新
	 * 
	 * @param trigger
	 *            传感器触发器信息
	 * @return 缓存的传感器触发器信息
	 */
	public SensorTrigger putSensorTrigger(SensorTrigger trigger) {
		// Insert-or-merge by trigger ID with saved order values applied. Sensor triggers are kept
		// in memory only and are never written to the database here.
		if (trigger == null) {
			throw new NullPointerException("trigger is null");
		}
		boolean added = false;
		SensorTrigger t = sensorTriggers.get(trigger.getTriggerId());
		if (t == null) {
			sensorTriggers.put(trigger.getTriggerId(), trigger);
			t = trigger;
			added = true;
		} else {
			t = t.update(trigger);
		}

		setOrderInfo(t);

		String action = added ? DOOYAID2Sdk.ACTION_DATA_ADDED
				: DOOYAID2Sdk.ACTION_DATA_UPDATED;
		dataNotify(action, t);
		return t;
	}

	/**
	 * 通过触发器ID获取触发器信息
	 * 
	 * @param triggerId
	 *            触发器ID
	 * @return 触发器信息
	 */
	public SensorTrigger getSensorTrigger(int triggerId) {
		return sensorTriggers.get(triggerId);
	}

	/**
	 * 获取所有传感器触发器列表
	 * 
	 * @return 传感器触发器列表
	 */
	public Collection<SensorTrigger> getSensorTriggerList() {
		// A copy sorted by ascending order.
		ArrayList<SensorTrigger> triggers = new ArrayList<SensorTrigger>(
				sensorTriggers.values());
		sort(triggers);
		return triggers;
	}

	/**
	 * 通过触发器ID删除传感器触发器
	 * 
	 * @param triggerId
	 *            触发器ID
	 * @return 被删除的触发器信息
	 */
	public SensorTrigger delSensorTrigger(int triggerId) {
		// Memory only. The broadcast is sent even when no trigger had this ID.
		SensorTrigger s = sensorTriggers.remove(triggerId);
		dataNotify(DOOYAID2Sdk.ACTION_DATA_DELETED, s);
		return s;
	}

	/**
	 * 清除当前所有缓存的数据
	 */
	public void emptyAllData() {
		// Empties the maps and also removes this center from the registry.
		emptyAllData(true);
	}

	/**
	 * 清除当前所有缓存的数据
	 * 
	 * @param removeDatacenter
	 *            是否移除当前数据中心
	 */
	public void emptyAllData(boolean removeDatacenter) {
		// The order of steps matters. Favorites, the whole center when CACHE_HOST_ENABLE is set,
		// and the order maps are written before the maps are cleared, or the files would hold
		// empty snapshots. The registry entry is removed last so that storeHostData's getInstance
		// finds this instance instead of building another. The host box, the locations and the
		// frame queue are left untouched.
		storeFavoriteData();
		if (SDKConfig.CACHE_HOST_ENABLE) {
			storeHostData(hostId);
		}

		storeDataEntityOrder();
		rooms.clear();
		devices.clear();
		scenes.clear();
		timers.clear();
		sensorTriggers.clear();
		favorites.clear();
		users.clear();

		if (removeDatacenter) {
			dataCenters.remove(hostId);

		}

	}

	/**
	 * 获取所有宿主机数据中心中的房间信息列表
	 * 
	 * @return 所有房间信息列表
	 * @see
	 * <p>
	 * Room.clone()
	 */
	public static Collection<Room> getRoomListOnMultiHost() {
		// With MULTI_HOST_SUPPORT, rooms from the selected centers are cloned into a map keyed by
		// room ID, so a room ID seen on two hosts keeps only the clone from the later center. For
		// example, room 3 on hosts A then B yields B's copy. Without it, lists are concatenated
		// and duplicates remain. Either way the result is sorted by order.
		ArrayList<Room> rooms = new ArrayList<Room>();

		Map<Long, Room> mapRooms = new ConcurrentHashMap<Long, Room>();
		for (DataCenter dataCenter : centers()) {
			if (SDKConfig.MULTI_HOST_SUPPORT) {
				for (Room r : dataCenter.getRoomList()) {
					Integer thirdPercent = roomThirdPercent.get(r.getRoomId());
					if (thirdPercent != null) {
						// The stored percentage is written onto the cached room itself before
						// cloning, so the per-host object carries it too.
						r.setThirdPercent(thirdPercent, true);
					}
					// 多合下，房间id是有可能重复
					mapRooms.put(r.getRoomId(), r.clone());
				}
			} else {
				rooms.addAll(dataCenter.getRoomList());
			}

		}

		if (SDKConfig.MULTI_HOST_SUPPORT) {
			rooms.addAll(mapRooms.values());
		}

		sort(rooms);
		return rooms;
	}

	/**
	 * Same merging as getRoomListOnMultiHost, but over centers(locationId), where an empty ID
	 * means the current location.
	 */
	public static Collection<Room> getRoomListOnMultiHost(String locationId) {
		ArrayList<Room> rooms = new ArrayList<Room>();

		Map<Long, Room> mapRooms = new ConcurrentHashMap<Long, Room>();
		for (DataCenter dataCenter : centers(locationId)) {
			if (SDKConfig.MULTI_HOST_SUPPORT) {
				for (Room r : dataCenter.getRoomList()) {
					Integer thirdPercent = roomThirdPercent.get(r.getRoomId());
					if (thirdPercent != null) {
						r.setThirdPercent(thirdPercent, true);
					}
					// 多合下，房间id是有可能重复
					mapRooms.put(r.getRoomId(), r.clone());
				}
			} else {
				rooms.addAll(dataCenter.getRoomList());
			}

		}

		if (SDKConfig.MULTI_HOST_SUPPORT) {
			rooms.addAll(mapRooms.values());
		}

		sort(rooms);
		return rooms;
	}

	/**
	 * 通过房间ID获取所有宿主机数据中心中的指定房间
	 * 
	 * @param roomId
	 *            房间ID
	 * @return 房间信息，没有找到返回null
	 * @see
	 * <p>
	 * DataCenter.getRoomListOnMultiHost()
	 */
	public static Room getRoomOnMultiHost(long roomId) {
		// Builds the full merged list on each call and returns the first clone with this ID, so
		// changes to the result do not reach the cache when MULTI_HOST_SUPPORT is on.
		for (Room r : getRoomListOnMultiHost()) {
			if (r.getRoomId() == roomId) {
				return r;
			}
		}
		return null;
	}

	/**
	 * 获得所有宿主机数据中心中的设备列表
	 * 
	 * @return 设备列表
	 */
	public static Collection<Device> getDeviceListOnMultiHost() {
		// Devices are concatenated across the selected centers without removing duplicate IDs,
		// then sorted by order.
		ArrayList<Device> devices = new ArrayList<Device>();
		for (DataCenter dataCenter : centers()) {
			devices.addAll(dataCenter.getDeviceList());
		}
		sort(devices);
		return devices;
	}

	/**
	 * Location-scoped form: an empty ID means the current location, and an unknown one yields an
	 * empty list in account-manager mode.
	 */
	public static Collection<Device> getDeviceListOnMultiHost(String locationId) {
		ArrayList<Device> devices = new ArrayList<Device>();
		for (DataCenter dataCenter : centers(locationId)) {
			devices.addAll(dataCenter.getDeviceList());
		}
		sort(devices);
		return devices;
	}

	/**
	 * 通过设备ID在所有数据中心查找指定的设备
	 * 
	 * @param deviceId
	 *            设备ID
	 * @return 设备信息，未找到返回null
	 */
	public static Device getDeviceOnMultiHost(long deviceId) {

		// Searches every registered center, ignoring the location filter that the list variant
		// applies. It returns the first match in map iteration order, which is the cached instance
		// itself.
		for (DataCenter center : dataCenters.values()) {
			Device device = center.getDevice(deviceId);
			if (device != null) {
				return device;
			}
		}

		return null;
	}

	/**
	 * 列出所有的情景
	 * 
	 * @return 所有情景列表
	 */
	public static Collection<Scene> getSceneListOnMultiHost() {
		// With MULTI_HOST_SUPPORT, the first scene with a given ID is cloned, and same-ID scenes
		// from later centers add their commands to that clone through putSceneCmd. The command
		// counts are summed: if the clone reports 2 and host B's scene reports 3, the counter
		// becomes 5 and is written back after B's scenes are processed, so a third host's count
		// adds to 5.
		ArrayList<Scene> scenes = new ArrayList<Scene>();
		Map<Long, Scene> sceneMaps = new ConcurrentHashMap<Long, Scene>();
		Map<Long, Integer> sceneCounter = new ConcurrentHashMap<Long, Integer>();
		for (DataCenter dataCenter : centers()) {
			if (SDKConfig.MULTI_HOST_SUPPORT) {
				for (Scene s : dataCenter.getSceneList()) {
					Scene o = sceneMaps.get(s.getSceneId());
					if (o == null) {
						sceneMaps.put(s.getSceneId(), s.clone());
						sceneCounter.put(s.getSceneId(), s.getSceneCmdNumber());
					} else {
						for (SceneCmd cmd : s.getSceneCmds()) {
							o.putSceneCmd(cmd);
						}
						sceneMaps.put(o.getSceneId(), o);
						sceneCounter.put(s.getSceneId(),
								s.getSceneCmdNumber() + o.getSceneCmdNumber());
					}
				}

				// Writing the running total back after each center is what makes the next center's
				// addition start from the sum rather than from the first host's count.
				for (Entry<Long, Integer> entry : sceneCounter.entrySet()) {
					Scene s = sceneMaps.get(entry.getKey());
					if (s != null) {
						s.setSceneCmdNumber(entry.getValue());
					}
				}

			} else {
				scenes.addAll(dataCenter.getSceneList());
			}
		}

		if (SDKConfig.MULTI_HOST_SUPPORT) {
			scenes.addAll(sceneMaps.values());
		}

		sort(scenes);
		return scenes;
	}

	/**
	 * Same merging as getSceneListOnMultiHost, restricted to centers(locationId).
	 */
	public static Collection<Scene> getSceneListOnMultiHost(String locationId) {
		ArrayList<Scene> scenes = new ArrayList<Scene>();
		Map<Long, Scene> sceneMaps = new ConcurrentHashMap<Long, Scene>();
		Map<Long, Integer> sceneCounter = new ConcurrentHashMap<Long, Integer>();
		for (DataCenter dataCenter : centers(locationId)) {
			if (SDKConfig.MULTI_HOST_SUPPORT) {
				for (Scene s : dataCenter.getSceneList()) {
					Scene o = sceneMaps.get(s.getSceneId());
					if (o == null) {
						sceneMaps.put(s.getSceneId(), s.clone());
						sceneCounter.put(s.getSceneId(), s.getSceneCmdNumber());
					} else {
						for (SceneCmd cmd : s.getSceneCmds()) {
							o.putSceneCmd(cmd);
						}
						sceneMaps.put(o.getSceneId(), o);
						sceneCounter.put(s.getSceneId(),
								s.getSceneCmdNumber() + o.getSceneCmdNumber());
					}
				}

				for (Entry<Long, Integer> entry : sceneCounter.entrySet()) {
					Scene s = sceneMaps.get(entry.getKey());
					if (s != null) {
						s.setSceneCmdNumber(entry.getValue());
					}
				}

			} else {
				scenes.addAll(dataCenter.getSceneList());
			}
		}

		if (SDKConfig.MULTI_HOST_SUPPORT) {
			scenes.addAll(sceneMaps.values());
		}

		sort(scenes);
		return scenes;
	}

	/**
	 * 通过指定的情景ID获取情景
	 * 
	 * @param sceneId
	 *            情景ID
	 * @return 情景信息，未找到返回null
	 */
	public static Scene getSceneOnMultiHost(long sceneId) {
		// Searches the merged list, so the scene returned can carry commands from several hosts.
		for (Scene s : getSceneListOnMultiHost()) {
			if (s.getSceneId() == sceneId) {
				return s;
			}
		}
		return null;
	}

	/**
	 * 列出所有宿主机中的定时器信息
	 * 
	 * @return 所有定时器列表
	 */
	public static Collection<Timer> getTimerListOnMultiHost() {
		// With MULTI_HOST_SUPPORT, each timer is cloned into the map, and put hands back any
		// earlier clone with the same ID. If that earlier clone is of SingleDevice type, the later
		// timer's commands are added to it and it is put back in place of the new clone. For any
		// other type, the later center's clone replaces it.
		ArrayList<Timer> timers = new ArrayList<Timer>();

		Map<Long, Timer> timerMaps = new ConcurrentHashMap<Long, Timer>();
		for (DataCenter dataCenter : centers()) {
			if (SDKConfig.MULTI_HOST_SUPPORT) {
				for (Timer t : dataCenter.getTimerList()) {
					// put returns the previous value, so o is the clone from an earlier center, or
					// null the first time this ID is seen.
					Timer o = timerMaps.put(t.getTimerId(), t.clone());
					if (o != null) {
						switch (o.getTimerCmdType()) {
						case SingleDevice:
							for (SceneCmd cmd : t.getSceneCmdList()) {
								o.putSceneCmd(cmd);
							}
							timerMaps.put(o.getTimerId(), o);
							break;
						default:
							break;
						}
					}
				}
			} else {
				timers.addAll(dataCenter.getTimerList());
			}
		}
		if (SDKConfig.MULTI_HOST_SUPPORT) {
			timers.addAll(timerMaps.values());
		}

		sort(timers);
		return timers;
	}

	/**
	 * Same merging as getTimerListOnMultiHost over centers(locationId).
	 */
	public static Collection<Timer> getTimerListOnMultiHost(String locationId) {
		ArrayList<Timer> timers = new ArrayList<Timer>();

		Map<Long, Timer> timerMaps = new ConcurrentHashMap<Long, Timer>();
		for (DataCenter dataCenter : centers(locationId)) {
			if (SDKConfig.MULTI_HOST_SUPPORT) {
				for (Timer t : dataCenter.getTimerList()) {
					Timer o = timerMaps.put(t.getTimerId(), t.clone());
					if (o != null) {
						switch (o.getTimerCmdType()) {
						case SingleDevice:
							for (SceneCmd cmd : t.getSceneCmdList()) {
								o.putSceneCmd(cmd);
							}
							timerMaps.put(o.getTimerId(), o);
							break;
						default:
							break;
						}
					}
				}
			} else {
				timers.addAll(dataCenter.getTimerList());
			}
		}
		if (SDKConfig.MULTI_HOST_SUPPORT) {
			timers.addAll(timerMaps.values());
		}

		sort(timers);
		return timers;
	}

	/**
	 * 通过定时器ID获取定时器信息
	 * 
	 * @param timerId
	 *            定时器ID
	 * @return 定时器信息
	 */
	public static Timer getTimerOnMultiHost(long timerId) {
		// Linear search of the merged list, so SingleDevice timers found here may hold commands
		// from several hosts.
		for (Timer t : getTimerListOnMultiHost()) {
			if (t.getTimerId() == timerId) {
				return t;
			}
		}

		return null;
	}

	/**
	 * 通过情景ID列出所有宿主机中相关的定时器
	 * 
	 * @param sceneId
	 *            情景ID
	 * @return 跟该情景相关的定时器列表
	 */
	public static List<Timer> getTimerOnMultiHostBySceneId(long sceneId) {
		// Filters the merged list by scene ID, keeping every match.
		List<Timer> timerList = new ArrayList<Timer>();
		for (Timer t : getTimerListOnMultiHost()) {
			if (t.getSceneId() == sceneId) {
				timerList.add(t);
			}
		}
		return timerList;
	}

	/**
	 * 根据设备ID列出所有相关的定时器
	 * 
	 * @param deviceId
	 *            设备ID
	 * @return 跟该设备ID相关的所有定时器列表
	 */
	public static List<Timer> getTimerByDeviceId(long hostId, long deviceId) {
		// Looks at a single host. getInstance creates an empty center if none exists. The break
		// adds each timer once even when several of its commands target the device.
		List<Timer> timerList = new ArrayList<Timer>();

		Collection<Timer> timers = getInstance(hostId).getTimerList();

		for (Timer t : timers) {
			List<SceneCmd> cmds = t.getSceneCmdList();
			for (SceneCmd cmd : cmds) {
				if (cmd.getDeviceId() == deviceId) {
					timerList.add(t);
					break;
				}
			}

		}
		return timerList;
	}

	/**
	 * 根据设备ID列出所有相关的情景
	 * 
	 * @param hostId
	 *            宿主机ID
	 * @param deviceId
	 *            设备ID
	 * @return 所有相关的情景
	 */
	public static List<Scene> getSceneByDeviceId(long hostId, long deviceId) {
		// The cast holds because getSceneList returns an ArrayList. Each scene is added at most
		// once because of the break.
		List<Scene> sceneList = new ArrayList<Scene>();

		DataCenter dataCenter = DataCenter.getInstance(hostId);

		if (dataCenter != null) {
			List<Scene> scenes = (List<Scene>) dataCenter.getSceneList();
			for (Scene s : scenes) {
				if (s != null) {
					for (SceneCmd cmd : s.getSceneCmds()) {
						if (cmd.getDeviceId() == deviceId) {
							sceneList.add(s);
							break;
						}
					}
				}
			}
		}

		return sceneList;
	}

	/**
	 * 根据宿主机ID和情景ID列出所有相关的定时器
	 * 
	 * @param hostId
	 *            宿主机ID
	 * @param sceneId
	 *            情景ID
	 * @return 所有相关的定时器
	 */
	public static List<Timer> getTimerOnHostBySceneId(long hostId, long sceneId) {
		// Uses the registry directly rather than getInstance, so a center must already exist for
		// hostId. Otherwise get returns null and the loop throws NullPointerException.
		List<Timer> timerList = new ArrayList<Timer>();
		for(Timer t:dataCenters.get(hostId).getTimerList()){
			if (t.getSceneId() == sceneId) {
				timerList.add(t);
			}
		}
		
		return timerList;
	}

	/**
	 * 清除主机线程列表
	 */
	public static void clearHosts() {
		// Clears only the in-memory host boxes. Centers and database rows stay.
		hostBoxs.clear();
	}

	/**
	 * 清除所有数据
	 */
	public static void clear() {

		if (SDKConfig.CACHE_ALL_DATA_ENABLE) {
		}
		// Resets refresh flags and room percentages in memory, writes the locations file, then
		// empties and unregisters each center, which writes its files. Host boxes and locations
		// stay in memory.
		isRefresh.clear();
		roomThirdPercent.clear();
		storeLocationsData();
		Iterator<Entry<Long, DataCenter>> entrys = dataCenters.entrySet()
				.iterator();

		while (entrys.hasNext()) {
			Entry<Long, DataCenter> entry = entrys.next();

			// emptyAllData removes the entry being iterated. ConcurrentHashMap iterators are
			// weakly consistent, so this does not throw.
			entry.getValue().emptyAllData();

		}

		if (executorService != null) {
			// shutdownNow also interrupts running tasks and drops queued ones. The field is then
			// set to null, and checkxecutorService rebuilds the executor on next use.
			executorService.shutdown();
			executorService.shutdownNow();
			executorService = null;
		}

		Log.d("call data center clear() finish");
	}

	/**
	 * Serializes the whole host map to "<user>hostBox.bin". When the map is empty nothing is
	 * written, so a file from an earlier session keeps its contents.
	 */
	public static void saveHostBoxList() {
		if (appContext == null || hostBoxs.isEmpty() || curUser == null
				|| curUser.getName() == null)
			return;

		String fileName = curUser.getName() + "hostBox.bin";
		ObjectOutputStream objOut = null;
		try {
			Log.i("start saveHostBoxList ");
			objOut = new ObjectOutputStream(appContext.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			objOut.writeObject(hostBoxs);
			objOut.flush();

			Log.i("finish saveHostBoxList ");
		} catch (Exception e) {
			Log.w("saveHostBoxList,%s", e);
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * Merges hosts from "<name>hostBox.bin" into the map with putAll. Unlike putHostBox it sends
	 * no broadcast and creates no DataCenter. A file holding another map type fails the cast, and
	 * the error is only logged.
	 */
	@SuppressWarnings("unchecked")
	public static void restoreHostBoxList(String name) {
		if (appContext == null) {
			return;
		}

		String fileName = name + "hostBox.bin";
		boolean fileExist = isExistFile(fileName);
		Log.i("restoreHostBoxList,cache file exist:%b", fileExist);
		if (fileExist) {
			ObjectInputStream objIn = null;
			try {
				Log.i("restoreHostBoxList start");
				objIn = new ObjectInputStream(
						appContext.openFileInput(fileName));

				Map<Long, HostBox> hosts = (ConcurrentHashMap<Long, HostBox>) objIn
						.readObject();
				if (hosts != null && !hosts.isEmpty()) {
					hostBoxs.putAll(hosts);
				}
				Log.i("restoreHostBoxList finish");
			} catch (Exception e) {
				Log.w("restoreHostBoxList,%s", e);
			} finally {
				if (objIn != null) {
					try {
						objIn.close();
					} catch (Exception e2) {
					}
				}
			}
		}

	}

	/**
	 * Only keys that were saved overwrite the entity's fields. A missing entry leaves the current
	 * order untouched, and a null entity is ignored.
	 */
	private void setOrderInfo(HostDataEntity data) {
		if (data == null)
			return;

		String key = getDataKey(data);
		Integer order = allOrderInfo.get(key);
		if (order != null) {
			data.setOrder(order);
		}
		Integer roomInOrder = roomInOrderInfo.get(key);
		if (roomInOrder != null) {
			data.setOrderInRoom(roomInOrder);
		}
	}

	/**
	 * The key is a type prefix followed by the entity's hashCode. For example, a Room whose hash
	 * is 42 gives "room42". Saved order only matches after a restart if that hash is the same
	 * across runs. An unlisted type gives the empty string.
	 */
	private String getDataKey(HostDataEntity data) {
		String ret = "";
		if (data instanceof HostBox) {
			ret = String.format(Locale.getDefault(), "%s%d", "host",
					data.hashCode());
		} else if (data instanceof Room) {
			ret = String.format(Locale.getDefault(), "%s%d", "room",
					data.hashCode());
		} else if (data instanceof Device) {
			ret = String.format(Locale.getDefault(), "%s%d", "device",
					data.hashCode());
		} else if (data instanceof Scene) {
			ret = String.format(Locale.getDefault(), "%s%d", "scene",
					data.hashCode());
		} else if (data instanceof Timer) {
			ret = String.format(Locale.getDefault(), "%s%d", "timer",
					data.hashCode());
		} else if (data instanceof SensorTrigger) {
			ret = String.format(Locale.getDefault(), "%s%d", "sensor",
					data.hashCode());
		} else if (data instanceof Favorite) {
			ret = String.format(Locale.getDefault(), "%s%d", "fav",
					data.hashCode());
		}

		return ret;

	}

	/**
	 * Scans the app's private file list for an exact name match. An empty name or a missing
	 * context gives false.
	 */
	private static boolean isExistFile(String fileName) {
		if (TextUtils.isEmpty(fileName) || appContext == null)
			return false;

		for (String name : appContext.fileList()) {
			if (name.equals(fileName))
				return true;
		}
		return false;
	}

	/**
	 * Reads a whole DataCenter from "host<id>". It returns null when there is no context, no file,
	 * or any read or cast error, and the error is logged.
	 */
	private static DataCenter restoreHostData(long hostId) {
		if (appContext == null) {
			Log.w("restoreHostData,appCpntext is null.");
			return null;
		}

		DataCenter dataCenter = null;
		String fileName = String.format(Locale.getDefault(), "host%d", hostId);
		boolean fileExist = isExistFile(fileName);
		Log.i("restoreHostData for host(hostId),cache file exist:%b", hostId,
				fileExist);
		if (fileExist) {
			ObjectInputStream objIn = null;
			try {
				Log.i("restore host(%d) data start", hostId);
				objIn = new ObjectInputStream(
						appContext.openFileInput(fileName));
				dataCenter = (DataCenter) objIn.readObject();
				Log.i("restore host(%d) data finish", hostId);
			} catch (Exception e) {
				Log.e("restoreHostData for host(hostId),%s", hostId, e);

			} finally {
				if (objIn != null) {
					try {
						objIn.close();
					} catch (Exception e2) {
					}
				}
			}
		}

		return dataCenter;
	}

	/**
	 * Goes through getInstance, so it can build or restore a center when none is registered. The
	 * whole instance, including its frame queue, is written to "host<id>", and failures are
	 * logged.
	 */
	private static void storeHostData(long hostId) {
		DataCenter dataCenter = getInstance(hostId);
		if (dataCenter == null) {
			Log.w("storeHostData(%d) dataCenter not exist.", hostId);
			return;
		}

		if (appContext == null) {
			Log.w("storeHostData,appCpntext is null.");
			return;
		}

		String fileName = String.format(Locale.getDefault(), "host%d", hostId);
		ObjectOutputStream objOut = null;
		try {
			Log.i("store host(%d) data start", hostId);
			objOut = new ObjectOutputStream(appContext.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			objOut.writeObject(dataCenter);
			objOut.flush();

			Log.i("store host(%d) data finish", hostId);
		} catch (Exception e) {
			Log.e("storeHostData,%s", e.toString());
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * 读取缓存的所有分组
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Location> restoreLocationsData(String name) {
		// The lock on locations keeps two restores from merging at the same time. Entries from the
		// file named after the user are merged into the static map. The return value is the live
		// values view, not a copy, or null when there is no context, no file, or a read failure.
		synchronized (locations) {
			if (appContext == null) {
				Log.w("restoreHostData,appCpntext is null.");
				return null;
			}
			Collection<Location> list = null;
			String fileName = String.format(Locale.getDefault(), name);
			boolean fileExist = isExistFile(fileName);
			Log.i("restoreLocationsData ,cache file exist:%b", fileExist);
			if (fileExist) {
				ObjectInputStream objIn = null;
				try {
					Log.i("restore locations data start");
					objIn = new ObjectInputStream(
							appContext.openFileInput(fileName));
					Map<String, Location> map = (Map<String, Location>) objIn
							.readObject();

					locations.putAll(map);
					Log.i("restore locations data finish");

					list = locations.values();
				} catch (Exception e) {
					Log.e("restoreLocationsData, %s", e);

				} finally {
					if (objIn != null) {
						try {
							objIn.close();
						} catch (Exception e2) {
						}
					}
				}
			}
			return list;
		}
	}

	/**
	 * An empty map writes nothing, so deleting the last location leaves the previous file in
	 * place. It also needs a context and a named current user, whose name is the file name.
	 */
	public static void storeLocationsData() {
		if (locations.size() <= 0) {
			return;
		}
		if (appContext == null) {
			Log.w("storeHostData,appCpntext is null.");
			return;
		}

		if (curUser == null || curUser.getName() == null)
			return;
		String fileName = String.format(Locale.getDefault(), curUser.getName());
		ObjectOutputStream objOut = null;
		try {

			objOut = new ObjectOutputStream(appContext.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			objOut.writeObject(locations);
			objOut.flush();

			Log.i("store locations data finish");
		} catch (Exception e) {
			Log.e("storeLocationsData,%s", e.toString());
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * Snapshots every entity's order and in-room order under its getDataKey string. The user comes
	 * from DOOYAID2Sdk, not from curUser. With host 7 and user "u", the files are "7u.all.order"
	 * and "7u.room.order". Each entity adds to both maps, so both are written or neither is, and a
	 * center with no entities leaves old files untouched.
	 */
	public void storeDataEntityOrder() {
		if (appContext == null) {
			return;
		}

		HashMap<String, Integer> allOrder = new HashMap<String, Integer>();
		HashMap<String, Integer> roomOrder = new HashMap<String, Integer>();

		for (Room r : rooms.values()) {
			String key = getDataKey(r);
			allOrder.put(key, r.getOrder());
			roomOrder.put(key, r.getOrderInRoom());
		}

		for (Device d : devices.values()) {
			String key = getDataKey(d);
			allOrder.put(key, d.getOrder());
			roomOrder.put(key, d.getOrderInRoom());
		}

		for (Scene s : scenes.values()) {
			String key = getDataKey(s);
			allOrder.put(key, s.getOrder());
			roomOrder.put(key, s.getOrderInRoom());
		}

		for (Timer t : timers.values()) {
			String key = getDataKey(t);
			allOrder.put(key, t.getOrder());
			roomOrder.put(key, t.getOrderInRoom());
		}

		for (SensorTrigger s : sensorTriggers.values()) {
			String key = getDataKey(s);
			allOrder.put(key, s.getOrder());
			roomOrder.put(key, s.getOrderInRoom());
		}

		for (Favorite<?> f : favorites.values()) {
			String key = getDataKey(f);
			allOrder.put(key, f.getOrder());
			roomOrder.put(key, f.getOrderInRoom());
		}

		ObjectOutputStream objOut = null;
		try {
			DOOYAID2Sdk it2Sdk = DOOYAID2Sdk.getSharedInstance();
			User user = it2Sdk.getCurrentUser();
			if (user == null) {
				Log.w("save host entity order info fail, user is null");
				return;
			}

			String fileName = hostId + user.getName();
			boolean isHaveAllOrderOnfo = !allOrder.isEmpty();
			boolean isHaveRoomInOrderInfo = !roomOrder.isEmpty();
			Log.i("save order info start. have all order info: %s \n, room order info:%s ",
					isHaveAllOrderOnfo, isHaveRoomInOrderInfo);
			if (isHaveAllOrderOnfo) {
				objOut = new ObjectOutputStream(appContext.openFileOutput(
						fileName + ".all.order", Context.MODE_PRIVATE));
				objOut.writeObject(allOrder);
				objOut.flush();
				objOut.close();
			}

			if (isHaveRoomInOrderInfo) {
				objOut = new ObjectOutputStream(appContext.openFileOutput(
						fileName + ".room.order", Context.MODE_PRIVATE));
				objOut.writeObject(roomOrder);
				objOut.flush();
				objOut.close();
			}

			Log.i("save order info finished");
		} catch (Exception e) {
			Log.e("save host entity order info fail. reason:%s", e.toString());
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (IOException ioe) {
					Log.e(ioe.getMessage());
				}
			}
		}
	}

	/**
	 * 从文件中读取顺序信息
	 */
	@SuppressWarnings("unchecked")
	private void restoreDataEntityOrder() {
		// Reads the order files written by storeDataEntityOrder, using the SDK's current user, and
		// merges them into the order maps. With no user name nothing is read, and a failure in one
		// file stops the rest and is logged.
		if (appContext == null) {
			return;
		}

		String userName = "";
		DOOYAID2Sdk it2Sdk = DOOYAID2Sdk.getSharedInstance();
		User user = it2Sdk.getCurrentUser();
		if (user != null)
			userName = user.getName();

		if (TextUtils.isEmpty(userName)) {
			Log.w("read order info fail, userName is empty");
		} else {
			String allOrderInfoFileName = hostId + userName + ".all.order";
			String roomInOrderFileName = hostId + userName + ".room.order";

			boolean isHaveAllOrderFile = isExistFile(allOrderInfoFileName);
			boolean isHaveRoomInOrderFile = isExistFile(roomInOrderFileName);

			Log.i("read order info start. have all order info: %b , \nroom order info:%b \n",
					isHaveAllOrderFile, isHaveRoomInOrderFile);
			ObjectInputStream objIn = null;
			try {
				if (isHaveAllOrderFile) {
					objIn = new ObjectInputStream(appContext.openFileInput(
							allOrderInfoFileName));
					HashMap<String, Integer> allorders = (HashMap<String, Integer>) objIn
							.readObject();
					if (allorders != null) {
						allOrderInfo.putAll(allorders);
					}
					objIn.close();
				}

				if (isHaveRoomInOrderFile) {
					objIn = new ObjectInputStream(appContext.openFileInput(
							roomInOrderFileName));
					HashMap<String, Integer> roomInOrders = (HashMap<String, Integer>) objIn
							.readObject();
					if (roomInOrders != null) {
						roomInOrderInfo.putAll(roomInOrders);
					}
					objIn.close();
				}

				Log.i("read order info finished");
			} catch (Exception e) {
				Log.e("read host entity order info fail. reason:%s",
						e.getMessage());
			} finally {
				if (objIn != null) {
					try {
						objIn.close();
					} catch (Exception e) {
						Log.e(e.getMessage());
					}
				}
			}
		}

	}

	/**
	 * Writes the favorites map to "favorite<hostId>.bin" even when it is empty, so an empty map
	 * replaces old contents. Without a context the call fails inside the try and is only logged.
	 */
	public void storeFavoriteData() {
		boolean hasFavoriteData = !favorites.isEmpty();
		Log.d("storeFavoriteData(%d): fas favorite data:%b", hostId,
				hasFavoriteData);
		String favoriteFileName = String.format(Locale.getDefault(),
				"favorite%d.bin", hostId);
		ObjectOutputStream objOut = null;

		try {
			Log.d("storeFavoriteData(%d) start", hostId);
			objOut = new ObjectOutputStream(
					appContext.openFileOutput(favoriteFileName,
							Context.MODE_PRIVATE));
			objOut.writeObject(favorites);
			objOut.flush();
			objOut.close();
			Log.d("storeFavoriteData(%d) finish", hostId);
		} catch (Exception e) {
			Log.e("storeFavoriteData(%d) error:", hostId, e.toString());
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Merges favorites from "favorite<hostId>.bin" into this center. The file must hold a
	 * ConcurrentHashMap, or the cast fails and is logged.
	 */
	@SuppressWarnings("unchecked")
	private void restoreFavoriteData() {
		String favoriteFileName = String.format(Locale.getDefault(),
				"favorite%d.bin", hostId);
		boolean hasFavoriteFile = isExistFile(favoriteFileName);
		Log.d("restoreFavoriteData(%d): fas favorite file:%b", hostId,
				hasFavoriteFile);
		if (hasFavoriteFile) {
			ObjectInputStream objIn = null;
			try {
				Log.d("restoreFavoriteData(%d) start", hostId);
				objIn = new ObjectInputStream(
						appContext.openFileInput(favoriteFileName));
				ConcurrentHashMap<Integer, Favorite<?>> favorites = (ConcurrentHashMap<Integer, Favorite<?>>) objIn
						.readObject();
				this.favorites.putAll(favorites);
				objIn.close();
				Log.d("restoreFavoriteData(%d) finish", hostId);
			} catch (Exception e) {
				Log.e("restoreFavoriteData(%d) error:", hostId, e.toString());
			} finally {
				if (objIn != null) {
					try {
						objIn.close();
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	/**
	 * Serializes the whole registry to "<user>dataCenters" while holding its lock. A missing
	 * context is only logged, and the write then fails inside the try.
	 */
	public static void storeDataCenters() {
		checkxecutorService();
		synchronized (dataCenters) {
			if (appContext == null) {
				Log.w("storeDataCenters,appCpntext is null.");
			}

			if (curUser == null || curUser.getName() == null)
				return;
			String fileName = String.format(Locale.getDefault(),
					curUser.getName() + "dataCenters");
			ObjectOutputStream objOut = null;
			try {

				objOut = new ObjectOutputStream(
						appContext.openFileOutput(fileName,
								Context.MODE_PRIVATE));
				objOut.writeObject(dataCenters);
				objOut.flush();

				Log.i("store dataCenters data finish");
			} catch (Exception e) {
				Log.e("storeDataCenters,%s", e.toString());
			} finally {
				if (objOut != null) {
					try {
						objOut.close();
					} catch (Exception e2) {
					}
				}
			}
		}

	}

	/**
	 * Called after each percentage change and after room deletes, so the "<user>roomThirdPercent"
	 * file tracks the map. Without a named current user it does nothing.
	 */
	public static void storeRoomThirdPercent() {
		checkxecutorService();

		if (appContext == null) {
			Log.w("store roomThirdPercent,appCpntext is null.");
		}

		if (curUser == null || curUser.getName() == null) {
			return;
		}

		String fileName = String.format(Locale.getDefault(),
				curUser.getName() + "roomThirdPercent");
		ObjectOutputStream objOut = null;
		try {

			objOut = new ObjectOutputStream(appContext.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			objOut.writeObject(roomThirdPercent);
			objOut.flush();

			Log.i("store roomThirdPercent data finish");
		} catch (Exception e) {
			Log.e("store roomThirdPercent,%s", e.toString());
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * Merges the saved percentages into the static map and returns that live map. It returns null
	 * for a null name, or when the file is missing or unreadable, which the catch logs as an
	 * error.
	 */
	@SuppressWarnings("unchecked")
	public static Map<? extends Long, ? extends Integer> restoreRoomThirdPercent(
			String name) {
		checkxecutorService();

		if (appContext == null) {
			Log.w("restore roomthirdPercent,appCpntext is null.");
		}
		if (name == null) {
			return null;
		}

		String fileName = String.format(Locale.getDefault(), name
				+ "roomThirdPercent");

		ObjectInputStream objIn = null;

		try {
			Log.i("restore roomThirdPercent data start");
			objIn = new ObjectInputStream(appContext.openFileInput(fileName));
			roomThirdPercent.putAll((Map<? extends Long, ? extends Integer>) objIn
					.readObject());

			Log.i("restore roomThirdPercent data finish");
			return roomThirdPercent;
		} catch (Exception e) {
			Log.e("restore roomThirdPercent, %s", e);

		} finally {
			if (objIn != null) {
				try {
					objIn.close();
				} catch (Exception e2) {
				}
			}
		}

		return null;
	}

	/**
	 * Runs on the executor and returns at once. The lock covers only the submission, and the
	 * broadcasts from the puts happen on the worker thread. Host boxes go first so each gets a
	 * center, then devices, rooms, scenes and timers go to their host's center with isByCash true,
	 * so nothing is written back. If the host list is null, nothing else is loaded.
	 */
	public static void restoreDataCenters(final String name) {
		checkxecutorService();
		if (executorService != null && !executorService.isShutdown()) {
			synchronized (dataCenters) {
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						DbHelp dbHelp = DbHelp.getInstance(name);
						try {
							List<HostBox> boxs = dbHelp.getAllHostBoxInfo();
							if (boxs != null) {
								Log.v("restore hostbox success, size=%d",
										boxs.size());
								for (HostBox hb : boxs) {
									putHostBox(hb, true);
								}

								List<Room> rooms = dbHelp.getAllRoomInfo();
								List<Device> device = dbHelp.getAllDeviceInfo();
								List<Scene> scenes = dbHelp.getAllSceneInfo();
								List<Timer> timers = dbHelp.getAllTimerInfo();

								if (device != null) {
									for (Device d : device) {
										if (d != null) {
											// getInstance creates a center even for a host ID
											// missing from the host list, so such rows still end
											// up cached.
											DataCenter dc = DataCenter
													.getInstance(d.getHostId());
											if (dc != null) {
												dc.putDevice(d, true);
											}
										}
									}
									Log.v("restore device success, size=%d",
											device.size());
								}

								if (rooms != null) {
									for (Room r : rooms) {
										if (r != null) {
											DataCenter dc = DataCenter
													.getInstance(r.getHostId());
											if (dc != null) {
												dc.putRoom(r, true);
											}
										}
									}

									Log.v("restore room success, size=%d",
											rooms.size());
								}

								if (scenes != null) {
									for (Scene s : scenes) {
										if (s != null) {
											DataCenter dc = DataCenter
													.getInstance(s.getHostId());
											if (dc != null) {
												dc.putScene(s, true);
											}
										}
									}

									Log.v("restore scene success, size=%d",
											scenes.size());
								}

								if (timers != null) {
									for (Timer t : timers) {
										if (t != null) {
											DataCenter dc = DataCenter
													.getInstance(t.getHostId());

											if (dc != null) {
												dc.putTimer(t, true);
											}
										}
									}

									Log.v("restore timer success, size=%d",
											timers.size());
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}

		}

	}

	/**
	 * Ascending by getOrder. Collections.sort is stable, so entities with equal order keep their
	 * map iteration order.
	 */
	private static void sort(ArrayList<? extends HostDataEntity> datas) {
		if (datas == null || datas.isEmpty()) {
			return;
		}

		Collections.sort(datas, new Comparator<HostDataEntity>() {

			@Override
			public int compare(HostDataEntity lhs, HostDataEntity rhs) {
				return lhs.getOrder() - rhs.getOrder();
			}
		});
	}

	/**
	 * Same as sort but by getOrderInRoom, used only for per-room device lists.
	 */
	private static void sortInRoom(ArrayList<? extends HostDataEntity> datas) {
		if (datas == null || datas.isEmpty()) {
			return;
		}

		Collections.sort(datas, new Comparator<HostDataEntity>() {

			@Override
			public int compare(HostDataEntity lhs, HostDataEntity rhs) {
				return lhs.getOrderInRoom() - rhs.getOrderInRoom();
			}
		});
	}

	/**
	 * A new ID is stored as given, and a known one is merged through update. The argument is
	 * returned either way, not the cached object. Nothing is written to file here.
	 */
	public static Location putLocation(Location loc) {
		if (loc == null) {
			throw new NullPointerException("dev is null");
		}
		Location l = locations.get(loc.getLocationId());
		if (l == null) {
			locations.put(loc.getLocationId(), loc);
		} else {
			l.update(loc);
		}
		return loc;
	}

	/**
	 * Replaces every location with the given list and saves it. Later items win on a duplicate
	 * location ID.
	 */
	public static void updataLocations(List<Location> list) {
		locations.clear();
		for (Location loc : list) {
			locations.put(loc.getLocationId(), loc);
		}
		storeLocationsData();
	}

	/**
	 * MAC names here are compared with case-sensitive equals, while isInLocation ignores case. The
	 * list is edited in place and set back, and the locations file is not rewritten.
	 */
	public static void removeLocationHostBox(String lid, String macName) {
		if(macName==null||lid==null){
			return;
		}
		Location loc=locations.get(lid);
		if(loc!=null){
			List<YWYJsonMac> macs=loc.getmBox();
			if(macs!=null){
				// iterate backwards so removing entries does not disturb the loop
				for(int i=macs.size()-1;i>=0;i--){
					if(macName.equals(macs.get(i).getMac_name())){
						macs.remove(i);
					}
					
				}
				loc.setmBox(macs);
			}
		}
	
	}

	/**
	 * A new list, so callers can change it without touching the map.
	 */
	public static List<Location> getLocations() {
		ArrayList<Location> locs = new ArrayList<Location>();
		locs.addAll(locations.values());
		return locs;
	}

	public static Location getLocation(String lid) {
		return locations.get(lid);
	}

	/**
	 * The file is rewritten only when a location was removed, and storeLocationsData skips it when
	 * the map has become empty.
	 */
	public static Location delLocation(String lid) {
		Location l = locations.remove(lid);
		if (l != null) {
			storeLocationsData();
		}
		return l;
	}

	/**
	 * In account-manager mode, the answer is true when no locations are known, or when any
	 * location lists the MAC, compared without case. Otherwise it is false. Outside that mode it
	 * is true.
	 */
	public static boolean checkoutMacInLocation(String macAddress) {

		if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
			List<Location> locations = getLocations();

			if (locations.isEmpty()) {
				return true;
			}

			for (Location l : locations) {
				List<YWYJsonMac> macs = l.getmBox();
				if (macs != null) {
					for (YWYJsonMac mac : macs) {
						if (macAddress.equalsIgnoreCase(mac.getMac_name())) {
							return true;
						}
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * In account-manager mode, a null location, a null MAC, or a MAC not in the location's list
	 * gives false. Every other mode returns true, so the location filters in this class only take
	 * effect in account-manager mode.
	 */
	public static boolean isInLocation(Location loc, String macAddress) {
		if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
			if (loc == null) {
				return false;
			}

			if (macAddress == null) {
				return false;
			}
			List<YWYJsonMac> macs = loc.getmBox();
			if (macs != null) {
				for (YWYJsonMac mac : macs) {
					if (macAddress.equalsIgnoreCase(mac.getMac_name())) {
						return true;
					}
				}
			}
			return false;
		} else {
			return true;
		}

	}

	public static boolean isLocationExist(String lid) {
		return locations.containsKey(lid);
	}

	/**
	 * The first pass returns the first location flagged as default or as current, depending on
	 * USE_DEFALUT_LOCATION. If none is flagged, the first location in map iteration order is
	 * returned, and null only when the map is empty.
	 */
	public static Location getCurrentLocation() {
		Location loc = null;
		for (Iterator<Location> iterator = locations.values().iterator(); iterator
				.hasNext();) {
			loc = iterator.next();
			if (loc != null) {

				if (SDKConfig.USE_DEFALUT_LOCATION ? loc.isDefault() : loc
						.isCurrentLoc()) {
					return loc;
				}
			}
		}

		for (Iterator<Location> iterator1 = locations.values().iterator(); iterator1
				.hasNext();) {
			loc = iterator1.next();
			return loc;
		}

		return null;
	}

	public static void clearLocations() {
		locations.clear();
	}

	public static void clearRoomThirdPercent() {
		roomThirdPercent.clear();
	}

	public static void clearDataCenters() {
		dataCenters.clear();
	}

	/**
	 * Returns the remark of the first location entry whose MAC name matches, compared without
	 * case. It returns "" for a null address or no match.
	 */
	public static String getHostboxNameFormYWYMac(String macAdress) {
		if (macAdress == null) {
			return "";
		}

		for (Location loc : locations.values()) {
			if (loc != null) {
				List<YWYJsonMac> macs = loc.getmBox();
				if (macs != null) {
					for (YWYJsonMac ywyMac : macs) {
						if (ywyMac != null
								&& macAdress
										.equalsIgnoreCase(ywyMac.getMac_name())) {
							return ywyMac.getMac_remark();
						}
					}
				}
			}

		}

		return "";
	}

	/**
	 * Passes the application context on to ID2SdkUtils.saveFrameHex.
	 */
	public static void saveFrameHex(boolean requestFrame, String farameData) {
		ID2SdkUtils.saveFrameHex(appContext, requestFrame, farameData);
	}

	/**
	 * MAC names from every location in order, with duplicates kept when several locations list the
	 * same MAC.
	 */
	public static List<String> getYwyMacByLocation() {
		List<String> macs = new ArrayList<>();

		for (Location l : getLocations()) {
			if (l.getmBox() != null) {
				for (YWYJsonMac jsonMac : l.getmBox()) {
					macs.add(jsonMac.getMac_name());
				}

			}
		}
		return macs;
	}

	/**
	 * Needs at least one user and a cached host box for this host. The main user is the last
	 * INSTALLER seen, and ADMIN names are joined with commas. For admins "a" and "b" the string
	 * "a,b," is trimmed to "a,b". Other roles are ignored.
	 */
	public void storeUserPermission() {
		if (users.size() > 0 && getHostBox(hostId) != null) {
			String mac = getHostBox(hostId).getMacAddr();
			String mainUser = "";
			String childUsers = "";
			for (User user : getUserList()) {
				if (user.getUserRole() == Role.INSTALLER) {
					mainUser = user.getName();
				} else if (user.getUserRole() == Role.ADMIN) {
					childUsers += user.getName() + ",";
				}
			}

			if (!TextUtils.isEmpty(childUsers)) {
				childUsers = childUsers.substring(0, childUsers.length() - 1);
			}
			storeUserPermission(mac, mainUser, childUsers);
		}

	}

	/**
	 * Blocks the caller on future.get while the worker inserts a row when the MAC has none, or
	 * updates it otherwise. On success the email cache is refreshed. Any exception, or an executor
	 * that is shut down, gives false.
	 */
	public static Boolean storeUserPermission(final String mac,
			final String mainUser, final String childUser) {
		checkxecutorService();

		if (executorService != null && !executorService.isShutdown()) {
			try {
				Future<Boolean> future = executorService
						.submit(new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								boolean result;

								MySQLiteHelp sqLiteHelp = new MySQLiteHelp(
										appContext, "moorgen");
								if (sqLiteHelp.getCount(
										"select * from permission where mac = ?",
										mac) <= 0) {
									String sql = "INSERT INTO permission (mac, main_email, child_email) VALUES (?, ?, ?)";
									result = sqLiteHelp.operateTable(sql, mac,
											mainUser, childUser);
								} else {
									String sql = "UPDATE permission SET main_email = ?, child_email = ? WHERE mac = ?";
									result = sqLiteHelp.operateTable(sql,
											mainUser, childUser, mac);
								}

								if (result) {
									permissionEmail.put(
											mac,
											parseAuthUserEmails(mainUser,
													childUser));
								}

								sqLiteHelp.closeDB();
								return result;
							}
						});

				return future.get();
			} catch (Exception e) {
				Log.w(e.getMessage());
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Deletes the MAC's row on the worker thread and drops the cached emails only when the delete
	 * succeeds. The caller waits for the result.
	 */
	public static Boolean deleteUserPermissionDB(final String mac) {
		checkxecutorService();
		if (executorService != null && !executorService.isShutdown()) {
			try {
				Future<Boolean> future = executorService
						.submit(new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								MySQLiteHelp sqLiteHelp = new MySQLiteHelp(
										appContext, "moorgen");
								String sql = "DELETE FROM permission WHERE mac = ?";
								boolean resutlt = sqLiteHelp.operateTable(sql,
										mac);
								if (resutlt) {
									permissionEmail.remove(mac);
								}

								sqLiteHelp.closeDB();
								return resutlt;
							}
						});

				return future.get();

			} catch (Exception e) {
				Log.w(e.getMessage());
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * A cache hit returns the cached list itself, which the caller shares with the cache. A miss
	 * queries the database on the executor and caches a non-null result. Exceptions are logged and
	 * null is returned, so the declared exceptions do not come from the wait.
	 */
	public static List<String> queryPermissionUser(final String mac)
			throws ExecutionException, InterruptedException {
		checkxecutorService();
		List<String> list = null;
		if (executorService != null && !executorService.isShutdown()) {
			if (permissionEmail.containsKey(mac)) {
				list = permissionEmail.get(mac);
			} else {
				try {
					Future<List<String>> future = executorService
							.submit(new Callable<List<String>>() {
								@Override
								public List<String> call() throws Exception {

									MySQLiteHelp sqLiteHelp = new MySQLiteHelp(
											appContext, "moorgen");
									String sql = "SELECT main_email,child_email FROM permission where mac = ?";
									List<Map<String, Object>> result = sqLiteHelp
											.queryReturnList(sql, mac);
									sqLiteHelp.closeDB();

									ArrayList<String> list = null;
									if (result != null) {
										list = parseAuthUserEmails(result);
										permissionEmail.put(mac, list);
									}

									return list;
								}
							});

					list = future.get();
				} catch (Exception e) {
					Log.w(e.getMessage());
				}
			}
		}

		return list;
	}

	/**
	 * An empty main user is skipped. The child string is trimmed and split on commas, so main "m"
	 * and child " a,b " give [m, a, b].
	 */
	private static ArrayList<String> parseAuthUserEmails(String mainUser,
			String childUser) {
		ArrayList<String> allEmails = new ArrayList<String>();
		if (!TextUtils.isEmpty(mainUser)) {
			allEmails.add(mainUser);
		}

		String[] childEmails = null;
		if (!TextUtils.isEmpty(childUser)) {
			childEmails = childUser.trim().split(",");
		}

		if (childEmails != null) {
			allEmails.addAll(Arrays.asList(childEmails));
		}
		return allEmails;
	}

	/**
	 * Unlike the string overload, each row adds its main email even when it is missing, as "". For
	 * example, a row with no main email and child "a" gives ["", "a"].
	 */
	private static ArrayList<String> parseAuthUserEmails(
			List<Map<String, Object>> data) {
		ArrayList<String> allEmails = new ArrayList<String>();
		if (data != null) {
			for (Map<String, Object> row : data) {
				Object main_email = row.get("main_email");
				Object child_email = row.get("child_email");
				String mainEmail = "";
				String[] childEmails = null;
				if (main_email != null) {
					mainEmail = (String) main_email;
				}

				if (child_email != null) {
					String childEmail = (String) child_email;
					childEmails = childEmail.trim().split(",");
				}

				allEmails.add(mainEmail);

				if (childEmails != null) {
					allEmails.addAll(Arrays.asList(childEmails));
				}
			}
		}

		return allEmails;
	}

	/**
	 * Rebuilds the two-thread executor after clear() has set it to null. Every permission and
	 * restore path calls this before use.
	 */
	public static void checkxecutorService() {
		if (executorService == null) {
			executorService = ExecutorFactory.getFixedThreadExecutor(2);
		}
	}

	/**
	 * Passes this center's host ID to GizDataManager.
	 */
	public void addPermissionSuccess() {
		GizDataManager.getSharedInstance().addPermissionSuccess(hostId);
	}

	/**
	 * Only true is recorded. Passing false leaves an existing flag unchanged, and checkDataCenter
	 * is what removes flags.
	 */
	public static void putIsRefresh(long hostId, Boolean isRefresh) {
		if (isRefresh) {
			DataCenter.isRefresh.put(hostId, isRefresh);
		}

	}

	/**
	 * delRoom removes entries while this loop walks the live map, which the weakly consistent
	 * iterator allows. Each removal broadcasts and deletes its database row.
	 */
	public void clearRoomMap() {
		for (Room r : rooms.values()) {
			if (r != null && !r.isRealData()) {
				delRoom(r.getRoomId());
				Log.v("clearRoomMap roomName=%s, hostId=%d", r.getName(),
						hostId);
			}
		}

		Log.v("clearRoomMap End, hostId=%d", hostId);

	}

	/**
	 * Deletes every device whose isRealData is false through delDevice, with the same broadcasts
	 * and database deletes.
	 */
	public void clearDeviceMap() {
		for (Device d : devices.values()) {
			if (d != null && !d.isRealData()) {
				delDevice(d.getDeviceId());
				Log.v("clearDeviceMap deviceName=%s, hostId=%d", d.getName(),
						hostId);
			}
		}

		Log.v("clearDeviceMap End");

	}

	/**
	 * Deletes scenes whose isRealData is false through delScene.
	 */
	public void clearSceneMap() {
		for (Scene s : scenes.values()) {
			if (s != null && !s.isRealData()) {
				delScene(s.getSceneId());
				Log.v("clearSceneMap sceneName=%s, hostId=%d", s.getName(),
						hostId);
			}
		}

		Log.v("clearSceneMap End, hostId=%d", hostId);

	}

	/**
	 * Deletes timers whose isRealData is false through delTimer.
	 */
	public void clearTimerMap() {
		for (Timer t : timers.values()) {
			if (t != null && !t.isRealData()) {
				delTimer(t.getTimerId());
				Log.v("clearTimerMap timerName=%s, hostId=%d", t.getName(),
						hostId);
			}
		}

		Log.v("clearTimerMap End, hostId=%d", hostId);

	}

	/**
	 * Deletes users whose isRealData is false through delUser, which works in memory only.
	 */
	public void clearUserMap() {
		for (User u : users.values()) {
			if (u != null && !u.isRealData()) {
				delUser(u.getName());
				Log.v("clearUserMap userName=%s, hostId=%d", u.getName(),
						hostId);
			}
		}

		Log.v("clearUserMap End, hostId=%d", hostId);

	}

	/**
	 * For each center from centers() that has a host box: if no location lists the box's MAC, the
	 * box is removed and the center emptied and unregistered. If the box is listed but Offline,
	 * the center is emptied but kept registered. Outside account-manager mode any single location
	 * counts as a match, but with no locations the loop never runs and every host is removed.
	 */
	public static void checkLocationDataCenter() {
		HostBox box = null;
		boolean hasBox;
		for (DataCenter dc : centers()) {
			hasBox = false;

			box = hostBoxs.get(dc.hostId);
			if (box != null) {
				for (Location loc : locations.values()) {
					if (loc == null) {
						continue;
					}

					hasBox = isInLocation(loc, box.getMacAddr());
					if (hasBox) {
						break;
					}
				}

				if (!hasBox) {
					Log.v("clear datacenter,hostId=%d", dc.hostId);
					removeHostBox(box.getHostId());
					dc.emptyAllData();
				} else if (box.getHostStatus() == HostStatus.Offline) {
					Log.v("clear emptyAllData,hostId=%d", dc.hostId);
					dc.emptyAllData(false);
				}

			}

		}
	}

	/**
	 * Hosts flagged true in isRefresh are skipped. Every other center is emptied and unregistered
	 * and its flag cleared. Its host box is also removed when no location lists its MAC, or when
	 * it had no box.
	 */
	public static void checkDataCenter() {
		HostBox box = null;
		boolean hasBox;
		for (DataCenter dc : centers()) {
			hasBox = false;
			if (isRefresh.get(dc.hostId) == null
					|| !isRefresh.get(dc.hostId)) {
				box = hostBoxs.get(dc.hostId);
				if (box != null) {
					for (Location loc : locations.values()) {
						if (loc == null) {
							continue;
						}
						hasBox = isInLocation(loc, box.getMacAddr());
						if (hasBox) {
							break;
						}
					}
				}

				if (!hasBox) {
					Log.v("clear datacenter,hostId=%d", dc.hostId);
					removeHostBox(dc.hostId);
				}

				dc.emptyAllData(true);
				isRefresh.remove(dc.hostId);

			}

		}
	}

	/**
	 * Saves the percentage in memory and rewrites the per-user file at once.
	 */
	public static void putRoomThirdPercent(long roomId, int percent) {
		if (roomThirdPercent != null) {
			roomThirdPercent.put(roomId, percent);
			Log.v("putRoomThirdPercent, roomId=%d, percent=%d", roomId, percent);
			storeRoomThirdPercent();

		}
	}

	/**
	 * Null means no percentage has been stored for that room.
	 */
	public static Integer getRoomThirdPercent(long roomId) {
		if (roomThirdPercent != null) {
			return roomThirdPercent.get(roomId);

		}

		return null;
	}

	/**
	 * Looks only at Control-status hosts from getHostBoxList and returns -1 when there are none. A
	 * non-numeric version sets the result to 0, and since later versions are only taken when
	 * lower, it stays 0. For example, "12", "abc", "9" gives 12, then 0, then 0.
	 */
	public static int getMinHostboxVersion() {
		int minVersion = -1;
		int version;
		for (HostBox box : getHostBoxList()) {
			if (box.getHostStatus() == HostStatus.Control) {
				try {
					version = Integer.valueOf(box.getMcuSwVersion());
					if (minVersion == -1) {
						minVersion = version;
					} else if (version < minVersion) {
						minVersion = version;
					}
				} catch (Exception e) {
					minVersion = 0;
				}
			}
		}

		return minVersion;
	}

	/**
	 * Gives 0 for an unknown host, a host not in Control status, or a version string that does not
	 * parse as an integer.
	 */
	public static int getHostBoxVersion(long hostId) {
		int version = 0;
		HostBox box = getHostBox(hostId);

		if (box != null && box.getHostStatus() == HostStatus.Control) {
			try {
				version = Integer.valueOf(box.getMcuSwVersion());
			} catch (Exception e) {
				// a non-numeric version is reported as 0
			}

		}

		return version;
	}

}
