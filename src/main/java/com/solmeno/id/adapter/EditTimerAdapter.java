/*
 * Binds each Timer in the list to an editable timer row showing an icon, a name, a summary line,
 * and either an on/off toggle or, in edit mode, a delete icon. A toggle tap asks the SDK to flip
 * the timer's enabled flag and then shows the activity's loading dialog. The row never changes the
 * timer itself, so the toggle shows timer.isOn() as read at the last bind. The isAllowControl
 * flag, set through setAllowEdit, decides both whether the toggle reacts and whether a row's swipe
 * menu may open.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenuListsener;

import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Timer;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;

/**
 * 定时编辑列表适配器
 */
public class EditTimerAdapter extends AppBaseAdapter<HostDataEntity> implements SwipeMenuListsener {
    /**
     * Fixed at construction. True hides the toggle and wires the delete icon; false hides the
     * delete and next icons.
     */
    private boolean isEditting;
    private BaseActivity activity;       // 用于弹出提示框
    /**
     * Read on every bind and by getMenuCanOpen, so a change reaches a row only when that row is
     * next bound.
     */
    private boolean isAllowControl = true;   // 默认允许控制设备

    public EditTimerAdapter(Context context, List<HostDataEntity> list, boolean isEdit, BaseActivity activity) {
        super(context, list);
        isEditting = isEdit;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_edit_timer, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Every list entry must be a Timer, or this cast throws ClassCastException.
        final Timer timer = (Timer) mList.get(position);

        holder = (ViewHolder) convertView.getTag();
        ImageView ivIco = holder.getIvIco();
        TextView tvSceneName = holder.getTvSceneName();
        TextView tvDeviceNum = holder.getTvDeviceNum();
        ImageView ivDelete = holder.getIvDelete();
        ImageView ivNext = holder.getIvNext();
        ToggleButton tgState = holder.getTgState();

        // 设置开启开关的监听事件
        if (isAllowControl) {
            tgState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the entry again at click time and sends the negation of its current
                    // flag, so a timer that is on is asked to turn off and the reverse. Both
                    // branches send !toggleOn.
                    final Timer timer = (Timer) mList.get(position);
                    long hostId = timer.getHostId();
                    boolean toggleOn = timer.isOn();
                    if (toggleOn) {
                        id2Sdk.timerEnable(hostId, timer, !toggleOn);
                    } else {
                        id2Sdk.timerEnable(hostId, timer, !toggleOn);
                    }

                    // The dialog is shown after the request is issued, and nothing in this adapter
                    // dismisses it.
                    activity.showLoadingDialog();
                }
            });
        }
        else {
            // Clearing the listener makes taps do nothing, and giving on and off the same color
            // makes both states look alike.
            tgState.setOnClickListener(null);
            // 不允许控制时开关显示为灰色
            tgState.setOnColor(-2302756);
            tgState.setOffColor(-2302756);
        }

        // Set on every bind so that a recycled row does not keep the previous timer's state.
        if (timer.isOn()) {
            tgState.setToggleOn();
        }
        else {
            tgState.setToggleOff();
        }

        if (isEditting) {
            tgState.setVisibility(View.GONE);

            ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The parent must be a DragSortListView or this cast fails at click time;
                    // deletion is reached by opening this row's swipe menu.
                    DragSortListView dlsv = (DragSortListView) parent;
                    dlsv.smoothOpenMenu(position);
                }
            });
        } else {
            ivDelete.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
        }

        ivIco.setImageResource(BitmapUtils.getTimerRes(context, timer.getPicNo(), true));
        tvSceneName.setText(timer.getName());
        tvDeviceNum.setText(ID2Utils.getTimerSubString(context, timer));

        // Only the last row gets the bottom-edge background. For example, with 4 timers, position
        // 3 uses item_bottom_background and positions 0 to 2 use item_background.
        if (position == mList.size() - 1) {
            convertView.setBackgroundResource(R.drawable.item_bottom_background);
        } else {
            convertView.setBackgroundResource(R.drawable.item_background);
        }

        return convertView;
    }

    /**
     * Each child view is looked up on first request and then cached, so findViewById runs at most
     * once per child of an inflated row.
     */
    private class ViewHolder {
        private View convertView;
        private ImageView ivIco;
        private TextView tvSceneName;
        private TextView tvDeviceNum;
        private ImageView ivDelete;
        private ImageView ivNext;
        private ToggleButton tgState;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public ImageView getIvIco() {
            if (ivIco == null) {
                ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
            }

            return ivIco;
        }

        public TextView getTvSceneName() {
            if (tvSceneName == null) {
                tvSceneName = (TextView) convertView.findViewById(R.id.tv_name);
            }

            return tvSceneName;
        }

        public TextView getTvDeviceNum() {
            if (tvDeviceNum == null) {
                tvDeviceNum = (TextView) convertView.findViewById(R.id.tv_num);
            }

            return tvDeviceNum;
        }

        public ImageView getIvDelete() {
            if (ivDelete == null) {
                ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            }

            return ivDelete;
        }

        public ImageView getIvNext() {
            if (ivNext == null) {
                ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            }

            return ivNext;
        }

        public ToggleButton getTgState() {
            if (tgState == null) {
                tgState = (ToggleButton) convertView.findViewById(R.id.tg_state);
            }

            return tgState;
        }
    }

    /**
     * 设置是否允许编辑
     */
    public void setAllowEdit(boolean isAllow) {
        // This is the same flag that getMenuCanOpen reports, so disallowing control also blocks
        // the swipe menu on every row.
        isAllowControl = isAllow;
    }

    @Override
    public boolean getMenuCanOpen(int position) {
        return isAllowControl;
    }

    @Override
    public boolean getMenuNeedUpdate(int position) {
        return true;
    }
}
