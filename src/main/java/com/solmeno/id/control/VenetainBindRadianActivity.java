/*
 * Drives a motorized blind through a half-circle seek bar whose progress runs from 0 to 180 with
 * its center at 90, alongside a blind drawing, percent text, battery icon and step buttons. A
 * device percent p becomes seek bar progress 1.8 * (100 - p), and commands convert back with 100 -
 * progress / 1.8, so the scale is inverted. onCreate finds the device from intent extras and
 * refreshView paints its state; deviceUpdated repaints when the SDK reports the same device. Drag
 * release, favorite taps, step buttons and debounced plus/minus taps each send a percent command
 * through id2SDK.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.curtain.controls.AmSemiRadianSeekBar;
import com.solmeno.curtain.controls.AmSemiRadianSeekBar.OnFavClickListener;
import com.solmeno.curtain.controls.AmSemiRadianSeekBar.OnFavProgressChangedListener;
import com.solmeno.curtain.controls.AmSemiRadianSeekBar.OnProgressChangedListener;
import com.solmeno.curtain.controls.Blind;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.Device.BatteryStatus;
import com.solmeno.id.utils.BatteryUtils;
import com.solmeno.id2ui.am.R;

import java.util.Arrays;

public class VenetainBindRadianActivity extends BaseControlActivity implements OnProgressChangedListener,
		OnFavProgressChangedListener, OnFavClickListener {

	/**
	 * Step direction for the up/down buttons and for the debounced plus/minus runnables.
	 */
	public enum Direction {
		UP, DOWN;
	}

	private AmSemiRadianSeekBar seekBar;
	private ImageView batteryIco;
	private Blind blind;
	private View minusBt;
	private View plusBt;
	private ImageButton stopBt;
	private ImageButton upBt;
	private View downBt;
	private TextView xcTv;
	/**
	 * Favorite position in seek bar units (0 to 180), set from the stored favorite percent times
	 * 1.8.
	 */
	protected int deviceFavoriteProcess;
	/**
	 * Seek bar progress last derived from device state in refreshView.
	 */
	private int curProgress;
	/**
	 * findView must come first because initData and addListener use the views; refreshView then
	 * paints whatever device initData found and does nothing if there is none.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venetain_bind_radian);
		findView();
		initData();
		initTitle();
		addListener();
		refreshView();
	}

	/**
	 * With an Unknow battery status, the base class runnable is posted after delayTime instead of
	 * painting now; controllerChanged cancels that post once the device can be controlled.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (device != null) {
			if (BatteryUtils.getBatteryStatus(device) == BatteryStatus.Unknow) {
				getWindow().getDecorView().postDelayed(runnable, delayTime);
			} else {
				refreshView();
			}
		}
	}

	private void findView() {
		seekBar = (AmSemiRadianSeekBar) findViewById(R.id.semiseekbar);
		batteryIco = (ImageView) findViewById(R.id.battery_ico);
		blind = (Blind) findViewById(R.id.blind);
		minusBt = findViewById(R.id.minus);
		plusBt = findViewById(R.id.plus);
		stopBt = (ImageButton) findViewById(R.id.stop);
		upBt = (ImageButton) findViewById(R.id.up);
		downBt = findViewById(R.id.down);
		xcTv = (TextView) findViewById(R.id.percentTv);
	}

	private void initData() {
		downBt.setBackgroundResource(R.drawable.ic_down_45);
		upBt.setBackgroundResource(R.drawable.ic_up_45);
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to -1 ids; if no device is found, device-dependent steps
			// are skipped.
			long hostId = intent.getLongExtra("HOSTID", -1);
			long deviceId = intent.getLongExtra("DEVICEID", -1);
			device = id2SDK.getDevice(hostId, deviceId);
			if (device != null) {
				// Converts the stored favorite percent to seek bar units, truncated: 50 becomes
				// 90, and 33 becomes 59.
				deviceFavoriteProcess = (int) (id2SDK.getDeviceFavoriteXCPercent(hostId, device) * 1.8);
				seekBar.setFavProgress(deviceFavoriteProcess);
				id2SDK.requestDeviceInfo(hostId, device);
			}
		}
	}

	private void addListener() {
		minusBt.setOnClickListener(this);
		plusBt.setOnClickListener(this);
		stopBt.setOnClickListener(this);
		upBt.setOnClickListener(this);
		downBt.setOnClickListener(this);
		seekBar.setOnProgressChangedListener(this);
		seekBar.setOnFavProgressChangedListener(this);
		seekBar.setOnFavClickListener(this);
	}

	private void refreshView() {
		if (device != null) {
			BatteryStatus status = BatteryUtils.getBatteryStatus(device);
			switch (status) {
			case Normal:
				batteryIco.setVisibility(View.VISIBLE);
				batteryIco.setImageResource(R.drawable.battery_normal);
				break;
			case Low:
				batteryIco.setVisibility(View.VISIBLE);
				batteryIco.setImageResource(R.drawable.battery_low);
				break;
			case Empty:
				batteryIco.setVisibility(View.VISIBLE);
				batteryIco.setImageResource(R.drawable.battery_empty);
				break;
			case Unknow:
				batteryIco.setVisibility(View.INVISIBLE);
				break;
			}
			// The status percent takes priority; -1 there means it holds none, so the current
			// percent is used.
			int progress = device.getMotoStatusXcPercent();
			if (progress == -1) {
				progress = device.getMotoCurrentXcPercent();
			}
			// Inverts and scales the percent to 0..180: percent 0 gives 180, 100 gives 0, and 25
			// gives 135.
			curProgress = (int) (1.8 * (100 - progress));
			seekBar.setProgress(curProgress);
			// The text shows progress minus 90, so it reads from -90 to 90 with 0 at the center.
			xcTv.setText(String.format("%d%s", curProgress - 90, getString(R.string.percent_sign_1)));
			blind.setmProgress(getBlindProgeress(curProgress));
		}
	}

	/**
	 * Maps seek bar progress around its center of 90 onto the blind's range: 180 gives
	 * maxProgress, 90 gives 0 and 0 gives -maxProgress; with maxProgress 100, progress 135 gives
	 * 50. The result is truncated toward zero.
	 */
	private int getBlindProgeress(float progress){
		int maxProgrsss = blind.getMaxProgress();
		float blindProgress = (progress - 90)/ 90 * maxProgrsss;
		return (int)blindProgress;
	}
	/**
	 * Reacts only to the device this screen shows, matched by equals, and adopts the new object so
	 * later commands use the latest state; it then repaints and sets the title to the device name.
	 */
	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
		if (device.equals(this.device)) {
			this.device = device;
			Log.d("para:%s", Arrays.toString(device.getDeviceInfo()));
			refreshView();
			title.setText(device.getName());
		}
	}

	/**
	 * The switch runs only while canBeController holds and the battery is not Empty; after any
	 * click, the percent text is rewritten from the seek bar.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (canBeController) {
			if (batteryStatus == BatteryStatus.Empty) {
				// BaseControlActivity.onClick has already shown the empty-battery dialog.
			} else if (batteryStatus == BatteryStatus.Empty) {
				showEmptyDialog();
			} else {
				switch (v.getId()) {
				case R.id.up:
					if (device != null) {
						// Snaps to the next 45 step toward 180, sends it as a percent and moves
						// the bar: progress 100 becomes 135, which is sent as 100 - 135 / 1.8 =
						// 25.
						int progress = getUpBtOrdownBtProgress(Direction.UP);
						id2SDK.deviceExecute(
								device.getHostId(),
								device,
								Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils
										.getPercentRunningLightDimmerData(true, false,
												(short) (100 - progress / 1.8), (short) (0))));
						seekBar.setProgress(progress);
					}
					break;
				case R.id.down:
					if (device != null) {

						// Works like UP, but toward 0: progress 100 becomes 90, which is sent as
						// 50.
						int progress = getUpBtOrdownBtProgress(Direction.DOWN);
						id2SDK.deviceExecute(
								device.getHostId(),
								device,
								Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils
										.getPercentRunningLightDimmerData(true, false,
												(short) (100 - progress / 1.8), (short) (0))));
						seekBar.setProgress(progress);
					}
					break;
				case R.id.plus:
					// The runnable is created once and reused, so removeCallbacks can find an
					// earlier post of it.
					if (upRunable == null) {
						upRunable = new RunableControl(Direction.UP);
					}
					// The bar moves by 5 at once, but the command waits delayTimePoint; each tap
					// cancels the pending post, so a quick burst sends one command carrying the
					// final progress.
					seekBar.setProgress(seekBar.getProgress() + 5);
					getWindow().getDecorView().removeCallbacks(upRunable);
					getWindow().getDecorView().postDelayed(upRunable, delayTimePoint);
					break;
				case R.id.minus:
					if (downRunable == null) {
						downRunable = new RunableControl(Direction.DOWN);
					}
					seekBar.setProgress(seekBar.getProgress() - 5);
					getWindow().getDecorView().removeCallbacks(downRunable);
					getWindow().getDecorView().postDelayed(downRunable, delayTimePoint);
					break;
				case R.id.stop:
					if (device != null) {
						device.setCmd(Constants.MotoCmd.STOP);
						id2SDK.deviceExecute(device.getHostId(), device);
					}
					break;
				default:
					break;

				}
				// Also runs for stop and for unmatched ids, keeping the text in step with the bar.
				xcTv.setText(String.format("%d%s", (int) seekBar.getProgress() - 90, getString(R.string.percent_sign_1)));
			}
		}
	}

	@Override
	public void favClickListener(int progress) {
		Log.v("favClickListener");
		if (batteryStatus == BatteryStatus.Empty) {
			showEmptyDialog();
		} else {
			if (device != null) {
				id2SDK.deviceExecute(
						device.getHostId(),
						device,
						Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils
								.getPercentRunningLightDimmerData(true, false, (short) (100 - progress / 1.8),
										(short) (0))));
			}
		}
	}

	@Override
	public void onFavProgressChanged(AmSemiRadianSeekBar seekBar, float favProgress, boolean fromUser) {
		Log.v("onFavProgressChanged : " + favProgress);

	}

	@Override
	public void onFavStartTrackingTouch(AmSemiRadianSeekBar seekBar) {
	}

	/**
	 * Saves the favorite on release, converted back to a percent: favorite progress 135 stores 75.
	 */
	@Override
	public void onFavStopTrackingTouch(AmSemiRadianSeekBar seekBar) {
		Log.v("onFavStopTrackingTouch");
		if (batteryStatus == BatteryStatus.Empty) {
			showEmptyDialog();
		} else {
			if (device != null) {
				id2SDK.setDeviceFavoriteXCPercent(device.getHostId(), device, (int) (seekBar.getFavProgress() / 1.8));
			}
		}
	}

	/**
	 * Updates the blind drawing and the text on every change, including during a drag; no command
	 * goes out until onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(AmSemiRadianSeekBar seekBar, float progress, boolean fromUser) {
		Log.v("onProgressChanged : progress" + progress);
		Log.v("onProgressChanged : blindProgress" + getBlindProgeress((int)progress));
		int p = getBlindProgeress((int)progress);
		blind.setmProgress(p);
	
		xcTv.setText(String.format("%d%s", (int) progress - 90, getString(R.string.percent_sign_1)));
	}

	@Override
	public void onStartTrackingTouch(AmSemiRadianSeekBar seekBar) {
	}

	/**
	 * Release is the only point at which a drag sends a command; progress 45 sends 100 - 25 = 75.
	 */
	@Override
	public void onStopTrackingTouch(AmSemiRadianSeekBar seekBar) {
		Log.v("onStopTrackingTouch :" + seekBar.getProgress());
		if (batteryStatus == BatteryStatus.Empty) {
			showEmptyDialog();
		} else {
			if (device != null) {
				id2SDK.deviceExecute(
						device.getHostId(),
						device,
						Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils
								.getPercentRunningLightDimmerData(true, false,
										(short) (100 - seekBar.getProgress() / 1.8), (short) (0))));
			}
		}
	}

	/**
	 * Dragging is allowed only while control is held; gaining control also cancels the runnable
	 * posted in onStart.
	 */
	@Override
	protected void controllerChanged(boolean canBeController) {
		super.controllerChanged(canBeController);
		if (canBeController) {
			getWindow().getDecorView().removeCallbacks(runnable);
			seekBar.setCanDrag(canBeController);
		} else {
			seekBar.setCanDrag(canBeController);
		}
	}

	/**
	 * Clears the device info and cancels pending plus/minus posts, so no command fires after the
	 * screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (device != null) {
			device.clearDeviceInfo();
		}
		getWindow().getDecorView().removeCallbacks(downRunable);
		getWindow().getDecorView().removeCallbacks(upRunable);

	}

	/**
	 * Posted command for plus/minus taps. At run time it reads the seek bar's current progress, so
	 * it carries the final position of a tap burst, converted with 100 - progress / 1.8.
	 */
	private class RunableControl implements Runnable {
		private Direction direction;

		public RunableControl(Direction direction) {
			this.direction = direction;
		}

		@Override
		public void run() {
			if (direction == Direction.UP) {
				if (device != null) {
					id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER
							.setData(DataUtils.getPercentRunningLightDimmerData(true, false,
									(short) (100 - seekBar.getProgress() / 1.8), (short) (0))));
				}
			} else if (direction == Direction.DOWN) {
				if (device != null) {
					id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER
							.setData(DataUtils.getPercentRunningLightDimmerData(true, false,
									(short) (100 - seekBar.getProgress() / 1.8), (short) (0))));

				}
			}
		}
	}


	/**
	 * Created on the first plus or minus tap and null until then; each direction has its own
	 * instance, so their debounces stay separate.
	 */
	private RunableControl upRunable;
	private RunableControl downRunable;

	/**
	 * Snaps progress to the next multiple of 45 in the given direction, or keeps it at the end if
	 * it is already there. DOWN turns 150 into 135, 135 into 90 and 30 into 0; UP turns 135 into
	 * 180, keeps 180 at 180 and turns 44 into 45. Progress is truncated to int first, and values
	 * outside 0..180 come back unchanged.
	 */
	private int getUpBtOrdownBtProgress(Direction direction) {
		int progress = (int) seekBar.getProgress();
		if (direction == Direction.DOWN) {
			if (progress <= 180 && progress > 135) {
				progress = 135;
			} else if (progress <= 135 && progress > 90) {
				progress = 90;
			} else if (progress <= 90 && progress > 45) {
				progress = 45;
			} else if (progress <= 45 && progress >= 0) {
				progress = 0;
			}
		} else if (direction == Direction.UP) {
			if (progress <= 180 && progress >= 135) {
				progress = 180;
			} else if (progress < 135 && progress >= 90) {
				progress = 135;
			} else if (progress < 90 && progress >= 45) {
				progress = 90;
			} else if (progress < 45 && progress >= 0) {
				progress = 45;
			}
		}
		return progress;
	}
}
