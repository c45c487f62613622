/*
 * Lists devices grouped by room and, depending on the intent extra received ("SCENE", "ROOM",
 * "TIMER" or "FAVORITE"), lets the user move a device into a room, pick an open, close or percent
 * command for a scene or timer, or toggle a device favorite. onCreate builds the room list and the
 * per-room device map once; the adapter and the child-click handler both read them by group
 * position. Edits are sent through id2SDK.breedDataEntity, and the deviceUpdated and favorite
 * callbacks refresh the list only when the reported entity matches curDev and the matching flag is
 * set. Scene edits return with RESULT_OK on Done; a timer command returns at once with result code
 * 9.
 */
package com.solmeno.id.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.AddDevicAdapter;
import com.solmeno.id.help.CustomDialog;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;
import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;
import com.zf.iosdialog.widget.IosDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************************************************
 * The activity is intend to add device to room, scene or timer, Also it can be treated as
 * favorite Page.
 *******************************************************************************************/
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {
	/**
	 * Group list for the adapter; index 0 is always null and stands for the "all devices" group,
	 * so a group position indexes this list directly.
	 */
	private List<Room> mRooms = new ArrayList<Room>();
	private Modle modle;
	private ExpandableListView elv;
	private AddDevicAdapter adapter;
	private Room room;
	private Scene scene;
	private HostBox curBox;
	private Device curDev;
	private long curDevRoomId;
	/**
	 * Devices per group, keyed by room id, with allHomeId (-1) holding every device of the host.
	 */
	private Map<Long, List<Device>> mMaps;
	private boolean favModel;
	private Timer timer;
	private TextView tvTitlebarName;
	private TitlebarHelp help;
	private long hostId;
	/**
	 * Set when a room move is sent so that the next deviceUpdated for curDev closes the loading
	 * dialog and redraws the list.
	 */
	private boolean devNeedRefresh;
	private Device timerDev = null;
	/**
	 * Device id of the timer's first command; it stays 0 when the timer has no commands.
	 */
	private long deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		// The order matters: init writes to tvTitlebarName and elv, which findView must set first,
		// and addListener uses the help object that setTitlebar creates.
		findView();
		init();
		setTitlebar();
		addListener();
	}

	private void findView() {
		tvTitlebarName = (TextView) findViewById(R.id.tv_titlebar_name);
		elv = (ExpandableListView) findViewById(R.id.elv_scene);
	}

	/**
	 * Key of the device list that holds all devices.
	 */
	public static long allHomeId = -1;

	private void init() {
		curBox = id2SDK.getCurrentHostBox();
		// The items field is initialised with the object, before onCreate runs, so it can be
		// filled here.
		initItems();
		scene = (Scene) getIntent().getSerializableExtra("SCENE");
		room = (Room) getIntent().getSerializableExtra("ROOM");
		timer = (Timer) getIntent().getSerializableExtra("TIMER");
		// Each check below overwrites modle, so the last extra present wins; for example, a
		// "FAVORITE" flag of true overrides a passed room.
		if (scene != null) {
			modle = Modle.scene_mode;
			hostId = scene.getHostId();
		}
		if (room != null) {
			hostId = room.getHostId();
			modle = Modle.room_mode;
		}
		if (timer != null) {
			hostId = timer.getHostId();
			modle = Modle.timer_mode;
			Scene.SceneCmd sceneCmd = null;
			// Only the first command is used, so a timer is treated as driving a single device.
			Object[] commonds = timer.getSceneCmdList().toArray();
			if (commonds.length > 0) {
				sceneCmd = (Scene.SceneCmd) commonds[0];
				deviceId = sceneCmd.getDeviceId();
				try {
					// If the SDK throws IllegalStateException, timerDev stays null and the timer
					// branch of setAdpateTvNum does not use it.
					timerDev = id2SDK.getDevice(hostId, sceneCmd.getDeviceId());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		favModel = getIntent().getBooleanExtra("FAVORITE", false);
		if (favModel)
			modle = Modle.favorite_mode;

		// Reached when the intent carries none of the four extras.
		if (modle == null)
			throw new NullPointerException("modle cannot be null");
		// A host id of 0 means the entity has no host yet; in single-host builds it takes the
		// current box's host and is written back to the scene, room or timer.
		if (hostId == 0 && !MULTI_HOST_SUPPORT && curBox != null) {
			hostId = curBox.getHostId();
			switch (modle) {
			case room_mode:
				room.setHostId(hostId);
				break;
			case scene_mode:
				scene.setHostId(hostId);
				break;
			case timer_mode:
				timer.setHostId(hostId);
				break;

			default:
				break;
			}
		}
		tvTitlebarName.setText(getResources().getString(R.string.addScene));
		// Placeholder for the "all devices" group.
		mRooms.add(null);
		if (MULTI_HOST_SUPPORT) {
			mRooms.addAll(id2SDK.getRoomList());
			if (modle == Modle.room_mode) {
				// In multi-host builds the target room is dropped from the groups, since a device
				// cannot be moved into the room it is being added to.
				mRooms.remove(room);
			}
		} else {
			if (curBox != null) {
				mRooms.addAll(id2SDK.getRoomList(hostId));
			}
		}
		if (mRooms != null) {
			mMaps = new HashMap<Long, List<Device>>();
			if (MULTI_HOST_SUPPORT) {
				mMaps.put(allHomeId, id2SDK.getDeviceList());
			} else {
				if (curBox != null) {
					mMaps.put(allHomeId, id2SDK.getDeviceList(hostId));
				} else {
					mMaps.put(allHomeId, new ArrayList<Device>());
				}
			}
			for (int i = 0; i < mRooms.size(); i++) {
				ArrayList<Device> mDevices;
				if (mRooms.get(i) != null) {
					long roomId = mRooms.get(i).getRoomId();
					// This local hides the hostId field and uses the room's own host, so each room
					// is queried on the host it belongs to.
					long hostId = mRooms.get(i).getHostId();
					if (MULTI_HOST_SUPPORT) {
						mDevices = id2SDK.getDeviceList(-1L, roomId);
					} else {
						// A null result is stored as an empty list so later map lookups never
						// return null for a listed room.
						mDevices = id2SDK.getDeviceList(hostId, roomId);
					}
					if (mDevices != null)
						mMaps.put(roomId, mDevices);
					else
						mMaps.put(roomId, new ArrayList<Device>());
				}
			}
		}
		switch (modle) {
		case room_mode:
			adapter = new AddDevicAdapter(this, mRooms, mMaps) {
				@Override
				public boolean tvStatusShow(Device device) {
					// Marks devices that already sit in the room being edited.
					return device.getRoomId() == AddDeviceActivity.this.room.getRoomId();
				}

				@Override
				public void setTvNum(TextView tvNum, Room room, int groupPosition) {
					setAdpateTvNum(tvNum, room, groupPosition);
				}
			};
			break;
		case scene_mode:
			adapter = new AddDevicAdapter(this, mRooms, mMaps) {
				@Override
				public boolean tvStatusShow(Device device) {
					// A non-null status string means the device already has a command in this
					// scene; the string is handed to the adapter through setCurStatus.
					String status = ID2Utils.isDeviceInScene(
							AddDeviceActivity.this, device, scene);
					setCurStatus(status);
					return status != null;
				}

				@Override
				public void setTvNum(TextView tvNum, Room room, int groupPosition) {
					List<Device> devices;
					if (room == null) {
						devices = mMaps.get(allHomeId);
					} else {
						devices = mMaps.get(mRooms.get(groupPosition)
								.getRoomId());
					}
					// The plural resource is used only above one device: 0 and 1 use the singular
					// subtitle, 2 or more the plural.
					tvNum.setText(getString(
							devices.size() > 1 ? R.string.tv_add_devices_subtitle
									: R.string.tv_add_device_subtitle,
							devices.size()));
				}
			};
			break;
		case timer_mode:
			adapter = new AddDevicAdapter(this, mRooms, mMaps) {

				@Override
				public boolean tvStatusShow(Device device) {
					boolean showed = false;
					// Only the timer's own device is marked, and its label comes from the first
					// command's status.
					if (deviceId == device.getDeviceId()) {
						Scene.SceneCmd sceneCmd = null;
						Object[] commands = timer.getSceneCmdList().toArray();
						if (commands.length > 0) {
							sceneCmd = (Scene.SceneCmd) commands[0];
							String status = ID2Utils.getSceneCmdStatus(
									AddDeviceActivity.this, sceneCmd);
							setCurStatus(status);
						}
						showed = true;
					}
					return showed;
				}

				@Override
				public void setTvNum(TextView tvNum, Room room, int groupPosition) {
					setAdpateTvNum(tvNum, room, groupPosition);
				}

			};
			break;
		case favorite_mode:
			adapter = new AddDevicAdapter(this, mRooms, mMaps) {
				@Override
				public void setTvNum(TextView tvNum, Room room, int groupPosition) {
					List<Device> devices;
					if (room == null) {
						devices = mMaps.get(allHomeId);
					} else {
						devices = mMaps.get(mRooms.get(groupPosition)
								.getRoomId());
					}
					ID2Utils.getNumDevicesInFavorite(devices);
					tvNum.setText(getString(devices.size() > 1 ? R.string.tv_add_devices_subtitle
							: R.string.tv_add_device_subtitle, devices.size()));
				}

				@Override
				public boolean ivStatusShow(Device device) {
					// The favorite icon state is read live from the SDK, so a refresh after a
					// favorite change shows the new state.
					return id2SDK.isFavorited(device.getHostId(),
							device.getDeviceId(), Favorite.FavoriteType.Device);
				}
			};
			break;
		default:
			break;
		}
		elv.setAdapter(adapter);
	}

	/**
	 * Shared by room and timer modes; the device count line is chosen by whether a room or a timer
	 * was passed in.
	 */
	private void setAdpateTvNum(TextView tvNum, Room room, int groupPosition) {
		List<Device> devices;
		if (room == null) {
			devices = mMaps.get(allHomeId);
		} else {
			devices = mMaps.get(mRooms.get(groupPosition).getRoomId());
		}
		if (this.room != null) {
			ID2Utils.getNumDevicesInRoom(devices,
					this.room.getHostId(), this.room.getRoomId());
			tvNum.setText(getString(
					devices.size() > 1 ? R.string.tv_add_devices_subtitle
							: R.string.tv_add_device_subtitle, devices.size()));
		} else if (timer != null) {
			if (timerDev != null && devices.size() > 0
					&& timerDev.getRoomId() == devices.get(0).getRoomId()) {

			}
			tvNum.setText(getString(
					devices.size() > 1 ? R.string.tv_add_devices_subtitle
							: R.string.tv_add_device_subtitle, devices.size()));
		}
	}

	/**
	 * Only scene mode shows the right-hand Done button; the other modes finish through a click or
	 * the back button.
	 */
	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.setBackTvname(getString(R.string.addExistDevice));
		if (modle == Modle.scene_mode) {
			help.btTitlebarRight.setVisibility(View.VISIBLE);
			help.btTitlebarRight.setText(getString(R.string.done));
		}
		if (modle == Modle.room_mode || modle == Modle.timer_mode
				|| modle == Modle.favorite_mode) {
			help.btTitlebarRight.setVisibility(View.GONE);
		}
		if (modle == Modle.favorite_mode)
			help.setTitleName(getString(R.string.favDevice));
	}

	/**
	 * Chosen in init from the intent extras and used to pick the adapter, title bar and click
	 * behaviour.
	 */
	public static enum Modle {
		scene_mode, room_mode, timer_mode, favorite_mode
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);
		elv.setOnChildClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add:
			Toast.makeText(AddDeviceActivity.this, "ADD\u3000ALL DEVICE",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.bt_titlebar_left:
			finish();
			break;
		case R.id.bt_titlebar_right:
			doComplet();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the scene as edited through the sheet listener; other modes ignore Done.
	 */
	private void doComplet() {
		if (modle == Modle.scene_mode) {
			// The edited scene is returned under "SCENE".
			setResult(RESULT_OK, new Intent().putExtra("SCENE", scene));
			finish();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, final int childPosition, long id) {
		// Group 0 maps to null, so its children come from the allHomeId list.
		Room room = mRooms.get(groupPosition);
		if (room == null) {
			// Edits are made on the clone held in curDev, which the callbacks later compare by
			// device id.
			curDev = mMaps.get(allHomeId).get(childPosition).clone();
		} else {
			curDev = mMaps.get(room.getRoomId()).get(childPosition).clone();
		}
		switch (modle) {
		case room_mode:
			// Clicking a device already in the target room does nothing.
			if (curDev.getRoomId() == this.room.getRoomId()) {
				return false;
			}
			// Kept so didOperatorFailed can put the old room id back if the host rejects the move.
			curDevRoomId = curDev.getRoomId();
			String title = "";
			// A device with a non-zero room id is first confirmed with the user; room id 0 is
			// moved straight away.
			if (curDev.getRoomId() != 0) {
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ATTENTION_YES_OR_NO,
						R.string.title_change_device_room,
						R.string.content_change_device_room);
				if (helper.showYesOrNoDialog()) {
					devNeedRefresh = true;
					showLoadingDialog(title);
					curDev.setRoomId(this.room.getRoomId());
					curDev.setEntityMode(HostDataEntity.EntityMode.Edit);
					id2SDK.breedDataEntity(curDev.getHostId(), curDev);
				}
			} else {
				devNeedRefresh = true;
				showLoadingDialog(title);
				curDev.setEntityMode(HostDataEntity.EntityMode.Edit);
				devNeedRefresh = true;
				curDev.setRoomId(this.room.getRoomId());
				id2SDK.breedDataEntity(curDev.getHostId(), curDev);
			}
			break;
		case scene_mode:
		case timer_mode: {

			// The list is rebuilt because an earlier click may have removed the custom item.
			initItems();
			IosDialog iosDialog = new IosDialog(this);
			if ("com.solmeno.id2ui.ssade".equals(getPackageName())) {
				iosDialog.setItemColor(IosDialog.SheetItemColor.Black);
				iosDialog.setTxt_cancelColor(IosDialog.SheetItemColor.Black);
				iosDialog.setTitleColor(IosDialog.SheetItemColor.Black);
			} else if ("com.solmeno.id2ui.blind".equals(getPackageName())) {
				iosDialog.setItemColor(IosDialog.SheetItemColor.Orange);
				iosDialog.setTxt_cancelColor(IosDialog.SheetItemColor.Orange);
				iosDialog.setTitleColor(IosDialog.SheetItemColor.Orange);
			}
			iosDialog.setTitle(getString(R.string.please_set_position));
			// Index 2 is the custom-percent item, so devices without the XC value get only open
			// and close.
			if (!ID2Utils.MotoDeviceIsHaveXCValue(curDev)) {
				items.remove(2);
			}
			iosDialog.setSheetItems(items, listner);
			iosDialog.show();
			break;
		}

		case favorite_mode:
			// Toggles: a device that is not yet a favorite gets a Create entity, one that already
			// is gets a Del entity.
			if (!id2SDK.isFavorited(curDev.getHostId(), curDev.getDeviceId(),
					Favorite.FavoriteType.Device)) {
				favNeedFresh = true;
				Favorite<Long> f = new Favorite<Long>(Favorite.FavoriteType.Device,
						curDev.getDeviceId());
				f.setEntityMode(HostDataEntity.EntityMode.Create);
				id2SDK.breedDataEntity(curDev.getHostId(), f);
			} else {
				favNeedFresh = true;
				Favorite<Long> f = new Favorite<Long>(Favorite.FavoriteType.Device,
						curDev.getDeviceId());
				f.setEntityMode(HostDataEntity.EntityMode.Del);
				id2SDK.breedDataEntity(curDev.getHostId(), f);
			}
			break;
		default:
			break;
		}
		// Always false, so the click is not reported as consumed.
		return false;

	}

	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
		// Ignores updates unless a move is pending and the update is for curDev.
		if (devNeedRefresh && device.getDeviceId() == curDev.getDeviceId()) {
			closeLoadingDialog();
			adapter.notifyDataSetChanged();
			devNeedRefresh = false;
		}
	}

	/**
	 * The codes 1, 2 and 3 are the values the sheet listener switches on.
	 */
	private void initItems() {
		items.clear();
		SheetItem itemOpen = new SheetItem(getString(R.string.open), 1);
		SheetItem itemClose = new SheetItem(getString(R.string.close), 2);
		SheetItem itemCustom = new SheetItem(
				getString(R.string.custom_percent), 3);
		items.add(itemOpen);
		items.add(itemClose);
		items.add(itemCustom);
	}

	private List<SheetItem> items = new ArrayList<SheetItem>();
	private OnSheetMyItemClickListner listner = new OnSheetMyItemClickListner() {

		@Override
		public void onClickItem(int param) {
			// Stays UNKNOW for any code other than 1, 2 or 3.
			Cmd cmd = Constants.MotoCmd.UNKNOW;
			switch (param) {
			case 1:
				cmd = Constants.MotoCmd.UP;
				break;
			case 2:
				cmd = Constants.MotoCmd.DOWN;
				break;

			case 3: {
				CustomDialog dialog = new CustomDialog(AddDeviceActivity.this);
				String percentage = dialog.showDialog();
				if (percentage != null) {
					// The value is clamped to 0–100; for example "150" becomes 100 and "-5"
					// becomes 0.
					int percent = Integer.valueOf(percentage);
					if (percent > 100) {
						percent = 100;
					} else if (percent < 0) {
						percent = 0;
					}
					cmd = Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER;
					// setData returns the command that is kept, so its result is reassigned to
					// cmd.
					cmd = cmd.setData(DataUtils.getPercentRunningLightDimmerData(
							true, false, (short) percent, (short) 0));
				} else {
					// cancelled by the user
					return;
				}
			}
				break;

			default:
				break;
			}
			// Timer mode returns the command and device to the caller with result code 9 and
			// closes.
			if (modle == Modle.timer_mode) {
				Scene.SceneCmd sceneCmd = new Scene.SceneCmd(curDev.getHostId(),
						curDev.getDeviceAddr());
				sceneCmd.setCmd(cmd);
				Intent data = new Intent();
				data.putExtra("DEVICE_CMD", sceneCmd);
				data.putExtra("DEVICE", curDev);
				setResult(9, data);
				finish();
			} else {
				// Scene mode updates the device's existing command or appends a new one, then
				// stays open so more devices can be set before Done.
				Scene.SceneCmd sceneCmd = ID2Utils.getSceneCmd(curDev, scene);
				if (sceneCmd == null) {
					sceneCmd = new Scene.SceneCmd(curDev.getHostId(),
							curDev.getDeviceAddr());
					sceneCmd.setCmd(cmd);
					sceneCmd.setHostId(curDev.getHostId());
					List<Scene.SceneCmd> sceneCmds = scene.getSceneCmds();
					sceneCmds.add(sceneCmd);
				} else {
					sceneCmd.setCmd(cmd);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Whether the list should be refreshed once the favorite change of the
	 * clicked device is reported.
	 */
	private boolean favNeedFresh;

	@Override
	public void favoriteCreated(long hostId, Favorite<?> fav) {
		// Refreshes only for a pending device favorite whose id equals curDev's device id, then
		// clears the flag.
		if (fav.getType() == Favorite.FavoriteType.Device && favNeedFresh) {
			long favoriteId = (Long) fav.getFavoriteId();
			if (favoriteId == curDev.getDeviceId()) {
				adapter.notifyDataSetChanged();
				favNeedFresh = false;
			}
		}
	}

	@Override
	public void favoriteDeleted(long hostId, Favorite<?> fav) {
		super.favoriteDeleted(hostId, fav);
		// Same matching as favoriteCreated, for a removed favorite.
		if (fav.getType() == Favorite.FavoriteType.Device && favNeedFresh) {
			long favoriteId = (Long) fav.getFavoriteId();
			if (favoriteId == curDev.getDeviceId()) {
				adapter.notifyDataSetChanged();
				favNeedFresh = false;
			}
		}
	}

	@Override
	public void didOperatorFailed(Constants.Error error) {
		super.didOperatorFailed(error);
		switch (error) {
		// When the host reports too many devices, the user is told and curDev gets back the room
		// id saved before the move.
		case DEVICE_NUMNER_OVERFLOW:
			ToastTools.short_Toast(this, getString(R.string.content_max_device));
			curDev.setRoomId(curDevRoomId);
			break;

		default:
			break;
		}
	}

}
