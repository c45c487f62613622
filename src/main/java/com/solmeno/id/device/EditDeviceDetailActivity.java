/*
 * Lets the user edit one device's name, icon and room, set its motor positions, delete it, and
 * manage the timers that target it. The device is looked up by host and device id from the intent,
 * and edits go to the object returned by clone(). Name, icon and room choices are staged in
 * separate fields and written into that object only when Done is pressed, which submits it to the
 * SDK in Edit mode and waits. The SDK's deviceUpdated/deviceDeleted callbacks then close the
 * screen. The timer list is reloaded in onStart and kept in step by the
 * timerCreated/Deleted/Updated callbacks.
 */
package com.solmeno.id.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Location;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.SelectPicACtivity;
import com.solmeno.id.adapter.DeviceTimerAdapter;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.timer.EditTimerDetailActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class EditDeviceDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tvName, tvRoom, tvHub, tvTopPosition, tvClosePosition,
			tvLocation;
	private ImageView ivIco;

	private DragSortListView lvTimer;
	private View footView;

	private Button btDelete;

	private RelativeLayout rLayoutName, rLayoutIco, rLayoutLocation,
			rLayoutOpenPosition, rLayoutClosePosition,
			rLayoutPerferredPosition, rLayoutRoom, rLayoutHub;

	private TitlebarHelp help;

	private long deviceId;
	private Device bean;
	private DeviceTimerAdapter adapter;
	private String tagHostId = "HOSTID";
	private String tagDeviceId = "DEVICEID";
	/**
	 * True when the screen is opened to set up a newly created device: the delete button and the
	 * position rows stay hidden and the title changes.
	 */
	private boolean creatModle;
	/**
	 * Set by doComplete so that the next deviceUpdated for this device closes the screen with
	 * result 0x10 instead of only refreshing it.
	 */
	private boolean updataBySelf;
	private View layPosition;

	private List<Timer> mList = new ArrayList<>();

	/**
	 * The icon, room and position screens all share this one request code; onActivityResult tells
	 * their replies apart by result code (2 for icon, 3 for room).
	 */
	private int requestCode = 1;

	private String deviceName;
	/**
	 * -1 means "not chosen". doComplete falls back to picture 1 when picShort is still -1, and
	 * skips roomId or hostId while they are -1.
	 */
	private short picShort = -1;
	private long roomId = -1;
	private long hostId = -1;

	/**
	 * Speed while dragging near the list edge: above w = 0.8 it jumps to the item count divided by
	 * 0.001. For example, 5 timers give 5000. Below that it grows linearly, so w = 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				return ((float) adapter.getCount()) / 0.001f;

			} else {
				return 10.0f * w;
			}
		}
	};

	/**
	 * Gives every timer row a single red Delete swipe item; taps on it are handled by the menu
	 * listener set in addListener.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {

			SwipeMenuItem openItem = new SwipeMenuItem(
					getApplicationContext());

			openItem.setBackground(R.color.red);
			openItem.setWidth((int) getResources().getDimension(
					R.dimen.erd_del_width));
			openItem.setTitle(getString(R.string.delete));
			openItem.setTitleSize(16);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_device_detail);

		findView();
		init();
		setTitlebar();
		addListener();
	}

	/**
	 * Rebuilds the timer list each time the screen becomes visible, so timers created or edited in
	 * EditTimerDetailActivity show up on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mList.clear();
		mList.addAll(ID2Utils.getDeviceTimer(bean));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void deviceDeleted(long hostId, Device device) {
		super.deviceDeleted(hostId, device);
		// The loading dialog is closed for any deleted device; only this device's deletion ends
		// the screen, with RESULT_OK.
		closeLoadingDialog();
		if (device.equals(bean)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Refreshes name, icon and room from the incoming device, and replaces bean with it so later
	 * edits start from the newest state. When the update was started by doComplete, it first
	 * closes the loading dialog and finishes with result 0x10.
	 */
	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
		if (device.equals(bean)) {

			if (updataBySelf) {
				closeLoadingDialog();
				setResult(0x10);
				finish();
			}

			bean = device;

			tvName.setText(bean.getName());
			ivIco.setImageResource(BitmapUtils.getDeviceRes(this,
					bean.getPicNo(), false));
			// Any exception from the room lookup leaves the room label empty instead of stopping
			// the refresh.
			try {
				tvRoom.setText(id2SDK.getRoom(bean.getHostId(),
						bean.getRoomId()).getName());
			} catch (Exception e) {
				tvRoom.setText("");
			}
		}
	}

	private void findView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		ivIco = (ImageView) findViewById(R.id.iv_ico);
		tvRoom = (TextView) findViewById(R.id.tv_room);
		tvHub = (TextView) findViewById(R.id.tv_hub);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvTopPosition = (TextView) findViewById(R.id.tv_top_position);
		tvClosePosition = (TextView) findViewById(R.id.tv_close_position);

		rLayoutName = (RelativeLayout) findViewById(R.id.rLayout_name);
		rLayoutIco = (RelativeLayout) findViewById(R.id.rLayout_ico);
		rLayoutRoom = (RelativeLayout) findViewById(R.id.rLayout_room);
		rLayoutHub = (RelativeLayout) findViewById(R.id.rLayout_hub);
		rLayoutLocation = (RelativeLayout) findViewById(R.id.rLayout_location);
		rLayoutOpenPosition = (RelativeLayout) findViewById(R.id.rLayout_open_position);
		rLayoutClosePosition = (RelativeLayout) findViewById(R.id.rLayout_close_position);
		rLayoutPerferredPosition = (RelativeLayout) findViewById(R.id.rLayout_perferred_position);

		layPosition = findViewById(R.id.lay_position);
		lvTimer = (DragSortListView) findViewById(R.id.lv_add_timer);
		// Inflated without a parent because init attaches it to the timer list as a footer; its
		// Add button opens a new timer.
		footView = LayoutInflater.from(this).inflate(R.layout.footview, null);

		btDelete = (Button) findViewById(R.id.bt_delete);
	}

	private void init() {

		lvTimer.setFocusable(false);

		// Without an intent nothing is loaded, and bean and adapter stay unset.
		Intent data = getIntent();
		if (data != null) {
			creatModle = data.getBooleanExtra("DEVICE_CREAT", false);
			try {
				hostId = data.getLongExtra(tagHostId, -1);
				deviceId = data.getLongExtra(tagDeviceId, -1);
				// If the SDK throws IllegalStateException, the user sees a toast and the screen
				// finishes before any view is filled.
				bean = id2SDK.getDevice(hostId, deviceId).clone();
				deviceName = bean.getName();
				picShort = bean.getPicNo();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Toast.makeText(this, "error, please try again",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			if (bean == null)
				throw new NullPointerException("Device is null");
			roomId = bean.getRoomId();
			tvName.setText(bean.getName());
			ivIco.setImageResource(BitmapUtils.getDeviceRes(this,
					bean.getPicNo(), false));
			// Any exception from the room lookup, for example a device whose room is not found,
			// leaves the room label empty.
			try {
				tvRoom.setText(id2SDK.getRoom(bean.getHostId(),
						bean.getRoomId()).getName());
			} catch (Exception e) {
				tvRoom.setText("");
			}
			tvHub.setText(id2SDK.getHostBox(bean.getHostId()).getName());
			if (creatModle) {
				btDelete.setVisibility(View.GONE);
			}

			Location curLoc = id2SDK.getCurrentLocation();
			if (curLoc != null) {
				tvLocation.setText(curLoc.getName());
			}

			((Button) footView.findViewById(R.id.bt_add))
					.setText(R.string.addTimer);
			adapter = new DeviceTimerAdapter(this, mList, this);
			lvTimer.addFooterView(footView);
			lvTimer.setAdapter(adapter);

			// The position rows are shown only for existing devices that pass the ID2Utils check.
			// Device types with an angle relabel the top and bottom rows as list open and close
			// positions.
			if (ID2Utils.MotoDeviceIsHaveXCValue(bean) && !creatModle) {
				layPosition.setVisibility(View.VISIBLE);
				if (Constants.DeviceType.haveAngle(bean.getDeviceType())) {
					tvTopPosition.setText(R.string.open_list_position);
					tvClosePosition.setText(R.string.close_list_position);
				}
			}

		}
	}

	private void setTitlebar() {
		help = new TitlebarHelp(this.getWindow().getDecorView());
		help.btTitlebarLeft
				.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0,
						0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources()
				.getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft
				.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);

		if (creatModle) {
			help.tvTitlebarName.setText(R.string.set_device);
		} else if (bean != null) {
			help.tvTitlebarName.setText(getString(R.string.edit_device,
					bean.getName()));
		}

		help.ivIco.setVisibility(View.GONE);

		help.btTitlebarRight.setText(getResources().getString(R.string.done));
		help.tvTitlebarRight.setVisibility(View.GONE);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);

		rLayoutName.setOnClickListener(this);
		rLayoutIco.setOnClickListener(this);
		rLayoutRoom.setOnClickListener(this);
		rLayoutHub.setOnClickListener(this);
		rLayoutLocation.setOnClickListener(this);

		rLayoutOpenPosition.setOnClickListener(this);
		rLayoutClosePosition.setOnClickListener(this);
		rLayoutPerferredPosition.setOnClickListener(this);

		footView.setOnClickListener(this);

		btDelete.setOnClickListener(this);

		lvTimer.setOnItemClickListener(this);

		footView.findViewById(R.id.bt_add).setOnClickListener(this);

		lvTimer.setOnItemClickListener(this);
		lvTimer.setSwipeMenuCreator(creator);
		lvTimer.setInscoller(true);
		lvTimer.setRemoveEnabled(true);
		lvTimer.setDragEnabled(false);
		lvTimer.setDragScrollProfile(ssProfile);
		// Deletion is only requested here, by sending the timer in Del mode after the user
		// confirms; the row is removed later, when timerDeleted arrives.
		lvTimer.setOnMenuClickListner(new DragSortListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				final Timer timer = mList.get(position);
				DialogHelper dialogHelper = new DialogHelper(
						EditDeviceDetailActivity.this,
						DialogHelper.DialogType.ATTENTION_YES_OR_NO,
						getString(R.string.title_delete_timer),
						getString(R.string.content_delete_timer,
								timer.getName()));
				if (dialogHelper.showYesOrNoDialog()) {
					timer.setEntityMode(HostDataEntity.EntityMode.Del);
					id2SDK.breedDataEntity(timer.getHostId(), timer);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;

		case R.id.bt_delete:
			deleteThisDevice();
			break;

		case R.id.bt_titlebar_right:
			doComplete();
			break;

		case R.id.rLayout_name:
			setName();
			break;

		case R.id.rLayout_ico:
			setIco();
			break;

		case R.id.rLayout_room:
			setRoom();
			break;

		case R.id.rLayout_open_position:
			setPosition(1);
			break;

		case R.id.rLayout_close_position:
			setPosition(2);
			break;

		case R.id.rLayout_perferred_position:
			setPosition(3);
			break;

		case R.id.footview:
		case R.id.bt_add:
			addTimer();
			break;

		default:
			break;
		}
	}

	private void addTimer() {
		Intent intent = new Intent(this, EditTimerDetailActivity.class);
		intent.putExtra("TIMER_TYPE",
				Timer.TimerCmdType.SingleDevice.value());
		intent.putExtra("DEVICE", bean);
		startActivity(intent);
	}

	/**
	 * Writes the staged name, picture, host and room into bean, submits it in Edit mode, and waits
	 * under a loading dialog. deviceUpdated ends the screen when the SDK reports back.
	 */
	private void doComplete() {

		if (deviceName != null) {
			bean.setName(deviceName);
		}

		if (picShort != -1) {
			bean.setPicNo(picShort);
		} else {
			bean.setPicNo((short) 1);
		}

		if (hostId != -1) {
			bean.setHostId(hostId);
		}

		if (roomId != -1) {
			bean.setRoomId(roomId);
		}

		bean.setEntityMode(HostDataEntity.EntityMode.Edit);
		id2SDK.breedDataEntity(hostId, bean);
		updataBySelf = true;
		showLoadingDialog();
	}

	private void setName() {
		DialogHelper dialogHelper = new DialogHelper(this,
				DialogHelper.DialogType.ENTER_INFO, getResources().getString(
						R.string.title_device_name), getResources().getString(
						R.string.content_enter_device_name), getResources()
						.getString(R.string.hint_enter_device_name));
		dialogHelper.setEditText(deviceName);
		String tempName = dialogHelper.showSetInfoDialog();
		if (tempName != null) {
			deviceName = tempName;
			tvName.setText(deviceName);
		}
	}

	private void setIco() {
		Intent intent = new Intent(this, SelectPicACtivity.class);
		intent.putExtra("DEVICE", getResources()
				.getString(R.string.device_type));
		startActivityForResult(intent, requestCode);
	}

	private void setRoom() {
		Intent intent = new Intent(this, DeviceRoomActivity.class);
		intent.putExtra("DEVICE_ROOM_ID", roomId);
		intent.putExtra("HOSTID", hostId);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * type 1 is the open/top position, 2 the close/bottom position, and 3 the preferred position.
	 * Types 1 and 2 ask for confirmation and send the matching POINTER_UP_EDIT or
	 * POINTER_DOWN_EDIT command before opening SetPositionActivity; type 3 opens it straight away.
	 * The page index passed is type + 1, so the close position opens page 3.
	 */
	private void setPosition(int type) {
		if (bean != null) {
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ATTENTION_YES_OR_NO, R.string.title_warning,
					R.string.content_set_position);
			Intent intent = new Intent(this, SetPositionActivity.class);
			if (type == 1) {
				if (Constants.DeviceType.haveAngle(bean.getDeviceType())) {
					dialogHelper.setTitleText(R.string.open_list_position);
				} else {
					dialogHelper.setTitleText(R.string.top_position);
				}

				if (!dialogHelper.showYesOrNoDialog()) {
					return;
				}
				id2SDK.deviceExecute(bean.getHostId(), bean,
						Constants.MotoCmd.POINTER_UP_EDIT);
				intent.putExtra("DEVICE_POSITION", getResources()
						.getString(R.string.open_position));
			} else if (type == 2) {
				if (Constants.DeviceType.haveAngle(bean.getDeviceType())) {
					dialogHelper.setTitleText(R.string.close_list_position);
				} else {
					dialogHelper.setTitleText(R.string.down_position);
				}
				if (!dialogHelper.showYesOrNoDialog()) {
					return;
				}
				id2SDK.deviceExecute(bean.getHostId(), bean,
						Constants.MotoCmd.POINTER_DOWN_EDIT);
				intent.putExtra("DEVICE_POSITION", getResources()
						.getString(R.string.close_position));
			} else if (type == 3) {
				intent.putExtra("DEVICE_POSITION", getResources()
						.getString(R.string.perferred_position));
			}
			intent.putExtra("DEVICE", bean);
			intent.putExtra("CUR_PAGE_INDEX", type + 1);
			intent.putExtra("SIGN_PAGE", true);

			startActivityForResult(intent, requestCode);

		}
	}

	/**
	 * On confirmation, shows the loading dialog and sends the device in Del mode; deviceDeleted
	 * closes the screen once the SDK reports the removal.
	 */
	private void deleteThisDevice() {
		DialogHelper dialogHelper = new DialogHelper(this,
				DialogHelper.DialogType.WEIGHT_ATTENTION_YES_OR_NOT, R.string.title_warning,
				R.string.content_warning_delete);

		boolean result = dialogHelper.showYesOrNoDialog();
		Log.v("result " + result);
		if (result) {
			showLoadingDialog();
			bean.setEntityMode(HostDataEntity.EntityMode.Del);
			id2SDK.breedDataEntity(hostId, bean);
		}

	}

	/**
	 * Replies are handled only when they carry data; a cancelled child screen changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.requestCode == requestCode && data != null) {
			switch (resultCode) {
			case 2:
				// The short returned by the icon picker is mapped through BitmapUtils.getPicShort;
				// a -1 from either the extra or the mapping leaves the staged picture unchanged.
				int picData = data.getShortExtra("DEVICE_COLOR", (short) -1);
				if (picData != -1) {
					picShort = BitmapUtils.getPicShort(this, picData);
					if (picShort != -1) {
						ivIco.setImageResource(BitmapUtils.getDeviceRes(this,
								picShort, false));
					}
				}
				break;

			case 3:
				Room room = (Room) data.getSerializableExtra("ROOM");
				if (room != null) {
					tvRoom.setText(room.getName());
					// Only the room id is staged; hostId keeps the value from the intent.
					roomId = room.getRoomId();

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds the new timer once if any of its commands targets this device, which needs both device
	 * id and host id to match. The contains check stops a timer whose commands target this device
	 * several times from being added more than once.
	 */
	@Override
	public void timerCreated(long hostId, Timer timer) {
		super.timerCreated(hostId, timer);
		List<Scene.SceneCmd> cmds = timer.getSceneCmdList();
		for (Scene.SceneCmd cmd : cmds) {
			if (cmd.getDeviceId() == bean.getDeviceId()
					&& cmd.getHostId() == bean.getHostId()
					&& !mList.contains(timer)) {
				mList.add(timer);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void timerDeleted(long hostId, Timer timer) {
		super.timerDeleted(hostId, timer);
		if (mList.contains(timer)) {
			mList.remove(timer);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The whole list is rebuilt from the device, not patched in place, so an updated timer that no
	 * longer targets this device drops out.
	 */
	@Override
	public void timerUpdated(long hostId, Timer timer) {
		super.timerUpdated(hostId, timer);
		if (mList.contains(timer)) {
			closeLoadingDialog();
			mList.clear();
			mList.addAll(ID2Utils.getDeviceTimer(bean));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * position indexes mList directly, matching the adapter's rows; the chosen timer and its host
	 * id go to the editor, flagged as opened from a device.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EditTimerDetailActivity.class);
		intent.putExtra("TIMER", mList.get(position));
		intent.putExtra("HOSTID", mList.get(position).getHostId());
		intent.putExtra("TIMER_FROM_DEVICE", true);
		startActivity(intent);
	}

}
