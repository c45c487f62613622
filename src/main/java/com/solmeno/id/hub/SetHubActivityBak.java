/*
 * Runs the screen that either adds a newly configured hub (MAC passed in the intent) or edits an
 * existing one (HostBox passed in), showing its name, MAC, location, Wi‑Fi, time, firmware and a
 * swipe-to-delete list of its other users. Saving and deleting each start one SDK call, and the
 * result then moves through a chain of SDK callbacks. Bind leads to custom info, then cloud
 * location add, then main permission and location refresh, then the next screen. Unbind leads to
 * cloud delete, then the next screen. When a step fails, errorResult and errorMsg are set and a
 * compensating call is made, and that call's callback shows the saved message instead of
 * continuing. needUpdate blocks hostUpdate refreshes while such a chain is running.
 */
package com.solmeno.id.hub;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.data.User;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.UserAdapter;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.user.AddAdminUserActivity;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class SetHubActivityBak extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DragSortListView.OnMenuItemClickListener {
	/**
	 * Set when the change-Wi-Fi row opens AddNewHubActivity, so that onStart reloads the hub once
	 * the user comes back.
	 */
	private boolean changeWifi;
	private EditText etName;
	private Button btFinish;
	private Button btDelete, btAddUser;
	/**
	 * Holds the current Wi-Fi SSID in add mode and the hub's own alias in edit mode, and is sent
	 * with setHostCostomInfo.
	 */
	private String alias;
	/**
	 * Set only by a successful, non-rollback didBindDevice, and later used for the main permission
	 * grant and for the unbind rollback.
	 */
	private String did;
	public String hubName;
	private TitlebarHelp help;
	/**
	 * isInstallerPermission ends up true only when the first stored permission email equals the
	 * current user's name.
	 */
	private boolean isEditModle, isInstallerPermission;
	/**
	 * Hub users other than the current user, shared by reference with userAdapter and refilled
	 * from getUserList after each user-related callback.
	 */
	private List<User> mUsers = new ArrayList<User>();
	/**
	 * Emails from queryPermissionUser for this hub's MAC; the first entry decides installer
	 * permission and doDelete removes the other non-empty ones from the cloud.
	 */
	private List<String> localEmials = new ArrayList<String>();
	private RelativeLayout rLayName, rLayMAC, rLayoutChangeWifi, rLayLocation,
			rLayWifi, rLaySetUpTime, rLayFirmware;
	private TextView tvName, tvMAC, tvLocation, tvWifi, tvFirmware, tvHubTime;
	private HostBox hostBox;
	private UserAdapter userAdapter;
	private DragSortListView lvAddUser;
	private View userFootView, layEdit, layDelete;
	private User curUser;
	private Location location;
	private String macAdress;
	private ScrollView scrollView;

	/**
	 * Above 0.8 the speed scales with the list size, e.g. 5 rows give 5 / 0.001 = 5000; otherwise
	 * it is linear, e.g. w = 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) userAdapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	/**
	 * Gives every row one red delete item; a tap on it is handled by onMenuItemClick.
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
			openItem.setTitleSize(18);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	/**
	 * While false, hostUpdate ignores pushes, so an operation in progress is not overwritten;
	 * failures and result code 17 set it back to true.
	 */
	private boolean needUpdate = true;

	@Override
	protected void onStart() {
		super.onStart();
		if (changeWifi) {
			if (hostBox != null) {
				// Needs a hub id, so a screen opened in add mode only clears the flag.
				hostBox = (HostBox) id2SDK.getHostBox(hostBox.getHostId())
						.clone();
				refreshView();
			}
			changeWifi = false;
		}
	}

	private void findView() {
		layEdit = findViewById(R.id.lay_edit);
		etName = (EditText) findViewById(R.id.et_name);
		btFinish = (Button) findViewById(R.id.bt_finish);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		rLayName = (RelativeLayout) findViewById(R.id.rLayout_name);
		rLayMAC = (RelativeLayout) findViewById(R.id.rLayout_mac);
		rLayLocation = (RelativeLayout) findViewById(R.id.rLayout_location);
		rLayWifi = (RelativeLayout) findViewById(R.id.rLayout_wifi);
		rLaySetUpTime = (RelativeLayout) findViewById(R.id.rLayout_hub_time);
		rLayFirmware = (RelativeLayout) findViewById(R.id.rLayout_firmware);
		rLayoutChangeWifi = (RelativeLayout) findViewById(R.id.rLayout_change_wifi);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvMAC = (TextView) findViewById(R.id.tv_mac);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvWifi = (TextView) findViewById(R.id.tv_wifi);
		tvHubTime = (TextView) findViewById(R.id.tv_hub_time);
		tvFirmware = (TextView) findViewById(R.id.tv_firmare);
		btDelete = (Button) findViewById(R.id.bt_delete);
		layDelete = findViewById(R.id.lay_delete);
		lvAddUser = (DragSortListView) findViewById(R.id.lv_add_user);
		// The footer holding the add-user button is inflated here but attached to the list only in
		// account manager mode, in init.
		userFootView = LayoutInflater.from(this).inflate(R.layout.footview,
				null);

		btAddUser = (Button) userFootView.findViewById(R.id.bt_add);
		btAddUser.setText(getResources().getString(R.string.addUser));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_hub);
		// Order matters: init writes into the views found first, setTitlebar reads the hub and
		// flags set by init, and addListener uses the title bar helper created by setTitlebar.
		findView();
		init();
		setTitlebar();
		addListener();
	}

	private void init() {
		location = (Location) getIntent().getSerializableExtra(
				"DEVICE_LOCATION");
		isEditModle = getIntent().getBooleanExtra("EDIT_HUB", false);
		curUser = id2SDK.getCurrentUser();

		// Add mode shows the setup panel and derives the default hub name from the MAC through
		// ID2Utils.subStringHubMac; without a HUB_MAC extra the fields stay blank.
		if (!isEditModle) {
			alias = id2SDK.getCurentWifiSSID();
			macAdress = getIntent().getStringExtra("HUB_MAC");
			layEdit.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);

			if (macAdress != null) {
				tvMAC.setText(macAdress);
				hubName = ID2Utils.subStringHubMac(macAdress);
				tvName.setText(hubName);
				tvWifi.setText(alias);
				if (location != null)
					tvLocation.setText(location.getName());
			}
		} else {
			hostBox = (HostBox) getIntent().getSerializableExtra(
					"DEVICE_HUB");
			// Without a DEVICE_HUB extra the rest of init is skipped.
			if (hostBox == null)
				return;
			localEmials.addAll(id2SDK.queryPermissionUser(hostBox.getMacAddr()));
			// First email empty gives false, equal to the current user's name gives true; with no
			// emails the flag keeps its default false.
			if (localEmials.size() >= 1) {
				if (TextUtils.isEmpty(localEmials.get(0))) {
					isInstallerPermission = false;
				} else if (curUser.getName().equals(localEmials.get(0))) {
					isInstallerPermission = true;
				} else {
					isInstallerPermission = false;
				}
			}
			Log.v(localEmials.toString());
			rLayWifi.setBackgroundResource(R.drawable.item_low_background);
			rLaySetUpTime.setVisibility(View.VISIBLE);
			rLayFirmware.setVisibility(View.VISIBLE);

			if (hostBox != null) {
				id2SDK.requestHostTime(hostBox.getHostId());
				// A known firmware version is shown at once; otherwise the hub info is requested
				// and reaches the screen through hostUpdate and refreshView.
				if (hostBox.getMcuSwVersion() != null) {
					tvFirmware.setText(hostBox.getMcuSwVersion());
				} else {
					id2SDK.requestHostBoxInfo(hostBox.getHostId(),
							DOOYAID2Sdk.getProtocolType());
				}

				// Outside account manager mode the user list is hidden and the delete button is
				// shown directly.
				if (!ACCOUT_MANAGER_MODLE) {
					lvAddUser.setVisibility(View.GONE);
					btDelete.setVisibility(View.VISIBLE);
				}
				hubName = hostBox.getName();
				tvName.setText(hubName);
				tvMAC.setText(hostBox.getMacAddr());
				macAdress = hostBox.getMacAddr();
				if (location != null)
					tvLocation.setText(location.getName());
				alias = hostBox.getAlias();
				tvWifi.setText(alias);

			}
		}
		userAdapter = new UserAdapter(this, mUsers);

		if (ACCOUT_MANAGER_MODLE) {
			lvAddUser.addFooterView(userFootView);
		}

		lvAddUser.setInscoller(true);
		lvAddUser.setAdapter(userAdapter);

		// Only a hub in Control status has its cloud users fetched; the names come from
		// getUserList, and didRequestClouduserInfo fills mUsers and closes the dialog.
		if (hostBox != null
				&& hostBox.getHostStatus() == HostBox.HostStatus.Control) {
			showLoadingDialog();
			id2SDK.requestClouduserInfo(hostBox.getHostId(), getUserNames());
		}
	}

	/**
	 * Decides which title bar and delete controls are visible; the done button exists only in edit
	 * mode.
	 */
	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft
				.setCompoundDrawablePadding((int) getResources().getDimension(
						R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);

		if (hostBox != null) {
			help.tvTitlebarName.setText(hostBox.getName());
		} else {
			help.tvTitlebarName.setText(getString(R.string.addHub));
		}

		help.ivIco.setVisibility(View.GONE);
		help.btTitlebarRight.setText(getResources().getString(R.string.done));
		if (!isEditModle) {
			help.btTitlebarRight.setVisibility(View.GONE);
		}
		help.tvTitlebarRight.setVisibility(View.GONE);
		// A hub not in Control hides done and the delete row, and keeps the delete button only for
		// the installer.
		if (hostBox != null
				&& hostBox.getHostStatus() != HostBox.HostStatus.Control) {
			help.btTitlebarRight.setVisibility(View.GONE);
			layDelete.setVisibility(View.GONE);
			if (!isInstallerPermission) {
				btDelete.setVisibility(View.GONE);
			}
		} else {
			if (isEditModle && ACCOUT_MANAGER_MODLE) {
				layDelete.setVisibility(View.VISIBLE);
				btDelete.setVisibility(View.VISIBLE);
				// In edit plus account manager mode location must be non-null here; done and
				// delete stay visible only when the location status is ALL.
				Location.Status sta = id2SDK.getLocationStatus(location.getLocationId());
				if (sta != Location.Status.ALL) {
					help.btTitlebarRight.setVisibility(View.GONE);
					layDelete.setVisibility(View.GONE);
					btDelete.setVisibility(View.GONE);
				} else {
					layDelete.setVisibility(View.VISIBLE);
					btDelete.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void addListener() {
		// The name and time rows react only when canBeControled allows it, and onClick checks
		// again before acting.
		if (canBeControled()) {
			rLayName.setOnClickListener(this);
			rLaySetUpTime.setOnClickListener(this);
		}
		btFinish.setOnClickListener(this);
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);
		btDelete.setOnClickListener(this);
		rLayoutChangeWifi.setOnClickListener(this);
		btAddUser.setOnClickListener(this);
		userFootView.setOnClickListener(this);
		lvAddUser.setOnItemClickListener(this);
		lvAddUser.setSwipeMenuCreator(creator);
		// Rows can be removed but not dragged; removal goes through the swipe menu and
		// onMenuItemClick.
		lvAddUser.setRemoveEnabled(true);
		lvAddUser.setDragEnabled(false);
		lvAddUser.setDragScrollProfile(ssProfile);
		lvAddUser.setOnMenuClickListner(this);
	}

	private void setName() {
		DialogHelper dialogHelper = new DialogHelper(this,
				DialogHelper.DialogType.ENTER_INFO, getResources().getString(
						R.string.title_hub_name), getResources().getString(
						R.string.content_enter_hub_name), getResources()
						.getString(R.string.hint_enter_hub_name));
		dialogHelper.setEditText(hubName);
		// The dialog returns the entered text or null; null keeps the old name, and the new name
		// is only saved later by doComplete.
		String terpName = dialogHelper.showSetInfoDialog();
		if (terpName != null) {
			hubName = terpName;
			tvName.setText(hubName);
		}
	}

	private boolean needUpLoad = false;

	/**
	 * Does nothing on a local login. Edit mode renames the hub through setHostCostomInfo, which
	 * leads to didSetDeviceCostumInfo. Add mode binds by MAC, which leads to didBindDevice.
	 * countNum is reset so the rename retries start from zero.
	 */
	private void doComplete() {
		if (!isLocalLogin) {
			countNum = 0;
			needUpdate = false;
			needUpLoad = true;
			if (isEditModle) {
				showLoadingDialog("");
				id2SDK.setHostCostomInfo(hostBox.getDid(), hostBox.getAlias(),
						hubName);
			} else {
				// Without a current user or MAC the add does nothing and shows no message.
				if (curUser != null && macAdress != null) {
					showLoadingDialog("");
					id2SDK.bindHost(curUser.getUid(), curUser.getToken(),
							macAdress);
				}
			}
		}
	}

	private void doDelete() {
		// A hub that still lists other users cannot be deleted; they must be removed first.
		if (mUsers.size() > 0) {
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ATTENTION_SIGLE, R.string.title_error,
					R.string.content_delete_all_user);
			dialogHelper.showNoResuleDialog();

		} else {
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ENTER_INFO, R.string.title_delete_hub,
					R.string.content_enter_pw, R.string.hint_enter_pw);
			String pw = dialogHelper.showSetInfoDialog();
			User user = id2SDK.getCurrentUser();
			if (pw != null && hostBox != null) {
				// The typed password is compared with the current user's stored password before
				// anything is sent.
				if (user != null && pw.equals(user.getPassswd())) {
					needUpdate = false;
					needUpLoad = true;
					// Cleared so that didDelCloudHub treats the current user's cloud delete as hub
					// removal rather than a user removal.
					delPermission = false;
					// For a hub not in Control, an installer first removes every other non-empty
					// email from the cloud hub, then the calling thread waits 500 ms before the
					// unbind.
					if (hostBox.getHostStatus() != HostBox.HostStatus.Control
							&& isInstallerPermission) {
						for (String e : localEmials) {
							if (!TextUtils.isEmpty(e)
									&& !curUser.getName().equals(e)) {
								id2SDK.delCloudHub(macAdress, e,
										location.getLocationId());
							}
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The unbind result arrives in didUnBindDevice.
					id2SDK.unbindHost(user.getUid(), user.getToken(),
							hostBox.getDid());
					showLoadingDialog();
				} else {
					DialogHelper helper = new DialogHelper(this,
							DialogHelper.DialogType.ERROR_SIGLE, R.string.title_error,
							R.string.content_password_error);
					helper.showNoResuleDialog();
				}
			}

		}
	}

	/**
	 * True while a swiped user's permission is being removed; userDeleted clears it. While it is
	 * set, didDelCloudHub neither finishes nor rebinds.
	 */
	private boolean delPermission;
	/**
	 * errorResult and errorMsg carry a failed step's message to the callback of its rollback call,
	 * which shows it and clears both.
	 */
	private boolean errorResult;
	private String errorMsg;

	@Override
	public void didUnBindDevice(boolean result, String did, String errorMessage) {
		super.didUnBindDevice(result, did, errorMessage);
		// If errorResult is set, this unbind was the rollback of a failed cloud add. Otherwise
		// account manager mode goes on to delete the hub from the cloud, and other modes clear the
		// current-host flag and close.
		if (result) {
			if (errorResult) {
				closeLoadingDialog();
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, getString(R.string.title_error),
						errorMsg);
				helper.showNoResuleDialog();
				errorResult = false;
				errorMsg = null;
			} else {
				if (ACCOUT_MANAGER_MODLE) {
					id2SDK.delCloudHub(macAdress, curUser.getName(),
							location.getLocationId());
				} else {
					HostBox box = id2SDK.getCurrentHostBox();
					if(box != null){
						box.setCurrentHost(false);
					}
					closeLoadingDialog();
					finish();
				}
			}

		} else {
			needUpdate = true;
			closeLoadingDialog();
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ERROR_SIGLE, getResources().getString(
							R.string.title_error), errorMessage);
			dialogHelper.showNoResuleDialog();
			errorResult = false;
			errorMsg = null;
		}
	}

	@Override
	public void didDelCloudHub(boolean result, String email, String message) {
		super.didDelCloudHub(result, email, message);
		if (result) {
			if (errorResult) {
				closeLoadingDialog();
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, getString(R.string.title_error),
						errorMsg);
				helper.showNoResuleDialog();
				errorResult = false;
				errorMsg = null;
			} else {
				// Cloud deletes for other users sent by doDelete also arrive here and do nothing;
				// only the current user's removal drops the local permission record and moves on.
				if (!delPermission && curUser.getName().equals(email)) {
					id2SDK.deleteUserPermissionDB(macAdress);
					closeLoadingDialog();
					finishActivity();
				}
			}
		} else {
			needUpdate = true;
			// The hub was already unbound before this cloud delete, so on failure in edit mode it
			// is bound again with errorResult set, unless a rebind already failed, and
			// didBindDevice reports the original message.
			if (!delPermission && isEditModle && !errorResult) {
				if (curUser != null && hostBox != null
						&& curUser.getName().equals(email)) {
					errorResult = true;
					errorMsg = message;
					id2SDK.bindHost(curUser.getUid(), curUser.getToken(),
							hostBox.getMacAddr());
				}
			} else {
				closeLoadingDialog();
				DialogHelper dialogHelper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, getResources().getString(
								R.string.title_error), message);
				dialogHelper.showNoResuleDialog();
				errorResult = false;
				errorMsg = null;
			}
		}
	}

	@Override
	public void didBindDevice(boolean result, String did, String errorMessage) {
		super.didBindDevice(result, did, errorMessage);
		Log.v("did :" + did);
		if (result) {
			// A successful bind while errorResult is set was the rebind sent by didDelCloudHub, so
			// the saved error is shown instead of continuing the add flow.
			if(errorResult){
				closeLoadingDialog();
				DialogHelper dialogHelper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, getResources().getString(
								R.string.title_error), errorMsg);
				dialogHelper.showNoResuleDialog();
				errorMsg = null;
				errorResult = false;
			}else{
			this.did = did;
			if (ACCOUT_MANAGER_MODLE) {
				ID2SdkUtils.saveDebugHex(getApplicationContext(), "setHostCostomInfo : did" + did + " alias " + alias + " hubName" + hubName);
				// The trimmed text of the add-mode name field replaces hubName before the custom
				// info is sent.
				hubName = etName.getText().toString().trim();
				try {
					id2SDK.setHostCostomInfo(did, alias, hubName);
				} catch (Exception e) {
				}
				if (!isEditModle) {
					// The result arrives in didAddCloudHubToLocation, which uses the did stored
					// above.
					id2SDK.addCloudHubToLocationWithAppIdAndProductKey(
							location.getLocationId(), macAdress, did,
							curUser.getName(), curUser.getUid(), hubName);
				}
			} else {
				id2SDK.setHostCostomInfo(did, alias, hubName);
				// Without account manager mode the hub clock is also set from the current time,
				// written into a 6-byte buffer.
				id2SDK.setHostTime(did, ID2Utils.getCurtentTime(new byte[6]));
			}
			}
		} else {
			// On bind failure the message is kept and the hub is deleted from the cloud for the
			// current user; didDelCloudHub then reports it.
			errorResult = true;
			errorMsg = errorMessage;
			needUpdate = true;
			id2SDK
					.delCloudHub(macAdress, curUser.getName(),
							location.getLocationId());
		}
	}

	@Override
	public void didAddCloudHubToLocation(boolean result, String message) {
		super.didAddCloudHubToLocation(result, message);
		if (result) {
			// The main permission is granted with the current user's password, then the location
			// list is requested, and didRequestLocation opens the next screen.
			id2SDK.addUserMainPermission(did, curUser.getName(),
					curUser.getPassswd());
			id2SDK.requestCloudLocation(curUser.getUid());
		} else {
			errorResult = true;
			errorMsg = message;
			needUpdate = true;
			if (curUser != null) {
				// Rolls back the bind using the stored did; didUnBindDevice shows errorMsg when
				// the unbind succeeds.
				id2SDK.unbindHost(curUser.getUid(), curUser.getToken(), did);
			}
		}
	}

	@Override
	public void didRequestLocation(boolean result, String message) {
		super.didRequestLocation(result, message);
		// Opens the next screen whatever the result.
		finishActivity();
	}

	/**
	 * Retries of setHostCostomInfo: failures seen at counts 0, 1 and 2 resend and increment it,
	 * and the fourth failure (count 3) shows the error, so there are at most four attempts.
	 */
	private int countNum = 0;

	@Override
	public void didSetDeviceCostumInfo(boolean result, String errorMessage) {
		super.didSetDeviceCostumInfo(result, errorMessage);
		if (result) {
			if (ACCOUT_MANAGER_MODLE) {
				// In account manager mode only an edit continues, to editCloudHubRemark; an add
				// finishes through the cloud location chain instead.
				if (isEditModle) {
					if (location != null) {
						id2SDK.editCloudHubRemark(hostBox.getMacAddr(),
								curUser.getUid(), hubName,
								location.getLocationId());
					}
				}
			} else {
				// Without account manager mode a successful rename ends the screen with RESULT_OK.
				closeLoadingDialog();
				setResult(RESULT_OK);
				finish();
			}
		} else {
			if (countNum >= 3) {
				needUpdate = true;
				closeLoadingDialog();
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, getString(R.string.title_error),
						errorMessage);
				helper.showNoResuleDialog();
			} else {
				try {
					// in edit mode the hub was never bound here, so its own did is used
					id2SDK.setHostCostomInfo(isEditModle ? hostBox.getDid() : did, isEditModle ? hostBox.getAlias() : alias, hubName);
				} catch (Exception e) {
				}
				countNum++;
			}
		}
	}

	@Override
	public void didEditCloudHubRemark(boolean result, String message) {
		super.didEditCloudHubRemark(result, message);
		// The dialog is closed on both outcomes; only success opens the next screen.
		closeLoadingDialog();
		if (result) {
			finishActivity();
		} else {
			needUpdate = true;
			DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
					getString(R.string.title_error), message);
			helper.showNoResuleDialog();
		}
	}

	/**
	 * Starts AddNewLocationActivity with DEVICE set to true and does not call finish() on this
	 * activity.
	 */
	private void finishActivity() {
		Intent intent = new Intent(SetHubActivityBak.this,
				AddNewLocationActivity.class);
		intent.putExtra("DEVICE", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add:
		case R.id.footview:
			// The add-user screen opens only while fewer than ID2Utils.MAX_USER others are listed;
			// it shares request code 1 with the time screen.
			if (mUsers.size() >= ID2Utils.MAX_USER) {
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, R.string.title_error,
						R.string.content_max_user);
				helper.showNoResuleDialog();
				break;
			} else {
				Intent intent = new Intent(this, AddAdminUserActivity.class);
				intent.putExtra("HOSTID", hostBox.getHostId());
				intent.putExtra("LOCATION_ID", location.getLocationId());
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.bt_delete:
			doDelete();
			break;
		case R.id.bt_finish:
		case R.id.bt_titlebar_right:
			doComplete();
			break;
		case R.id.bt_titlebar_left:
			// The back button returns result code 19 to the caller.
			setResult(19);
			finish();
			break;
		case R.id.rLayout_change_wifi:
			// Marked so that onStart reloads the hub after the Wi-Fi screen.
			changeWifi = true;
			Intent intent = new Intent(this, AddNewHubActivity.class);
			intent.putExtra("DEVICE_LOCATION", location);
			startActivity(intent);
			break;
		case R.id.rLayout_hub_time:
			if (canBeControled()) {
				// Setting the time also needs both a hub and a location, location status ALL and a
				// yes in the confirmation dialog.
				if (location != null
						&& hostBox != null
						&& id2SDK.getLocationStatus(location.getLocationId()) == Location.Status.ALL) {
					DialogHelper dialogHelper = new DialogHelper(this,
							DialogHelper.DialogType.ATTENTION_YES_OR_NO,
							R.string.title_setup_time,
							R.string.content_setup_time);
					if (dialogHelper.showYesOrNoDialog()) {
						Intent intent1 = new Intent(this,
								SetHubTimeActivity.class);
						intent1.putExtra("DEVICE_HUB", hostBox);
						startActivityForResult(intent1, 1);
					}
				}
			}
			break;
		case R.id.rLayout_name:
			if (canBeControled()) {
				setName();
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * position indexes mUsers directly and index is not used, since each row has only one item.
	 * userDeleted later refreshes the list and clears delPermission.
	 */
	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {

		User u = mUsers.get(position);
		showLoadingDialog();
		delPermission = true;
		id2SDK.delUserAdminPermission(hostBox.getHostId(),
				location.getLocationId(), u.getName());

	}

	/**
	 * Time and firmware are updated only for a hub in Control status; the raw time bytes are
	 * formatted by ID2Utils.convertByteToString.
	 */
	private void refreshView() {
		if (hostBox != null) {
			hubName = hostBox.getName();
			tvName.setText(hubName);
			tvMAC.setText(hostBox.getMacAddr());
			tvWifi.setText(hostBox.getAlias());
			if (hostBox.getHostStatus() == HostBox.HostStatus.Control) {
				tvHubTime
						.setText(ID2Utils.convertByteToString(hostBox
								.getHostTime()));
				tvFirmware.setText(hostBox.getMcuSwVersion());
			}
		}

	}

	/**
	 * Returns an empty list when the hub or the current user is missing. Otherwise only the first
	 * entry named like the current user is removed. The loop breaks right after the removal
	 * because advancing a for-each over a changed ArrayList throws
	 * ConcurrentModificationException.
	 */
	private List<User> getUserList() {
		List<User> users = new ArrayList<User>();
		if (hostBox != null && curUser != null) {
			users = id2SDK.getUserList(hostBox.getHostId());
		}
		for (User user : users) {
			if (curUser != null && curUser.getName().equals(user.getName())) {
				users.remove(user);
				break;
			}
		}
		return users;
	}

	private List<String> getUserNames() {
		List<String> names = new ArrayList<String>();
		for (User u : getUserList()) {
			names.add(u.getName());
		}
		return names;
	}

	@Override
	public void hostUpdate(HostBox hostBox) {
		super.hostUpdate(hostBox);
		// Pushes are applied only while needUpdate is set and only for the hub with the same id;
		// applying one also closes any loading dialog.
		if (needUpdate && this.hostBox != null) {
			if (hostBox.getHostId() == this.hostBox.getHostId()) {
				closeLoadingDialog();
				this.hostBox = (HostBox) hostBox.clone();
				refreshView();
			}
		}
	}

	@Override
	public void userCreated(long hostId, User user) {
		super.userCreated(hostId, user);
		// Only edit mode tracks users. The list is refilled and the permission set is stored under
		// the hub MAC; userDeleted does the same.
		if (isEditModle) {
			if (hostId == hostBox.getHostId()) {
				mUsers.clear();
				mUsers.addAll(getUserList());
				userAdapter.notifyDataSetChanged();
				id2SDK.storeUserPermission(hostBox.getMacAddr(), curUser,
						mUsers);
			}
		}
	}

	@Override
	public void userDeleted(long hostId, User user) {
		super.userDeleted(hostId, user);

		if (isEditModle) {
			if (hostId == hostBox.getHostId()) {
				// Clearing delPermission here ends the swipe-delete started in onMenuItemClick.
				delPermission = false;
				closeLoadingDialog();
				mUsers.clear();
				mUsers.addAll(getUserList());
				userAdapter.notifyDataSetChanged();
				id2SDK.storeUserPermission(hostBox.getMacAddr(), curUser,
						mUsers);
			}
		}
	}

	@Override
	public void didRequestClouduserInfo(boolean result, String message) {
		super.didRequestClouduserInfo(result, message);
		if (result) {
			closeLoadingDialog();
			mUsers.clear();
			mUsers.addAll(getUserList());
			userAdapter.notifyDataSetChanged();
			// The refreshed user list is stored as the hub's permission data under its MAC.
			id2SDK.storeUserPermission(hostBox.getMacAddr(), curUser, mUsers);

		} else {
			closeLoadingDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			// Code 1 with RESULT_OK or 18 reloads cloud users for an edited hub when
			// MULTI_HOST_SUPPORT is on; 17 re-enables hostUpdate, whose next push for this hub
			// closes the loading dialog.
			if (resultCode == RESULT_OK || resultCode == 18) {
				if (isEditModle) {
					if (MULTI_HOST_SUPPORT) {
						if (hostBox != null) {
							showLoadingDialog();
							id2SDK.requestClouduserInfo(hostBox.getHostId(),
									getUserNames());
						}
					}

				}
			} else if (resultCode == 17) {
				needUpdate = true;
				showLoadingDialog();
			}
		}

	}

	/**
	 * Add mode can always be edited; edit mode needs a hub and a location, location status ALL and
	 * a hub in Control status.
	 */
	private boolean canBeControled() {
		boolean z = true;
		if (isEditModle) {
			if (hostBox != null
					&& location != null
					&& id2SDK.getLocationStatus(location.getLocationId()) == Location.Status.ALL
					&& hostBox.getHostStatus() == HostBox.HostStatus.Control) {
				z = true;
			} else {
				z = false;
			}
		}
		return z;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the device status for the hub MAC to the debug log as the screen closes.
		ID2SdkUtils.saveDebugHex(getApplicationContext(), "complete, deviceStatus:" + id2SDK.getGizDeviceStatus(macAdress).toString());
	}

	@Override
	public void timeOutConnectError() {
		super.timeOutConnectError();
		ID2SdkUtils.saveDebugHex(getApplicationContext(), "tiem out");
		// A connection time-out writes a debug entry and sets needUpLoad.
		needUpLoad = true;
	}
}
