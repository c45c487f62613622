/*
 * Shows the timers of the current host box, or of every host when MULTI_HOST_SUPPORT is set, in a
 * drag-sort list whose swipe menu opens a timer editor. One list, mTimer, is filled from the
 * DOOYAID2Sdk timer lists and shared by reference with the EditTimerAdapter, so each refresh
 * clears and refills it in place and then notifies the adapter. The views are found in
 * onViewCreated, the adapter is built in onStart, and isAllowControl needs both. The add button
 * opens an add-timer dialog, or shows a toast when no host box is chosen.
 */
package com.solmeno.id.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Timer;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.EditTimerAdapter;
import com.solmeno.id.help.IosDialogHelp;
import com.solmeno.id.timer.EditTimerDetailActivity;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button btAddTimer;
    private DragSortListView lvTimer;
    /**
     * Filled in place and never replaced, because the adapter holds this same list.
     */
    private List<HostDataEntity> mTimer = new ArrayList<>();
    private EditTimerAdapter adapter;
    private DOOYAID2Sdk dooyaid2Sdk;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dooyaid2Sdk = DOOYAID2Sdk.getSharedInstance();
        context = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built once per fragment instance, after onViewCreated has already put the cached timers
        // into mTimer, so the first draw shows them; later starts only refresh the data.
        if (adapter == null) {
            adapter = new EditTimerAdapter(getActivity(), mTimer, false, (BaseActivity) getActivity());
            lvTimer.setAdapter(adapter);
        }
        updateViewFromWeb();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer_content, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btAddTimer = (Button) view.findViewById(R.id.bt_add_timer);
        lvTimer = (DragSortListView) view.findViewById(R.id.lv_timer);
        // Stays null in single-host mode with no current host box, and then mTimer keeps what it
        // held.
        ArrayList<Timer> timerAry = null;
        if (MULTI_HOST_SUPPORT) {
            timerAry = dooyaid2Sdk.getTimerList();
        } else {
            HostBox hostBox = dooyaid2Sdk.getCurrentHostBox();
            if (hostBox != null) {
                timerAry = dooyaid2Sdk.getTimerList(hostBox.getHostId());
            }
        }
        if (timerAry != null) {
            mTimer.clear();
            mTimer.addAll(timerAry);
        }
        lvTimer.setRemoveEnabled(true);
        lvTimer.setSwipeMenuCreator(menuCreator);
        lvTimer.setOnItemClickListener(this);
        lvTimer.setOnMenuClickListner(MenuClick);
        btAddTimer.setOnClickListener(this);
    }

    /**
     * Adds exactly one "edit" item per row, which is why the menu click handler ignores the item
     * index.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem item = new SwipeMenuItem(getActivity());
            item.setBackground(new ColorDrawable(Color.LTGRAY));
            item.setWidth((int) getResources().getDimension(R.dimen.ids_swapview_width));
            item.setTitleSize(16);
            item.setTitleColor(Color.WHITE);
            item.setTitle(getString(R.string.edit));
            menu.addMenuItem(item);
        }
    };
    /**
     * position indexes mTimer directly, so it must match the adapter's row order. The timer goes
     * into the Intent as a Serializable extra with its host id, and the editor starts with request
     * code 1.
     */
    private DragSortListView.OnMenuItemClickListener MenuClick = new DragSortListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            Intent intent = new Intent(context, EditTimerDetailActivity.class);
            intent.putExtra("TIMER", (Serializable) mTimer.get(position));
            intent.putExtra("HOSTID", mTimer.get(position).getHostId());
            startActivityForResult(intent, 1);
        }
    };
    private boolean isAllowControl = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void updateViewFromWeb() {
        // Leaves the list untouched when account-manager mode is on but no location is current.
        // Otherwise a new list is built first, so in single-host mode with no host box the list
        // ends up empty. adapter must already exist, as onStart ensures before its call.
        if (!ACCOUT_MANAGER_MODLE || id2Sdk.getCurrentLocation() != null) {
            ArrayList<Timer> timerAry = new ArrayList<Timer>();
            if (MULTI_HOST_SUPPORT) {
                timerAry.addAll(dooyaid2Sdk.getTimerList());
            } else {
                HostBox hostBox = id2Sdk.getCurrentHostBox();
                if (hostBox != null) {
                    timerAry.addAll(dooyaid2Sdk.getTimerList(hostBox.getHostId()));
                }
            }
            mTimer.clear();
            mTimer.addAll(timerAry);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        if (id2Sdk.getCurrentHostBox() != null || MULTI_HOST_SUPPORT) {
            IosDialogHelp dialogHelp = new IosDialogHelp(getActivity());
            dialogHelp.showAddTimerDialog();
        } else {
            ToastTools.short_Toast(getActivity(), getString(R.string.hostbox_empty));
        }
    }

    /**
     * Acts only in account-manager mode. When disallowed, the add button is greyed out and its
     * listener removed so taps do nothing, and the adapter stops allowing edits; allowing restores
     * both. It must not run before onViewCreated and onStart, or the button or adapter is null.
     */
    public void isAllowControl(boolean isAllow) {
        if (ACCOUT_MANAGER_MODLE) {
            if (isAllow) {
                btAddTimer.setBackgroundResource(R.drawable.background_add_button);
                btAddTimer.setTextColor(getResources().getColorStateList(R.color.color_add));
                btAddTimer.setOnClickListener(this);
            } else {
                btAddTimer.setBackgroundResource(R.drawable.add_new_timer_up_read);
                btAddTimer.setTextColor(getResources().getColor(R.color.gray));
                btAddTimer.setOnClickListener(null);
            }
            adapter.setAllowEdit(isAllow);
            adapter.notifyDataSetChanged();
            isAllowControl = isAllow;
        }
    }
}
