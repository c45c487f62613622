/*
 * Shows the rooms of one host in a list, marks the room the caller passed in, and returns the
 * tapped room to the caller. The caller supplies the current room id and host id as extras. init()
 * loads that host's rooms from the shared SDK instance and builds a matching selection array for
 * the adapter. onItemClick() sends the chosen Room back with result code 3 and closes; the back
 * button closes without setting a result.
 */
package com.solmeno.id.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solmeno.data.Room;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.DeviceRoomAdapter;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceRoomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lvRoom;

	private TitlebarHelp help;

	private List<Room> mBeans = new ArrayList<>();
	private DeviceRoomAdapter adapter;
	/**
	 * Runs parallel to mBeans: selects[i] says whether room i is drawn as checked; it is sized
	 * only after the room list has been loaded.
	 */
	private boolean selects[];
	private DOOYAID2Sdk dooyaid2Sdk;

	/**
	 * -1 means the caller passed no room id (and, for checkedHostId, no host id).
	 */
	private long checkedRoomId = -1;
	private long checkedHostId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);

		findView();
		init();
		setTitlebar();
		addListener();
	}

	private void findView() {
		lvRoom = (ListView) findViewById(R.id.lv_room);

	}

	private void init() {
		checkedRoomId = getIntent() == null ? checkedRoomId : getIntent()
				.getLongExtra("DEVICE_ROOM_ID", checkedRoomId);
		checkedHostId = getIntent() != null ? getIntent().getLongExtra(
				"HOSTID", checkedHostId) : checkedHostId;
		dooyaid2Sdk = DOOYAID2Sdk.getSharedInstance();

		if (dooyaid2Sdk.getRoomList() != null) {
			// With no host id passed in, rooms for host 0 are requested instead of host -1.
			mBeans.addAll(dooyaid2Sdk.getRoomList(checkedHostId != -1 ? checkedHostId
					: 0));
			selects = new boolean[mBeans.size()];
		}

		// A room is marked only when both its room id and its host id match, so room 4 on host 7
		// stays unmarked if the caller passed room 4 on host 9. With no room id passed in, every
		// entry keeps the array default of false.
		if (checkedRoomId != -1) {
			for (int i = 0; i < mBeans.size(); i++) {
				if (checkedRoomId == mBeans.get(i).getRoomId()
						&& checkedHostId == mBeans.get(i).getHostId())
					selects[i] = true;
				else
					selects[i] = false;
			}
		}

		adapter = new DeviceRoomAdapter(this, mBeans, selects);
		lvRoom.setAdapter(adapter);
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

		help.tvTitlebarName.setText(getResources().getString(
				R.string.device_room));

		help.ivIco.setVisibility(View.GONE);

		help.btTitlebarRight.setVisibility(View.GONE);
		help.tvTitlebarRight.setVisibility(View.GONE);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		lvRoom.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		checkedHostId = mBeans.get(position).getHostId();
		checkedRoomId = mBeans.get(position).getRoomId();
		// Result code 3 with the Room under "ROOM" is the pair
		// EditDeviceDetailActivity.onActivityResult reads to update its room.
		setResult(3, new Intent().putExtra("ROOM", mBeans.get(position)));
		finish();
	}

}
