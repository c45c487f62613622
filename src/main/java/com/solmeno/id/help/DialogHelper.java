/*
 * Builds a blocking message or input dialog on one of three layouts: one button, two buttons, or a
 * text field with two buttons. A constructor picks the layout and texts, either from a DialogType
 * with caller strings or, in the deprecated int form, from fixed type codes and built-in texts. A
 * show method displays the dialog and runs a nested Looper.loop() on the calling thread. A button
 * click stores result and name, dismisses, and posts to handler, whose handleMessage throws to
 * break the loop, so the show method can return the answer. The setters change views afterwards
 * and need the layout that holds those views.
 */
package com.solmeno.id.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.id2ui.am.R;
import com.noveogroup.android.log.Log;

/**
 * Registers itself as the click listener for every button, so onClick routes all clicks to the two
 * end methods.
 */
public class DialogHelper extends Dialog implements View.OnClickListener {

	/**
	 * Type codes for the deprecated constructor: initDialog() maps 10–15 to the one-button layout
	 * with built-in texts, 20–21 to two buttons and 30–32 to the text field; any other code
	 * matches no case and no content view is set.
	 */
	public static final int TYPE_ERROR_ADDRESS = 10;
	public static final int TYPE_ERROR_PASSWORD = 11;
	public static final int TYPE_ERROR_INFO_INCOMPLETE = 12;
	public static final int TYPE_ATTENTION = 13;
	public static final int TYPE_ERROR_MATCH_HUB = 14;
	public static final int TYPE_ERROR_THE_EMAIL_YOU = 15;

	/** 是2个按钮的 */
	public static final int TYPE_NO_PASSWORD = 20;
	public static final int TYPE_WARNING_DELETE = 21;
	
	/** 是有个EditText框的 */
	public static final int TYPE_LOCATION_NAME = 30;
	public static final int TYPE_HUB_NAME = 31;
	public static final int TYPE_DEVICE_NAME = 32;

	/**
	 * Being static, this value is shared by every instance and holds whatever the most recent
	 * DialogType-based construction read.
	 */
	private static int BASE_COLOR;

	private static String CONTENT_ADDRESS_ERROR = "Email address error,please enter the correct email address.";
	private static String CONTENT_PASSWORD_ERROR = "The password you entered is incorrect,please enter the correct password.";
	private static String CONTENT_INFO_INCOMPLETE_ERROR = "You hava not enter the location name or not choose the location picture.";
	private static String CONTENT_THE_EMAIL_YOU_ERROR = "The email you entered is not sign up,\nplease enter the sign up email.";
	private static String CONTENT_ATTENTION = "A validation mail has been sent to your mailbox,please check your mail and confirm.";
	private static String CONTENT_ENTER_NAME = "Please enter location name.";
	private static String CONTENT_HUB_NAME = "Please enter new hub name.";
	private static String CONTENT_DEVICE_NAME = "Please enter device name.";
	private static String CONTENT_MATCH_HUB_ERROR = "You need to match a hub first,\nplease go back setting to\nadd new location and add new hub.";
	private static String CONTENT_WARNING_DELETE = "Do you want to delete this device?\nIf you want to control this device,\nyou have to add it again.";

	private static String TITLE_ERROR = "ERROR";
	private static String TITLE_ATTENTION = "ATTENTION";
	private static String TITLE_LOCATION_NAME = "LOCATION NAME";
	private static String TITLE_NOPASSWORD = "NO PASSWORD";
	private static String TITLE_HUB_NAME = "HUB NAME";
	private static String TITLE_DEVICE_NAME = "DEVICE NAME";
	private static String TITLE_WARNING = "WARNING";

	/**
	 * Title colors are static and mutable. After any DialogType-based dialog is built,
	 * COLOR_ATTENTION, COLOR_UPDATE_INFO and COLOR_NO_PASSWORD hold R.color.blue for all later
	 * dialogs, including deprecated ones; until then they hold the literals written here.
	 */
	private static int COLOR_ERROR = Color.RED;
	private static int COLOR_ATTENTION = 0xff00acbd;
	private static int COLOR_UPDATE_INFO = 0xff00acbd;
	private static int COLOR_NO_PASSWORD = 0xff00acbd;
	private static int COLOR_WARNING_DELETE = Color.RED;

	private Context mContext;
	/**
	 * Assigned only by the show methods; the end methods post to it to stop the nested loop, so a
	 * show method must have run before any button is clicked.
	 */
	private Handler handler;

	private TextView tv_title;
	private TextView tv_content;
	private Button bt_OK_return_yn;
	private Button bt_cancle_yn;
	private EditText et_name;

	/**
	 * The answer read by the show methods once the loop ends; it stays false until an OK path sets
	 * it.
	 */
	private boolean result;

	private String TAG = "DialogHelper";

	private int type = 0;

	/**
	 * Text of et_name, captured on either button of the text-entry dialog; showSetInfoDialog
	 * returns it only when result is true.
	 */
	private String name;

	/**
	 * type must be stored before initDialog() runs, because that method switches on it.
	 */
	@Deprecated
	public DialogHelper(Context context, int type) {
		super(context);
		this.mContext = context;
		this.type = type;

		initDialog();
	}
	
	
	/**
	 * Main constructor; hint is used only for ENTER_INFO, and only when it is not null.
	 */
	public DialogHelper(Context context, DialogType type, String title,
			String content, String hint) {

		super(context);
		this.mContext = context;

		initDialog(type, title, content, hint);

	}
	/**
	 * Resolves both string resource ids and passes a null hint, so a text-entry dialog keeps its
	 * layout's default hint.
	 */
	public  DialogHelper(Context context, DialogType type, int title,
			int content) {
        this(context, type, context.getResources().getString(title), context
				.getResources().getString(content));

	}
	
	/**
	 * Resolves all three ids through getString, which throws Resources.NotFoundException for an
	 * unknown id.
	 */
	public DialogHelper(Context context, DialogType type, int title, int content, int hint) {
		this(context, type, context.getResources().getString(title), context.getResources().getString(content),context.getResources().getString(hint));
	}
	
	public  DialogHelper(Context context, DialogType type, String title,
			String content) {
		this(context, type, title, content, null);

	}
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initDialog(DialogType dialogType, String title, String content,
			String hint) {
		// Runs on every construction, so the blue from the newest context overwrites the shared
		// static colors for all instances.
		BASE_COLOR = mContext.getResources().getColor(R.color.blue);
		
		COLOR_ATTENTION =BASE_COLOR;
		COLOR_UPDATE_INFO =BASE_COLOR;
		COLOR_NO_PASSWORD =BASE_COLOR;
	
	
		// requestWindowFeature must come before the setContentView calls made by the layout
		// setters below, or the framework rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Outside touches do not close the dialog, so the blocking show methods end through the
		// buttons.
		setCanceledOnTouchOutside(false);

		// All five DialogType values are handled; a null dialogType throws NullPointerException at
		// this switch.
		switch (dialogType) {
		case ERROR_SIGLE:
			setSigleDialogInfo(dialogType, title, content);
			break;

		case ATTENTION_SIGLE:
			setSigleDialogInfo(dialogType, title, content);
			break;

		case WEIGHT_ATTENTION_YES_OR_NOT:
		case ATTENTION_YES_OR_NO:
			setYesOrNoDialog(dialogType, title, content);
			break;

		case ENTER_INFO:
			setUpdateDialog(title, content, hint);
			break;
		}
		// For one specific application package the title is drawn black instead of its type color.
		if(tv_title!=null&&mContext!=null&& "com.solmeno.id2ui.ssade".equals(mContext.getPackageName())){
			tv_title.setTextColor(mContext.getResources().getColor(com.zf.iosdialog.R.color.black));
		}

	}

	/**
	 * Fills the one-button layout. Its bt_OK is kept in bt_OK_return_yn, so
	 * setOkBtnOnClickListener also works here, and a click makes showYesOrNoDialog return true.
	 */
	private void setSigleDialogInfo(DialogType type, String title,
			String content) {

		setContentView(R.layout.dialog_checkout_info_one_button);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		bt_OK_return_yn = (Button) findViewById(R.id.bt_OK);
		bt_OK_return_yn.setOnClickListener(this);

		tv_title.setText(title);
		tv_content.setText(content);
		switch (type) {
		case ERROR_SIGLE:
			tv_title.setTextColor(COLOR_ERROR);
			break;

		case ATTENTION_SIGLE:
			tv_title.setTextColor(COLOR_ATTENTION);
			break;
		}
	}

	/**
	 * Fills the two-button layout. WEIGHT_ATTENTION_YES_OR_NOT gets the red warning title;
	 * ATTENTION_YES_OR_NO gets the shared blue.
	 */
	private void setYesOrNoDialog(DialogType dialogType, String title,
			String contents) {
		setContentView(R.layout.dialog_checkout_yes_or_not);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		bt_OK_return_yn = (Button) findViewById(R.id.bt_OK_return_yn);
		bt_cancle_yn = (Button) findViewById(R.id.bt_cancle_yn);
		bt_OK_return_yn.setOnClickListener(this);
		bt_cancle_yn.setOnClickListener(this);

		tv_title.setText(title);

		if (dialogType == DialogType.WEIGHT_ATTENTION_YES_OR_NOT) {
			tv_title.setTextColor(COLOR_WARNING_DELETE);
		} else {
			tv_title.setTextColor(COLOR_NO_PASSWORD);
		}
		tv_content.setText(contents);

	}

	/**
	 * Fills the text-entry layout. Its buttons are locals, so setOkBtnOnClickListener,
	 * setCancleBtnOnClickListener and setButtonString do not reach them. et_name is kept in a
	 * field for the text setters and endDialogForSetName.
	 */
	private void setUpdateDialog(String title, String content, String hint) {
		setContentView(R.layout.dialog_set_info);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		et_name = (EditText) findViewById(R.id.et_name);
		Button bt_OK_return = (Button) findViewById(R.id.bt_OK_return);
		Button bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_OK_return.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);

		tv_title.setText(title);
		tv_title.setTextColor(COLOR_UPDATE_INFO);
		tv_content.setText(content);

		if (hint != null)
			et_name.setHint(hint);
	}

	
	/**
	 * Type codes pick both the layout and fixed English texts; the static colors are not refreshed
	 * on this path.
	 */
	@Deprecated
	private void initDialog() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		switch (type) {
		case TYPE_ERROR_ADDRESS:
			setSigleDialogInfo();
			break;
		case TYPE_ERROR_PASSWORD:
			setSigleDialogInfo();
			break;
		case TYPE_ERROR_INFO_INCOMPLETE:
			setSigleDialogInfo();
			break;
		case TYPE_ATTENTION:
			setSigleDialogInfo();
			break;
		case TYPE_ERROR_MATCH_HUB:
			setSigleDialogInfo();
			break;
		case TYPE_ERROR_THE_EMAIL_YOU:
			setSigleDialogInfo();
			break;
		case TYPE_NO_PASSWORD:
			setYesOrNoDialog();
			break;
		case TYPE_WARNING_DELETE:
			setYesOrNoDialog();
			break;
		case TYPE_LOCATION_NAME:
			setUpdateDialog();
			break;
		case TYPE_HUB_NAME:
			setUpdateDialog();
			break;
		case TYPE_DEVICE_NAME:
			setUpdateDialog();
			break;

		}
	}

	@Deprecated
	private void setSigleDialogInfo() {
		setContentView(R.layout.dialog_checkout_info_one_button);
		// The views are held in locals here, so the tv_title and tv_content fields stay null and
		// setTitleText and setContentText have no effect on deprecated dialogs.
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		Button bt_OK = (Button) findViewById(R.id.bt_OK);
		bt_OK.setOnClickListener(this);

		switch (type) {

		case TYPE_ERROR_ADDRESS:

			tv_title.setText(TITLE_ERROR);
			tv_title.setTextColor(COLOR_ERROR);
			tv_content.setText(CONTENT_ADDRESS_ERROR);
			break;
		case TYPE_ERROR_PASSWORD:
			tv_title.setText(TITLE_ERROR);
			tv_title.setTextColor(COLOR_ERROR);
			tv_content.setText(CONTENT_PASSWORD_ERROR);
			break;
		case TYPE_ERROR_INFO_INCOMPLETE:
			tv_title.setText(TITLE_ERROR);
			tv_title.setTextColor(COLOR_ERROR);
			tv_content.setText(CONTENT_INFO_INCOMPLETE_ERROR);
			break;
		case TYPE_ATTENTION:
			tv_title.setText(TITLE_ATTENTION);
			tv_title.setTextColor(COLOR_ATTENTION);
			tv_content.setText(CONTENT_ATTENTION);
			break;
		case TYPE_ERROR_MATCH_HUB:
			tv_title.setText(TITLE_ERROR);
			tv_title.setTextColor(COLOR_ERROR);
			tv_content.setText(CONTENT_MATCH_HUB_ERROR);
			break;
		case TYPE_ERROR_THE_EMAIL_YOU:
			tv_title.setText(TITLE_ERROR);
			tv_title.setTextColor(COLOR_ERROR);
			tv_content.setText(CONTENT_THE_EMAIL_YOU_ERROR);
			break;

		}
	}

	@Deprecated
	private void setUpdateDialog() {

		setContentView(R.layout.dialog_set_info);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		// et_name is the only view stored in a field on this path, so the text setters and
		// endDialogForSetName still work for these dialogs.
		et_name = (EditText) findViewById(R.id.et_name);
		Button bt_OK_return = (Button) findViewById(R.id.bt_OK_return);
		Button bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_OK_return.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);

		switch (type) {
		case TYPE_LOCATION_NAME:
			tv_title.setText(TITLE_LOCATION_NAME);
			tv_title.setTextColor(COLOR_UPDATE_INFO);
			tv_content.setText(CONTENT_ENTER_NAME);
			break;
		case TYPE_HUB_NAME:
			tv_title.setText(TITLE_HUB_NAME);
			tv_title.setTextColor(COLOR_UPDATE_INFO);
			tv_content.setText(CONTENT_HUB_NAME);
			break;
		case TYPE_DEVICE_NAME:
			tv_title.setText(TITLE_DEVICE_NAME);
			tv_title.setTextColor(COLOR_UPDATE_INFO);
			tv_content.setText(CONTENT_DEVICE_NAME);
			break;
		}
	}

	@Deprecated
	private void setYesOrNoDialog() {

		setContentView(R.layout.dialog_checkout_yes_or_not);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		// The buttons are locals, so the bt_OK_return_yn and bt_cancle_yn fields stay null for
		// deprecated two-button dialogs.
		Button bt_OK_return_yn = (Button) findViewById(R.id.bt_OK_return_yn);
		Button bt_cancle_yn = (Button) findViewById(R.id.bt_cancle_yn);
		bt_OK_return_yn.setOnClickListener(this);
		bt_cancle_yn.setOnClickListener(this);

		switch (type) {
		case TYPE_NO_PASSWORD:
			tv_title.setText(TITLE_NOPASSWORD);
			tv_title.setTextColor(COLOR_NO_PASSWORD);
			tv_content.setText(CONTENT_PASSWORD_ERROR);
			break;
		case TYPE_WARNING_DELETE:
			tv_title.setText(TITLE_WARNING);
			tv_title.setTextColor(COLOR_WARNING_DELETE);
			tv_content.setText(CONTENT_WARNING_DELETE);
			break;
		}

	}

	/**
	 * Blocks like showYesOrNoDialog but returns nothing. The dialog is shown only when the context
	 * is an Activity that is not finishing; otherwise each show method returns at once.
	 */
	public void showNoResuleDialog() {
		// The no-argument Handler binds to the calling thread's looper. Its only job is to throw
		// when an end method posts to it, which unwinds the nested loop below.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				throw new RuntimeException();
			}
		};

		if (mContext instanceof Activity) {// Activity销毁时不提示
			Activity mA = (Activity) mContext;
			if (!mA.isFinishing()) {
				show();
			}
		}
		// If the context is not an Activity, or the Activity is finishing, show() was skipped and
		// the method returns without blocking.
		if (!isShowing()) {
			return;
		}

		try {
			Looper.getMainLooper();
			// Runs the calling thread's message loop inside this call, so UI events and other
			// messages keep being handled while the method waits. It needs a thread with a looper,
			// normally the main thread.
			Looper.loop();

		} catch (RuntimeException e) {

			// The exception thrown by handler is the normal way out of the loop, so it is only
			// logged.
			Log.e(e.toString());

		}

	}

	/**
	 * Example: OK with an empty field shows a toast and leaves both the dialog and the loop
	 * running. OK with "Kitchen" sets result to true and ends the loop. Cancel sets result to
	 * false whatever was typed.
	 */
	private void endDialogForSetName(boolean result) {
		name = et_name.getText().toString();
		
		if (result&&"".equals(name)) {
			Toast.makeText(mContext, "The name cannot be empty!",
					Toast.LENGTH_SHORT).show();
		} else {
			this.result = result;
			dismiss();
			// Posting instead of throwing lets the click handler return first; the throw then
			// happens inside the nested loop, where the show method catches it.
			Message m = handler.obtainMessage();
			handler.sendMessage(m);
		}

	}

	/**
	 * Returns the entered text for OK, or null for cancel or when the dialog could not be shown.
	 */
	public String showSetInfoDialog() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				throw new RuntimeException();
			}

		};
		

		if (mContext instanceof Activity) {// Activity销毁时不提示
			Activity mA = (Activity) mContext;
			if (!mA.isFinishing()) {
				show();
			}
		}
		if (!isShowing()) {
			return null;
		}

		try {
			Looper.getMainLooper();
			Looper.loop();

		} catch (RuntimeException e) {

			e.printStackTrace();

		}

		return result == true ? name :  null;
	}

	
	/**
	 * Public, so a replacement listener set through the button setters can still end a blocking
	 * show call with its own answer.
	 */
	public void endDialogForYN(boolean result) {
		this.result = result;
		dismiss();
		Message m = handler.obtainMessage();
		handler.sendMessage(m);
	}

	/**
	 * Returns true for OK, or for the one-button bt_OK, and false for cancel or a dialog not shown.
	 */
	public boolean showYesOrNoDialog() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				throw new RuntimeException();
			}

		};
		
		if (mContext instanceof Activity) {// Activity销毁时不提示
			Activity mA = (Activity) mContext;
			if (!mA.isFinishing()) {
				show();
			}
		}
		if (!isShowing()) {
			return false;
		}

		try {
			Looper.getMainLooper();
			Looper.loop();

		} catch (RuntimeException e) {

			e.printStackTrace();

		}

		return result;
	}

	/**
	 * Covers the button ids from all three layouts; bt_OK of the one-button layout counts as a
	 * yes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_OK_return:
			endDialogForSetName(true);
			break;
		case R.id.bt_cancle:
			endDialogForSetName(false);
			break;
		case R.id.bt_OK_return_yn:
			endDialogForYN(true);
			break;
		case R.id.bt_OK:
			endDialogForYN(true);
			break;
		case R.id.bt_cancle_yn:
			endDialogForYN(false);
			break;
		}
	}

	/**
	 * type is an android.text.InputType value; et_name exists only in the text-entry layouts, so
	 * call this only on those dialogs.
	 */
	public void setTextType(int type) {
		et_name.setInputType(type);
	}

	/**
	 * Replaces this as the OK listener, so that button no longer calls endDialogForYN; the new
	 * listener must call it if a show method is blocking.
	 */
	public void setOkBtnOnClickListener(View.OnClickListener l) {

		bt_OK_return_yn.setOnClickListener(l);
	}

	/**
	 * The same applies to cancel; bt_cancle_yn exists only in a two-button dialog built from a
	 * DialogType.
	 */
	public void setCancleBtnOnClickListener(View.OnClickListener l) {
		bt_cancle_yn.setOnClickListener(l);
	}

	/**
	 * Sets the text and puts the cursor after its last character; null leaves the field unchanged.
	 */
	public void setEditText(String data) {
		if (data != null) {
			et_name.setText(data);
			Editable etext = et_name.getText();
			Selection.setSelection(etext, etext.length());
		}

	}

	/**
	 * Changes only the hint; the selection step just puts the cursor at the end of any text
	 * already typed.
	 */
	public void setHintText(String data) {
		if (data != null) {
			et_name.setHint(data);
			Editable etext = et_name.getText();
			Selection.setSelection(etext, etext.length());
		}

	}

	/**
	 * data is a string resource id resolved through mContext.
	 */
	public void setEditText(int data) {
		et_name.setText(mContext.getString(data));
		Editable etext = et_name.getText();
		Selection.setSelection(etext, etext.length());

	}

	/**
	 * Ignored when the content view was never stored in a field, as in deprecated dialogs.
	 */
	public void setContentText(String data) {
		if (data != null && tv_content != null)
			tv_content.setText(data);

	}

	public void setContentText(int data) {
		if (tv_content != null)
			tv_content.setText(data);

	}

	public void setTitleText(String data) {
		if (data != null && tv_title != null)
			tv_title.setText(data);

	}

	public void setTitleText(int data) {
		if (tv_title != null)
			tv_title.setText(data);

	}

	/**
	 * l labels the cancel button and r labels the OK button; the cancel button exists only in the
	 * two-button layout from setYesOrNoDialog(DialogType, ...).
	 */
	public void setButtonString(String l, String r) {

		if (l != null)
			bt_cancle_yn.setText(l);
		if (r != null)
			bt_OK_return_yn.setText(r);

	}

	/**
	 * The SIGLE values use the one-button layout, the YES_OR_NO/NOT values the two-button layout,
	 * and ENTER_INFO the text-entry layout.
	 */
	public enum DialogType {
		ERROR_SIGLE, ATTENTION_SIGLE, ATTENTION_YES_OR_NO, ENTER_INFO, WEIGHT_ATTENTION_YES_OR_NOT
	}

}
