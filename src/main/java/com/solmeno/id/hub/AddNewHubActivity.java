/*
 * Walks the user through pairing a hub to Wi-Fi in four steps shown on one screen, with nextPage
 * as a step counter that doEdit reads on each next-button press. Steps one to three swap texts,
 * images and input fields. Step four starts the SDK Wi-Fi configuration, a rotating scan animation
 * and a one-second countdown, with the handler driving the animation and countdown. The SDK result
 * callback stops the scan and moves the counter to 5, and from there the next press either opens
 * AddHubNameActivity with the found MAC or restarts this screen; a caller can enter directly at
 * step four by passing 4 as DEVICE with Wi-Fi credentials, which uses Soft AP mode.
 */
package com.solmeno.id.hub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.id2ui.am.R;

/**
 * 添加HUB：此页面共用4个页面（说明购买hub后安装连接的步骤，输入wifi名和密码的页面，搜索hub的页面，配置成功或失败页面）
 */
public class AddNewHubActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Step value at which the screen opens straight on the scan page instead of the introduction.
	 */
	private static final int SCAN_PAGE = 4;
	/**
	 * Step the next press will show; the first three page setters each add one, and the result
	 * callback moves it from 4 to 5.
	 */
	private int nextPage = 1;
	
	private TitlebarHelp help;
	private TextView tvPrompting;//提示
	private Button btNextWifi;//下一步（传递wifi名和密码）
	private Button btNext;
	private Button btManualConfig;
	private Button btTroubleShoot;
	private TextView tvStep;//页面步骤
	
	private TextView tvWifiName;//wifi名
	private EditText etPW;
	private ImageView ivBG1;
	private ImageView ivBG2;
	private ImageView ivBG3;
	private ImageView ivBG4;
	private RelativeLayout.LayoutParams lp1;
	private RelativeLayout.LayoutParams lp2;
	
	private RelativeLayout layAni;
	private LinearLayout layEdit;
	
	/**
	 * True only while a configuration started here is waiting for its result; results that arrive
	 * at other times are ignored.
	 */
	private boolean pairStarting;
	private boolean pairResult;
	/** 搜索Hub的超时时间 */
	private int timeOut = 60;
	/**
	 * Set only by a successful configuration result and passed on to the naming screen.
	 */
	private String macAdress;
	/** Location */
	private Location location;
	/**wifi名称*/
	private String wifiName = null;
	/**wifi密码*/
	private String wifiPW = null;
	
	private Animation animation;
	/**搜索HUB的倒计时（秒）*/
	private int count;
	
	/**
	 * Message 0 starts the scan animation on layAni. Message 1 shows count on the next button,
	 * decrements it and reschedules itself one second later while count is above 0; with count 60
	 * it shows 60 down to 0, the last value 60 seconds after the first.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				Log.v("123", "msg.what :"+msg.what);
				if (msg.what == 0) {
					layAni.startAnimation(animation);
				} else if (msg.what == 1) {
					btNext.setText(""+count);
					if (count > 0) {
						count--;
						this.sendEmptyMessageDelayed(1, 1000);
					}
				}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_hub);
		
		findView();
		init();
		setTitltbar();
		addListener();
		
		// Direct entry at the scan page skips the three intro steps; pairStarting stays false if
		// either credential is absent, and then the result of this configuration is ignored.
		if (nextPage == SCAN_PAGE) {
			//wifi名和密码不为空时设置这个值，后续不能在用这个值
			setFourthPage();
			if (wifiName != null && wifiPW != null) {
				pairStarting = true;
			}
			id2SDK.startWifiConfig(wifiName, wifiPW, timeOut,
					SDKConfig.WifiConfigMode.SoftApWifiConfigMode);
		} else {
			setFirstPage();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes any loading dialog still showing each time the screen returns to the foreground.
		closeLoadingDialog();
	}
	
	private void findView() {
		tvPrompting = (TextView) findViewById(R.id.tv_prompting);
		btNextWifi = (Button) findViewById(R.id.bt_next_wifi);
		btNext = (Button) findViewById(R.id.bt_next);
		btManualConfig = (Button) findViewById(R.id.bt_manual_config);
		btTroubleShoot = (Button) findViewById(R.id.bt_troubleshoot);
		tvStep = (TextView) findViewById(R.id.tv_step);
		layEdit = (LinearLayout) findViewById(R.id.lay_edit);
		tvWifiName = (TextView) findViewById(R.id.tv_wifi_name);
		etPW = (EditText) findViewById(R.id.et_password);
		ivBG1 = (ImageView) findViewById(R.id.iv_bg1);
		ivBG2 = (ImageView) findViewById(R.id.iv_bg2);
		ivBG3 = (ImageView) findViewById(R.id.iv_bg3);
		ivBG4 = (ImageView) findViewById(R.id.iv_bg4);
		layAni = (RelativeLayout)findViewById(R.id.lay_ani);
	}

	private void init() {
		// DEVICE selects the starting step; without it the flow starts at step one.
		nextPage = this.getIntent().getIntExtra("DEVICE", 1);
		location = (Location) this.getIntent().getSerializableExtra("DEVICE_LOCATION");
		wifiName = this.getIntent().getStringExtra("WIFI_SSID");
		wifiPW = this.getIntent().getStringExtra("WIFI_PASSWORD");
		
		lp1 = (android.widget.RelativeLayout.LayoutParams) ivBG1.getLayoutParams();
		lp2 = (android.widget.RelativeLayout.LayoutParams) ivBG2.getLayoutParams();	
	}

	private void setTitltbar() {
		help = new TitlebarHelp(this.getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int)this.getResources().getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(this.getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);
		help.ivIco.setVisibility(View.GONE);
		help.tvTitlebarName.setText(this.getResources().getString(R.string.addHub));
		help.btTitlebarRight.setVisibility(View.GONE);
		help.tvTitlebarRight.setVisibility(View.GONE);
	}
	
	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		btNextWifi.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btManualConfig.setOnClickListener(this);
		btTroubleShoot.setOnClickListener(this);
	}
	
	/**
	 * 第一页
	 */
	private void setFirstPage() {
		help.btTitlebarLeft.setText(R.string.exit);
		ivBG1.setImageResource(R.drawable.check_power_1);
		tvPrompting.setGravity(Gravity.LEFT);
		tvPrompting.setText(this.getResources().getString(R.string.pleaseMakeSureDevice));
		tvStep.setText(this.getResources().getString(R.string.step1_4));
		btNext.setText(R.string.ready);
		
		// nextPage goes from 1 to 2, so the first next press shows the password page.
		nextPage++;
	}
	
	/**
	 * 第二页 跳转输入wifi名和密码的页面
	 */
	private void setSecondPage() {
		help.btTitlebarLeft.setText(R.string.back);
		help.setTitleName(this.getString(R.string.enter_password));
		tvPrompting.setGravity(Gravity.CENTER);
		layEdit.setVisibility(View.VISIBLE);
		tvPrompting.setVisibility(View.GONE);
		btNext.setVisibility(View.GONE);
		ivBG1.setVisibility(View.GONE);
		ivBG2.setVisibility(View.GONE);
		
		// The SSID comes from the SDK's current connection and is shown for display; case 3 of
		// doEdit treats an empty one as disconnected.
		tvWifiName.setText(id2SDK.getCurentWifiSSID());
		tvPrompting.setText(this.getResources().getString(R.string.pleaseEnter));
		tvStep.setText(this.getResources().getString(R.string.step2_4));
		nextPage++;
	}
	
	/**
	 * 第三页 搜索HUB的准备页面
	 */
	private void setThirdPage() {
		help.setTitleName(this.getString(R.string.addHub));
		layEdit.setVisibility(View.GONE);
		tvPrompting.setVisibility(View.VISIBLE);
		btNext.setVisibility(View.VISIBLE);
		btNext.setText(R.string.next);
		ivBG1.setVisibility(View.VISIBLE);
		
		ivBG1.setImageResource(R.drawable.find_press_set_1);
		
		tvPrompting.setText(this.getResources().getString(R.string.pleaseFindDevice));
		tvStep.setText(this.getResources().getString(R.string.step3_4));
		nextPage++;
	}
	
	/**
	 * 正在匹配、Hub搜索页
	 */
	private void setFourthPage() {
		help.setTitleName(this.getString(R.string.connecing));
		
		layEdit.setVisibility(View.GONE);
		ivBG1.setVisibility(View.GONE);
		// The next button becomes a disabled pairing indicator until the result callback enables
		// it again.
		btNext.setBackgroundResource(R.drawable.ic_hub_pairing);
		btNext.setEnabled(false);
		ivBG3.setImageResource(R.drawable.ic_scan_background);
		ivBG4.setVisibility(View.VISIBLE);

		ivBG4.setImageResource(R.drawable.ic_scan);
		animation = AnimationUtils.loadAnimation(this, R.anim.seach_hub);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		// The animation starts 200 ms later through the handler rather than at once.
		handler.sendEmptyMessageDelayed(0, 200);
		
		tvPrompting.setText(this.getResources().getString(R.string.pleaseWaitForMatch));
		tvStep.setText(this.getResources().getString(R.string.step4_4));
		
		// 启动计时
		count = timeOut;
		// The first tick runs at once and shows the full timeout, the same value passed to
		// startWifiConfig.
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * 按当前页处理下一步
	 */
	private void doEdit() {
		switch (nextPage) {
		case 2:
			setSecondPage();
			break;
		case 3:
				// The credentials are kept in the fields so manual configuration can pass them on;
				// an empty SSID keeps the user on the password page.
				wifiName = tvWifiName.getText().toString();
				wifiPW = etPW.getText().toString();
				if ("".equals(wifiName)) {
					Toast.makeText(this, "WIFI is Disconnected", Toast.LENGTH_SHORT).show();
					break;
				}
				// getText().toString() does not return null, so an empty password also moves on to
				// step three.
				if (wifiPW != null) {
					setThirdPage();
				}
			break;
		case 4:
			// These locals shadow the fields: the values read from the views go into this
			// configuration call, which leaves out the mode argument used on direct entry.
			String wifiName = tvWifiName.getText().toString();
			String wifiPW = etPW.getText().toString();
			if ("".equals(wifiName)) {
				Toast.makeText(this, "WIFI is Disconnected", Toast.LENGTH_SHORT).show();
				break;
			}
			if (wifiPW != null){
				// pairStarting is set before the configuration starts so the result callback
				// accepts its outcome.
				pairStarting = true;
				id2SDK.startWifiConfig(wifiName, wifiPW, timeOut);
				setFourthPage();
			}
			break;
		case 5:
			// Request code 1 ties this launch to onActivityResult, which finishes this screen when
			// naming returns RESULT_OK; on failure a fresh instance starts at step one, since no
			// DEVICE extra is passed.
			if (pairResult == true) {
				Intent itent = new Intent(this, AddHubNameActivity.class);
				itent.putExtra("HUB_MAC", macAdress);
				itent.putExtra("DEVICE_LOCATION", location);
				startActivityForResult(itent, 1);
			} else {
				Intent it = new Intent(this, AddNewHubActivity.class);
				it.putExtra("DEVICE_LOCATION", location);
				startActivity(it);
				finish();
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			// Pending countdown ticks are removed before finishing so none fire against this
			// screen.
			if (handler.obtainMessage(1)!=null) {
				handler.removeMessages(1);
			}
			finish();
			break;
		case R.id.bt_next:
		case R.id.bt_next_wifi:
			doEdit();
			break;
		case R.id.bt_manual_config:
			// The fields hold values from the intent or from case 3; they are read from the views
			// only while still null.
			if (wifiName == null) {
				wifiName = tvWifiName.getText().toString();
			}
			if (wifiPW == null) {
				wifiPW = etPW.getText().toString();
			}
			Intent manualConfig = new Intent(this, SoftapResetWifiActivity.class);
			manualConfig.putExtra("DEVICE_LOCATION", location);
			manualConfig.putExtra("WIFI_SSID", wifiName);
			manualConfig.putExtra("WIFI_PASSWORD", wifiPW);
			startActivity(manualConfig);
			break;
		case R.id.bt_troubleshoot:
			Intent questions = new Intent(this, CamptureMiddleActivity.class);
			questions.putExtra("DEVICE_LOCATION", location);
			startActivity(questions);
			break;
		}
	}
	
	@Override
	public void didCheckRequestStart(boolean b) {
		
	}
	@Override
	public void didWifiConfigResult(boolean boo, String mac, String msg) {
		super.didWifiConfigResult(boo, mac, msg);
		// Each path enables the button again, stops the animation and countdown, and moves
		// nextPage to 5, so the next press is handled by case 5.
		if (pairStarting) {
			btNext.setEnabled(true);
			ivBG4.setVisibility(View.GONE);
			layAni.clearAnimation();
			handler.removeMessages(1);
			pairResult = boo;
			if (boo) {
				help.setTitleName(this.getString(R.string.connected));
				nextPage++;
				ivBG3.setImageResource(R.drawable.ic_scan_success);
				btNext.setText(this.getResources().getString(R.string.OK));
				btNext.setBackgroundResource(R.drawable.bt_add_hub_selector);
				tvPrompting.setText(this.getResources().getString(R.string.youCanSetHub));
				this.macAdress = mac;
			} else {
				help.setTitleName(this.getString(R.string.connection_failed));
				nextPage++;
				ivBG3.setImageResource(R.drawable.ic_scan_fail);
				btNext.setText(this.getResources().getString(R.string.auto_config));
				btNext.setBackgroundResource(R.drawable.bt_add_hub_selector);
				btManualConfig.setVisibility(View.VISIBLE);
				btTroubleShoot.setVisibility(View.VISIBLE);
				tvPrompting.setText(this.getResources().getString(R.string.pleaseCheck));
				
				// Both spellings of the config-running message get the same dialog; any other
				// failure message shows no dialog.
				if ("GIZ_SDK_DEVICE_CONFIG_IS_RUNNING".equals(msg)) {
					DialogHelper dialogHelper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
							this.getResources().getString(R.string.title_error),
							this.getString(R.string.device_config_is_running));
					dialogHelper.showNoResuleDialog();
				} else if ("DEVICE CONFIG IS RUNNING".equals(msg)) {
					DialogHelper dialogHelper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
							this.getResources().getString(R.string.title_error),
							this.getString(R.string.device_config_is_running));
					dialogHelper.showNoResuleDialog();
				}
			}
			// Cleared so any further result for this run is ignored.
			pairStarting = false;
		}
	} 
	
	@Override
	protected void onDestroy() {
		// A null token removes every pending animation and countdown message, so none reach the
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Same countdown cleanup as the title bar back button.
		if (handler.obtainMessage(1)!=null) {
			handler.removeMessages(1);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the naming screen launched with request code 1 ends this screen, and only when it
		// returns RESULT_OK.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
}
