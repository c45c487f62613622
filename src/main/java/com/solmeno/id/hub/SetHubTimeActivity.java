/*
 * Lets the user pick month, day, hour and minute on four wheel pickers and sends the result to a
 * hub. The five-byte time array from the HostBox passed in the intent is edited in place: init
 * seeds the wheels from it, each wheel listener writes its own slot back, and the Done click sends
 * the whole array through id2SDK before finishing with a result. The year slot is read but never
 * changed here.
 */
package com.solmeno.id.hub;

import android.os.Bundle;
import android.view.View;

import com.solmeno.data.HostBox;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;
import com.peldetia.meitu.wheelviewdemo.view.LoopView;
import com.peldetia.meitu.wheelviewdemo.view.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class SetHubTimeActivity extends BaseActivity implements View.OnClickListener {
	private TitlebarHelp help;
	private LoopView lpMonth, lpDay, lpHour, lpMin;
	private List<String> mMonths = new ArrayList<String>();
	private List<String> mDays = new ArrayList<String>();
	private List<String> mHours = new ArrayList<String>();
	private List<String> mMins = new ArrayList<String>();

	private int year, month, day, hour, min;
	/**
	 * Slots: 0 is years after 2000, 1 is the month from 1, 2 is the day from 1, 3 is the hour and
	 * 4 is the minute. All four wheel listeners and the Done click share this array.
	 */
	private byte[] time;
	private HostBox hostBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_hubtime);
		findView();
		init();
		setTitlebar();
		addListener();

	}

	private void findView() {
		lpMonth = (LoopView) findViewById(R.id.lp_month);
		lpDay = (LoopView) findViewById(R.id.lp_day);
		lpHour = (LoopView) findViewById(R.id.lp_hour);
		lpMin = (LoopView) findViewById(R.id.lp_min);
	}

	private void init() {
		hostBox = (HostBox) getIntent().getSerializableExtra("DEVICE_HUB");
		time = hostBox.getHostTime();

		// A stored 0 for month or day is read as 1. For example, bytes {24,0,0,9,30} give 2024,
		// month 1, day 1, 09:30, and the wheel positions become 0, 0, 9 and 30.
		year = time[0] + 2000;
		month = time[1] == 0 ? 1 : time[1];
		time[1] = (byte) month;
		day = time[2] == 0 ? 1 : time[2];
		hour = time[3];
		min = time[4];

		mMonths = ID2Utils.getMonths(mMonths);
		mDays = ID2Utils.getDays(mDays, year, month);
		mHours = ID2Utils.getHour(mHours);
		mMins = ID2Utils.getMin(mMins);

		lpMonth.setItems(mMonths);
		lpDay.setItems(mDays);
		lpHour.setItems(mHours);
		lpMin.setItems(mMins);

		// The month and day wheels are zero-based while their values start at 1, so one is
		// subtracted. Hour and minute values are used directly as positions.
		lpMonth.setInitPosition(month - 1);
		lpDay.setInitPosition(day - 1);
		lpHour.setInitPosition(hour);
		lpMin.setInitPosition(min);

	}

	private void setTitlebar() {
		help = new TitlebarHelp(this);
		help.setBackTvNameTvRight(R.string.setup_time, R.string.done);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		help.tvTitlebarRight.setOnClickListener(this);
		lpMonth.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Changing the month rebuilds the day wheel's list from the array's year and month
				// bytes.
				time[1] = (byte) (index + 1);
				lpDay.setItems(ID2Utils.getDays(mDays, time[0], time[1]));
			}
		});

		lpDay.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				day = index + 1;
				time[2] = (byte) day;
			}
		});

		lpHour.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				time[3] = (byte) index;
			}
		});

		lpMin.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				time[4] = (byte) index;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;
		case R.id.tv_titlebar_right:
			if (hostBox != null) {
				// Reads the day wheel's current selection at send time, so the day sent matches
				// what the wheel shows even if no day was picked after the list was rebuilt.
				time[2] = (byte) (lpDay.getSelectedItem() + 1);
				id2SDK.setHostTime(hostBox.getHostId(), time);
				setResult(17);
				finish();
			}
			break;
		default:
			break;
		}

	}

}
