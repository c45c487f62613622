/*
 * Shows either the rooms or the devices of the current host, or of all hosts with multi-host
 * support, in a draggable grid, with tvLeft selecting rooms and tvRight devices. changeList loads
 * mList from the SDK on start, on a tab change and after a room screen returns RESULT_OK, and the
 * HomeAdapter draws it. Taps open a device's control screen or a room's edit screen, or the
 * matching create screen from the slot after the last entry. A long press starts drag sorting, and
 * onActionDrop passes the reordered mList to the SDK; isDeviceBean selects the tab for all
 * handlers and IsDevice exposes it.
 */
package com.solmeno.id.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.id.adapter.HomeAdapter;
import com.solmeno.id.device.CreatDeviceActivity;
import com.solmeno.id.room.EditRoomActivity;
import com.solmeno.id.room.EditRoomDetailActivity;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DynamicGridView.OnDropListener, DynamicGridView.OnDragListener {
    private DynamicGridView gridData;
    private TextView tvLeft, tvRight;
    private HomeAdapter adapter;
    /**
     * False for the room tab, the initial one, and true for the device tab, the reverse of the
     * mapping in FavoritesFragment.
     */
    private boolean isDeviceBean;
    /**
     * Room or Device objects depending on isDeviceBean; the click handlers cast entries according
     * to that flag.
     */
    private List<HostDataEntity> mList = new ArrayList<HostDataEntity>();
    /**
     * One-element array shared with HomeAdapter by reference; element 0 is true while drag
     * sorting.
     */
    private boolean[] isSort = {false};
    private View addView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        init();
        addListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViewFromWeb();
    }

    private void findView(View view) {
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        gridData = (DynamicGridView) view.findViewById(R.id.grid_data);
        addView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_room_device_grid, null);
    }

    private void init() {
        ((ImageView) addView.findViewById(R.id.item_ico)).setImageResource(R.drawable.ic_item_add);
        gridData.setSelector(new ColorDrawable(0));
        gridData.setEmptyView(addView);
        // Unlike FavoritesFragment no delete mode flag is passed, so only the sort flag is shared
        // with the adapter.
        adapter = new HomeAdapter(getActivity(), 4, mList, false, isSort);
        gridData.setAdapter(adapter);
        // Starts on the room tab, with tvLeft disabled as the selected tab.
        tvLeft.setEnabled(false);
        leftHighLight();
    }

    private void addListener() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        gridData.setOnItemClickListener(this);
        gridData.setOnItemLongClickListener(this);
        gridData.setOnDragListener(this);
        gridData.setOnDropListener(this);
    }

    /**
     * Selects the room tab; the same color resources serve as backgrounds and text colors to swap
     * the two tabs' look.
     */
    private void leftHighLight() {
        isDeviceBean = false;
        tvRight.setEnabled(true);
        tvRight.setBackgroundResource(R.color.home_bg_no_select_color);
        tvRight.setTextColor(getResources().getColor(R.color.home_text_select_color));
        tvLeft.setBackgroundResource(R.color.home_text_select_color);
        tvLeft.setTextColor(getResources().getColor(R.color.home_text_no_select_color));
    }

    private void rightHighLight() {
        isDeviceBean = true;
        tvLeft.setEnabled(true);
        tvLeft.setBackgroundResource(R.color.home_bg_no_select_color);
        tvLeft.setTextColor(getResources().getColor(R.color.home_text_select_color));
        tvRight.setBackgroundResource(R.color.home_text_select_color);
        tvRight.setTextColor(getResources().getColor(R.color.home_text_no_select_color));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a current host box and without multi-host support every tap only shows a toast.
        if (id2Sdk.getCurrentHostBox() == null && !MULTI_HOST_SUPPORT) {
            ToastTools.short_Toast(this.getActivity(), getString(R.string.hostbox_empty));
        } else if (isDeviceBean) {
            if (position < mList.size()) {
                Device device = (Device) mList.get(position);
                // A device whose type yields no control screen is ignored on tap.
                Class<?> cls = ID2Utils.getControlActivity(this.getContext(), device.getDeviceType());
                if (null != cls) {
                    Intent intent = new Intent(getActivity(), cls);
                    intent.putExtra("HOSTID", device.getHostId());
                    intent.putExtra("DEVICEID", device.getDeviceId());
                    startActivity(intent);
                }
            } else if (position == mList.size()) {
                Intent intent = new Intent(getActivity(), CreatDeviceActivity.class);
                startActivity(intent);
            }
        } else {
            if (position < mList.size()) {
                // The whole Room object goes to the edit screen as the ROOM extra.
                Room room = (Room) mList.get(position);
                Intent intent = new Intent(getActivity(), EditRoomActivity.class);
                intent.putExtra("ROOM", room);
                // Request code 21 is used by both the edit and create room screens, so
                // onActivityResult reloads after either.
                startActivityForResult(intent, 21);
            } else if (position == mList.size()) {
                Intent intent = new Intent(getActivity(), EditRoomDetailActivity.class);
                startActivityForResult(intent, 21);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from a room screen reloads; a canceled screen leaves the grid unchanged.
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            updateViewFromWeb();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < mList.size()) {
            isSort[0] = true;
            adapter.notifyDataSetChanged();
            gridData.startEditMode(position);
        }
        return true;
    }

    @Override
    public void onActionDrop() {
        if (gridData.isEditMode()) {
            gridData.stopEditMode();
        }
        isSort[0] = false;
        adapter.notifyDataSetChanged();
        // Here mList holds the entities themselves, so the dragged order is passed straight to
        // putOrderedHostDataEntity after edit mode ends.
        id2Sdk.putOrderedHostDataEntity(mList);
    }

    @Override
    public void onDragStarted(int position) {
        Log.v("123", "" + position);
    }

    @Override
    public void onDragPositionsChanged(int oldPosition, int newPosition) {
        Log.v("123", oldPosition + ", " + newPosition);
        // Moves the dragged entity; [A, B, C, D] with 3 to 1 gives [A, B, C] after remove and [A,
        // D, B, C] after add.
        mList.add(newPosition, mList.remove(oldPosition));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                leftHighLight();
                changeList();
                break;
            case R.id.tv_right:
                rightHighLight();
                changeList();
                break;
        }
        // Disabling the tapped tab stops a repeat tap on the selected tab from reloading.
        v.setEnabled(false);
    }

    public boolean IsDevice() {
        return isDeviceBean;
    }

    @Override
    public void updateViewFromWeb() {
        changeList();
    }

    private void changeList() {
        if (!ACCOUT_MANAGER_MODLE || id2Sdk.getCurrentLocation() != null) {
            // mList is cleared before the host check, so with no host box and no multi-host
            // support the adapter is given an empty list.
            mList.clear();
            if (id2Sdk.getCurrentHostBox() != null) {
                hostId = id2Sdk.getCurrentHostBox().getHostId();
            } else if (!MULTI_HOST_SUPPORT) {
                adapter.set(mList);
                return;
            }
            if (isDeviceBean) {
                if (MULTI_HOST_SUPPORT) {
                    mList.addAll(id2Sdk.getDeviceList());
                } else {
                    mList.addAll(id2Sdk.getDeviceList(hostId));
                }
            } else {
                if (MULTI_HOST_SUPPORT) {
                    mList.addAll(id2Sdk.getRoomList());
                } else if (hostId != 0) {
                    mList.addAll(id2Sdk.getRoomList(hostId));
                }
            }
            adapter.set(mList);
        }
    }
}
