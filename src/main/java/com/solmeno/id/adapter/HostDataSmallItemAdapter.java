/*
 * Binds small rows for host data entries but fills in only Device entries, with an icon, a name
 * and an optional motor state text. In scene mode, each row's command comes from the scene
 * commands copied in by setScene instead of from the device, matched by position. The list and the
 * scene's command list must therefore be in the same order, and the command list must be at least
 * as long. Every row allows its swipe menu to open.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenuListsener;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class HostDataSmallItemAdapter extends AppBaseAdapter<HostDataEntity> implements SwipeMenuListsener {
    private Scene mScene;

    /**
     * When false, the state text is blanked. When true, the text is built from the scene command
     * at the row's position, so setScene must have supplied commands even outside scene mode.
     */
    private boolean tvStateSet = false;
    /**
     * Chooses the command source: the scene command at the same position when true, or the
     * device's own command when false.
     */
    private boolean isSceneModle = false;

    /**
     * A private copy of the scene's commands, filled by setScene and empty until then.
     */
    private List<Scene.SceneCmd> mSceneCmds = new ArrayList<Scene.SceneCmd>();

    public HostDataSmallItemAdapter(Context context, List<HostDataEntity> list) {
        this(context, list, false);
    }

    public HostDataSmallItemAdapter(Context context, List<HostDataEntity> list, boolean isShowState) {
        this(context, list, isShowState, false);
    }

    public HostDataSmallItemAdapter(Context context, List<HostDataEntity> list, boolean isShowState, boolean isSceneModle) {
        super(context, list);
        tvStateSet = isShowState;
        this.isSceneModle = isSceneModle;
    }

    private Scene.SceneCmd cmd;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hostdata_small, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        ImageView ivIco = holder.ivIco;
        TextView tvName = holder.tvName;
        TextView tvState = holder.tvState;
        ToggleButton tgButton = holder.tgButton;

        // Only the Device case fills the row. Other entry types leave a recycled row with its
        // previous content.
        ID2Utils.HostDataType type = ID2Utils.getHostDataType(mList.get(position));

        switch (type) {
            case Device:
                Device device = (Device) mList.get(position);
                // The toggle is hidden on every device row.
                tgButton.setVisibility(View.GONE);
                ivIco.setImageResource(BitmapUtils.getDeviceRes(context, device.getPicNo(), false));
                tvName.setText(device.getName());
                Cmd cmd;
                if (isSceneModle) {
                    cmd = Constants.MotoCmd.valueOf(mSceneCmds.get(position).getCmd());
                } else {
                    cmd = device.getCmd();
                }
                // State text is written only for a non-null MotoCmd. For any other command the row
                // keeps the text it already had.
                if (cmd != null) {
                    if (cmd instanceof Constants.MotoCmd) {
                        Constants.MotoCmd motoCmd = (Constants.MotoCmd) cmd;
                        if (tvStateSet) {
                            tvState.setText(ID2Utils.getMotoDeviceStatus(context, motoCmd, mSceneCmds.get(position).getData()));
                        } else {
                            tvState.setText("");
                        }
                    }
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView ivIco;
        public TextView tvName;
        public TextView tvState;
        public ToggleButton tgButton;

        /**
         * All four views are looked up once, when the row is inflated, rather than on first use.
         */
        public ViewHolder(View convertView) {
            ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvState = (TextView) convertView.findViewById(R.id.tv_state);
            tgButton = (ToggleButton) convertView.findViewById(R.id.tgbutton);
        }
    }

    public void setScene(Scene scene) {
        mScene = scene;
        // A null scene, or one without commands, leaves the previous copy in place. Otherwise the
        // copy is replaced, not appended to.
        if (mScene != null && mScene.getSceneCmds() != null) {
            mSceneCmds.clear();
            mSceneCmds.addAll(mScene.getSceneCmds());
        }
    }

    /**
     * The swipe menu may open on every row.
     */
    @Override
    public boolean getMenuCanOpen(int position) {
        return true;
    }

    @Override
    public boolean getMenuNeedUpdate(int position) {
        return true;
    }

}
