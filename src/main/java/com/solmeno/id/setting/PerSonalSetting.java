/*
 * Shows and edits the signed-in user's profile: account name, nickname and icon, plus password
 * reset, saving and sign-out. A new icon comes from the gallery, the camera or the default image.
 * Gallery and camera results both reach onActivityResult, which sends them to crop(). The crop
 * result is then read back from cropPicPath and uploaded. Saving calls changeCloudUserInfo, which
 * leads to didChangeCloudUserInfo asking for a fresh copy of the user info;
 * didRequestClouduserInfo then sets infoChanged, and the back button reports that flag to the
 * caller.
 */
package com.solmeno.id.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.data.User;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.loginsign.ResetPWActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Config;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id.utils.ImageTask;
import com.solmeno.id.utils.LruImageCache;
import com.solmeno.id.utils.UserUtils;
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

public class PerSonalSetting extends BaseActivity implements View.OnClickListener {

	private TitlebarHelp help;
	/**
	 * Starts as a directory path; initFile creates that directory and then appends the file name,
	 * so afterwards this names the crop output file.
	 */
	private String cropPicPath = ID2Config.BASE_DIRECTORY + "/id/temp_pic";
	private String srcPicPath = ID2Config.BASE_DIRECTORY + "/id/src_pic";
	private File sdcardSrcFile;
	private File sdcardTempFile;
	/**
	 * size is the pixel size the cropped icon is decoded at for display; crop is the width and
	 * height requested from the cropper.
	 */
	private int size;
	private int crop;
	
	private Button btSignOut;
	private View layName;
	private View layIco;
	private View layEmail;
	private View layReset;
	private TextView tvName;
	private ImageView ivIco;
	private TextView tvEmail;
	
	private User user;
	private String nickName;
	/**
	 * changeIcon is set only after a crop is decoded, and it makes doComplete send cropPicPath;
	 * infoChanged is set only after a successful info refresh.
	 */
	private boolean changeIcon;
	private boolean infoChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		
		findView();
		init();		
		// Must run before any crop, because crop() relies on cropPicPath already pointing at the
		// file and not the directory.
		initFile();
		setTitlebar();
		addListener();
	}	
	
	private final int REQUEST_CODE_CAPTURE_BIG_PIC = 1;
	private final int REQUEST_CODE_SELECT_BIG_PIC = 2;
	private final int REQUEST_CODE_CROP_BIG_PIC = 3;

	private void findView(){
		layName = findViewById(R.id.lay_name);
		layIco = findViewById(R.id.lay_ico);
		layEmail = findViewById(R.id.lay_email);
		layReset = findViewById(R.id.lay_reset);
		tvName = (TextView) findViewById(R.id.tv_name);
		ivIco = (ImageView) findViewById(R.id.iv_ico);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		btSignOut = (Button) findViewById(R.id.bt_sign_out);
	}
	
	private void init(){
		user = id2SDK.getCurrentUser();
		// With no current user the views keep their layout defaults, and doComplete and doLogout
		// do nothing.
		if(user != null){
			tvEmail.setText(user.getName() == null ? "" : user.getName());
			tvName.setText(TextUtils.isEmpty(user.getNickName()) ? user.getName() : user.getNickName());
			String iconUri = user.getPicUri();
			if(iconUri != null){
				// The stored icon URI is relative, so the front URL is prefixed and the full URL
				// is used as the cache key. On a cache miss, ImageTask loads it with the app icon
				// resource as its last argument.
				iconUri = id2SDK.getFrontUrl() + iconUri;
				Bitmap bitmap = LruImageCache.instance().getBitmap(iconUri);
				if(bitmap != null){
					ivIco.setImageBitmap(bitmap);
				} else {
					int size = (int) getResources().getDimension(R.dimen.icon_size);
					new ImageTask(ivIco, size, size, R.drawable.app_icon).execute(iconUri);
				}
			} else {
				ivIco.setImageResource(R.drawable.app_icon);
			}
		}
	}
	
	private void initFile() {
		size = getResources().getDimensionPixelSize(R.dimen.icon_size);
		crop = getResources().getDimensionPixelSize(R.dimen.user_icon_size);

		sdcardTempFile = new File(cropPicPath);
		if (!sdcardTempFile.exists()) {
			sdcardTempFile.mkdirs();
		}
		cropPicPath = cropPicPath + "/icon.jpeg";

		sdcardSrcFile = new File(srcPicPath);
		if (!sdcardSrcFile.exists()) {
			sdcardSrcFile.mkdirs();
		}
	}

	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.setBackTvname(R.string.personSetting);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		help.tvTitlebarRight.setOnClickListener(this);
		btSignOut.setOnClickListener(this);
		layReset.setOnClickListener(this);
		layName.setOnClickListener(this);
		layIco.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
		switch(v.getId()){
		case R.id.bt_sign_out:
			doLogout();
			break;
		case R.id.bt_titlebar_left:			
			// The result is set only when a refresh succeeded; otherwise the activity finishes
			// with Android's default canceled result.
			if(infoChanged){
				Intent intent = new Intent();
				intent.putExtra("DEFALUT_NOTIFI", false);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.lay_ico:
			setIco();
			break;
		case R.id.lay_name:
			setName();
			break;
		case R.id.lay_reset:
			Intent intent = new Intent(this, ResetPWActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_titlebar_right:
			doComplete();
			break;
		}
	}

	private void doComplete(){
		if(user != null){
			showLoadingDialog();
			// nickName stays null unless setName accepted a value, and the icon path is passed
			// only when a crop was decoded.
			id2SDK.changeCloudUserInfo(user.getUid(), nickName, (changeIcon ? cropPicPath : null));
		}		
	}
	
	@Override
	public void didChangeCloudUserInfo(boolean resultNickName, boolean resultIcon, String info) {
		super.didChangeCloudUserInfo(resultNickName, resultIcon, info);
		// Runs whatever the result flags say, and re-requests the info for a one-entry list
		// holding the account name under the user's host id.
		List<String> emails = new ArrayList<String>();
		emails.add(user.getName());
		id2SDK.requestClouduserInfo(user.getHostId(), emails);
	}
	
	@Override
	public void didRequestClouduserInfo(boolean result, String info) {
		super.didRequestClouduserInfo(result, info);
		
		// Both branches close the dialog, but only success marks the screen as changed.
		if(result){
			closeLoadingDialog();
			infoChanged = true;
		} else {
			closeLoadingDialog();
		}
	}
	
	private void setName() {
		DialogHelper dialogHelper = new DialogHelper(
				this, DialogHelper.DialogType.ENTER_INFO, 
				getResources().getString(R.string.title_account_name), 
				getResources().getString(R.string.content_enter_account_name), 
				getResources().getString(R.string.hint_enter_account_name));		
		dialogHelper.setEditText(user.getNickName());
		// A non-null value is shown and sent to the cloud at once, and is also kept in nickName
		// for a later doComplete.
		String tempName = dialogHelper.showSetInfoDialog();
		if(tempName != null){
			nickName = tempName;
			tvName.setText(nickName);
			id2SDK.changeCloudUserNickName(user.getUid(), nickName);
			showLoadingDialog();
		}
	}

	private void setIco() {
		IosDialog iosDialog = new IosDialog(this);
		List<SheetItem> itemsNew = new ArrayList<SheetItem>();
		itemsNew.add(new SheetItem(this.getString(R.string.select_photo), 0));
		itemsNew.add(new SheetItem(this.getString(R.string.take_photo), 1));
		itemsNew.add(new SheetItem(this.getString(R.string.default_profile), 2));
		iosDialog.setSheetItems(itemsNew, new OnSheetMyItemClickListner() {

			@Override
			public void onClickItem(int which) {
				switch (which){
				case 0:
					isStartExternalActivity = true;
					// Resets the crop output file; the picked image returns with
					// REQUEST_CODE_SELECT_BIG_PIC.
					sdcardTempFile = new File(cropPicPath);
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent,
							REQUEST_CODE_SELECT_BIG_PIC);
					break;
					
				case 1:
					isStartExternalActivity = true;
					// A fresh timestamped file in srcPicPath is handed to the camera as
					// EXTRA_OUTPUT; it is read back when the camera returns no data intent.
					sdcardSrcFile = new File(srcPicPath, System.currentTimeMillis() + ".jpg");
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardSrcFile));
					startActivityForResult(intent2, REQUEST_CODE_CAPTURE_BIG_PIC);
					break;
					
				case 2:
					showLoadingDialog();
					ivIco.setImageResource(R.drawable.app_icon);
					// Sends the drawable id and updates the preview directly; changeIcon stays
					// false, so doComplete will not resend an icon.
					id2SDK.changeCloudUserIcon(user.getUid(), R.drawable.app_icon);
					break;
				}
			}
		});
		iosDialog.show();
	}

	private void doLogout() {
		DialogHelper help = new DialogHelper(this,
				DialogHelper.DialogType.ATTENTION_YES_OR_NO, R.string.title_sign_out,
				R.string.content_sign_out);
		boolean flag = help.showYesOrNoDialog();

		if (flag) {
			if (user != null) {
				// Non-local logins store the account name, password and token before the SDK is
				// stopped.
				if (!isLocalLogin) {
					UserUtils.storeLoginedUserInfo(this, user.getName(), user.getPassswd(), user.getToken());
				}
				id2SDK.stop();
				HomeActivity.startThenLogout(this);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri, contentUri;

		switch (requestCode) {
		case REQUEST_CODE_CAPTURE_BIG_PIC: // 照相获取的图片
			if (resultCode == RESULT_OK) {
				// There are three outcomes. A returned URI is cropped directly. A returned "data"
				// thumbnail is saved and cropped through its content URI. A null intent means the
				// camera wrote the EXTRA_OUTPUT file, which gets a rotation fix and is then
				// cropped.
				if (data != null) {
					uri = data.getData();
					if (uri != null) { // 检查系统是否返回了所获取的图片的URI
						crop(uri);
					} else {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							Bitmap photo = (Bitmap) bundle.get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
							saveImage(photo);
							// saveImage has just replaced sdcardSrcFile, so this resolves the
							// saved thumbnail's file, not the camera's output file.
							contentUri = ID2Utils.getImageContentUri(this, sdcardSrcFile);
							if (contentUri != null)
								crop(contentUri);
						} else {
							Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					ID2Utils.amendRotatePhoto(sdcardSrcFile.getAbsolutePath(), this);
					uri = Uri.fromFile(sdcardSrcFile);
					crop(uri);
				}
			}
			break;
		case REQUEST_CODE_SELECT_BIG_PIC:
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getData();
				crop(uri);
			}
			break;
			
		case REQUEST_CODE_CROP_BIG_PIC:
			if (resultCode == RESULT_OK) {
				// Cleared only on a successful crop; a canceled crop leaves the flag set.
				isStartExternalActivity = false;
				// Decodes the crop output at size by size; a null bitmap leaves the icon and
				// changeIcon untouched.
				Bitmap bmp = BitmapUtils.getBitmapFile(cropPicPath, size, size);
				if(bmp != null){
					changeIcon = true;
					ivIco.setImageBitmap(bmp);
					id2SDK.changeCloudUserIcon(user.getUid(), cropPicPath);
					showLoadingDialog();
				}
			}
			break;
		}
	}

	public void saveImage(Bitmap photo) {
		// Each call makes a new timestamped file and points sdcardSrcFile at it. Write errors are
		// only printed, so the caller still continues with that file.
		sdcardSrcFile = new File(srcPicPath, System.currentTimeMillis() + ".jpeg");
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(sdcardSrcFile, false));
			// Quality 100 is the highest JPEG setting, so the saved copy keeps as much of the
			// camera thumbnail as JPEG allows.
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

	private void crop(Uri uri) {
		// Rebuilt from cropPicPath, so every crop overwrites the same icon.jpeg.
		sdcardTempFile = new File(cropPicPath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect ratio of 1:1 plus outputX and outputY equal to crop asks for a square; for
		// example, if user_icon_size resolves to 200 px, the request is for 200 by 200.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 去除人脸检测
		intent.putExtra("return-data", true);
		// The cropped image is expected at cropPicPath, which is where the
		// REQUEST_CODE_CROP_BIG_PIC branch reads it from, even though return-data is also
		// requested.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		startActivityForResult(intent, REQUEST_CODE_CROP_BIG_PIC);
	}
}
