/*
 * Shows existing devices as rows with an icon, a name, a room name, and a selection mark driven by
 * a boolean array that the caller passes in and keeps. Each index of that array belongs to the row
 * at the same position. A tap on the mark flips that entry in place, so the caller can read the
 * choices back from its own array. Divider images are switched so that only the last row shows the
 * closing line.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.util.List;

/**
 * 已有设备列表适配器
 */
public class ExistingDeviceAdapter extends AppBaseAdapter<Device> {
    /**
     * Held by reference, not copied, so the caller and this adapter share it. It needs at least as
     * many entries as the list, or binding throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] selects;
    private DOOYAID2Sdk dooyaid2Sdk;

    public ExistingDeviceAdapter(Context context, List<Device> list, boolean[] select) {
        super(context, list);

        selects = select;
        dooyaid2Sdk = DOOYAID2Sdk.getSharedInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_existing_device, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final Device bean = mList.get(position);

        holder = (ViewHolder) convertView.getTag();
        ImageView ivIco = holder.getIvIco();
        TextView tvName = holder.getTvName();
        TextView tvRoom = holder.getTvRoom();

        ivIco.setImageResource(BitmapUtils.getDeviceRes(context, bean.getPicNo(), false));
        tvName.setText(bean.getName());
        // The room name comes from the SDK, looked up by host id and room id. A null room from
        // that lookup would throw NullPointerException here.
        tvRoom.setText(dooyaid2Sdk.getRoom(bean.getHostId(), bean.getRoomId()).getName());

        final ImageView ivSelect = holder.getIvSelect();
        // Visibility is set in both directions on every bind because rows are recycled.
        if (selects[position]) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }

        ivSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the shared flag changes here. The mark's visibility follows on the next
                // bind, since nothing notifies the list.
                selects[position] = !selects[position];
            }
        });

        ImageView iv_lineLast = holder.getIv_line_last();
        ImageView iv_line = holder.getIv_line();
        // Both dividers are reset first so that a recycled row which was once last does not keep
        // the last-row line.
        iv_lineLast.setVisibility(View.GONE);
        iv_line.setVisibility(View.VISIBLE);

        // For example, with 5 devices only position 4 shows iv_line_last and hides iv_line.
        if (position == mList.size() - 1) {
            iv_lineLast = holder.getIv_line_last();
            iv_line = holder.getIv_line();
            iv_lineLast.setVisibility(View.VISIBLE);
            iv_line.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Each child is found on first use and then cached in its field.
     */
    private class ViewHolder {
        private View convertView;
        private ImageView ivIco;
        private TextView tvName;
        private TextView tvRoom;
        private ImageView ivSelect;
        private ImageView iv_line_last;
        private ImageView iv_line;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public ImageView getIvIco() {
            if (ivIco == null) {
                ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
            }

            return ivIco;
        }

        public TextView getTvName() {
            if (tvName == null) {
                tvName = (TextView) convertView.findViewById(R.id.tv_name);
            }

            return tvName;
        }

        public TextView getTvRoom() {
            if (tvRoom == null) {
                tvRoom = (TextView) convertView.findViewById(R.id.tv_room);
            }

            return tvRoom;
        }

        public ImageView getIvSelect() {
            if (ivSelect == null) {
                ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            }

            return ivSelect;
        }

        public ImageView getIv_line() {
            if (iv_line == null) {
                iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
            }
            return iv_line;
        }

        public ImageView getIv_line_last() {
            if (iv_line_last == null) {
                iv_line_last = (ImageView) convertView.findViewById(R.id.iv_line_last);
            }
            return iv_line_last;
        }
    }
}
