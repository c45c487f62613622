/*
 * Drives the app's main screen. A side drawer holds the user icon, the location list and settings
 * entries. A bottom radio group switches among four fragments (home, favorites, scenes, timers),
 * and each tab sets up the titlebar buttons its own way. A titlebar popup lists locations or host
 * boxes, depending on the account-manager flag; picking one changes the SDK's current selection
 * and refreshes every fragment. SDK callbacks for rooms, devices, favorites, scenes and timers
 * close the loading dialog and refresh only the fragments they touch, and a cloud version check
 * may show a release-note dialog once per app version.
 */
package com.solmeno.id;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.data.Location.Status;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.id.adapter.AppBaseAdapter;
import com.solmeno.id.adapter.HomeAdapter;
import com.solmeno.id.adapter.SwitchAdapter;
import com.solmeno.id.fragment.BaseFragment;
import com.solmeno.id.fragment.FavoritesFragment;
import com.solmeno.id.fragment.HomeFragment;
import com.solmeno.id.fragment.SceneFragment;
import com.solmeno.id.fragment.TimerFragment;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.DialogHelper.DialogType;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.loginsign.SignInActivity;
import com.solmeno.id.scene.EditSceneActivity;
import com.solmeno.id.setting.PerSonalSetting;
import com.solmeno.id.timer.EditTimerActivity;
import com.solmeno.id2.cloud.giz.DyCloudDataManager;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id.utils.ImageTask;
import com.solmeno.id.utils.IntentUtils;
import com.solmeno.id.utils.LruImageCache;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id.view.ID2Button;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HomeActivity extends BaseActivity implements OnClickListener, DrawerListener, OnCheckedChangeListener, OnItemClickListener {
	// define view
	private ImageView ivUserIco;
	private Button btBackSl;
	private RadioGroup rgBottom;
	private DrawerLayout layDrawer;
	private View layContent;
	private View laySliding;
	private View titlebar;
	private TextView tvVersion;
	private View layPersonalSetting;
	private View layoutLocationSetting;
	private View layHelp;
	private View layVersion;
	private TitlebarHelp help;
	private View popView;
	private ListView lvHostbox;
	private ImageView ivTrans;
	private ListView lvLocation;
	private View footView;
	private ID2Button btAdd;
	/**
	 * Backing list of the drawer's location adapter; it is cleared and refilled in place so the
	 * adapter, which holds this same list, sees each change after notifyDataSetChanged.
	 */
	private List<Location> mLocations = new ArrayList<Location>();
	
	private LocationAdapter locationAdapter;

	private PopupWindow window;
	/**
	 * Popup rows: Location objects in account-manager mode, HostBox objects otherwise; onItemClick
	 * and hostFound rely on the same flag to know which type is inside.
	 */
	private List<Object> mList = new ArrayList<Object>();
	private SwitchAdapter adapter;

	/** fragment cols. */
	private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();

	/**
	 * Favorites delete mode, toggled by the titlebar's right text and forced back to false
	 * whenever the favorites tab is entered.
	 */
	private boolean deleteMode;

	/**
	 * Tab currently selected; doEdit dispatches on it.
	 */
	private HomeAdapter.Type type = HomeAdapter.Type.Home;

	private float homeDrawleftWidth;

	/**
	 * Fragment currently shown; the next tab switch hides it before showing the new one.
	 */
	private BaseFragment curFragment;

	/**
	 * Set from the IS_AUTO extra; when true, onCreate shows a loading dialog that later SDK
	 * callbacks close.
	 */
	private boolean isAuto = false;

	private ImageLoader loader;

	private boolean isOnDestroyStopId2Service = true;

	/**
	 * Gates the list and fragment refresh in didRequestCloudAll; every activity result resets it
	 * to true before the settings screen may turn it off.
	 */
	private boolean notifiAdater = true;

	/**
	 * Opens this activity with DEVICE set to true; only onNewIntent reads that extra, so the jump
	 * to sign-in happens when an existing instance receives the intent, not in onCreate.
	 */
	public static void startThenLogout(Activity activity) {
		Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("DEVICE", true);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: init needs the views from findView, addListener needs the TitlebarHelp
		// built in setTitlebar, and initPopwindow needs lvHostbox from findView.
		setContentView(R.layout.activity_home);
		initData();
		addFragment();
		findView();
		init();
		// set titlebar shead
		setTitlebar();
		initPopwindow();
		addListener();
		if(isAuto){
			showLoadingDialog();
		}
		requestAppLatestVersion();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The static result_ok flag asks for one full refresh, fragments included, and is cleared
		// so it fires once; otherwise only the user icon and location list are refreshed.
		if (IntentUtils.result_ok) {
			refreshAll();
			IntentUtils.result_ok = false;
		}else{
			updataUser();
			updataLocation();
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("DEVICE", false)) {
            Intent intentLogin = new Intent(this, SignInActivity.class);
            this.startActivity(intentLogin);
            this.finish();
        }
    }

	private void initData() {
		Intent intent = getIntent();
		// Keeps false when the extra is absent.
		isAuto = intent.getBooleanExtra("IS_AUTO", isAuto);
	}

	/**
	 *Find views;
	 **/
	private void findView() {
		ivUserIco = (ImageView) findViewById(R.id.iv_userIco);
		btBackSl = (Button) findViewById(R.id.bt_back_sl);
		rgBottom = (RadioGroup) findViewById(R.id.rg_bottom);
		layDrawer = (DrawerLayout) findViewById(R.id.lay_drawer);
		layContent = findViewById(R.id.lay_content);
		laySliding = findViewById(R.id.lay_sliding);

		layoutLocationSetting = findViewById(R.id.rLayout_location_setting);
		tvVersion = (TextView) findViewById(R.id.iv_vertion_tv);
		layPersonalSetting = findViewById(R.id.rLayout_person_setting);
		layHelp = findViewById(R.id.rLayout_help);
		layVersion = findViewById(R.id.rLayout_version);

		titlebar = findViewById(R.id.top);

		// The popup content is inflated on its own, since it lives in a PopupWindow rather than in
		// the activity layout.
		popView = LayoutInflater.from(this).inflate(R.layout.hostbox_popwindow,
				null);
		lvHostbox = (ListView) popView.findViewById(R.id.lv_hostbox);

		ivTrans = (ImageView) findViewById(R.id.iv_trans);

		lvLocation = (ListView) findViewById(R.id.lv_location);

		// The footer is a separate view added to the location list; clicks on it and on its button
		// both reach the same add-location branch in onClick.
		footView = LayoutInflater.from(this).inflate(R.layout.footview, null);
		footView.setBackgroundResource(R.drawable.bg_sliding_bottom_item_selector);
		btAdd = (ID2Button) footView.findViewById(R.id.bt_add);
		btAdd.setText(getResources().getString(R.string.addLocation));
		btAdd.setTextColor(Color.WHITE);
		btAdd.setBold(true);
	}

	private void init() {
		homeDrawleftWidth = getResources().getDimension(
				R.dimen.home_drawleft_width);

		layDrawer.setScrimColor(Color.TRANSPARENT);

		btBackSl.setText(R.string.back);
		btBackSl.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_back, 0, 0, 0);
		int padding = (int) getResources().getDimension(R.dimen.titlebar_bt_padding);
		btBackSl.setCompoundDrawablePadding(padding);
		tvVersion.setText(UserUtils.getAppVersionName(this));

		// Loads the location list once here; updataLocation refills it later.
		mLocations.addAll(id2SDK.getLocationList());
		locationAdapter = new LocationAdapter(this, mLocations);
		// The footer is added before setAdapter because older Android versions require that order
		// for footer views.
		lvLocation.addFooterView(footView);
		lvLocation.setAdapter(locationAdapter);

		// In account-manager mode the drawer shows the location list instead of the
		// location-settings row; otherwise the list is hidden.
		if(ACCOUT_MANAGER_MODLE)
		{
			layoutLocationSetting.setVisibility(View.GONE);
			updataUser();
		}
		else
		{
			lvLocation.setVisibility(View.GONE);
		}

	}

	/**
	 * set titlebar shead;
	 **/
	private void setTitlebar() {

		// The left icon opens the drawer, the right icon toggles the popup and the right text is
		// the per-tab edit action, hidden until a tab needs it.
		help = new TitlebarHelp(getWindow().getDecorView());
		help.tvTitlebarLeft.setVisibility(View.GONE);
		help.btTitlebarLeft.setVisibility(View.GONE);
		help.ivTitlebarLeft.setVisibility(View.VISIBLE);

		help.ivTitlebarLeft.setImageResource(R.drawable.ic_home_list);
		help.tvTitlebarName.setVisibility(View.GONE);

		help.tvTitlebarRight.setText(getResources().getString(R.string.edit));
		
		help.tvTitlebarRight.setVisibility(View.GONE);
		help.btTitlebarRight.setVisibility(View.GONE);
		help.ivTitlebarRight.setVisibility(View.VISIBLE);
		
		// With multiple hosts and no account manager the location icon is hidden; onCheckedChanged
		// applies the same rule when returning to the home tab.
		if (MULTI_HOST_SUPPORT && !ACCOUT_MANAGER_MODLE) {
			help.ivTitlebarRight.setVisibility(View.GONE);
		}
		// For two particular package names the titlebar icon is hidden.
		if("com.solmeno.id2ui.ssade".equals(getPackageName())){
            help.ivIco.setVisibility(View.GONE);
        }else if("com.solmeno.id2ui.blind".equals(getPackageName())){
            help.ivIco.setVisibility(View.GONE);
      }
		help.ivTitlebarRight.setImageResource(R.drawable.ic_location);

	}

	private void addFragment() {
		mFragments.add(new HomeFragment());
		mFragments.add(new FavoritesFragment());
		mFragments.add(new SceneFragment());
		mFragments.add(new TimerFragment());

		// All four fragments are added in one transaction with three of them hidden, so tab
		// switches only hide and show and each fragment keeps its state; home is added last and
		// left visible, matching curFragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
				.add(R.id.page_content, mFragments.get(1))
				.hide(mFragments.get(1))
				.add(R.id.page_content, mFragments.get(2))
				.hide(mFragments.get(2))
				.add(R.id.page_content, mFragments.get(3))
				.hide(mFragments.get(3))
				.add(R.id.page_content, mFragments.get(0));
		ft.commit();
		curFragment = mFragments.get(0);
	}

	private void addListener() {
		btBackSl.setOnClickListener(this);
		help.ivTitlebarLeft.setOnClickListener(this);
		help.ivTitlebarRight.setOnClickListener(this);
		help.tvTitlebarLeft.setOnClickListener(this);
		help.tvTitlebarRight.setOnClickListener(this);

		layDrawer.setDrawerListener(this);
		rgBottom.setOnCheckedChangeListener(this);
		btAdd.setOnClickListener(this);

		layoutLocationSetting.setOnClickListener(this);
		layPersonalSetting.setOnClickListener(this);
		layHelp.setOnClickListener(this);
		layVersion.setOnClickListener(this);

		lvHostbox.setOnItemClickListener(this);

		ivTrans.setOnClickListener(this);

		lvLocation.setOnItemClickListener(this);
		footView.setOnClickListener(this);
		btAdd.setOnClickListener(this);

	}

	/**
	 * responce the edit view click;
	 **/
	private void doEdit() {
		// The home tab has no edit action, so it falls to default.
		switch (type) {
		case Favorites:
			doFavoritesEdit();
			break;
		case Scene:
			doSceneEdit();
			break;
		case Timer:
			doTimerEdit();
			break;
		default:
			break;
		}
	}

	private void initPopwindow() {
		adapter = new SwitchAdapter(this, mList);
		lvHostbox.setAdapter(adapter);

		// init popwindow;
		window = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		window.setTouchable(true);

	}

	/**
	 * Toggles the popup below the titlebar. Each time it opens, the list is refilled from the SDK
	 * so it reflects the current locations or hosts, and ivTrans is shown behind it as a backdrop.
	 */
	private void onBtnPopwindow() {
		if (window != null) {
			if (!window.isShowing()) {
				window.showAsDropDown(titlebar);
				ivTrans.setVisibility(View.VISIBLE);
				mList.clear();

				if(ACCOUT_MANAGER_MODLE)
				{
					mList.addAll(id2SDK.getLocationList());
				}
				else
				{
					mList.addAll(id2SDK.getHostList());
				}
				adapter.notifyDataSetChanged();
			} else {
				window.dismiss();
				ivTrans.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Flips delete mode and the label between done and edit. The cast holds because doEdit calls
	 * this only when type is Favorites, which onCheckedChanged sets together with curFragment.
	 */
	private void doFavoritesEdit() {
		deleteMode = !deleteMode;
		if (deleteMode) {
			help.tvTitlebarRight.setText(getResources().getString(R.string.done));

		} else {
			help.tvTitlebarRight.setText(getResources().getString(R.string.edit));
		}
		FavoritesFragment fragment = (FavoritesFragment) curFragment;
		fragment.enterDeleltMode(deleteMode);
	}

	private void doSceneEdit() {
		Intent intent = new Intent(this, EditSceneActivity.class);
		startActivity(intent);
	}

	private void doTimerEdit() {
		Intent intent = new Intent(this, EditTimerActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_sl:
			layDrawer.closeDrawer(Gravity.START);
			break;

		case R.id.iv_titlebar_left:
			// Opening the drawer also closes the popup and its backdrop so both are not shown at
			// once.
			layDrawer.openDrawer(laySliding);
			window.dismiss();
			ivTrans.setVisibility(View.GONE);
			break;

		case R.id.iv_titlebar_right:
			doRightButton();
			break;

		case R.id.tv_titlebar_right:
			doEdit();
			break;

		case R.id.rLayout_location_setting:
			Intent intent = new Intent(this, AddNewLocationActivity.class);
			startActivity(intent);
			break;

		case R.id.rLayout_person_setting:
			Intent intent1 = new Intent(this, PerSonalSetting.class);
			// Request code 1 is matched in onActivityResult to refresh the user or location after
			// the settings screen returns.
			startActivityForResult(intent1, 1);
			break;

		case R.id.rLayout_help:
			Uri uri = Uri.parse(ID2Utils.getHelpUri(this));
			Intent intent2 = new Intent("android.intent.action.VIEW", uri);

			startActivity(intent2);
			break;

		case R.id.bt_add :
		case R.id.footview:
			
			// At or above the location limit an error dialog is shown and the add screen is not
			// opened.
			if(mLocations.size() >= ID2Utils.MAX_LOCATION){
				DialogHelper helper = new DialogHelper(HomeActivity.this, DialogHelper.DialogType.ERROR_SIGLE, R.string.title_error, R.string.content_max_location);
				helper.showNoResuleDialog();
				break;
			}
			Intent intentAdd = new Intent(this, AddNewLocationActivity.class);
			// CREAT_MODLE tells the location screen to create a new location; the settings row
			// opens the same screen without it.
			intentAdd.putExtra("CREAT_MODLE", true);
			startActivity(intentAdd);
			break;

		default:
			break;
		}
	}

	private void doRightButton() {

		// The right icon has an effect only on the home tab.
		if (curFragment instanceof HomeFragment)
			onBtnPopwindow();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		BaseFragment fragment;
		// The current location is read once; the scene and timer branches use it to decide whether
		// editing is allowed.
		Location loc = id2SDK.getCurrentLocation();
		switch (checkedId) {
		case R.id.rb_home:
			fragment = mFragments.get(0);
			type = HomeAdapter.Type.Home;
			if (!MULTI_HOST_SUPPORT || ACCOUT_MANAGER_MODLE) {
				help.ivTitlebarRight.setVisibility(View.VISIBLE);
			}
			if("com.solmeno.id2ui.ssade".equals(getPackageName())){
			    help.ivIco.setVisibility(View.GONE);
			}else if("com.solmeno.id2ui.blind".equals(getPackageName())){
			    help.ivIco.setVisibility(View.GONE);
			}
			//set titlebar top_layout button invisible;
			help.tvTitlebarRight.setVisibility(View.GONE);
			break;
		case R.id.rb_favorites:
			fragment = mFragments.get(1);
			type = HomeAdapter.Type.Favorites;
			// This label choice is overwritten just below, where entering the favorites tab always
			// resets delete mode to false and the label to edit.
			if (deleteMode) {
				help.tvTitlebarRight.setText(getResources().getString(R.string.done));
			} else {
				help.tvTitlebarRight.setText(getResources().getString(R.string.edit));
			}
			help.ivIco.setVisibility(View.VISIBLE);
			help.ivTitlebarRight.setVisibility(View.GONE);
			help.tvTitlebarRight.setVisibility(View.VISIBLE);
			fragment.updateViewFromWeb();

			if(fragment instanceof FavoritesFragment){
				FavoritesFragment favoritesFragment= (FavoritesFragment)fragment;
				help.tvTitlebarRight.setText(getResources().getString(R.string.edit));
				deleteMode = false;
				favoritesFragment.enterDeleltMode(deleteMode);

			}
			if("com.solmeno.id2ui.blind".equals(getPackageName())){
			    help.ivIco.setImageResource(R.drawable.ic_ico);
			}

			break;
		case R.id.rb_scene:
			fragment = mFragments.get(2);
			type = HomeAdapter.Type.Scene;

			help.tvTitlebarRight.setText(getResources().getString(R.string.edit));
			help.tvTitlebarRight.setVisibility(View.VISIBLE);
			help.ivTitlebarRight.setVisibility(View.GONE);
			help.ivIco.setVisibility(View.VISIBLE);

			if(fragment instanceof SceneFragment){
				SceneFragment s = (SceneFragment)fragment;
				if(loc != null){
					Status tempStatus= id2SDK.getLocationStatus(loc.getLocationId());

					// Edit is offered, and the scene fragment allowed to control, only when the
					// location status is ALL; with no current location both are left as they were.
					if(tempStatus != Location.Status.ALL){
						help.tvTitlebarRight.setVisibility(View.GONE);
						s.isAllowControl(false);
					}else{
						help.tvTitlebarRight.setVisibility(View.VISIBLE);
						s.isAllowControl(true);
					}
				}
				if("com.solmeno.id2ui.blind".equals(getPackageName())){
				    help.ivIco.setImageResource(R.drawable.ic_ico);
				}
			}
			break;
		case R.id.rb_timer:
			fragment = mFragments.get(3);
			type = HomeAdapter.Type.Timer;
			help.tvTitlebarRight.setText(getResources().getString(R.string.edit));
			help.tvTitlebarRight.setVisibility(View.VISIBLE);
			help.ivTitlebarRight.setVisibility(View.GONE);
			help.ivIco.setVisibility(View.VISIBLE);

			if(fragment instanceof TimerFragment){
				TimerFragment t = (TimerFragment)fragment;
				if(loc != null){
					Status tempStatus= id2SDK.getLocationStatus(loc.getLocationId());

					if(tempStatus != Location.Status.ALL){
						help.tvTitlebarRight.setVisibility(View.GONE);
						t.isAllowControl(false);
					}else{
						help.tvTitlebarRight.setVisibility(View.VISIBLE);
						t.isAllowControl(true);
					}
				}
				if("com.solmeno.id2ui.blind".equals(getPackageName())){
				    help.ivIco.setImageResource(R.drawable.ic_ico);
				}
			}
			break;
		default:
			// An unknown id falls back to the home fragment without changing type or the titlebar.
			fragment = mFragments.get(0);
			break;
		}

		// switch Fragment;
		getSupportFragmentManager().beginTransaction().hide(curFragment)
				.show(fragment).commit();

		curFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// For a popup pick the current location (or host box) is changed by id only when the
		// picked row differs from it; all four fragments are refreshed either way, then
		// onBtnPopwindow closes the still-showing popup.
		if (parent.getId() == R.id.lv_hostbox) {
			if (ACCOUT_MANAGER_MODLE) {
                if (!mList.get(position).equals(id2SDK.getCurrentLocation())) {
					id2SDK.setCurrentLocation(((Location)mList.get(position)).getLocationId());				
	        	}
			}else{
				if (!mList.get(position).equals(id2SDK.getCurrentHostBox())) {
					id2SDK.setCurrentHostBox(((HostBox)mList.get(position)).getHostId());				
				}
			}
			for (BaseFragment fragment : mFragments)
				fragment.updateViewFromWeb();

				onBtnPopwindow();
		} else if (parent.getId() == R.id.lv_location) {
			// A drawer location row opens the location screen with that Location passed under
			// DEVICE_LOCATION; position indexes mLocations, which the adapter displays.
			Intent intent = new Intent(this, AddNewLocationActivity.class);
			intent.putExtra("DEVICE_LOCATION", mLocations.get(position));
			startActivity(intent);
		}

	}

	/**
	 * when activity finish,we need keep four subPages synchronize datas.
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		notifiAdater = true;
		if (requestCode == 1) {
			// From personal settings, RESULT_OK reloads the user and may set notifiAdater from
			// DEFALUT_NOTIFI (default true); result code 20 reloads the location list instead.
			if (resultCode == RESULT_OK && !isLocalLogin) {
				User user =id2SDK.getCurrentUser();
				if (user != null) {
					if(data != null){
						notifiAdater = data.getBooleanExtra("DEFALUT_NOTIFI", true);
					}
					updataUser();
				}
				
			}else if(resultCode == 20 && !isLocalLogin){
				updataLocation();
			}
		}

	}

	@Override
	public void didRequestCloudAll(boolean result, String message) {
		super.didRequestCloudAll(result, message);
		// On success the user icon always updates, while the location list and all fragments
		// refresh only when notifiAdater is true.
		if (result) {
			if (notifiAdater) {
				updataLocation();
				refreshAll();
			}		
			updataUser();
		}
	}
	
	/**
	 * Full refresh: user icon, drawer locations and every fragment.
	 */
	public void refreshAll(){
		updataUser();
		updataLocation();
		for (BaseFragment fragment : mFragments) {
			fragment.updateViewFromWeb();
		}
	}

	/**
	 * Works only in account-manager mode, where the drawer list is shown; it refills mLocations
	 * from the SDK and notifies both the drawer adapter and the popup adapter.
	 */
	public void updataLocation() {
		if (ACCOUT_MANAGER_MODLE) {
			mLocations.clear();
			List<Location> list = id2SDK.getLocationList();
			// has add hostbox
			for(int i=0; i < list.size(); i++){
				Location loc = list.get(i);
				if(id2SDK.getHostList(loc.getLocationId()).size() > 0){
					break;
				}
			}
			mLocations.addAll(list);
			locationAdapter.notifyDataSetChanged();
			// change hostbox adapter;
			adapter.notifyDataSetChanged();
		}	
	}
	
	/**
	 * Builds the icon URL as the SDK's front URL plus the user's relative picture path. A cached
	 * bitmap is shown at once; otherwise ImageTask loads it at the square user_icon_size with
	 * app_icon as placeholder. No picture path shows app_icon, and no current user leaves the icon
	 * unchanged.
	 */
	public void updataUser() {
		// update usericon from web.
		User user = id2SDK.getCurrentUser();
		if (user != null) {
			String iconUri = user.getPicUri();
			if (iconUri != null) {
				iconUri = id2SDK.getFrontUrl() + iconUri;
				Bitmap bitmap = LruImageCache.instance().getBitmap(iconUri);
				if (bitmap != null) {
					ivUserIco.setImageBitmap(bitmap);
				} else {
					int size = (int) getResources().getDimension(
							R.dimen.user_icon_size);
					new ImageTask(ivUserIco, size, size, R.drawable.app_icon).execute(iconUri);
				}
			} else {
				ivUserIco.setImageResource(R.drawable.app_icon);
			}
		}
	}

	@Override
	public void hostFound(HostBox hostBox) {
		super.hostFound(hostBox);
		// A newly found host is added only if it is not already present (by equals) and only
		// outside account-manager mode, since in that mode mList holds locations.
		if (mList != null && !mList.contains(hostBox) && !ACCOUT_MANAGER_MODLE) {
			mList.add(hostBox);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void roomCreated(long host, Room room) {
		super.roomCreated(host, room);
		updateRoom();
	}

	@Override
	public void roomUpdated(long host, Room room) {
		super.roomUpdated(host, room);
		updateRoom();
	}

	@Override
	public void roomdDeleted(long host, Room room) {
		super.roomdDeleted(host, room);
		updateRoom();
	}

	@Override
	public void deviceCreated(long hostId, Device device) {
		super.deviceCreated(hostId, device);
		updateRoom();
	}

	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
		updateRoom();
	}

	@Override
	public void deviceDeleted(long hostId, Device device) {
		super.deviceDeleted(hostId, device);
		updateRoom();
	}

	/**
	 * Room and device changes affect only the home tab, so only fragment 0 is refreshed, after
	 * closing any loading dialog.
	 */
	private void updateRoom() {
		closeLoadingDialog();
		if (mFragments.get(0) instanceof HomeFragment) {
			mFragments.get(0).updateViewFromWeb();
		}
	}

	@Override
	public void favoriteCreated(long hostId, Favorite<?> fav) {
		super.favoriteCreated(hostId, fav);

		closeLoadingDialog();

		// A favorite change also refreshes the scene fragment, not only the favorites fragment.
		if (mFragments.get(1) instanceof FavoritesFragment) {
			mFragments.get(1).updateViewFromWeb();
		}
		if (mFragments.get(2) instanceof SceneFragment) {
			mFragments.get(2).updateViewFromWeb();
		}
	}

	@Override
	public void favoriteDeleted(long hostId, Favorite<?> fav) {
		super.favoriteDeleted(hostId, fav);

		closeLoadingDialog();

		if (mFragments.get(1) instanceof FavoritesFragment) {
			mFragments.get(1).updateViewFromWeb();
		}
		if (mFragments.get(2) instanceof SceneFragment) {
			mFragments.get(2).updateViewFromWeb();
		}
	}

	@Override
	public void sceneCreated(long hostId, Scene scene) {
		super.sceneCreated(hostId, scene);

		closeLoadingDialog();

		// Scene changes refresh only the scene fragment at index 2.
		if (mFragments.get(2) instanceof SceneFragment) {
			mFragments.get(2).updateViewFromWeb();
		}
	}

	@Override
	public void sceneDeleted(long hostId, Scene scene) {
		super.sceneDeleted(hostId, scene);

		closeLoadingDialog();

		if (mFragments.get(2) instanceof SceneFragment) {
			mFragments.get(2).updateViewFromWeb();
		}
	}

	@Override
	public void sceneUpdated(long hostId, Scene scene) {
		super.sceneUpdated(hostId, scene);

		closeLoadingDialog();

		if (mFragments.get(2) instanceof SceneFragment) {
			mFragments.get(2).updateViewFromWeb();
		}
	}

	@Override
	public void timerCreated(long hostId, Timer timer) {
		super.timerCreated(hostId, timer);

		closeLoadingDialog();

		// Timer changes refresh only the timer fragment at index 3.
		if (mFragments.get(3) instanceof TimerFragment) {
			mFragments.get(3).updateViewFromWeb();
		}
	}

	@Override
	public void timerDeleted(long hostId, Timer timer) {
		super.timerDeleted(hostId, timer);

		closeLoadingDialog();

		if (mFragments.get(3) instanceof TimerFragment) {
			mFragments.get(3).updateViewFromWeb();
		}
	}

	@Override
	public void timerUpdated(long hostId, Timer timer) {
		super.timerUpdated(hostId, timer);

		closeLoadingDialog();
		if (mFragments.get(3) instanceof TimerFragment) {
			mFragments.get(3).updateViewFromWeb();
		}
	}

	@Override
	public void didUserLogin(boolean logined, int errorCode, String errormessage) {
		super.didUserLogin(logined, errorCode, errormessage);
		closeLoadingDialog();
		// On failure an error dialog is shown; OK stops the SDK, clears isOnDestroyStopId2Service,
		// opens sign-in and finishes this activity. On success with a cloud login, the user's
		// name, password and token are stored through UserUtils.
		if(!logined){
			final DialogHelper dialogHelper = new DialogHelper(HomeActivity.this, DialogHelper.DialogType.ERROR_SIGLE, getResources().getString(R.string.title_error), getString(R.string.isEmpty));
			dialogHelper.setOkBtnOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialogHelper.dismiss();
					isOnDestroyStopId2Service = false;
					id2SDK.stop();
					Intent intent = new Intent(HomeActivity.this, SignInActivity.class);
					startActivity(intent);
					finish();
				}
			});
			dialogHelper.show();
		}else{
			if (!isLocalLogin) {
				User user =id2SDK.getCurrentUser();
				if (user != null) {
					UserUtils.storeLoginedUserInfo(HomeActivity.this, user.getName(), user.getPassswd(), user.getToken());
				}
			}
		}
	}

	@Override
	public void didRegistCloudUser(boolean result, String message) {
		super.didRegistCloudUser(result, message);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

		if(isOnDestroyStopId2Service)
		{
		}
    }

	@Override
	public void onBackPressed() {
		// Back asks for confirmation. OK pops every page through pageManager and kills the
		// process; cancel only closes the dialog. The listeners are set after show, which still
		// works because they are needed only on a later click.
		final DialogHelper help = new DialogHelper(HomeActivity.this, DialogType.ATTENTION_YES_OR_NO, R.string.title_attention, R.string.quit_app_tip);
		help.show();
		help.setOkBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				help.dismiss();
				pageManager.popAll();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		help.setCancleBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				help.dismiss();
				
			}
		});
		
		
	}

	@Override
	public void timeOutConnectError() {
		
	}

	/**
	 * Drawer rows for locations, reusing recycled views through a ViewHolder stored as the view's
	 * tag.
	 */
	private class LocationAdapter extends AppBaseAdapter<Location> {

	    private boolean isShowIcon = true;

		protected LocationAdapter(Context context, List<Location> list) {
			super(context, list);
			// This constructor also creates the outer loader field that getView passes to
			// NetworkImageView.
			loader = new ImageLoader(queue(context), LruImageCache.instance());
		}
		protected LocationAdapter(Context context, List<Location> list,boolean isShowIcon) {
			super(context, list);
			this.isShowIcon = isShowIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_location, parent,
						false);
				convertView.setBackgroundResource(R.drawable.bg_sliding_item_selector);
				ViewHolder holder = new ViewHolder();
				holder.ivIcon = (NetworkImageView) convertView
						.findViewById(R.id.iv_ico);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			Location loc = mList.get(position);
			String picUrl = loc.getPic();
			String name = loc.getName();
			
			if(isShowIcon){
				holder.ivIcon.setDefaultImageResId(R.drawable.house_1);
				holder.ivIcon.setErrorImageResId(R.drawable.house_1);
				// The icon URL is the SDK's front URL plus the location's picture path; house_1 is
				// shown while it loads and if loading fails.
				holder.ivIcon.setImageUrl(id2Sdk.getFrontUrl() + picUrl, loader);	
			}else{
				holder.ivIcon.setVisibility(View.GONE);
			}

			// A null name leaves the text a recycled view already had.
			if (name != null) {
				holder.tvName.setText(name);
			}
			return convertView;
		}
		private class ViewHolder {
			public NetworkImageView ivIcon;
			public TextView tvName;
		}

	}
	
	@Override
	public void didRequestAppLatestVersion( boolean result, String statusCode, String description, String version, String md5, String url) {
		super.didRequestAppLatestVersion(result, statusCode, description, version, md5,url);

        // The note is shown only when the server's version equals this build's version code as a
        // string, the isNeedShowUpdateNote preference is nonzero, and the stored "version"
        // preference differs. Example: build code 42 gives "42"; the server reports "42" and the
        // preference holds "41", so the dialog shows and "42" is stored, and the next launch finds
        // "42" and skips it.
        if(result&&!TextUtils.isEmpty(description)) {

            String appVersion = ID2Utils.getVersionCode(this)+"";

            if (appVersion.equals(version)) {
                int isNeedShowUpdateNote = PreferenceManager.getDefaultSharedPreferences(this).getInt("isNeedShowUpdateNote", 0);
                if (isNeedShowUpdateNote != 0) {
                    final Dialog dialog = new Dialog(this) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            setContentView(R.layout.layout_new_version);
                            ((TextView) findViewById(R.id.tv_des)).setText(description);
                            findViewById(R.id.bt_OK).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dismiss();
                                }
                            });
                        }
                    };
                    // The title feature is requested before show, because the dialog's onCreate
                    // sets the content view only when it is shown and features must be requested
                    // before that.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    if (dialog.getWindow() != null) {
                        // A transparent window background lets the layout's own shape show
                        // through.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT
                        ));
                    }
                    dialog.setCanceledOnTouchOutside(false);

                    //show
                    String hasShowedVersion = PreferenceManager.getDefaultSharedPreferences(this).getString("version", null);
                    if (hasShowedVersion == null || !hasShowedVersion.equals(appVersion)) {
                        dialog.show();
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("version", appVersion).apply();
                    }
                }
            }
        }
	}
	
	/**
	 * Reads ownerCode and productLineCode from the app bundle and requests the latest version only
	 * when both are non-empty. The reply arrives in didRequestAppLatestVersion because this
	 * activity is registered as the listener; any exception is logged and the check is skipped.
	 */
	private void requestAppLatestVersion() {
        try {
            Bundle bundle = ID2Utils.getAppBundle(this);
            String ownerCode = bundle.getString("ownerCode");
            String productLineCode = bundle.getString("productLineCode");
            if(!TextUtils.isEmpty(ownerCode)&&!TextUtils.isEmpty(productLineCode)) {
                DyCloudDataManager cloudVersionManager = DyCloudDataManager.getInstance(this, new Handler());
                cloudVersionManager.setSolmenoIt2SdkListner(this);
                cloudVersionManager.requestAppLatestVersion(ownerCode, productLineCode, "1");
            }
        }catch (Exception e) {
            Log.w(e.toString());
        }
    }
}
