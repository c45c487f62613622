/*
 * Edits an existing scene or builds a new one: a list of per-device motor commands plus, for
 * existing scenes, the timers bound to it. The scene comes from the "SCENE" intent extra; without
 * it a new Scene is created and the activity runs in add mode. Commands live in mCmds, which the
 * adapter shows, and are mirrored by position in tempCustomCmds, so the left tab can bring back
 * per-device values after the center or right tab overwrote every row with UP or DOWN. Done sends
 * the scene through id2SDK.breedDataEntity and waits; the sceneCreated, sceneUpdated and
 * didOperatorFailed callbacks close the activity or report the error.
 */
package com.solmeno.id.scene;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity.EntityMode;
import com.solmeno.data.Scene;
import com.solmeno.data.Scene.SceneCmd;
import com.solmeno.data.Timer;
import com.solmeno.data.Timer.TimerCmdType;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.SelectPicACtivity;
import com.solmeno.id.adapter.DeviceTimerAdapter;
import com.solmeno.id.adapter.SceneDeviceAdapter;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.help.CustomDialog;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.timer.EditTimerDetailActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DragScrollProfile;
import com.mobeta.android.dslv.DragSortListView.OnMenuItemClickListener;
import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;
import com.zf.iosdialog.widget.IosDialog;
import com.zf.iosdialog.widget.IosDialog.SheetItemColor;

import java.util.ArrayList;
import java.util.List;

public class EditSceneDetailActivity extends BaseActivity implements
	OnClickListener, OnItemClickListener, OnMenuItemClickListener {

	private RelativeLayout layName;
	private RelativeLayout layPic;
	private TextView tvLeft;
	private TextView tvCenter;
	private TextView tvRight;
	private TextView tvName;
	private ImageView ivIco;
	private DragSortListView lvDevice;
	private SceneDeviceAdapter adapter;
	private Button btAdd;
	/**
	 * Stays -1 unless set from the incoming scene or the current host box; doComplete passes it to
	 * breedDataEntity when saving.
	 */
	private long hostId = -1;
	private long sceneId = -1;
	/**
	 * -1 means no picture chosen; doComplete then stores picture 1.
	 */
	private short picShort = -1;
	private Button btDelete;
	private boolean isAdd;
	private HostBox curBox;
	/**
	 * The adapter is given this same list, so the code refills it with clear and addAll and never
	 * replaces it.
	 */
	private ArrayList<SceneCmd> mCmds = new ArrayList<SceneCmd>();
	/**
	 * Kept in the same order as mCmds, so selectPos and swipe positions index both lists alike.
	 */
	private ArrayList<SceneCmd> tempCustomCmds = new ArrayList<SceneCmd>();
	/**
	 * Row of the device list whose action sheet is open; the sheet listener reads it when an item
	 * is picked.
	 */
	private int selectPos;
	private List<Timer> mTimer = new ArrayList<Timer>();
	private DragSortListView lvTimer;
	private View addTimerFootView;
	private View footView;
	private View layTimer;
	private DeviceTimerAdapter timerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: init needs the views from findView, setTitlebar reads isAdd and scene set
		// by init, and addListener needs help from setTitlebar.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_scene_detail);

		findView();
		init();
		setTitlebar();
		addListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setView();
	}
	/**
	 * Set by any click, device-row click, sheet choice or swipe delete; doComplete closes an
	 * existing scene without sending anything while it is false.
	 */
	private boolean isHaveCmdAction;

	private void findView() {
		// The same footer layout is inflated twice, once per list, and the two are told apart by
		// tag in onClick.
		footView = LayoutInflater.from(this).inflate(R.layout.footview, null);

		lvDevice = (DragSortListView) findViewById(R.id.lv_device);
		btDelete = (Button) findViewById(R.id.bt_delete);
		layName = (RelativeLayout) findViewById(R.id.lay_name);
		layPic = (RelativeLayout) findViewById(R.id.lay_pic);
		tvName = (TextView) findViewById(R.id.tv_name);
		ivIco = (ImageView) findViewById(R.id.iv_ico);
		btAdd = (Button) footView.findViewById(R.id.bt_add);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvCenter = (TextView) findViewById(R.id.tv_center);
		tvRight = (TextView) findViewById(R.id.tv_right);
		lvTimer = (DragSortListView) findViewById(R.id.lv_add_timer);
		addTimerFootView = LayoutInflater.from(this).inflate(R.layout.footview,
				null);

		// Tag 0 marks the device footer (add device); the timer footer gets tag 1 in init.
		footView.setTag(0);
		btAdd.setTag(0);
		layTimer = findViewById(R.id.lay_timer);
	}

	private void init() {
		lvDevice.setFocusable(false);
		lvTimer.setFocusable(false);
		curBox = id2SDK.getCurrentHostBox();
		// Starts on the custom tab; mCmds and the backup are still empty here, so the restore step
		// copies nothing.
		changeRight(tvLeft);
		scene = (Scene) getIntent().getSerializableExtra("SCENE");
		if (scene != null) {
			hostId = scene.getHostId();
			sceneId = scene.getSceneId();
			sceneName = scene.getName();
			picShort = scene.getPicNo();
			// An existing scene with an empty command list is asked from the SDK; the reply comes
			// back through sceneUpdated, which reloads the views.
			if (scene.getSceneCmds() != null
					&& scene.getSceneCmds().size() == 0) {
				if (MULTI_HOST_SUPPORT) {
					id2SDK.sceneDataRequest(-1L,
							scene);
				} else {
					id2SDK.sceneDataRequest(scene.getHostId(), scene);
				}
			}
		} else {
			isAdd = true;
			scene = new Scene();
			sceneName = getString(R.string.scene_defalut);
			scene.setName(sceneName);
			if (curBox != null) {
				hostId = curBox.getHostId();
			}
			// A new scene shows no timer section, and its timer list is never loaded.
			layTimer.setVisibility(View.GONE);
		}
		lvDevice.addFooterView(footView);
		if (isAdd) {
			btDelete.setVisibility(View.GONE);
			picShort = 1;
			ivIco.setImageResource(BitmapUtils.getSceneRes(this, picShort,
					false));
		}
		adapter = new SceneDeviceAdapter(this, mCmds);
		lvDevice.setAdapter(adapter);

		if (!isAdd) {
			// Replaces the list before the timer adapter is built, so the adapter gets this
			// instance; setView later refills it in place.
			mTimer = ID2Utils.getSceneTimer(scene);
		}
		// Local button shadows the field; this is the timer footer's button, tagged 1.
		Button btAdd = (Button) addTimerFootView.findViewById(R.id.bt_add);
		btAdd.setText(R.string.addTimer);
		btAdd.setTag(1);
		addTimerFootView.setTag(1);
		lvTimer.addFooterView(addTimerFootView);
		timerAdapter = new DeviceTimerAdapter(this, mTimer, this);
		lvTimer.setAdapter(timerAdapter);
	}

	private void setView() {
		// Reloads commands from the scene each time the activity starts, then rebuilds the backup,
		// so the backup always starts from what the scene holds.
		mCmds.clear();
		mCmds.addAll(scene.getSceneCmds());
		cloneArraySceneCmdFromCmd();
		tvName.setText(sceneName);
		ivIco.setImageResource(BitmapUtils.getSceneRes(this, scene.getPicNo(),
				false));

		if (!isAdd) {
			mTimer.clear();
			mTimer.addAll(ID2Utils.getSceneTimer(scene));
			if (null != timerAdapter) {
				timerAdapter.notifyDataSetChanged();
			}
		}
	}

	private TitlebarHelp help;

	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.btTitlebarLeft
				.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0,
						0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources()
				.getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft
				.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);
		if (isAdd) {
			help.tvTitlebarName.setText(getResources().getString(
					R.string.addNewScene));
		} else {
			help.tvTitlebarName.setText(getResources().getString(R.string.edit)
					+ " " + scene.getName());
		}
		help.ivIco.setVisibility(View.GONE);
		help.btTitlebarRight
				.setText(getResources().getString(R.string.done));
		help.tvTitlebarRight.setVisibility(View.GONE);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);

		layName.setOnClickListener(this);
		layPic.setOnClickListener(this);
		btAdd.setOnClickListener(this);
		btDelete.setOnClickListener(this);
		lvDevice.setOnItemClickListener(this);
		tvLeft.setOnClickListener(this);
		tvCenter.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		footView.setOnClickListener(this);
		lvDevice.setSwipeMenuCreator(creator);
		lvDevice.setInscoller(true);
		lvDevice.setRemoveEnabled(true);
		lvDevice.setDragEnabled(false);
		lvDevice.setDragScrollProfile(ssProfile);
		lvDevice.setOnMenuClickListner(this);

		addTimerFootView.findViewById(R.id.bt_add).setOnClickListener(this);
		addTimerFootView.setOnClickListener(this);
		lvTimer.setOnItemClickListener(this);
		lvTimer.setSwipeMenuCreator(creator);
		lvTimer.setInscoller(true);
		lvTimer.setRemoveEnabled(true);
		lvTimer.setDragEnabled(false);
		lvTimer.setDragScrollProfile(ssProfile);
		// Timer rows use their own menu handler: after confirmation the timer is marked Del and
		// sent; the row goes away only when timerDeleted arrives.
		lvTimer.setOnMenuClickListner(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				Timer timer = mTimer.get(position);
				DialogHelper dialogHelper = new DialogHelper(
						EditSceneDetailActivity.this,
						DialogHelper.DialogType.ATTENTION_YES_OR_NO,
						getString(R.string.title_delete_timer),
						getString(R.string.content_delete_timer, timer.getName()));
				if (dialogHelper.showYesOrNoDialog()) {
					timer.setEntityMode(EntityMode.Del);
					EditSceneDetailActivity.id2SDK.breedDataEntity(
							timer.getHostId(), timer);
				}
			}
		});
	}

	private void doFinish() {
		finish();
	}

	private String sceneName;

	/**
	 * Prefills the dialog with the current name; a null result leaves it as is. The name is
	 * written into the scene only in doComplete.
	 */
	private void setName() {
		DialogHelper dialogHelper = new DialogHelper(this,
				DialogHelper.DialogType.ENTER_INFO, getResources().getString(
						R.string.title_scene_name), getResources().getString(
						R.string.content_enter_scene_name), getResources()
						.getString(R.string.hint_enter_scene_name));
		dialogHelper.setEditText(sceneName);
		String tempName = dialogHelper.showSetInfoDialog();
		if (tempName != null) {
			sceneName = tempName;
			tvName.setText(sceneName);
		}
	}

	private void setIco() {
		Intent intent = new Intent(this, SelectPicACtivity.class);
		intent.putExtra(
				"DEVICE",
				getResources().getString(R.string.scenePIc));
		// Request code 1 is handled in onActivityResult, where result code 2 carries the picture
		// number.
		startActivityForResult(intent, 1);
	}

	private Scene scene;

	private void doComplete() {
		// Without a host box and without multi-host support there is nowhere to save, so the user
		// is warned and the screen closes.
		if (curBox == null && !MULTI_HOST_SUPPORT) {
			DialogHelper helper = new DialogHelper(this,
					DialogHelper.DialogType.ATTENTION_SIGLE,
					R.string.title_attention, R.string.hostbox_empty);
			helper.showNoResuleDialog();
			finish();
			return;
		}
		// A scene needs at least one command; new and existing scenes get different messages.
		if (mCmds.size() <= 0) {
			if (isAdd) {
				DialogHelper dialogHelper = new DialogHelper(this,
						DialogHelper.DialogType.ATTENTION_SIGLE,
						getResources().getString(R.string.title_attention),
						getResources().getString(
								R.string.content_add_least_scene));
				dialogHelper.showNoResuleDialog();
			} else {
				DialogHelper dialogHelper = new DialogHelper(this,
						DialogHelper.DialogType.ATTENTION_SIGLE,
						getResources().getString(R.string.title_attention),
						getResources().getString(
								R.string.content_edit_least_scene));
				dialogHelper.showNoResuleDialog();
			}
			return;
		}

		// An existing scene the user never touched closes without sending.
		if (!isHaveCmdAction && !isAdd) {
			finish();
			return;
		}

		if (!TextUtils.isEmpty(sceneName)) {
			boolean isSaveScene = true;
			ArrayList<Scene> sceneList = id2SDK.getSceneList();
			// The scene being edited is taken out before comparing, so keeping its own name is not
			// a clash.
			sceneList.remove(scene);

			for (Scene s : sceneList) {
				if (sceneName.equals(s.getName())) {
					isSaveScene = false;
					break;
				}
			}

			if (!isSaveScene) {
				DialogHelper dialogHelper = new DialogHelper(this,
						DialogHelper.DialogType.ATTENTION_SIGLE,
						getResources().getString(R.string.title_attention),
						getResources().getString(
								R.string.error_scene_same_name));
				dialogHelper.showNoResuleDialog();
				return;
			}
			scene.setName(sceneName);
			if (picShort != -1) {
				scene.setPicNo(picShort);
			} else {
				scene.setPicNo((short) 1);
			}
			if (isAdd) {
				scene.setEntityMode(EntityMode.Create);
			} else {
				scene.setEntityMode(EntityMode.Edit);
			}

			// Marks a save in flight; the scene callbacks close the screen and didOperatorFailed
			// shows errors only while this is set.
			isEditing = true;
			scene.setSceneCmds(mCmds);

			id2SDK.breedDataEntity(hostId, scene);
			showLoadingDialog();
		} else {
			// An empty name stops the save with a toast.
			ToastTools.short_Toast(this, getString(R.string.name_empty));
		}
	}

	private boolean isEditing;

	private void addDevice() {
		Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("SCENE", scene);
		// Request code 8; a RESULT_OK reply returns the updated scene under "SCENE".
		startActivityForResult(intent, 8);
	}

	private void deleteScene() {
		DialogHelper helper = new DialogHelper(this,
				DialogHelper.DialogType.ATTENTION_YES_OR_NO,
				getString(R.string.title_delete_scene),
				getString(R.string.content_delete_scene, sceneName));
		if (helper.showYesOrNoDialog()) {
			scene.setEntityMode(EntityMode.Del);
			// Deletion uses the scene's own host id; sceneDeleted closes the activity.
			id2SDK.breedDataEntity(scene.getHostId(), scene);
			showLoadingDialog();
		}
	}

	/**
	 * True while the left tab is selected, meaning rows hold their own commands rather than a
	 * shared UP or DOWN.
	 */
	private boolean isCustom = true;

	/**
	 * Center writes UP into every command and right writes DOWN; neither touches tempCustomCmds,
	 * so choosing left again restores the earlier per-row commands.
	 */
	private void changeRight(TextView v) {
		resetControlView();
		switch (v.getId()) {
		case R.id.tv_center:
			isCustom = false;
			for (SceneCmd cmd : mCmds) {
				cmd.setCmd(Constants.MotoCmd.UP.setData(Constants.MotoCmd.UP
						.getData()));
			}
			tvCenter.setBackgroundResource(R.drawable.ic_center_select);
			tvCenter.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.tv_left:
			isCustom = true;
			getArraySceneCmdFromTempCmd();
			tvLeft.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
					.convert(this, R.drawable.ic_bt_right_selected_area)));
			tvLeft.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.tv_right:
			isCustom = false;
			for (SceneCmd cmd : mCmds) {
				cmd.setCmd(Constants.MotoCmd.DOWN
						.setData(Constants.MotoCmd.DOWN.getData()));
			}
			tvRight.setBackgroundResource(R.drawable.ic_bt_right_selected_area);
			tvRight.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears all three tab highlights before changeRight highlights one.
	 */
	private void resetControlView() {
		tvLeft.setBackgroundColor(getResources().getColor(R.color.touming));
		tvLeft.setTextColor(getResources().getColor(R.color.blue));
		tvRight.setBackgroundColor(getResources().getColor(R.color.touming));
		tvRight.setTextColor(getResources().getColor(R.color.blue));
		tvCenter.setBackgroundResource(R.drawable.ic_center_unselect);
		tvCenter.setTextColor(getResources().getColor(R.color.blue));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add:
		case R.id.footview:
			// Tag 1 is the timer footer, which opens the timer editor as a SingleScene timer for
			// this scene; any other tag adds devices.
			if (((Integer) v.getTag()) == 1) {
				Intent intent = new Intent(this, EditTimerDetailActivity.class);
				intent.putExtra("TIMER_TYPE",
						TimerCmdType.SingleScene.value());
				intent.putExtra("SCENE", scene);
				startActivity(intent);
			} else {
				addDevice();
			}
			break;
		case R.id.bt_delete:
			deleteScene();
			break;
		case R.id.bt_titlebar_left:
			doFinish();
			break;
		case R.id.bt_titlebar_right:
			doComplete();
			break;
		case R.id.lay_name:
			setName();
			break;
		case R.id.lay_pic:
			setIco();
			break;
		case R.id.tv_center:
		case R.id.tv_left:
		case R.id.tv_right:
			changeRight((TextView) v);
			break;
		}
		// Every click, back and name included, counts as a change for doComplete.
		isHaveCmdAction = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.lv_add_timer) {
			Intent intent = new Intent(this, EditTimerDetailActivity.class);
			intent.putExtra("TIMER", mTimer.get(position));
			// The timer's own host id goes with it as "HOSTID".
			intent.putExtra("HOSTID", mTimer.get(position).getHostId());
			intent.putExtra("TIMER_FROM_SCENE", true);
			startActivity(intent);
		} else if (parent.getId() == R.id.lv_device) {
			isHaveCmdAction = true;
			initItems();
			selectPos = position;
			final IosDialog dialog = new IosDialog(this);
			dialog.setTitle(getString(R.string.please_set_position));
			// The sheet's colours depend on which app package is running.
			if ("com.solmeno.id2ui.ssade".equals(getPackageName())) {
				dialog.setItemColor(SheetItemColor.Black);
				dialog.setTxt_cancelColor(SheetItemColor.Black);
				dialog.setTitleColor(SheetItemColor.Black);
			} else if ("com.solmeno.id2ui.blind".equals(getPackageName())) {
				dialog.setItemColor(SheetItemColor.Orange);
				dialog.setTxt_cancelColor(SheetItemColor.Orange);
				dialog.setTitleColor(SheetItemColor.Orange);
			}

			SceneCmd cmd = mCmds.get(position);
			Device dev = id2SDK.getDevice(cmd.getHostId(), cmd.getDeviceId());
			if (!ID2Utils.MotoDeviceIsHaveXCValue(dev)) {
				// initItems has just rebuilt the list, so index 2 is the custom-percent item; it
				// is dropped when ID2Utils.MotoDeviceIsHaveXCValue returns false for the row's
				// device.
				items.remove(2);
			}
			dialog.setSheetItems(items, listner);
			dialog.show();
		}
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		isHaveCmdAction = true;
		// Removes the same position from both lists to keep them aligned, then hands mCmds to the
		// scene.
		mCmds.remove(position);
		tempCustomCmds.remove(position);
		scene.setSceneCmds(mCmds);
		adapter.notifyDataSetChanged();
	}

	private List<SheetItem> items = new ArrayList<SheetItem>();

	private void initItems() {
		items.clear();
		// The numbers 1 to 3 come back as which in the sheet listener.
		SheetItem item1 = new SheetItem(getString(R.string.open), 1);
		SheetItem item2 = new SheetItem(getString(R.string.close), 2);
		SheetItem item3 = new SheetItem(getString(R.string.custom_percent), 3);

		items.add(item1);
		items.add(item2);
		items.add(item3);
	}

	private OnSheetMyItemClickListner listner = new OnSheetMyItemClickListner() {

		@Override
		public void onClickItem(int which) {
			isHaveCmdAction = true;
			SceneCmd sceneCmd = mCmds.get(selectPos);
			// UNKNOW stays as the command if which matches none of the cases.
			Cmd cmd = Constants.MotoCmd.UNKNOW;
			switch (which) {
			case 1:
				cmd = Constants.MotoCmd.UP;
				break;
			case 2:
				cmd = Constants.MotoCmd.DOWN;
				break;
			case 3:
				CustomDialog dialog = new CustomDialog(
						EditSceneDetailActivity.this);
				String val = dialog.showDialog();
				if (val != null) {
					int percent = Integer.valueOf(val);
					// Clamps to 0..100, for example 150 becomes 100 and -5 becomes 0.
					if (percent > 100) {
						percent = 100;
					} else if (percent < 0) {
						percent = 0;
					}
					cmd = Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER;
					cmd = cmd
							.setData(DataUtils.getPercentRunningLightDimmerData(true, false,
									(short) percent, (short) 0));
				} else {
					// Cancelling the percent dialog leaves the row unchanged.
					return;
				}
				break;
			}
			// In custom mode the backup is first rebuilt from mCmds; then the chosen command goes
			// into the selected row of both lists, so it survives a later switch back to the
			// custom tab.
			if (isCustom) {
				cloneArraySceneCmdFromCmd();
			}
			sceneCmd.setCmd(cmd);
			SceneCmd tempCmd = tempCustomCmds.get(selectPos);
			tempCmd.setCmd(cmd);
			scene.setSceneCmds(mCmds);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Shared by both lists: one red Delete item per row, so the menu index is always that item.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 2) {
				// A missing extra yields -1, which keeps the current picture.
				picShort = data.getShortExtra("DEVICE_COLOR", (short) -1);
				if (picShort != -1) {
					scene.setPicNo(picShort);
					ivIco.setImageResource(BitmapUtils.getSceneRes(this,
							picShort, false));
				}
			}
		} else if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
				// The scene is replaced by the returned one and both command lists are rebuilt
				// from it.
				scene = (Scene) data.getSerializableExtra("SCENE");
				mCmds.clear();
				mCmds.addAll(scene.getSceneCmds());
				cloneArraySceneCmdFromCmd();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Above 0.8 the speed is the row count divided by 0.001, so 5 rows give 5000; otherwise it is
	 * 10 × w, so 0.5 gives 5.
	 */
	private DragScrollProfile ssProfile = new DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				return ((float) adapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	@Override
	public void deviceDeleted(long hostId, Device device) {
		super.deviceDeleted(hostId, device);
	}

	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
	}

	@Override
	public void sceneCreated(long hostId, Scene scene) {
		super.sceneCreated(hostId, scene);
		// A new scene is matched by name; the screen closes only for a save this activity started.
		if (isEditing && this.scene.getName().equals(scene.getName())) {
			finish();
		}
	}

	@Override
	public void sceneDeleted(long hostId, Scene s) {
		super.sceneDeleted(hostId, s);
		// Closes when the deleted scene equals the one being edited.
		if (scene.equals(s)) {
			finish();
		}
	}

	@Override
	public void sceneUpdated(long hostId, Scene s) {
		super.sceneUpdated(hostId, s);
		Log.v("sceneCmd Size : "+s.getSceneCmds().size());
		// For this scene id: during a save, the update confirms it and the screen closes;
		// otherwise the scene is fetched again from the SDK and the views reload.
		if (scene != null && scene.getSceneId() == s.getSceneId()) {
			if (isEditing) {
				closeLoadingDialog();
				finish();
			} else {
				if (MULTI_HOST_SUPPORT) {
					scene = id2SDK.getScene(-1L, s.getSceneId());
				} else {
					scene = id2SDK.getScene(s.getHostId(),
							s.getSceneId());
				}
				setView();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Copies the current commands into the backup list of custom commands.
	 */
	private void cloneArraySceneCmdFromCmd() {
		tempCustomCmds.clear();
		for (SceneCmd cmd : mCmds) {
			SceneCmd c = cmd.clone();
			// Each copy gets a command rebuilt from the original's data, and copies keep mCmds
			// order.
			c.setCmd(c.setData(cmd.getData()));
			tempCustomCmds.add(c);
		}
	}

	/**
	 * Restores the current commands from the backup list of custom commands.
	 */
	private void getArraySceneCmdFromTempCmd() {
		mCmds.clear();
		for (SceneCmd cmd : tempCustomCmds) {
			SceneCmd c = cmd.clone();
			// Same copying as cloneArraySceneCmdFromCmd, but from the backup into mCmds.
			c.setCmd(c.setData(cmd.getData()));
			mCmds.add(c);
		}
	}

	@Override
	public void timerCreated(long hostId, Timer timer) {
		super.timerCreated(hostId, timer);
		// Only timers of this scene are added, and one already in the list is not added twice.
		if (timer.getSceneId() == scene.getSceneId()
				&& !mTimer.contains(timer)) {
			mTimer.add(timer);
		}
		timerAdapter.notifyDataSetChanged();
	}

	@Override
	public void timerDeleted(long hostId, Timer timer) {
		super.timerDeleted(hostId, timer);
		if (mTimer.contains(timer)) {
			mTimer.remove(timer);
			timerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void timerUpdated(long hostId, Timer timer) {
		super.timerUpdated(hostId, timer);
		// For a timer shown here, the whole list is reloaded from the scene instead of patching
		// one entry.
		if (mTimer.contains(timer)) {
			closeLoadingDialog();
			mTimer.clear();
			mTimer.addAll(ID2Utils.getSceneTimer(scene));
			timerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void didOperatorFailed(Constants.Error error) {
		super.didOperatorFailed(error);
		// Errors are shown only for a save this activity started; clearing isEditing lets the user
		// try again.
		if (isEditing) {
			String errorMsg;
			switch (error) {
			case SCENE_NUMBER_OVERFLOW:
				errorMsg = getString(R.string.content_max_scene);
				break;
			case SCENE_ID_EXIST:
			case SCENE_NAME_EXIST:
				errorMsg = getString(R.string.content_name_exsit, sceneName);
				break;
			default:
				errorMsg = getString(R.string.error_abnormal_operationl);
				break;
			}
			isEditing = false;
			closeLoadingDialog();
			if (errorMsg != null) {
				// Prepares a Looper when this runs on a thread that has none, before the dialog is
				// built.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ATTENTION_SIGLE,
						getString(R.string.title_attention), errorMsg);
				helper.showNoResuleDialog();
			}
		}
	}
}
