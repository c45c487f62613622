/*
 * Drives a motor through setting its direction and end points, sending each command through the
 * id2SDK inherited from BaseActivity. The intent extras choose the starting page and whether the
 * screen is a single step. The seekbar jogs the motor while it is dragged, and the arrow and
 * reverse buttons send one-off commands. The set button calls doNext, whose status request is
 * answered asynchronously in didRequestDevicePointStatus. That callback either moves to the next
 * page, shows an error dialog, or hands off to EditDeviceDetailActivity. curPageIndex is shared by
 * initView, doNext, the callback and onBackPressed.
 */
package com.solmeno.id.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.curtain.controls.AmSeekBar;
import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2ui.am.R;

/**
 * Three-step position wizard: page 1 sets direction, page 2 the top point, page 3 the bottom
 * point. With SIGN_PAGE set, the given page is a single step that finishes once its point is
 * saved; page 4, the favourite point, is only opened that way.
 */
public class SetPositionActivity extends BaseActivity implements AmSeekBar.OnProgressChangedListener, View.OnClickListener {
    private Device device;
    private AmSeekBar amseekbar;
    private ImageButton ibReverse;
    private TextView tvReverse;
    private TextView tvStep;
    private Button btSet;
    private View layReverse;
    private ImageView ivUp;
    private ImageView ivDown;

    /**
     * Holds the last direction sent during the current drag, so each direction is sent only once
     * per drag. UNKNOW means nothing has been sent yet.
     */
    private Cmd curCmd = Constants.MotoCmd.UNKNOW;
    /**
     * Expected to be 1 to 4. Any other value leaves the titles and step text unset in initView.
     */
    private int curPageIndex = 1;
    /**
     * True when the caller passed SIGN_PAGE. Back then leaves the screen at once instead of
     * stepping to the previous page.
     */
    private boolean signPage;

    private TitlebarHelp help;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_position);
        findView();
        init();
        setTitlebar();
        addListener();

        // Runs last because it writes titles through help, which setTitlebar creates.
        initView();
    }

    private void findView() {
        amseekbar = (AmSeekBar) findViewById(R.id.amseekbar);
        ibReverse = (ImageButton) findViewById(R.id.ib_reverse);
        tvReverse = (TextView) findViewById(R.id.tv_reverse);
        tvStep = (TextView) findViewById(R.id.tv_step);
        btSet = (Button) findViewById(R.id.bt_set);
        layReverse = findViewById(R.id.lay_reverse);
        ivUp = (ImageView) findViewById(R.id.up);
        ivDown = (ImageView) findViewById(R.id.down);
        
    }

    private void init() {
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        // Without extras the screen opens on page 1 as the full wizard, which is how
        // SetPositionAttentionActivity starts it.
        curPageIndex = getIntent().getIntExtra("CUR_PAGE_INDEX", 1);
        signPage = getIntent().getBooleanExtra("SIGN_PAGE", false);
        // A single step hides the "step n of 3" counter; initView still sets its text, but it
        // stays hidden.
        if(signPage) tvStep.setVisibility(View.GONE);
    }

    private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		// Clears the back label. The page title is set later by initView.
		help.setBackTvname("");
	}

    private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		amseekbar.setOnProgressChangedListnter(this);
		ibReverse.setOnClickListener(this);
		btSet.setOnClickListener(this);
		ivUp.setOnClickListener(this);
        ivDown.setOnClickListener(this);
	}

    private void initView() {
        switch (curPageIndex) {
        case 1:
            help.setTitleName(getString(R.string.setDirection));
            layReverse.setVisibility(View.VISIBLE);
            tvStep.setText(R.string.step1_3);
            break;
        case 2:
            btSet.setText(R.string.setPosition);
            help.setTitleName(getString(R.string.setTopPosition));
            layReverse.setVisibility(View.GONE);
            tvStep.setText(R.string.step2_3);
            break;
        case 3:
            btSet.setText(R.string.setPosition);
            help.setTitleName(getString(R.string.setDownPosition));
            layReverse.setVisibility(View.GONE);
            tvStep.setText(R.string.step3_3);
            break;
        case 4:
            btSet.setText(R.string.setPosition);
            help.setTitleName(getString(R.string.perferred_position));
            layReverse.setVisibility(View.GONE);
            break;

        default:
            break;
        }

    }
    
       
    // The seekbar rests at 50; dragging above or below it moves the motor up or down
    @Override
    public void onProgressChanged(AmSeekBar seekBar, float progress, boolean isMove) {
        // Values above 50 mean up and values below 50 mean down. For example, a drag 50→62→70
        // sends UP once at 62, and a later move to 40 sends DOWN. Exactly 50 sends nothing.
        if (progress > 50) {
            if (curCmd != Constants.MotoCmd.UP) {
                curCmd = Constants.MotoCmd.UP;
                id2SDK.deviceExecute(device.getHostId(), device, curCmd);
            }
        } else if (progress < 50) { 
            if (curCmd != Constants.MotoCmd.DOWN) {
                curCmd = Constants.MotoCmd.DOWN;
                id2SDK.deviceExecute(device.getHostId(), device, curCmd);
            }
        }

    }
    
    
    @Override
    public void onStartTrackingTouch(AmSeekBar seekBar) {
        // Clears the remembered direction so the first move of a new drag sends its command, even
        // when it repeats the last drag's direction.
        curCmd = Constants.MotoCmd.UNKNOW;
    }

    @Override
    public void onStopTrackingTouch(AmSeekBar seekBar) {
        // The bar springs back to its 50 rest point and STOP is sent, so the motor only runs while
        // the user is dragging.
        amseekbar.setProgress(50);
       
        curCmd = Constants.MotoCmd.UNKNOW;
         id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.STOP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_reverse:
               // Sent straight to the motor; this button only shows on page 1, where layReverse is
               // visible.
               id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.REVERSING);
         
            break;
        case R.id.bt_set:
            doNext();
            break;
        case R.id.bt_titlebar_left:
            onBackPressed();
            break;
        case R.id.up:
            // The arrow buttons send single POINTER_UP and POINTER_DOWN commands, separate from
            // the drag-and-release control of the seekbar.
            id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.POINTER_UP);
            break;
        case R.id.down:
            id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.POINTER_DOWN);
            break;

        default:
            break;
        }
    }

    /**
     * Page 1 only advances locally. Pages 2 and 3 save the current point, then either finish
     * (single step) or ask the device for point status, which didRequestDevicePointStatus answers.
     * Page 4 saves the favourite point and finishes.
     */
    private void doNext() {
        if (curPageIndex == 1) {
            // Direction needs nothing saved, so page 1 just redraws as page 2 without any command.
            curPageIndex++;
            initView();
        } else if (curPageIndex == 2) {
            id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.POINTER_UP_SET);
            if(signPage){
                finish();
            }else{
                // The save is not confirmed here. The page only advances once
                // didRequestDevicePointStatus reports that the top point is set.
                id2SDK.requestDevicePointStatus(device.getHostId(), device);
            }
        } else if (curPageIndex == 3) {
            id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.POINTER_DOWN_SET);
            if(signPage){
                finish();
            }else{
                id2SDK.requestDevicePointStatus(device.getHostId(), device);
            }
        } else if (curPageIndex == 4) {
            id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.THIRD_POINTER_SET);
            finish();
        }
    }
    
    @Override
    public void didRequestDevicePointStatus(Device dev) {
        super.didRequestDevicePointStatus(dev);
        // Status replies for other devices arrive here too and are ignored by this equality check.
        if(dev.equals(device)){
            boolean isUpSetting = dev.isSettingUpPointPrecent();
            boolean isDownSetting = dev.isSettingDownPointPrecent();
            // Only pages 2 and 3 react. On page 2 the reply either advances to the bottom-point
            // page or shows an error asking the user to set the top point again.
            if(curPageIndex==2){
                if(isUpSetting){
                    curPageIndex++;
                    initView();
                }else{
                    DialogHelper dialogHelper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE, R.string.title_error, R.string.content_set_up_point);
                    dialogHelper.showNoResuleDialog();
                }
            }else if(curPageIndex==3){
                if(isDownSetting){
                    // Once the bottom point is confirmed, a fresh status request goes out, and
                    // device editing opens in create mode with the device and host ids. This
                    // screen then finishes so back does not return into the wizard.
                    id2SDK.requestDevicePointStatus(dev.getHostId(), dev);
                    Intent intent = new Intent(this, EditDeviceDetailActivity.class);
                    intent.putExtra("DEVICE_CREAT", true);
                    intent.putExtra("DEVICEID", dev.getDeviceId());
                    intent.putExtra("HOSTID", dev.getHostId());
                    startActivity(intent);
                    finish();
                }else{
                    DialogHelper dialogHelper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE, R.string.title_error, R.string.content_set_down_point);
                    dialogHelper.showNoResuleDialog();
                }
            }
            
        }
        
    }
    
    @Override
    public void deviceUpdated(long hostId, Device dev) {
        super.deviceUpdated(hostId, dev);
        if(dev.equals(device)){
            // Merges the updated copy into the held device, but only for the same device, so later
            // commands go out with its newer state.
            device.update(dev);
        }
        
    }
    
    @Override
    public void onBackPressed() {
        // In the full wizard, back steps 3→2→1 and redraws each page. Only on page 1 does it leave
        // the screen.
        if(signPage){
            super.onBackPressed();
        }else{
            if (curPageIndex == 1) {
                super.onBackPressed();
            } else {
                curPageIndex--;
                initView();
            }
        }
    }
}
