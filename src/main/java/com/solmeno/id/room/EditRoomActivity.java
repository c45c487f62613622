/*
 * Shows the devices of one room in a draggable grid and sends all-on, all-off and
 * custom-percentage commands to the whole room. The room comes from the "ROOM" intent extra, and
 * its device list is reloaded from id2SDK into the shared mDevices list on start and after every
 * device event for this room. The grid adapter reads mDevices directly. A long press on a device
 * puts the grid into sort mode, each drag step moves the entry in mDevices, and the drop hands the
 * new order back to id2SDK. A trailing add tile appears only when the location status is ALL and
 * no sort is running.
 */
package com.solmeno.id.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Location;
import com.solmeno.data.Room;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.CustomDialog;
import com.solmeno.id.help.IosDialogHelp;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class EditRoomActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener,
		AdapterView.OnItemLongClickListener, DynamicGridView.OnDropListener, DynamicGridView.OnDragListener{

	private Location curLoction;
	private Button btAllOn;
	private Button btAllOff;
	private Button btAllCustom;
	private DynamicGridView gridView;
	private EditRoomAdapter adapter;
	private List<HostDataEntity> mDevices = new ArrayList<>();
	private Room room;
	/**
	 * Stays UNKNOW when there is no current location, which hides the add tile in the grid.
	 */
	private Location.Status status = Location.Status.UNKNOW;
	/**
	 * Percentage sent by the custom button; 50 is used until the room supplies its own value.
	 */
	private int thirdPrecent = 50;

	private TitlebarHelp help;
	private long hostId;
	private long roomId;
	private Vibrator vibrator;

	/**
	 * Single shared flag that is true while a drag sort is running; the inner adapter reads it to
	 * leave out the add tile.
	 */
	private boolean[] isSort = {false};
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_room);
		findView();
		init();
		setTitlebar();
		addListener();
	}

	@Override 
	protected void onStart() {
		super.onStart();
		// The adapter is created here, before updateView runs, because updateView passes the list
		// to it.
		help.tvTitlebarName.setText(room.getName() == null ? "" : room.getName());
		thirdPrecent = room.getThirdPercent();
		// A stored value of -1 means none is set, so the button shows 50 instead.
		if (thirdPrecent == -1) 
			thirdPrecent = 50;
		btAllCustom.setText(thirdPrecent + getString(R.string.all_custom));
		if (adapter == null) {
			adapter = new EditRoomAdapter(this, mDevices, 4);
			gridView.setAdapter(adapter);
		}
		updateView();
	}

	private void findView() {
		btAllOn = (Button) findViewById(R.id.bt_all_on);
		btAllOff = (Button) findViewById(R.id.bt_all_off);
		btAllCustom = (Button) findViewById(R.id.bt_all_custom);
		gridView = (DynamicGridView) findViewById(R.id.grid_data);
	}

	private void init() {
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A missing extra gives an empty Room, so later calls such as room.getName() still have an
		// object to use.
		room = (Room) getIntent().getSerializableExtra("ROOM");
		if (room == null)
			room = new Room();
		hostId = room.getHostId();
		roomId = room.getRoomId();
		curLoction = id2SDK.getCurrentLocation();
		if (curLoction != null) 
			status = id2SDK.getLocationStatus(curLoction.getLocationId());
		long version = id2SDK.getMinHostboxVersion();
		Log.v("minHubVersion :" + version);
		// When the lowest hub version reported is below 0x18, the custom-percentage button is
		// hidden.
		if (version < 0x18)
			btAllCustom.setVisibility(View.GONE);
	}

	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);
		help.tvTitlebarName.setText(room.getName() == null ? "" : room.getName());
		help.ivIco.setVisibility(View.GONE);
		help.btTitlebarRight.setText(getResources().getString(R.string.edit));
		help.tvTitlebarRight.setVisibility(View.GONE);
		// Editing is offered only when the location status is ALL; with no current location the
		// button stays visible.
		if ((curLoction != null) && (id2SDK.getLocationStatus(curLoction.getLocationId()) != Location.Status.ALL))
			help.btTitlebarRight.setVisibility(View.GONE);
	}

	private void addListener() {
		btAllOn.setOnClickListener(this);
		btAllOff.setOnClickListener(this);
		btAllCustom.setOnClickListener(this);
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnDragListener(this);
		gridView.setOnDropListener(this);
		btAllCustom.setOnLongClickListener(this);
	}

	private void doFinish() { 
		// Result code 3 with IS_UPDATE tells the caller to refresh.
		setResult(3, new Intent().putExtra("IS_UPDATE", true));
		finish();
	}

	private void doAllOn() {
		if (room != null) {
			id2SDK.roomExecute(room, Constants.RoomCmd.OPEN_ALL);
		}
	}

	private void doAllOff() {
		if (room != null) {
			id2SDK.roomExecute(room, Constants.RoomCmd.CLOSE_ALL);
		}
	}

	private void doAllCustom() {
		if (room != null) {
			// Sends thirdPrecent, cast to short, as the dimmer percentage for every device in the
			// room.
			id2SDK.roomExecute(room, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER
					.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short)thirdPrecent, (short)0)));
		}
	}

	private void doEdit() {
		Intent intent = new Intent(this, EditRoomDetailActivity.class);
		intent.putExtra("ROOM", room);
		// Request code 21 is matched in onActivityResult.
		startActivityForResult(intent, 21);
	}

	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			doFinish();
			break;
		case R.id.bt_titlebar_right:
			doEdit();
			break;
		case R.id.bt_all_on:
			doAllOn();
			break;
		case R.id.bt_all_off:
			doAllOff();
			break;
		case R.id.bt_all_custom:
			doAllCustom();
			break;
		default:
			break;
		}
	}
	
	private void playVibrator(){
		long[] pattern = { 0, 400 }; 
		if (vibrator == null) 
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// From API 26 a one-shot effect is used, where -1 is the default amplitude. Older versions
		// use the pattern: no delay, 400 ms on, and -1 for no repeat.
		if (Build.VERSION.SDK_INT >= 26) {
			vibrator.vibrate(VibrationEffect.createOneShot(400,-1));  
		} else
			vibrator.vibrate(pattern,-1);
	}

	@Override 
	public boolean onLongClick(View v) {
		playVibrator();
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.title_fav_position));
		dialog.setContent(getString(R.string.content_fav_position));
		dialog.setHint(getString(R.string.hint_fav_position, thirdPrecent) + "%");
		// A null value leaves the percentage unchanged. Otherwise the entry is clamped, so "150"
		// stores 100 and "-5" stores 0, and it is written to both the button label and the room.
		String val = dialog.showDialog();
		if (val != null) {
			int percent = Integer.valueOf(val);
			if (percent > 100)
				percent = 100;
			else if (percent < 0)
				percent = 0;
			thirdPrecent = percent;
			btAllCustom.setText(thirdPrecent + getString(R.string.all_custom));
			room.setThirdPercent(thirdPrecent);
		}
		return false;
	}

	@Override 
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below the list size are devices that open the control screen for their type. A
		// type with no control screen does nothing.
		if (position < mDevices.size()) {
			Device device = (Device) mDevices.get(position);
			Class<?> cls = ID2Utils.getControlActivity(this, device.getDeviceType());
			if (cls != null) {
				Intent intent = new Intent(this, cls);
				intent.putExtra("HOSTID", device.getHostId());
				intent.putExtra("DEVICEID", device.getDeviceId());
				startActivity(intent);
			}
		} else if (position == mDevices.size()){
			IosDialogHelp dialogHelp = new IosDialogHelp(this, room);
			dialogHelp.showAddDeviceDialog();
		}
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 21) {
			// Result 80 from the detail screen closes this screen as well. RESULT_OK reloads the
			// room from id2SDK to pick up edits.
			if (resultCode == 80) {
				finish();
			} else if (resultCode == RESULT_OK) {
				room = id2SDK.getRoom(room.getHostId(), room.getRoomId());
				updateRoom(room);
			}
		}
	}

	@Override 
	public void roomdDeleted(long baseId, Room room) {
		super.roomdDeleted(baseId, room);
		// Closes only when the deleted room equals the one shown.
		if (room.equals(this.room)) {
			finish();
		}
	}

	@Override 
	public void roomUpdated(long baseId, Room room) {
		super.roomUpdated(baseId, room);
		updateRoom(room);
	}

	private void updateRoom(Room room) {
		// Events for other rooms are ignored; a match replaces the held room and its title.
		if (room.equals(this.room)) {
			this.room = room;
			help.tvTitlebarName.setText(room.getName());
		}
	}

	private void updateRoom(Device device){
		// Compares against the roomId taken in init, so the grid reloads only for devices of this
		// room.
		if (device.getRoomId() == roomId)
			updateView();
	}

	@Override 
	public void deviceCreated(long baseId, Device device) {
		super.deviceCreated(baseId, device);
		updateRoom(device);
	}

	@Override 
	public void deviceDeleted(long baseId, Device device) {
		super.deviceDeleted(baseId, device);
		updateRoom(device);
	}

	@Override 
	public void deviceUpdated(long baseId, Device device) {
		super.deviceUpdated(baseId, device);
		updateRoom(device);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mDevices.size()) {
			// Set before notifying so that getCount drops the add tile before edit mode starts.
			// Returning true consumes the press, so onItemClick does not also fire.
			isSort[0] = true;
			adapter.notifyDataSetChanged();
			gridView.startEditMode(position);
		}
		return true;
	}

	@Override
	public void onActionDrop() {
		// Ends edit mode, restores the add tile and passes mDevices, now in its dragged order, to
		// id2SDK for storage.
		if (gridView.isEditMode())
			gridView.stopEditMode();
		isSort[0] = false;
		adapter.notifyDataSetChanged();
		id2SDK.putOrderedHostDataEntityInRoom(mDevices);
	}

	@Override
	public void onDragStarted(int position) {

	}

	@Override
	public void onDragPositionsChanged(int oldPosition, int newPosition) {
		// Keeps mDevices in step with the grid. For example, with [A,B,C,D], moving 1 to 3 removes
		// B and inserts it at 3, giving [A,C,D,B].
		mDevices.add(newPosition, mDevices.remove(oldPosition));
	}

	private void updateView() {
		// The same list object is cleared and refilled so the adapter and the drag handler keep
		// working on one list.
		mDevices.clear();
		// with several hosts, devices of the room are collected from all of them
		if (MULTI_HOST_SUPPORT)
			mDevices.addAll(id2SDK.getDeviceList(-1L, roomId));
		else
			mDevices.addAll(id2SDK.getDeviceList(hostId, roomId));
		adapter.set(mDevices);
	}

	private class EditRoomAdapter extends BaseDynamicGridAdapter {

		public EditRoomAdapter(Context context, List<HostDataEntity> items,
				int columnCount) {
			super(context, items, columnCount);
		}

		@Override
		public int getCount() {
			// For example, with 5 devices and status ALL there are 6 cells, the last being the add
			// tile. While sorting there are 5, so the add tile cannot be dragged.
			return (status == Location.Status.ALL) ? 
					(isSort[0] ? mDevices.size() : mDevices.size() + 1) : 
						mDevices.size(); 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext())
						.inflate(R.layout.item_home_room_device_grid, parent, false);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ImageView ivIco = holder.getIvIco();
			TextView tvInfo1 = holder.getTvInfo1();
			TextView tvInfo2 = holder.getTvInfo2();
			// Recycled views can switch between the add tile and a device cell, so each branch
			// sets both text views' visibility.
			if (position == mDevices.size()) {
				ivIco.setImageResource(R.drawable.item_add_selector);
				tvInfo1.setVisibility(View.INVISIBLE);
				tvInfo2.setVisibility(View.INVISIBLE);
			} else {
				Device device = (Device) mDevices.get(position);
				ivIco.setImageResource(BitmapUtils.getDeviceRes(getContext(), device.getPicNo(), true));
				tvInfo1.setText(device.getName());
				tvInfo2.setVisibility(View.GONE);
				tvInfo1.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Looks up each child view on first use and then reuses the cached reference for the
		 * recycled row view.
		 */
		private class ViewHolder {
			private View convertView;
			private ImageView ivIco;
			private TextView tvInfo1;
			private TextView tvInfo2;

			public ViewHolder(View conView) {
				convertView = conView;
			}

			public ImageView getIvIco() {
				if (ivIco == null) 
					ivIco = (ImageView) convertView.findViewById(R.id.item_ico);
				return ivIco;
			} 

			public TextView getTvInfo1() {
				if (tvInfo1 == null) 
					tvInfo1 = (TextView) convertView.findViewById(R.id.item_info1);
				return tvInfo1;
			}

			public TextView getTvInfo2() {
				if (tvInfo2 == null) 
					tvInfo2 = (TextView) convertView.findViewById(R.id.item_info2);
				return tvInfo2;
			}
		}  
	}
}
