/*
 * Control screen for one blind with a percent position and a tilt angle of 0 to 180 degrees.
 * onCreate finds the views, loads the device and asks for its info, wires the listeners and draws
 * the screen; refreshView copies the stored device state into the curtain bar, the half-circle
 * bar, the blind drawing and the percent text. Each user action sends a command, saves the
 * progress from before it, clears isXcControlReceiveUpdate and animates the bar toward the target.
 * If that animation ends with no update, device info is requested and a 5-second message rolls the
 * bar back; deviceUpdated sets the flag, which makes the rollback do nothing.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.curtain.controls.AmSemiCircleSeekBar;
import com.solmeno.curtain.controls.Blind;
import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.id.utils.BatteryUtils;
import com.solmeno.id2ui.am.R;

public class VenetainBindActivity extends BaseControlActivity implements AmSemiCircleSeekBar.OnProgressChangedListener,
		CurtainSeekBar.OnProgressChangedListener, Handler.Callback {
	private AmSemiCircleSeekBar seekBar;
	private CurtainSeekBar curtainSeekBar;
	private TextView xcTv;
	private ImageView batteryIco;
	private ImageButton stopBt;
	private ImageButton upBt;
	private View downBt;
	private View minusBt;
	private View plusBt;
	/**
	 * Last position percent, clamped in refreshView to the curtain bar's range and sent by doAngle
	 * together with the angle.
	 */
	private int percent;
	/**
	 * Last tilt in degrees, 0 to 180, sent with every percent command.
	 */
	private int angle;
	private Blind blind;
	private boolean isDoPercent = false;

	/**
	 * Cleared whenever a command is sent and set by deviceUpdated; the animation-end listener and
	 * handler messages act only while it is false.
	 */
	private boolean isXcControlReceiveUpdate;
	private int getSameInfoCount = 0;
	private Handler handler;
	private Runnable upRunable;
	private Runnable downRunable;
	/**
	 * Curtain bar limits, read once in findView; they clamp percent and are the targets of the up
	 * and down commands.
	 */
	private int minProcess;
	private int maxProcess;
	/**
	 * Set when an animation end requests info; tells refreshView to animate to the thumb target
	 * instead of moving the thumb.
	 */
	private boolean controlBySelf = false;
	private int curProgress;
	// 保存目标百分比，用于当接收超时漏掉动画时重新设置当前值
	private float preSecondProgressBeforeControl = 0;
	/**
	 * Bar progress before the latest command; message 0 animates back to it when no update
	 * arrives.
	 */
	private float preFirstProgressBeforeControl = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venetain_bind);
		handler = new Handler(this);
		findView();
		initData();
		initTitle();
		addListener();
		refreshView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (device != null) {
			if (BatteryUtils.getBatteryStatus(device) == Device.BatteryStatus.Unknow) {
				// While the battery state is unknown, the inherited runnable is posted after
				// delayTime; controllerChanged removes it once control is allowed.
				this.getWindow().getDecorView().postDelayed(runnable, delayTime);
			} else {
				refreshView();
			}
		}
	}

	private void findView() {
		seekBar = (AmSemiCircleSeekBar) this.findViewById(R.id.semiseekbar);
		batteryIco = (ImageView) this.findViewById(R.id.battery_ico);
		curtainSeekBar = (CurtainSeekBar) this.findViewById(R.id.curtainSeekbar);
		curtainSeekBar.setAnimationSpeed(200);
		blind = (Blind) this.findViewById(R.id.blind);

		minusBt = this.findViewById(R.id.minus);
		plusBt = this.findViewById(R.id.plus);

		stopBt = (ImageButton) this.findViewById(R.id.stop);
		upBt = (ImageButton) this.findViewById(R.id.up);
		downBt = this.findViewById(R.id.down);
		xcTv = (TextView) this.findViewById(R.id.percentTv);
		// The 0 to 180 range matches the angle clamping in refreshView and the 90-degree midpoint
		// in getBlindProgeress.
		seekBar.setMaxProgress(180f);

		minProcess = (int) curtainSeekBar.getMinProgress();
		maxProcess = (int) curtainSeekBar.getMaxProgress();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			long hostId = intent.getLongExtra("HOSTID", -1);
			long deviceId = intent.getLongExtra("DEVICEID", -1);
			device = id2SDK.getDevice(hostId, deviceId);
			if (device != null) {
				// The answer comes back through deviceUpdated, which redraws the screen.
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
		curtainSeekBar.setOnThumbBarProgressChangedListener(this);
	}

	private void refreshView() {
		if (device != null) {
			device = id2SDK.getDevice(device.getHostId(), device.getDeviceId());
			if (device != null) {
				Device.BatteryStatus status = BatteryUtils.getBatteryStatus(device);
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
				default:
					break;
				}

				// A status percent of -1 falls back to the current percent, and the result is
				// clamped; with limits 0 and 100, 130 shows as 100 and -5 as 0.
				percent = device.getMotoStatusXcPercent();
				if (percent == -1) {
					percent = device.getMotoCurrentXcPercent();
				}

				if (percent > maxProcess) {
					percent = maxProcess;
				} else if (percent < minProcess) {
					percent = minProcess;
				}

				// Same fallback for the angle, then clamped to 0 to 180; for example 200 becomes
				// 180.
				angle = device.getMotoStatusAngle();
				if (angle == -1) {
					angle = device.getMotoCurrentAngle();
				}
				if (angle > 180) {
					angle = 180;
				} else if (angle < 0) {
					angle = 0;
				}

				// A requested-parameter answer is handled once: its flag is cleared, the pending
				// rollback message is dropped, and both bars jump to the current values.
				if (device.isRequestPara()) {
					device.setIsRequestPara(false);
					handler.removeMessages(0);
					percent = device.getMotoCurrentXcPercent();
					angle = device.getMotoCurrentAngle();
					curtainSeekBar.setProgress(percent);
					seekBar.setProgress(angle);

					// After a self-started command the thumb still holds the target, so the bar
					// animates toward it; the early return skips the blind and text update below.
					if (controlBySelf) {
						// 自己控制的时候需要动画，上一步已经setProgress，需要将设置为上一次目标点
						setProgressAni(curtainSeekBar.getThumbBarprogress());
						return;
					} else {
						curtainSeekBar.setThumbBarprogress(percent);
					}

				} else {
					Log.v("123", "3");
					// An update that was not requested ends self-control and snaps the bar, thumb
					// and angle to the reported state.
					controlBySelf = false;
					curtainSeekBar.setProgress(percent);
					curtainSeekBar.setThumbBarprogress(percent);
					seekBar.setProgress(angle);
				}

				blind.setmProgress(getBlindProgeress(angle));
				xcTv.setText(String.format("%d%s", percent, getString(R.string.percent_sign)));
			}
		}
	}

	/**
	 * Maps an angle linearly around 90 degrees: with a maximum of 100, 135 gives (45 / 90) * 100 =
	 * 50, 180 gives 100 and 0 gives -100, and the result is truncated toward zero.
	 */
	private int getBlindProgeress(float progress) {
		int maxProgrsss = blind.getMaxProgress();
		// 将角度映射为blind的进度，90°对应进度0
		float blindProgress = (progress - 90) / 90 * maxProgrsss;
		return (int) blindProgress;
	}

	/**
	 * Stores the new angle and sends it with the stored percent; percent-only commands elsewhere
	 * pass false as the second flag instead of true.
	 */
	private void doAngle(int angle) {
		if (device != null) {
			this.angle = angle;
			id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils
					.getPercentRunningLightDimmerData(true, true, (short) percent, (short) angle)));
		}
	}

	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
		if (device.equals(this.device)) {
			this.device = device;
			// Setting the flag before the redraw makes any pending message 0 or animation-end
			// retry do nothing.
			isXcControlReceiveUpdate = true;
			refreshView();
			title.setText(device.getName());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 没有收到百分比变化
			if (isXcControlReceiveUpdate == false) {
				// 没有收到下位机百分比变化信息时，动画回到控制前的进度
				preSecondProgressBeforeControl = curtainSeekBar.getProgress();
				// Animates back to the pre-command progress; if this animation also ends without
				// an update, info is requested and this message is scheduled again, so the retry
				// repeats every 5 seconds until an update arrives.
				setProgressAni(preFirstProgressBeforeControl);
			}
			break;
		case 1:
			if (isXcControlReceiveUpdate == false) {
				curtainSeekBar.setProgress(preSecondProgressBeforeControl, true);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks do nothing unless the base class allows control.
		if (canBeController) {
			if (batteryStatus == Device.BatteryStatus.Empty) {
				// BaseControlActivity.onClick has already shown the empty-battery dialog.
			} else {
				switch (v.getId()) {
				case R.id.down:
					downCmd();
					break;
				case R.id.minus:
					if (downRunable == null) {
						downRunable = new RunableControl(VenetainBindRadianActivity.Direction.DOWN);
					}
					// Minus raises the thumb by 1 and plus lowers it by 1; each tap restarts the
					// delay, so quick taps send one command with the final thumb value after
					// delayTimePoint.
					curtainSeekBar.setThumbBarprogress(curtainSeekBar.getThumbBarprogress() + 1);
					this.getWindow().getDecorView().removeCallbacks(downRunable);
					this.getWindow().getDecorView().postDelayed(downRunable, delayTimePoint);
					break;
				case R.id.plus:
					if (upRunable == null) {
						upRunable = new RunableControl(VenetainBindRadianActivity.Direction.UP);
					}
					curtainSeekBar.setThumbBarprogress(curtainSeekBar.getThumbBarprogress() - 1);
					this.getWindow().getDecorView().removeCallbacks(upRunable);
					this.getWindow().getDecorView().postDelayed(upRunable, delayTimePoint);
					break;
				case R.id.stop:
					if (device != null) {
						device.setCmd(Constants.MotoCmd.STOP);
						id2SDK.deviceExecute(device.getHostId(), device);
					}
					break;
				case R.id.up:
					upCmd();
					break;
				}
				xcTv.setText(String.format("%d%s", (int) curtainSeekBar.getThumbBarprogress(),
						getString(R.string.percent_sign)));
			}

		}
	}

	public void upCmd() {
		if (device != null) {
			isXcControlReceiveUpdate = false;
			preFirstProgressBeforeControl = curtainSeekBar.getProgress();
			// Up targets minProcess and down targets maxProcess; the thumb is moved to the same
			// target before the command is sent.
			setProgressAni(minProcess);
			percent = minProcess;
			curtainSeekBar.setThumbBarprogress(percent);
			device.setCmd(Constants.MotoCmd.UP);
			id2SDK.deviceExecute(device.getHostId(), device);
		}
	}

	private void downCmd() {
		if (device != null) {
			isXcControlReceiveUpdate = false;
			preFirstProgressBeforeControl = curtainSeekBar.getProgress();
			setProgressAni(maxProcess);
			percent = maxProcess;
			curtainSeekBar.setThumbBarprogress(percent);
			device.setCmd(Constants.MotoCmd.DOWN);
			id2SDK.deviceExecute(device.getHostId(), device);
		}
	}

	@Override
	public void onProgressChanged(AmSemiCircleSeekBar seekBar, float progress, boolean fromUser) {
		// Dragging the half-circle only redraws the blind; the angle is sent on release.
		int p = getBlindProgeress((int) progress);
		blind.setmProgress(p);
	}

	@Override
	public void onStartTrackingTouch(AmSemiCircleSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(AmSemiCircleSeekBar seekBar) {
		if (batteryStatus == Device.BatteryStatus.Empty) {
			showEmptyDialog();
		} else if (canBeController) {
			doAngle((int) seekBar.getProgress());
		}
	}

	@Override
	protected void controllerChanged(boolean canBeController) {
		super.controllerChanged(canBeController);
		if (canBeController) {
			// 当能控制的时候去除延时倒计时
			this.getWindow().getDecorView().removeCallbacks(runnable);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (device != null) {
			device.clearDeviceInfo();
		}
		if (curtainSeekBar != null) {
			curtainSeekBar.cancelProgressAnimation();
		}
		// With handler null, the animation-end listener skips scheduling messages after
		// destruction.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler = null;
		this.getWindow().getDecorView().removeCallbacks(downRunable);
		this.getWindow().getDecorView().removeCallbacks(upRunable);
	}

	// curtainSeekBar的拖动监听
	@Override
	public void onProgressChanged(CurtainSeekBar seekBar, float progress, boolean fromUser) {
		// Only user drags change the text, so calls to setProgress from code leave it alone.
		if (xcTv != null && fromUser) {
			xcTv.setText(String.format("%d%s", (int) progress, getString(R.string.percent_sign)));
		}
	}

	@Override
	public void onStartTrackingTouch(CurtainSeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(CurtainSeekBar curtainSeekBar) {
		if (batteryStatus == Device.BatteryStatus.Empty) {
			showEmptyDialog();
		} else if (canBeController) {
			// The parameter shadows the field, so this.curtainSeekBar is needed to read the
			// field's progress, which becomes the rollback point.
			preFirstProgressBeforeControl = this.curtainSeekBar.getProgress();
			xcTv.setText(String.format("%d%s", (int) curtainSeekBar.getThumbBarprogress(),
					getString(R.string.percent_sign)));

			setProgressAni(curtainSeekBar.getThumbBarprogress());

			if (device != null) {
				id2SDK.deviceExecute(
						device.getHostId(),
						device,
						Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false,
								(short) curtainSeekBar.getThumbBarprogress(), (short) angle)));
				isXcControlReceiveUpdate = false;
			}
		}
	}

	private void setProgressAni(float per) {
		// When the animation ends with no update yet, the listener marks self-control, requests
		// device info, and replaces any pending message 0 with one due in 5 seconds, so only one
		// is pending.
		curtainSeekBar.setProgress(per, true, new CurtainSeekBar.OnProgressAnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				if (isXcControlReceiveUpdate == false) {
					if (device != null) {
						controlBySelf = true;
						// 主动去获取百分比改变的状态
						id2SDK.requestDeviceInfo(device.getHostId(), device);
					}
					if (handler != null) {
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 5000);
					}
				}
			}
		});
	}

	/**
	 * Runs after the tap delay. It sends the thumb value with the current angle. For example, thumb
	 * 41 sends 41.
	 */
	private class RunableControl implements Runnable {
		private VenetainBindRadianActivity.Direction direction;

		public RunableControl(VenetainBindRadianActivity.Direction direction) {
			this.direction = direction;
		}

		@Override
		public void run() {
			// Both directions run the same steps; they differ only in which button posted the
			// runnable.
			if (direction == VenetainBindRadianActivity.Direction.UP) {
				if (device != null) {
					int process = (int) curtainSeekBar.getThumbBarprogress();
					preFirstProgressBeforeControl = curtainSeekBar.getProgress();
					setProgressAni(process);
					isXcControlReceiveUpdate = false;
					id2SDK.deviceExecute(
							device.getHostId(),
							device,
							Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true,
									false, (short) process, (short) angle)));
				}
			} else if (direction == VenetainBindRadianActivity.Direction.DOWN) {
				if (device != null) {
					int process = (int) curtainSeekBar.getThumbBarprogress();
					preFirstProgressBeforeControl = curtainSeekBar.getProgress();
					setProgressAni(process);
					isXcControlReceiveUpdate = false;
					id2SDK.deviceExecute(
							device.getHostId(),
							device,
							Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true,
									false, (short) process, (short) angle)));
				}
			}
		}
	}
}
