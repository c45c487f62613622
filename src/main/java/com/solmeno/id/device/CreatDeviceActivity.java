/*
 * Runs a step-by-step wizard that adds a device to a hub. The integer index selects what
 * refreshView shows: hub choice, two preparation screens, a left/right branch, then pairing
 * screens. Each Next or branch click in onClick advances index and redraws. Pairing sends a new
 * Device through id2SDK.breedDataEntity, then runs a spinning scan with a per-second countdown on
 * the Next button. The SDK callbacks deviceCreated, deviceUpdated and didOperatorFailed record
 * pairResult and pairDev and switch to the success or failure view. They act only while
 * deviceCreating is set.
 */
package com.solmeno.id.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.AppBaseAdapter;
import com.solmeno.id.control.CurtainRollerVerify;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

public class CreatDeviceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private TitlebarHelp help;
	private RelativeLayout layCenter;
	private ImageView ivBackCenter, ivCenterAni;
	private Animation animation;
	private TextView tvPrompting;
	private Button btNext, btTryIt;
	private LinearLayout layButton;
	private Button btLeft;
	private Button btRight;
	private ListView lvChooseHub;
	private ChooseHubAdapter adapter;
	/**
	 * Hubs offered in step 1; mSelectPos indexes this list, and creatDevice reads the host id from
	 * it.
	 */
	private List<HostBox> mBoxs = new ArrayList<HostBox>();
	private int mSelectPos;
	/**
	 * -1 means no hub chosen yet; while it stays -1, Next only shows the please-choose-hub dialog.
	 */
	private long hostId = -1;
	private long roomId;
	private TextView tvStep;
	private TextView tvDes;
	/**
	 * Current wizard step, 1 to 6, read by refreshView and by the Next branch in onClick.
	 */
	private int index = 1;
	/**
	 * Set by the step-3 buttons: true after bt_left, false after bt_right; it picks the pairing
	 * path for steps 4 to 6.
	 */
	private boolean pressLeft;
	/**
	 * Seconds left in the pairing countdown; once it is below zero, the next handler message ends
	 * pairing as failed.
	 */
	private int count;
	private static final int BASE_TIME_OUT = 20;
	private int timeOut = BASE_TIME_OUT;
	private Device pairDev;
	private boolean pairResult;
	/**
	 * True from creatDevice until the first SDK result, so callbacks for unrelated operations are
	 * ignored.
	 */
	private boolean deviceCreating;

	/**
	 * Message 0 starts the scan rotation; message 1 shows count on Next and reposts itself every
	 * second.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checked before msg.what, so any message after the countdown runs out, or after
			// didOperatorFailed set count to -1, goes to the failure view.
			if (count < 0) {
				pairResult = false;
				setPairFailedView();
			} else if (msg.what == 0) {
				tvPrompting.setVisibility(View.INVISIBLE);
				layCenter.startAnimation(animation);
			} else if (msg.what == 1) {
				// With a time of 20, Next shows 20 down to 0, and the failure check runs about 21
				// seconds after the start.
				btNext.setText((count + ""));
				count--;
				sendEmptyMessageDelayed(1, 1000);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_device);

		findView();
		init();
		setTitltbar();
		addListener();
		refreshView();

	}

	private void findView() {
		layCenter = (RelativeLayout) findViewById(R.id.lay_center);
		tvPrompting = (TextView) findViewById(R.id.tv_prompting);
		btNext = (Button) findViewById(R.id.bt_next);
		btTryIt = (Button) findViewById(R.id.bt_try_it);
		layButton = (LinearLayout) findViewById(R.id.lay_button);
		btLeft = (Button) findViewById(R.id.bt_left);
		btRight = (Button) findViewById(R.id.bt_right);
		tvStep = (TextView) findViewById(R.id.tv_step);
		tvDes = (TextView) findViewById(R.id.tv_des);

	}

	private void init() {
		// Falls back to the field's default of 0 when the starting intent carries no room id.
		roomId = getIntent().getLongExtra("DEVICE_ROOM_ID", roomId);
		// These views are built in code rather than from the layout because refreshView swaps them
		// in and out of layCenter as the step changes.
		lvChooseHub = new ListView(this);
		lvChooseHub.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		lvChooseHub.setDivider(null);

		ivBackCenter = new ImageView(this);
		ivBackCenter.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ivCenterAni = new ImageView(this);
		ivCenterAni.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// In single-host mode the current hub is the only entry and is preselected through hostId.
		// In multi-host mode the user must pick one unless exactly one exists.
		if (MULTI_HOST_SUPPORT) {
			mBoxs.addAll(id2SDK.getHostList());
		} else {
			mBoxs.add(id2SDK.getCurrentHostBox());
			hostId = id2SDK.getCurrentHostBox().getHostId();
		}
		adapter = new ChooseHubAdapter(this, mBoxs);
		getCurHostBoxPos();
		lvChooseHub.setAdapter(adapter);
	}

	/**
	 * Fills in mSelectPos, and in multi-host mode hostId. A single-host hub counts only when its
	 * status is Control, and a multi-host list of several hubs leaves the selection at -1.
	 */
	private int getCurHostBoxPos() {
		int pos = -1;
		if (!MULTI_HOST_SUPPORT) {
			HostBox box = id2SDK.getCurrentHostBox();
			if (box != null) {
				if (box.getHostStatus() == HostBox.HostStatus.Control) {
					pos = mBoxs.indexOf(box);
					mSelectPos = pos;
				}
			}
		} else {
			if (mBoxs != null && mBoxs.size() == 1) {
				hostId = mBoxs.get(0).getHostId();
				mSelectPos = 0;
				pos = 0;
			} else {
				mSelectPos = -1;
			}
		}
		return pos;
	}

	private void setTitltbar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources()
				.getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);
		help.ivIco.setVisibility(View.GONE);
		help.btTitlebarRight.setVisibility(View.GONE);
		help.tvTitlebarRight.setVisibility(View.GONE);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btTryIt.setOnClickListener(this);
		btLeft.setOnClickListener(this);
		btRight.setOnClickListener(this);
		lvChooseHub.setOnItemClickListener(this);

	}

	/**
	 * Redraws the screen for the current index. It first restores the Next listener, which
	 * startAnimation clears and setPairFailedView replaces.
	 */
	private void refreshView() {
		btNext.setOnClickListener(this);
		tvDes.setVisibility(View.GONE);
		switch (index) {
		case 1:
			help.tvTitlebarName.setText(getResources().getString(
					R.string.addDevice));
			// Step 1 shows the hub list in the centre area; step 2 replaces it with the two image
			// views.
			layCenter.addView(lvChooseHub);
			layCenter.removeView(ivBackCenter);
			tvPrompting.setText(getResources().getString(
					R.string.pleaseChooseHub));
			btNext.setVisibility(View.VISIBLE);
			layButton.setVisibility(View.GONE);
			tvStep.setText(getResources().getString(R.string.step1_5));
			break;

		case 2:

			ivBackCenter.setImageResource(R.drawable.ic_add_check_power);
			btNext.setVisibility(View.VISIBLE);
			layButton.setVisibility(View.GONE);
			layCenter.removeView(lvChooseHub);
			layCenter.addView(ivBackCenter);
			layCenter.addView(ivCenterAni);
			ivCenterAni.setVisibility(View.INVISIBLE);
			tvPrompting.setText(getResources().getString(R.string.pleaseMakeSure));
			tvStep.setText(getResources().getString(R.string.step2_5));
			break;
		case 3:
			ivBackCenter.setImageResource(R.drawable.ic_add_find_remoter);

			tvPrompting
					.setText(getResources().getString(R.string.doYouAlready));
			btNext.setVisibility(View.GONE);
			layButton.setVisibility(View.VISIBLE);
			tvStep.setText(getResources().getString(R.string.step3_5));
			break;
		case 4:
			btNext.setVisibility(View.VISIBLE);
			layButton.setVisibility(View.GONE);
			btNext.setText(R.string.pair);

			// Left path: step 4 only shows an image, and Next then creates a two-way device.
			if (pressLeft) {
				tvStep.setText(getResources().getString(R.string.step4_5));
				tvPrompting.setVisibility(View.GONE);

				ivBackCenter.setImageResource(R.drawable.ic_pair_left);
			} else {
				// For this package name, the right path skips the scan and shows the P2-button
				// instructions at step 4.
				if ("com.solmeno.id2ui.ssade".equals(getPackageName())) {
					pairRight2();
					tvStep.setText(R.string.step4_5);
				} else {
					// Right path, other packages: the scan view is prepared, but the countdown
					// starts only when Next is pressed.
					setAnimationView();
					help.tvTitlebarName.setText(getResources().getString(
							R.string.pair));
					tvPrompting.setText(getResources().getString(
							R.string.clickPairThenpRess));
					tvStep.setText(getResources().getString(R.string.step4_5));
					btNext.setBackgroundResource(R.drawable.bg_add_device_next_selector);
				}

			}

			break;
		case 5:
			// Left path: step 5 is the waiting screen, with a 20-second countdown that starts
			// here.
			if (pressLeft) {
				setAnimationView();
				startAnimation(BASE_TIME_OUT);

				help.tvTitlebarName.setText(getResources().getString(
						R.string.pair));
				tvPrompting.setText(getResources().getString(
						R.string.pleaseWaitForMatch));
				tvStep.setText(getResources().getString(R.string.step5_5));
				btNext.setBackgroundResource(R.drawable.bg_add_device_next_selector);
			} else {
				pairRight2();

			}
			break;

		// Only the right path reaches step 6, where the two-way attempt waits for up to 20
		// seconds.
		case 6:
			if (!pressLeft) {
				setAnimationView();
				startAnimation(BASE_TIME_OUT);

				help.tvTitlebarName.setText(getResources().getString(
						R.string.pair));
				tvPrompting.setText(getResources().getString(
						R.string.pleaseWaitForMatch));
				tvStep.setText(getResources().getString(R.string.step5_5));
				btNext.setBackgroundResource(R.drawable.bg_add_device_next_selector);
			}
			break;

		}
	}

	/**
	 * Shows the instructions for pressing the P2 button on the remote, with Next relabelled as
	 * Pair.
	 */
	public void pairRight2() {
		tvDes.setVisibility(View.VISIBLE);
		tvPrompting.setVisibility(View.VISIBLE);
		tvPrompting.setText(getResources().getString(
				R.string.pleasePressP2Button));
		tvStep.setText(getResources().getString(R.string.step5_5));
		ivBackCenter.setImageResource(R.drawable.ic_pair_right);
		tvDes.setText(getString(R.string.setTheRemoteToTheChannel));
		btNext.setVisibility(View.VISIBLE);
		btNext.setText(R.string.pair);
		btNext.setBackgroundResource(R.drawable.bg_add_device_next_selector);
		layButton.setVisibility(View.GONE);
	}

	/**
	 * Schedules the rotation to start after 500 ms and sends the first countdown tick at once. It
	 * detaches the Next listener so taps do nothing while waiting.
	 */
	private void startAnimation(int time) {

		this.timeOut = time;
		handler.sendEmptyMessageDelayed(0, 500);

		count = timeOut;
		handler.sendEmptyMessage(1);
		btNext.setOnClickListener(null);

	}

	/**
	 * Swaps in the scan background and the spinning overlay; the animation is loaded once and
	 * reused.
	 */
	private void setAnimationView() {
		tvDes.setVisibility(View.GONE);
		help.setTitleName(getString(R.string.pair));
		tvPrompting.setVisibility(View.VISIBLE);
		ivBackCenter.setImageResource(R.drawable.ic_scan_background);
		ivCenterAni.setVisibility(View.VISIBLE);
		ivCenterAni.setImageResource(R.drawable.ic_scan);

		if (animation == null) {
			animation = AnimationUtils.loadAnimation(this, R.anim.seach_hub);
			// 实现匀速效果
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;
		case R.id.bt_left:
			pressLeft = true;
			index++;
			refreshView();
			break;
		case R.id.bt_right:
			pressLeft = false;
			index++;
			refreshView();
			break;
		case R.id.bt_next:
			// Every Next action needs a chosen hub, so nothing is created while hostId is still
			// -1.
			if (hostId == -1) {
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ATTENTION_SIGLE, R.string.title_attention,
						R.string.content_pleaseChooseHub);
				helper.showNoResuleDialog();
			} else {
				if (index == 1 || index == 2 || index == 3) {
					index++;
					refreshView();
				} else if (index == 4) {
					if (pressLeft) {
						creatDevice(Device.DeviceKind.TwoWay);
						index++;
						refreshView();
					} else {
						// A result that already succeeded moves on to device editing instead of
						// pairing again.
						if (pairResult) {
							startActivity();
						} else {
							if ("com.solmeno.id2ui.ssade".equals(getPackageName())) {
								index++;
								setAnimationView();
								tvStep.setText(R.string.step5_5);
								startAnimation(BASE_TIME_OUT);
								creatDevice(Device.DeviceKind.TwoWay);
							} else {
								// Other packages first try a one-way device with a short 6-second
								// countdown. If it times out, setPairFailedView moves on to step 5
								// instead of showing failure.
								startAnimation(6);
								creatDevice(Device.DeviceKind.OneWay);
							}
						}
					}

				} else if (index == 5) {
					// Left path at step 5: Next is pressed again after success or failure. Success
					// opens editing only once pairDev is known; otherwise it retries the two-way
					// create and restarts the wait.
					if (pressLeft) {
						if (pairResult) {
							if (pairDev != null) {
								startActivity();
							}
						} else {
							creatDevice(Device.DeviceKind.TwoWay);
							refreshView();
						}
					} else {
						if (pairResult) {
							startActivity();
						} else {
							// Right path at step 5: after the one-way attempt, Next moves to step
							// 6 and tries a two-way device.
							index++;
							refreshView();
							creatDevice(Device.DeviceKind.TwoWay);
						}

					}

				} else if (index == 6) {
					if (pairResult) {
						startActivity();
					} else {
						creatDevice(Device.DeviceKind.TwoWay);
						refreshView();
					}
				}
			}

			break;
		case R.id.bt_try_it:
			// Uses pairDev, which is filled in only by a successful create or update callback.
			CurtainRollerVerify.start(this, pairDev.getHostId(),
					pairDev.getDeviceId());
			finish();
			break;

		}
	}

	/**
	 * Builds a new Device with default name, icon 0 and the chosen room, and hands it to the SDK
	 * for the selected hub. The result arrives later through the callbacks below.
	 */
	private void creatDevice(Device.DeviceKind deviceKind) {
		deviceCreating = true;
		Device device = new Device();
		device.setHostId(hostId);
		device.setName(getString(R.string.device_defalut));
		device.setRoomId(roomId);
		device.setPicNo((short) 0);
		device.setEntityMode(HostDataEntity.EntityMode.Create);
		// For this package name the device is always two-way, whatever the caller asked for.
		if ("com.solmeno.id2ui.ssade".equals(getPackageName())) {
			device.setDeviceKind(Device.DeviceKind.TwoWay);
		} else {
			device.setDeviceKind(deviceKind);
		}
		// Kept so the Try Again handler can tell whether the last attempt was two-way.
		deviceCreate = device;
		// Re-reads the host id from the selected list entry, so mSelectPos must be a valid index
		// when this runs.
		hostId = mBoxs.get(mSelectPos).getHostId();
		id2SDK.breedDataEntity(hostId, device);
	}

	private Device deviceCreate;

	/**
	 * Lists the hubs. Hubs not under Control are greyed out, a tick marks the selected row, and
	 * the last row gets a bottom-edge background.
	 */
	private class ChooseHubAdapter extends AppBaseAdapter<HostBox> {

		public ChooseHubAdapter(Context context, List<HostBox> list) {
			super(context, list);
		}

		/**
		 * Read once when the adapter is built, so every row shows the same location name.
		 */
		private Location curLocation = id2SDK.getCurrentLocation();

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = mInflater.inflate(R.layout.item_choose_hub, parent,
						false);
				ViewHolder holder = new ViewHolder(view);
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			TextView tvHubName = holder.getTvHubName();
			TextView tvLocationName = holder.getTvLocationName();
			ImageView ivHubSelect = holder.getIvHubSelect();
			tvHubName.setText(mList.get(position).getName());
			if (curLocation != null) {
				tvLocationName.setText(getString(R.string.location_name,
						curLocation.getName()));
			}

			if (mList.get(position).getHostStatus() == HostBox.HostStatus.Control) {
				tvHubName.setTextColor(getResources().getColor(
						com.zf.iosdialog.R.color.black));
			} else {
				tvHubName.setTextColor(getResources().getColor(
						R.color.hub_not_control_color));
			}

			if (mSelectPos == position) {
				ivHubSelect.setVisibility(View.VISIBLE);
			} else {
				ivHubSelect.setVisibility(View.GONE);
			}

			// The last row gets its own background, different from all other rows.
			if (position == mList.size() - 1) {
				view.setBackgroundResource(R.drawable.item_bottom_unpress);
			} else {
				view.setBackgroundResource(R.drawable.item_unpress);
			}

			return view;
		}

		/**
		 * Finds each child view on first request and caches it for reuse with this row view.
		 */
		private class ViewHolder {

			private View convertView;
			private TextView tvHubName;
			private TextView tvLocationName;
			private ImageView ivHubSelect;

			public ViewHolder(View view) {
				this.convertView = view;
			}

			public TextView getTvHubName() {
				if (tvHubName == null) {
					tvHubName = (TextView) convertView
							.findViewById(R.id.tv_hub_name);
				}
				return tvHubName;
			}

			public TextView getTvLocationName() {
				if (tvLocationName == null) {
					tvLocationName = (TextView) convertView
							.findViewById(R.id.tv_location_name);
				}
				return tvLocationName;
			}

			public ImageView getIvHubSelect() {
				if (ivHubSelect == null) {
					ivHubSelect = (ImageView) convertView
							.findViewById(R.id.iv_hub_select);
				}
				return ivHubSelect;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows whose hub is not under Control cannot be selected; tapping them changes nothing.
		if (mBoxs.get(position).getHostStatus() == HostBox.HostStatus.Control) {
			mSelectPos = position;
			hostId = mBoxs.get(position).getHostId();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Opens device editing for the paired device and closes the wizard; it needs pairDev to be
	 * set.
	 */
	private void startActivity() {
		Intent intent = new Intent(CreatDeviceActivity.this,
				EditDeviceDetailActivity.class);
		intent.putExtra("DEVICE_CREAT", true);
		intent.putExtra("DEVICEID", pairDev.getDeviceId());
		intent.putExtra("HOSTID", pairDev.getHostId());
		startActivity(intent);
		finish();
	}

	@Override
	public void didRequestDevicePointStatus(Device device) {
		super.didRequestDevicePointStatus(device);
		if (device.equals(pairDev)) {
			closeLoadingDialog();
			boolean isUpSetting = device.isSettingUpPointPrecent();
			boolean isDownSetting = device.isSettingDownPointPrecent();
			if (isUpSetting || isDownSetting) {
				setPairSuccessView();
			} else {
				Intent intent = new Intent(this, SetPositionAttentionActivity.class);
				intent.putExtra("DEVICE", device);
				startActivity(intent);
				finish();
			}
		}

	}

	@Override
	public void didOperatorFailed(Constants.Error error) {
		super.didOperatorFailed(error);

		// Failures are handled only while a create is pending. Any error other than a full device
		// count gets the generic message.
		if (deviceCreating) {
			String errorMsg = null;
			switch (error) {
			case DEVICE_NUMNER_OVERFLOW:
				errorMsg = getString(R.string.content_max_device);
				break;

			default:
				errorMsg = getString(R.string.error_abnormal_operationl);
				break;
			}
			this.pairResult = false;
			// Setting the count below zero makes the next queued tick show the failure view.
			count = -1;
			deviceCreating = false;
			closeLoadingDialog();
			if (errorMsg != null) {
				// Prepares a Looper when the callback arrives on a thread that has none, before
				// building the dialog.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ATTENTION_SIGLE,
						getString(R.string.title_attention), errorMsg);
				helper.showNoResuleDialog();

			}
		}

	}

	@Override
	public void deviceCreated(long hostId, Device device) {
		super.deviceCreated(hostId, device);
		if (deviceCreating) {
			deviceCreating = false;
			pairResult = true;
			pairDev = device;
			if (ID2Utils.MotoDeviceIsHaveXCValue(pairDev)) {
				id2SDK.requestDevicePointStatus(hostId, pairDev);
			} else {
				setPairSuccessView();
			}
		}
	}

	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
		if (deviceCreating) {
			deviceCreating = false;
			pairResult = true;
			pairDev = device;
			if (ID2Utils.MotoDeviceIsHaveXCValue(pairDev)) {
				id2SDK.requestDevicePointStatus(hostId, pairDev);
			} else {
				setPairSuccessView();
			}
		}

	}

	/**
	 * Stops the scan and countdown and restores Next. From now on, Next reaches onClick with
	 * pairResult true and opens device editing.
	 */
	private void setPairSuccessView() {
		deviceCreating = false;
		layCenter.clearAnimation();
		handler.removeMessages(1);
		handler.removeMessages(0);
		btNext.setOnClickListener(this);
		help.tvTitlebarName.setText(getResources().getString(
				R.string.pairSuccess));
		tvPrompting.setVisibility(View.GONE);
		tvPrompting.setText(getResources().getString(R.string.youCanTry));
		btNext.setText(R.string.next);
		btNext.setBackgroundResource(R.drawable.bg_add_device_next_selector);
		ivCenterAni.setVisibility(View.INVISIBLE);
		ivBackCenter.setImageResource(R.drawable.ic_pair_success);
		layCenter.removeView(ivCenterAni);
		// The Try It button is offered only to devices without that value, and it starts
		// CurtainRollerVerify for pairDev.
		if (!ID2Utils.MotoDeviceIsHaveXCValue(pairDev)) {
			btTryIt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the scan and countdown. The right-path one-way attempt at step 4 quietly moves on to
	 * step 5. Every other case shows a red Try Again button.
	 */
	private void setPairFailedView() {
		deviceCreating = false;
		layCenter.clearAnimation();
		handler.removeMessages(1);
		handler.removeMessages(0);
		btNext.setOnClickListener(this);
		if (index == 4 && !pressLeft) {
			ivCenterAni.setVisibility(View.INVISIBLE);
			index++;
			refreshView();
		} else {
			help.tvTitlebarName.setText(getResources().getString(
					R.string.pairFiled));
			tvPrompting.setText(getResources().getString(R.string.pleaseCheck));
			btNext.setText(R.string.TryAgain);
			btNext.setBackgroundResource(R.drawable.bg_bt_red_selector);
			tvPrompting.setVisibility(View.VISIBLE);
			ivCenterAni.setVisibility(View.INVISIBLE);
			ivBackCenter.setImageResource(R.drawable.ic_pair_fail);
			btNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivCenterAni.setVisibility(View.INVISIBLE);
					// Retry target: on the right path after a two-way attempt it returns to step 5
					// (the P2 instructions); in every other case it goes back to step 3.
					if (!pressLeft && deviceCreate != null) {
						if (deviceCreate.getDeviceKind() == Device.DeviceKind.TwoWay) {
							ivCenterAni.setVisibility(View.INVISIBLE);
							index = 5;
							refreshView();
							return;
						}
					}
					index = 3;
					refreshView();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animation and drops queued ticks so no countdown message runs after the
		// activity is destroyed.
		layCenter.clearAnimation();
		handler.removeMessages(1);
		handler.removeMessages(0);
		handler = null;

	}

}
