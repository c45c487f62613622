/*
 * Runs one screen that either creates a location or edits an existing one, chosen by the
 * "CREAT_MODLE" intent extra. The user sets a name, then picks an icon from the gallery, the
 * camera or the default drawable. Gallery and camera results go through the system crop action
 * into cropPicPath. Done sends an add or change request through id2SDK. The didAddLocation or
 * didChangeLocationInfo callback then requests the cloud location list, and didRequestLocation
 * closes the screen because iDoing is set. In edit mode the screen also lists the location's hubs,
 * opens or adds hubs, and deletes the location after a password check. isHaveCmdAction decides
 * whether Done sends anything at all.
 */
package com.solmeno.id.location;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.data.User;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.HubAdapter;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.hub.AddNewHubActivity;
import com.solmeno.id.hub.SetHubActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Config;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id.utils.ImageTask;
import com.solmeno.id.utils.IntentUtils;
import com.solmeno.id.utils.LruImageCache;
import com.solmeno.id2ui.am.R;
import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;
import com.zf.iosdialog.widget.IosDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddNewLocationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Read once in init from the intent. It picks the title, hides the hub section when true, and
	 * chooses between addCloudLocation and changeCloudLocationInfo in doComplet.
	 */
	private boolean isCreatModle;
	private Location location;

	private HubAdapter hubAdapter;
	/**
	 * Backing list handed to HubAdapter. Every refresh clears and refills this same instance
	 * instead of replacing it, so notifyDataSetChanged on the existing adapter is enough.
	 */
	private List<HostBox> mBoxs = new ArrayList<HostBox>();
	private int locationId = -1;
	private long hostId = -1;

	private Button btDelete;
	private Button btAddLocation;
	private ListView lvAddHub;
	private View layOther;
	private RelativeLayout rLayoutName;
	private RelativeLayout rLayoutPic;
	private View locationFootView;
	private TextView tvName;
	private ImageView ivIco;
	private String locationName;
	private String shortPic;
	private TitlebarHelp help;

	/**
	 * Set by doComplet. It lets didRequestLocation tell the refresh that follows this screen's own
	 * save, which closes the screen, from any other location refresh, which only reloads the hub
	 * list.
	 */
	private boolean iDoing;
	/**
	 * Becomes true only after a crop result decodes into a bitmap. While it is false, a
	 * non-default save sends an empty string instead of cropPicPath.
	 */
	private boolean changeIcon;
	/**
	 * Set by the third sheet item and cleared by the other two. In doComplet it wins over
	 * changeIcon and sends the house_1 resource id.
	 */
	private boolean defaultIcon;
	private int size;
	/**
	 * size and crop are both the icon_size dimension in pixels. size bounds the decode of the
	 * cropped file, and crop sets the crop action's output width and height.
	 */
	private int crop;
	private final int REQUEST_CODE_CAPTURE_BIG_PIC = 1;
	private final int REQUEST_CODE_SELECT_BIG_PIC = 2;
	private final int REQUEST_CODE_CORP_BIG_PIC = 3;

	private File sdcardTempFile;
	/**
	 * Starts as a directory path. initFile creates that directory and then appends "/icon.jpeg",
	 * so every later use treats it as the crop output file.
	 */
	private String cropPicPath = ID2Config.BASE_DIRECTORY + "/solmeno/temp_pic";
	private File sdcardSrcFile;
	/**
	 * Stays a directory. Camera shots and saved thumbnails get timestamped file names inside it.
	 */
	private String srcPicPath = ID2Config.BASE_DIRECTORY + "/solmeno/src_pic";

	/**
	 * Whether the screen counts as changed. onNewIntent sets it from the "DEVICE" extra, and every
	 * click through onClick sets it true. Opening AddNewHubActivity sets it true, and opening a
	 * hub in Control status does too. Done in edit mode finishes without a request while it is
	 * false, and the back button sets IntentUtils.result_ok only when it is true.
	 */
	private boolean isHaveCmdAction;
	/**
	 * Snapshot of isHaveCmdAction taken just before a hub is opened, so the result from
	 * SetHubActivity can restore it.
	 */
	private boolean isHaveCmdActionBeforeHub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_location);
		findView();
		init();
		setTitlebar();
		addListener();
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// Overwrites whatever earlier clicks recorded, defaulting to false when the extra is
		// absent.
		isHaveCmdAction = intent.getBooleanExtra("DEVICE", false);
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads hubs each time the screen becomes visible, so hubs added in AddNewHubActivity
		// show up on return. In create mode location is null and the list stays empty. With
		// ACCOUT_MANAGER_MODLE the list is filtered by location id; otherwise every host is
		// listed.
		mBoxs.clear();
		if (location != null) {
			if (ACCOUT_MANAGER_MODLE) {
				mBoxs.addAll(id2SDK.getHostList(location.getLocationId()));
			} else {
				mBoxs.addAll(id2SDK.getHostList());
			}

		}
		// The adapter is built once. Later passes only notify it, because it wraps the refilled
		// mBoxs.
		if (hubAdapter == null) {
			hubAdapter = new HubAdapter(this, mBoxs);
			lvAddHub.setAdapter(hubAdapter);
		} else {
			hubAdapter.notifyDataSetChanged();
		}
	}

	private void findView() {
		rLayoutName = (RelativeLayout) findViewById(R.id.rLayout_name);
		rLayoutPic = (RelativeLayout) findViewById(R.id.rLayout_ico);
		layOther = findViewById(R.id.lay_other);
		// The footer is inflated without a parent. init attaches it to the list only in edit mode,
		// and setTitlebar detaches it again for users without full rights.
		locationFootView = LayoutInflater.from(this).inflate(
				R.layout.footview, null);
		btAddLocation = (Button) locationFootView.findViewById(R.id.bt_add);
		lvAddHub = (ListView) findViewById(R.id.lv_add_hub);
		tvName = (TextView) findViewById(R.id.tv_name);
		ivIco = (ImageView) findViewById(R.id.iv_ico);
		btDelete = (Button) findViewById(R.id.bt_delete);
	}

	private void init() {
		// In edit mode, name and icon come from the serialized Location extra. A missing extra
		// leaves the name view and icon untouched.
		isCreatModle = getIntent()
				.getBooleanExtra("CREAT_MODLE", false);
		if (!isCreatModle) {
			location = (Location) getIntent().getSerializableExtra(
					"DEVICE_LOCATION");
			if (location != null) {
				locationName = location.getName();
				shortPic = location.getPic();
				if (locationName != null) {
					tvName.setText(locationName);
				}
				if (!TextUtils.isEmpty(shortPic)) {
					// The stored pic is relative. Prefixing the SDK front URL gives both the
					// LruImageCache key and the URL ImageTask downloads.
					shortPic = id2SDK.getFrontUrl() + shortPic;
					Bitmap bitmap = LruImageCache.instance().getBitmap(
							shortPic);
					if (bitmap != null) {
						ivIco.setImageBitmap(bitmap);
					} else {
						int size = (int) getResources().getDimension(
								R.dimen.icon_size);
						new ImageTask(ivIco, size, size,
								R.drawable.house_1).execute(shortPic);
						// house_1 is shown immediately as a placeholder while ImageTask runs.
						ivIco.setImageResource(R.drawable.house_1);
					}
				} else {
					ivIco.setImageResource(R.drawable.house_1);
				}
			}
		}
		if (isCreatModle) {
			layOther.setVisibility(View.GONE);
		} else {
			btAddLocation.setText(getResources().getString(R.string.addHub));
			// The add-hub footer exists only in edit mode, since a location being created has no
			// id to attach hubs to.
			lvAddHub.addFooterView(locationFootView);
		}
		initFile();
	}

	private void initFile() {
		// 创建图片临时文件夹
		size = getResources().getDimensionPixelSize(R.dimen.icon_size);
		crop = getResources().getDimensionPixelSize(R.dimen.icon_size);
		// The directory must exist before the crop action writes icon.jpeg into it.
		sdcardTempFile = new File(cropPicPath);
		if (!sdcardTempFile.exists()) {
			sdcardTempFile.mkdirs();
		}
		// 临时图片路径
		cropPicPath = cropPicPath + "/icon.jpeg";

		// Creates the directory for camera output and saved thumbnails. Individual file names are
		// chosen later.
		sdcardSrcFile = new File(srcPicPath);
		if (!sdcardSrcFile.exists()) {
			sdcardSrcFile.mkdirs();
		}

	}

	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.setBackTvNameTvRight(
				isCreatModle ? R.string.addLocation_1
						: R.string.locationSetting, R.string.done);
		// Members whose status is not ALL get a read-only screen: no delete button, no Done and no
		// add-hub footer. Create mode and non-account-manager mode skip this check.
		if (!isCreatModle && ACCOUT_MANAGER_MODLE) {
			if (location != null) {
				Location.Status status = id2SDK.getLocationStatus(location
						.getLocationId());
				if (status != Location.Status.ALL) {
					btDelete.setVisibility(View.GONE);
					help.tvTitlebarRight.setVisibility(View.GONE);
					lvAddHub.removeFooterView(locationFootView);
				}
			}
		}
	}

	private void addListener() {
		rLayoutName.setOnClickListener(this);
		rLayoutPic.setOnClickListener(this);
		help.btTitlebarLeft.setOnClickListener(this);
		help.tvTitlebarRight.setOnClickListener(this);
		lvAddHub.setOnItemClickListener(this);
		btAddLocation.setOnClickListener(addHubListener);
		locationFootView.setOnClickListener(addHubListener);
		btDelete.setOnClickListener(this);
	}

	/**
	 * showSetInfoDialog returns the entered text. Null means cancel and keeps the old name. In
	 * edit mode the dialog is prefilled with the current name.
	 */
	private void setName() {
		if (locationCanbeEdit()) {
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ENTER_INFO,
					getResources().getString(R.string.title_location_name),
					getResources()
							.getString(R.string.content_enter_location_name),
					getResources().getString(R.string.hint_enter_device_name));
			if (location != null) {
				dialogHelper.setEditText(locationName);
			}

			String temp = dialogHelper.showSetInfoDialog();
			if (temp != null) {
				locationName = temp;
				tvName.setText(locationName);
			}
		}
	}

	/**
	 * Sheet indices 0, 1 and 2 map to gallery, camera and default icon. The first two launch
	 * external activities and clear defaultIcon. The default choice applies at once, with no crop
	 * and no file.
	 */
	private void setIco() {
		if (locationCanbeEdit()) {
			IosDialog iosDialog = new IosDialog(this);
			List<SheetItem> itemsNew = new ArrayList<SheetItem>();
			itemsNew.add(new SheetItem(getString(R.string.select_photo), 0));
			itemsNew.add(new SheetItem(getString(R.string.take_photo), 1));
			itemsNew.add(new SheetItem(getString(R.string.default_profile), 2));

			iosDialog
					.setSheetItems(itemsNew, new OnSheetMyItemClickListner() {
						@Override
						public void onClickItem(int which) {
							switch (which) {
							case 0:
								isStartExternalActivity = true;
								defaultIcon = false;
								// Points sdcardTempFile at the crop target before the gallery
								// opens. crop() sets it again anyway.
								sdcardTempFile = new File(cropPicPath);
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								startActivityForResult(intent,
										REQUEST_CODE_SELECT_BIG_PIC);
								break;
							case 1:
								isStartExternalActivity = true;
								defaultIcon = false;
								// Each capture gets a fresh file named by the current time in
								// milliseconds. It is passed as EXTRA_OUTPUT so the full-size
								// photo lands there.
								sdcardSrcFile = new File(srcPicPath, System
										.currentTimeMillis() + ".jpg");
								Intent captureIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								captureIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(sdcardSrcFile));
								startActivityForResult(captureIntent,
										REQUEST_CODE_CAPTURE_BIG_PIC);
								break;
							case 2:
								defaultIcon = true;
								ivIco.setImageResource(R.drawable.house_1);
								break;
							default:
								break;
							}
						}
					});
			iosDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Because isHaveCmdAction is set after the switch, any click routed here, including a
		// cancelled name dialog or icon sheet, makes a later Done in edit mode send a change
		// request.
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			// Lets the caller see a result only when something on this screen counted as a change.
			if (isHaveCmdAction) {
				IntentUtils.result_ok = true;
			}
			finish();
			break;
		case R.id.rLayout_name:
			setName();
			break;
		case R.id.tv_titlebar_right:
			doComplet();
			break;
		case R.id.rLayout_ico:
			setIco();
			break;
		case R.id.bt_delete:
			delLocation();
			break;
		default:
			break;
		}
		isHaveCmdAction = true;
	}

	/**
	 * In create mode nothing is sent unless a name was entered and a user is signed in; iDoing is
	 * still set. Icon argument: defaultIcon sends house_1, otherwise cropPicPath if a crop
	 * succeeded, else "". Example: the user crops a gallery photo, so changeIcon is true, and then
	 * picks the default, so defaultIcon is true. The request then carries house_1, not the cropped
	 * file.
	 */
	private void doComplet() {
		iDoing = true;
		User user = id2SDK.getCurrentUser();
		if (isCreatModle) {
			if (locationName != null && user != null) {
				showLoadingDialog();
				if (defaultIcon) {
					id2SDK.addCloudLocation(user.getUid(),
							locationName, R.drawable.house_1);
				} else {
					id2SDK.addCloudLocation(user.getUid(),
							locationName, changeIcon ? cropPicPath : "");
				}

			}

		} else {
			// An unchanged edit closes directly, without a loading dialog or a cloud request.
			if (!isHaveCmdAction) {
				// 未做出修改
				finish();
			} else {
				showLoadingDialog();
				if (defaultIcon) {
					id2SDK.changeCloudLocationInfo(user.getUid(), location.getLocationId(),
							locationName, R.drawable.house_1);
				} else {
					id2SDK.changeCloudLocationInfo(user.getUid(), location.getLocationId(),
							locationName, changeIcon ? cropPicPath : "");
				}
			}

		}
	}

	@Override
	public void didDelLocation(boolean action, String message) {
		super.didDelLocation(action, message);
		closeLoadingDialog();
		// Success reports a result to the caller and closes. Failure leaves the screen open with
		// the server message.
		if (action) {
			IntentUtils.result_ok = true;
			finish();
		} else {
			DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
					getString(R.string.title_error), message);
			helper.showNoResuleDialog();
		}
	}

	@Override
	public void didAddLocation(boolean action, String message, String lid) {
		super.didAddLocation(action, message, lid);
		// Success does not close here. The location list is requested, and didRequestLocation
		// closes the screen while the loading dialog stays up. If no user is found, that request
		// is never made and the dialog stays open.
		if (action) {
			User user = id2SDK.getCurrentUser();
			if (user != null) {
				id2SDK.requestCloudLocation(user.getUid());
			}
		} else {
			closeLoadingDialog();
			DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
					getString(R.string.title_error), message);
			helper.showNoResuleDialog();
		}
	}

	@Override
	public void didRequestLocation(boolean action, String message) {
		super.didRequestLocation(action, message);
		// iDoing separates the refresh that follows this screen's save from other refreshes. Those
		// other refreshes only rebuild the hub list, the same way onStart does.
		if (iDoing) {
			closeLoadingDialog();
			if (action) {
				IntentUtils.result_ok = true;
				finish();
			} else {
				DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
						getString(R.string.title_error), message);
				helper.showNoResuleDialog();
			}
		} else {
			mBoxs.clear();
			if (location != null) {
				if (ACCOUT_MANAGER_MODLE) {
					mBoxs.addAll(id2SDK.getHostList(location
							.getLocationId()));
				} else {
					mBoxs.addAll(id2SDK.getHostList());
				}
			}
			if (hubAdapter == null) {
				hubAdapter = new HubAdapter(AddNewLocationActivity.this, mBoxs);
				lvAddHub.setAdapter(hubAdapter);
			} else {
				hubAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void didChangeLocationInfo(boolean action, String message) {
		super.didChangeLocationInfo(action, message);
		// Same two-step completion as didAddLocation: a successful change triggers a location
		// refresh, and didRequestLocation then closes the screen.
		if (action) {
			User user = id2SDK.getCurrentUser();
			if (user != null) {
				id2SDK.requestCloudLocation(user.getUid());
			}
		} else {
			closeLoadingDialog();
			DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
					getString(R.string.title_error), message);
			helper.showNoResuleDialog();
		}
	}

	// 返回处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results go straight to crop. A camera result takes one of three paths. If it
		// carries a uri, that uri is cropped. If it carries only a "data" thumbnail bitmap, the
		// bitmap is saved as JPEG and its content uri is cropped. If it carries no data, the
		// EXTRA_OUTPUT file is rotation-corrected and then cropped.
		switch (requestCode) {
		case REQUEST_CODE_SELECT_BIG_PIC:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
			break;

		case REQUEST_CODE_CAPTURE_BIG_PIC:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						crop(uri);
					} else {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							Bitmap photo = (Bitmap) bundle.get("data");
							// saveImage points sdcardSrcFile at a new timestamped .jpeg file, so
							// the content-uri lookup below finds the file just written.
							saveImage(photo);
							uri = ID2Utils.getImageContentUri(this,
									sdcardSrcFile);
							if (uri != null) {
								crop(uri);
							}
						} else {
							// Duration 1 is Toast.LENGTH_LONG.
							Toast.makeText(getApplicationContext(), "error", 1)
									.show();
						}
					}

				} else {
					ID2Utils.amendRotatePhoto(sdcardSrcFile.getAbsolutePath(), this);
					crop(Uri.fromFile(sdcardSrcFile));
				}

			}
			break;

		case REQUEST_CODE_CORP_BIG_PIC:
			if (resultCode == RESULT_OK) {
				// The external-activity flag is cleared only when a crop succeeds; a cancelled
				// pick or crop leaves it set.
				isStartExternalActivity = false;
				// The icon is read back from cropPicPath, not from the crop's returned data.
				// changeIcon is set only when that file decodes.
				Bitmap bmp = BitmapUtils.getBitmapFile(cropPicPath, size, size);
				if (bmp != null) {
					ivIco.setImageBitmap(bmp);
					changeIcon = true;
				}
			}
			break;
		case 257:
			// Result code 19 from the hub settings screen takes back the change that opening the
			// hub counted, so Done then sends only this screen's own edits.
			if (resultCode == 19) {
				// This branch runs only for results from the hub screen opened in onItemClick.
				isHaveCmdAction = isHaveCmdActionBeforeHub;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG, replacing any existing file. Write errors are
	 * printed and swallowed, and sdcardSrcFile still names the new file afterwards.
	 */
	public void saveImage(Bitmap photo) {
		sdcardSrcFile = new File(srcPicPath, System.currentTimeMillis()
				+ ".jpeg");

		BufferedOutputStream bos = null;

		try {
			bos = new BufferedOutputStream(new FileOutputStream(sdcardSrcFile,
					false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the uri to the system crop action with a 1:1 frame and a crop×crop output written to
	 * cropPicPath. The result comes back under REQUEST_CODE_CORP_BIG_PIC.
	 */
	public void startPhotoZoom(Uri uri) {
		sdcardTempFile = new File(cropPicPath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("output", Uri.fromFile(sdcardTempFile));
		startActivityForResult(intent, REQUEST_CODE_CORP_BIG_PIC);
	}

	/**
	 * Like startPhotoZoom, but also asks for JPEG output, no face detection and returned data.
	 * onActivityResult still reads the output file at cropPicPath.
	 */
	private void crop(Uri uri) {

		sdcardTempFile = new File(cropPicPath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY:裁剪框的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY:输出图片大小
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "JPEG"); // 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		intent.putExtra("output", Uri.fromFile(sdcardTempFile));
		startActivityForResult(intent, REQUEST_CODE_CORP_BIG_PIC);
	}

	@Override
	public void hostUpdate(HostBox hostBox) {
		super.hostUpdate(hostBox);
		// Builds the fresh list apart and then swaps it into mBoxs. With ACCOUT_MANAGER_MODLE and
		// no location, the list ends up empty.
		ArrayList<HostBox> boxs = new ArrayList<HostBox>();
		if (ACCOUT_MANAGER_MODLE) {
			if (location != null) {
				boxs.addAll(id2SDK.getHostList(location
						.getLocationId()));
			}
		} else {
			boxs.addAll(id2SDK.getHostList());
		}
		if (boxs != null) {
			mBoxs.clear();
			mBoxs.addAll(boxs);
			hubAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void hostFound(HostBox hostBox) {
		super.hostFound(hostBox);
		// Same refresh as hostUpdate: a newly found host causes a full reload of the visible hub
		// list.
		ArrayList<HostBox> boxs = new ArrayList<HostBox>();
		if (ACCOUT_MANAGER_MODLE) {
			if (location != null) {
				boxs.addAll(id2SDK.getHostList(location
						.getLocationId()));
			}
		} else {
			boxs.addAll(id2SDK.getHostList());
		}
		if (boxs != null) {
			mBoxs.clear();
			mBoxs.addAll(boxs);
			hubAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hub连接
	 */
	private View.OnClickListener addHubListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The add-hub flow is refused once the list holds ID2Utils.MAX_HUB or more hubs.
			// Otherwise the screen counts as changed and AddNewHubActivity opens; onStart picks up
			// any new hub on return.
			if (mBoxs.size() >= ID2Utils.MAX_HUB) {
				DialogHelper helper = new DialogHelper(
						AddNewLocationActivity.this,
						DialogHelper.DialogType.ERROR_SIGLE,
						R.string.title_error,
						R.string.content_max_hub);
				helper.showNoResuleDialog();
			} else {
				isHaveCmdAction = true;
				Intent intent = new Intent(AddNewLocationActivity.this,
						AddNewHubActivity.class);
				intent.putExtra("DEVICE_LOCATION", location);
				startActivity(intent);
			}
		}
	};

	/**
	 * 位置删除 -----室内删除
	 */
	private void delLocation() {
		// A location that still lists hubs cannot be deleted. Otherwise the typed password must
		// equal the signed-in user's stored password. A null from the dialog, meaning cancel, or a
		// null location does nothing. The server result arrives in didDelLocation.
		if (mBoxs.size() > 0) {
			DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ATTENTION_SIGLE,
					R.string.title_error, R.string.content_the_location_has_device,
					R.string.hint_enter_pw);
			helper.showNoResuleDialog();
		} else {
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ENTER_INFO, R.string.title_delete_location,
					R.string.content_enter_pw, R.string.hint_enter_pw);
			String pw = dialogHelper.showSetInfoDialog();
			User user = id2SDK.getCurrentUser();
			if (pw != null && location != null) {
				if (user != null && pw.equals(user.getPassswd())) {
					if (user != null) {
						showLoadingDialog();
						id2SDK.delCloudLocation(user.getUid(), location.getLocationId());
					}
				} else {
					DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ATTENTION_SIGLE,
							R.string.title_error, R.string.title_password_error);
					helper.showNoResuleDialog();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_add_hub:
			HostBox box = mBoxs.get(position);
			// Snapshot taken first, so result code 19 can restore the pre-click state even after a
			// Control hub marked the screen changed.
			isHaveCmdActionBeforeHub = isHaveCmdAction;
			if (box.getHostStatus() == HostBox.HostStatus.Control) {
				isHaveCmdAction = true;
			}
			Intent intent = new Intent(this, SetHubActivity.class);
			intent.putExtra("EDIT_HUB", true);
			intent.putExtra("DEVICE_LOCATION", location);
			intent.putExtra("DEVICE_HUB", mBoxs.get(position));
			// Request code 257 is matched by the hub-settings case in onActivityResult.
			startActivityForResult(intent, 257);
			break;

		default:
			break;
		}
	}

	/**
	 * Create mode is always editable. Edit mode refuses a null location, and refuses any status
	 * other than ALL with an attention dialog. Unlike setTitlebar, this check does not depend on
	 * ACCOUT_MANAGER_MODLE.
	 */
	private boolean locationCanbeEdit() {
		boolean execu = true; // 默认可以执行
		if (!isCreatModle) {
			if (location == null) {
				// 不可编辑
				execu = false;
			} else {
				// 检查权限状态,成员不可编辑
				Location.Status status = id2SDK.getLocationStatus(location
						.getLocationId());
				if (status != Location.Status.ALL) {

					DialogHelper dialogHelper = new DialogHelper(this,
							DialogHelper.DialogType.ATTENTION_SIGLE, getResources()
									.getString(R.string.title_attention),
							getResources().getString(
									R.string.content_edit_location_failed));
					dialogHelper.showNoResuleDialog();
					execu = false;
				}
			}

		}
		return execu;
	}

}
