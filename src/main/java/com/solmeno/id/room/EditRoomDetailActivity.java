/*
 * Creates a new room or edits an existing one. It edits the name, icon and curtain third-position
 * percentage, and for an existing room it lists the room's devices, with a swipe action that moves
 * a device out of the room. onCreate runs findView, init, setTitlebar and addListener in that
 * order, and init decides from the "ROOM" extra whether the screen is in add or edit mode. Done
 * sends the room to the SDK through breedDataEntity in Create or Edit mode, and the screen closes
 * only when a matching roomCreated or roomUpdated callback arrives. isAdd, isHaveCmdAction and
 * isEditing are shared between the click handlers and these SDK callbacks.
 */
package com.solmeno.id.room;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.SelectPicACtivity;
import com.solmeno.id.adapter.HostDataSmallItemAdapter;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.help.CustomDialog;
import com.solmeno.id.help.DeviceHelp;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the title bar, rows and footer, as the item click listener that
 * opens a device's control screen, and as the swipe menu listener that moves a device out of the
 * room.
 */
public class EditRoomDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragSortListView.OnMenuItemClickListener {
    private HostBox curBox;
    private DragSortListView lvDevice;
    private TextView tvName, tvDeviceSetting, tvFavPos, tvHub;
    /**
     * The adapter holds this exact list, so updateView clears and refills it in place rather than
     * replacing it; init's replacement in add mode happens before onStart builds the adapter.
     */
    private List<HostDataEntity> mDevices = new ArrayList<>();
    private HostDataSmallItemAdapter adapter;

    private Button btAdd, btDelete;
    private ImageView ivIco;
    private RelativeLayout layName, layPic, layFavPos, layHub;
    private TitlebarHelp help;
    private Vibrator vibrator;

    private String roomName;
    private View footView;
    private Room room;
    private long roomId;
    /**
     * -1 means no icon is known; doComplete then saves icon 1, and a new room starts at 1.
     */
    private short picShort = -1;// 默认状态-1

    /**
     * Kept within 0 to 100 by setFavPos; a stored room value of -1 is shown as this default of 50.
     */
    private int thirdPrecent = 50;// 三位中间位置百分比，默认50%

    /**
     * isAdd is true when no room was passed in. isHaveCmdAction becomes true after any click, list
     * item click or swipe menu click; while it is false in edit mode, Done closes without saving.
     */
    private boolean isAdd, isHaveCmdAction;
    /**
     * Set once doComplete sends the save, so roomCreated and roomUpdated treat the next matching
     * callback as its result and close; only didOperatorFailed resets it.
     */
    private boolean isEditing;
    /**
     * For an edited room this is the room's host; for a new room in single-host mode it is the
     * current box's host, and it stays 0 when there is no box or the lookup throws.
     */
    private long hostId;

    private DOOYAID2Sdk dooyaid2Sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_room_detail);
        findView();
        init();
        setTitlebar();
        addListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter is built only on the first start. The footer is added before setAdapter, as
        // older ListView versions require.
        if (adapter == null) {
            lvDevice.addFooterView(footView);
            adapter = new HostDataSmallItemAdapter(this, mDevices);
            lvDevice.setInscoller(true);
            lvDevice.setAdapter(adapter);
        }
        // A new room has no id and so no devices; in edit mode the list is reloaded on every
        // start, so devices added in AddDeviceActivity appear on return.
        if (!isAdd)
            updateView();
    }

    private void findView() {
        tvDeviceSetting = ((TextView) findViewById(R.id.tv_device_setting));
        // Inflated without a parent; it carries the add button and sits below the device rows.
        footView = LayoutInflater.from(this).inflate(R.layout.footview, null);
        lvDevice = (DragSortListView) findViewById(R.id.lv_device);
        btDelete = (Button) findViewById(R.id.bt_delete);

        layName = (RelativeLayout) findViewById(R.id.lay_name);
        layPic = (RelativeLayout) findViewById(R.id.lay_pic);
        layFavPos = (RelativeLayout) findViewById(R.id.lay_fav_pos);
        layHub = (RelativeLayout) findViewById(R.id.lay_hub);

        tvName = (TextView) findViewById(R.id.tv_name);
        ivIco = (ImageView) findViewById(R.id.iv_ico);
        tvFavPos = (TextView) findViewById(R.id.tv_fav_pos);
        tvHub = (TextView) findViewById(R.id.tv_hub);
        btAdd = (Button) footView.findViewById(R.id.bt_add);
    }

    private void init() {
        lvDevice.setFocusable(false);
        // May be null when no host box is available; doComplete checks it before saving in
        // single-host mode.
        curBox = id2SDK.getCurrentHostBox();
        dooyaid2Sdk = DOOYAID2Sdk.getSharedInstance();
        // A missing "ROOM" extra selects add mode.
        room = (Room) this.getIntent().getSerializableExtra("ROOM");

        if (room == null) {
            // 房间为新建
            room = new Room();
            roomName = getString(R.string.room_defalut);
            room.setName(roomName);
            picShort = 1;
            isAdd = true;
            // In single-host mode a new room belongs to the current box; an exception from the
            // lookup is ignored, leaving hostId at 0.
            if(!MULTI_HOST_SUPPORT){
                try {
                    if(curBox != null)
                        hostId = curBox.getHostId();
                } catch (Exception e) {
                }
            }
        } else {
            // 房间为编辑
            roomId = room.getRoomId();
            hostId = room.getHostId();
            roomName = room.getName();
            picShort = room.getPic();
        }
        tvName.setText(room.getName());
        ivIco.setImageResource(BitmapUtils.getRoomRes(this, picShort, false));
        // In edit mode the hub row shows the room's host name in single-host mode; in multi-host
        // mode it is hidden and the favourite-position row takes the bottom-row background because
        // it becomes the last row.
        if (!isAdd) {
            // 房间为编辑
            if(!MULTI_HOST_SUPPORT)
                this.tvHub.setText(id2SDK.getHostBox(room.getHostId()).getName());
            else{
                layHub.setVisibility(View.GONE);
                layFavPos.setBackgroundResource(R.drawable.item_low_bottom_background);
            }
            // -1 marks a room without a stored percentage.
            thirdPrecent = room.getThirdPercent();
            if (thirdPrecent == -1)
                thirdPrecent = 50;
            tvFavPos.setText(thirdPrecent + getString(R.string.all_custom));
        } else {
            // A room being created has no devices or stored position yet, so the delete button,
            // device list and position row are hidden.
            btDelete.setVisibility(View.GONE);
            tvDeviceSetting.setVisibility(View.GONE);
            mDevices = new ArrayList<>();
            lvDevice.setVisibility(View.GONE);
            layFavPos.setVisibility(View.GONE);
            // With the hub row hidden, the icon row is the last row and takes the bottom-row
            // background.
            if(MULTI_HOST_SUPPORT)  {
                layHub.setVisibility(View.GONE);
                layPic.setBackgroundResource(R.drawable.item_low_bottom_background);
            } else{
                if (curBox != null) {
                    String hubName = curBox.getName();
                    tvHub.setText(hubName == null ? "" : hubName);
                }
            }
        }
    }

    private void setTitlebar() {
        help = new TitlebarHelp(getWindow().getDecorView());
        help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
        help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources().getDimension(
                R.dimen.titlebar_bt_padding));
        help.btTitlebarLeft.setText(getResources().getString(R.string.back));
        help.tvTitlebarLeft.setVisibility(View.GONE);
        // An edited room shows its name in the title; a new room shows the add-room text.
        if (!isAdd)
            help.tvTitlebarName.setText(room.getName());
        else
            help.tvTitlebarName.setText(getResources().getString(R.string.addRom));
        help.ivIco.setVisibility(View.GONE);
        help.btTitlebarRight.setText(getResources().getString(R.string.done));
        help.tvTitlebarRight.setVisibility(View.GONE);
    }

    private void addListener() {
        help.btTitlebarLeft.setOnClickListener(this);
        help.btTitlebarRight.setOnClickListener(this);
        layName.setOnClickListener(this);
        layPic.setOnClickListener(this);
        layFavPos.setOnClickListener(this);
        btDelete.setOnClickListener(this);
        btAdd.setOnClickListener(this);
        footView.setOnClickListener(this);
        // One swipe action per row with removal on and dragging off, so rows cannot be reordered;
        // swipe actions arrive in onMenuItemClick.
        lvDevice.setSwipeMenuCreator(creator);
        lvDevice.setRemoveEnabled(true);
        lvDevice.setDragEnabled(false);
        lvDevice.setDragScrollProfile(ssProfile);
        lvDevice.setOnMenuClickListner(this);
        lvDevice.setOnItemClickListener(this);
    }

    /**
     * In multi-host mode -1L is passed as the host id, and otherwise the room's host. This runs
     * from onStart and from deviceUpdated.
     */
    private void updateView() {
        mDevices.clear();
        if(MULTI_HOST_SUPPORT)
            mDevices.addAll(id2SDK.getDeviceList(-1L, roomId));
        else
            mDevices.addAll(id2SDK.getDeviceList(hostId, roomId));
        adapter.notifyDataSetChanged();
    }

    /**
     * 完成
     */
    private void doComplete() {
        // In edit mode a screen the user never touched closes without saving; a new room is always
        // saved.
        if(!isHaveCmdAction && !isAdd){
            finish();
            return;
        }
        // In single-host mode there is no host to save to, so the attention dialog is shown and
        // the screen closes.
        if(curBox == null && !MULTI_HOST_SUPPORT){
            DialogHelper helper = new DialogHelper(this,
                    DialogHelper.DialogType.ATTENTION_SIGLE, R.string.title_attention, R.string.hostbox_empty);
            helper.showNoResuleDialog();
            finish();
            return;
        }
        // A null name shows a toast instead of sending anything.
        if (roomName != null) {
            room.setName(roomName);
            if (picShort != -1)
                room.setPic(picShort);
            else
                room.setPic((short) 1);
            // Set before sending, so that a room callback that comes back at once is already
            // recognised as the result of this save.
            isEditing = true;
            showLoadingDialog();
            if (!isAdd)
                room.setEntityMode(HostDataEntity.EntityMode.Edit);
            else
                room.setEntityMode(HostDataEntity.EntityMode.Create);
            // The outcome comes back through roomCreated, roomUpdated or didOperatorFailed, which
            // close the loading dialog shown above.
            if(MULTI_HOST_SUPPORT)
                dooyaid2Sdk.breedDataEntity(-1L, room);
            else
                dooyaid2Sdk.breedDataEntity(hostId, room);
        } else {
            ToastTools.short_Toast(this, getString(R.string.name_empty));
        }
    }

    /**
     * 设置名字
     */
    private void setName() {
        DialogHelper dialogHelper = new DialogHelper(this,
                DialogHelper.DialogType.ENTER_INFO,
                getResources().getString(R.string.title_room_name),
                getResources().getString(R.string.content_enter_room_name),
                getResources().getString(R.string.hint_enter_room_name));
        // The dialog starts with the current name. A null result leaves the name unchanged, and a
        // new name is kept only locally until doComplete writes it into the room.
        dialogHelper.setEditText(roomName);
        String tempName = dialogHelper.showSetInfoDialog();
        if (tempName != null) {
            roomName = tempName;
            tvName.setText(roomName);
        }
    }

    /**
     * 图标
     */
    private void setIco() {
        Intent intent = new Intent(this, SelectPicACtivity.class);
        intent.putExtra("DEVICE", getResources().getString(R.string.roomPIc));
        // Request code 1 is matched in onActivityResult together with result code 2.
        startActivityForResult(intent, 1);
    }

    /**
     * 窗帘三位位置
     */
    private void setFavPos() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.title_fav_position));
        dialog.setContent(getString(R.string.content_fav_position));
        // The hint shows the current percentage, for example 50 followed by a percent sign.
        dialog.setHint(getString(R.string.hint_fav_position, thirdPrecent) + "%");
        String val = dialog.showDialog();
        if (val != null) {
            // Input is clamped to 0 to 100, so 150 becomes 100 and -5 becomes 0. The value goes
            // into the room at once but is only sent when doComplete saves.
            int percent = Integer.valueOf(val);
            if (percent > 100)
                percent = 100;
            else if (percent < 0)
                percent = 0;
            thirdPrecent = percent;
            tvFavPos.setText(thirdPrecent + getString(R.string.all_custom));
            room.setThirdPercent(thirdPrecent);
        }
    }

    /*************************** ListView 配置 *********************************/
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            // This is the menu's only item, so onMenuItemClick does not need to look at the index.
            openItem.setBackground(R.color.red);
            openItem.setWidth((int) getResources().getDimension(R.dimen.erd_del_width));
            openItem.setTitle(getString(R.string.remove));
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };

    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Near the edge of the list, where w is above 0.8, the speed is the item count divided
            // by 0.001, so 20 items give 20000; otherwise it grows linearly, so a w of 0.5 gives
            // 5.
            if (w > 0.8f) {
                return adapter.getCount() / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    /*************************** ListView 配置 End *****************************/

    @SuppressWarnings("deprecation")
    private void playVibrator() {
        // The pattern means no delay, then 400 ms of vibration, and -1 disables repeating. From
        // API 26 a one-shot effect with the default amplitude (-1) is used instead.
        long[] pattern = {
                0, 400
        };
        if (vibrator == null) {
            vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // 26 is Android O
            vibrator.vibrate(VibrationEffect.createOneShot(400, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * 添加设备
     */
    private void addDevice() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("ROOM", room);
        startActivity(intent);
    }

    /**
     * 删除房间设备逻辑
     */
    private void doDelete() {
        // A room that still holds devices cannot be deleted; only an error dialog is shown, and
        // the devices must be moved out first.
        if (mDevices.size() > 0) {
            DialogHelper helper = new DialogHelper(this,
                    DialogHelper.DialogType.ERROR_SIGLE, R.string.title_room_delete,
                    R.string.content_delete_room);
            helper.showNoResuleDialog();
        } else {
            DialogHelper helper = new DialogHelper(this,
                    DialogHelper.DialogType.WEIGHT_ATTENTION_YES_OR_NOT,
                    getString(R.string.title_room_delete),
                    getString(R.string.content_delete_room_0, room.getName()));
            // After confirmation, the delete is sent with the room's own host id, and roomdDeleted
            // closes the screen.
            if (helper.showYesOrNoDialog()) {
                showLoadingDialog();
                room.setEntityMode(HostDataEntity.EntityMode.Del);
                id2SDK.breedDataEntity(room.getHostId(), room);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Titlebar 操作
            case R.id.bt_titlebar_left:
                finish();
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
            case R.id.lay_fav_pos:
                setFavPos();
                break;
            // Both the add button and the footer row open the add-device screen for this room.
            case R.id.bt_add:
            case R.id.footview:
                addDevice();
                break;
            case R.id.bt_delete:
                doDelete();
                break;
        }
        // Any click sets this, including opening the name dialog and then cancelling it, so Done
        // afterwards always saves.
        isHaveCmdAction = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isHaveCmdAction = true;
        // The entry at the clicked position is cast to Device to get its device id for the control
        // screen.
        DeviceHelp deviceHelp = new DeviceHelp(this, this.mDevices.get(position).getHostId(), ((Device) this.mDevices.get(position)).getDeviceId());
        deviceHelp.startControlActivity();
    }

    // swipemeun 中item被点击
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        isHaveCmdAction = true;
        // Room id 0 detaches the device from the room. The Edit-mode update is answered by
        // deviceUpdated, which closes the loading dialog and reloads the list without this device.
        Device device = (Device) mDevices.get(position);
        device.setEntityMode(HostDataEntity.EntityMode.Edit);
        device.setRoomId(0L);
        showLoadingDialog();
        id2SDK.breedDataEntity(device.getHostId(), device);// 将设备移出房间
    }

    /** 处理选择图标返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 2:
                        // 设备图标
                        picShort = data.getShortExtra("DEVICE_COLOR", (short) -1);
                        if (picShort != -1)
                            ivIco.setImageResource(BitmapUtils.getRoomRes(this, picShort, false));
                        break;
                }
                break;
        }
    }

    @Override
    public void deviceCreated(long hostId, Device mdevice) {
        super.deviceCreated(hostId, mdevice);
        // Only devices of this existing room on its own host are added; a room under creation has
        // no id yet.
        if (!isAdd && mdevice.getRoomId() == room.getRoomId()
                && mdevice.getHostId() == room.getHostId()) {
            // Both the room id and the host id are compared here, as in deviceDeleted.
            mDevices.add(mdevice);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deviceUpdated(long hostId, Device device) {
        super.deviceUpdated(hostId, device);
        // The loading dialog is closed on any device update, and the list is reloaded only when
        // the updated device is one of the listed ones, as decided by contains.
        closeLoadingDialog();
        if (mDevices.contains(device)) {
            updateView();
        }
    }

    @Override
    public void deviceDeleted(long hostId, Device device) {
        super.deviceDeleted(hostId, device);
        // Only devices of this room on the same host are taken off the list.
        if (device.getRoomId() == room.getRoomId()
                && device.getHostId() == room.getHostId()) {
            mDevices.remove(device);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean deleteDatabase(String name) {
        // Only passes the call through to the superclass.
        return super.deleteDatabase(name);
    }

    @Override
    public boolean deleteFile(String name) {
        // Only passes the call through to the superclass.
        return super.deleteFile(name);
    }

    @Override
    public void roomCreated(long hostId, Room room) {
        super.roomCreated(hostId, room);
        // A new room is matched by name because its id is not known until it is created. Only a
        // save from this screen, marked by isEditing, closes it.
        if (this.room.getName().equals(room.getName())) {
            if (isEditing) {
                closeLoadingDialog();
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void roomdDeleted(long hostId, Room room) {
        super.roomdDeleted(hostId, room);
        if (room.equals(this.room)) {
            closeLoadingDialog();
            // Result code 80 tells the caller that the room was deleted, as distinct from
            // RESULT_OK after a save.
            setResult(80);
            finish();
        }
    }

    @Override
    public void roomUpdated(long hostId, Room room) {
        super.roomUpdated(hostId, room);
        if (room.equals(this.room)) {
            // Without a pending save, an update made elsewhere refreshes the shown name, icon and
            // hub; with one, the update is taken as this screen's save and it closes with
            // RESULT_OK.
            if (!isEditing) {
                tvName.setText(room.getName());
                ivIco.setImageResource(BitmapUtils.getRoomRes(this, room.getPic(), false));
                if(!MULTI_HOST_SUPPORT)
                    tvHub.setText("" + id2SDK.getHostBox(room.getHostId()).getName());
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void didOperatorFailed(Constants.Error error) {
        super.didOperatorFailed(error);
        // Failures are reported only while a save is pending. A device count overflow produces no
        // message, and resetting isEditing stops later room callbacks from closing the screen.
        if(isEditing){
            String errorMsg = null;
            switch (error){
                case ROOM_NUMNER_OVERFLOW:
                    errorMsg = getString(R.string.content_max_room);
                    break;
                case ROOM_NAME_EXIST:
                    errorMsg = getString(R.string.error_room_name_is_exist);
                    break;
                case DEVICE_NUMNER_OVERFLOW:
                    break;
                default:
                    errorMsg = getString(R.string.error_abnormal_operationl);
                    break;
            }
            isEditing = false;
            closeLoadingDialog();
            if(errorMsg != null){
                // Prepares a Looper when this callback runs on a thread that has none, so the
                // dialog can still be built on that thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                DialogHelper helper = new DialogHelper(this,
                        DialogHelper.DialogType.ATTENTION_SIGLE, this.getString(R.string.title_attention),
                        errorMsg);
                helper.showNoResuleDialog();
            }
        }
    }

}
