/*
 * Lists the commands of a scene, one per row, showing the target device's icon and name. The
 * device is found through id2Sdk by the command's host id and device id. For motor commands, the
 * row also shows a status text built from the command and its data. The row layout's toggle is
 * hidden, so rows are display-only. ViewHolder finds all four child views when the row is
 * inflated.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Scene;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;

public class SceneDeviceAdapter extends AppBaseAdapter<Scene.SceneCmd> {

	public SceneDeviceAdapter(Context context, List<Scene.SceneCmd> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hostdata_small, parent, false);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		ImageView iv = vh.ivIco;
		TextView tvName = vh.tvName;
		TextView tvState = vh.tvState;
		ToggleButton tgButton = vh.tgButton;
		
		Scene.SceneCmd sceneCmd = (Scene.SceneCmd) mList.get(position);
		
		// The shared layout includes a toggle, which is hidden on every bind.
		tgButton.setVisibility(View.GONE);

		// Needs both ids because a device is looked up within its host.
		Device device = id2Sdk.getDevice(sceneCmd.getHostId(), sceneCmd.getDeviceId());
		iv.setImageResource(BitmapUtils.getDeviceRes(context, device.getPicNo(), false));
		tvName.setText(device.getName());

		// The state text is written only when the command resolves to a MotoCmd. ID2Utils formats
		// it from the motor command and the command's data.
		Cmd cmd = Constants.MotoCmd.valueOf(sceneCmd.getCmd());
		if (cmd != null && cmd instanceof Constants.MotoCmd) {
			Constants.MotoCmd motoCmd = (Constants.MotoCmd) cmd;
			tvState.setText(ID2Utils.getMotoDeviceStatus(context, motoCmd, sceneCmd.getData()));
		}

		return convertView;
	}

	private class ViewHolder {

		/**
		 * The views are looked up eagerly, once per inflated row, and the public fields are read
		 * directly in getView.
		 */
		public ViewHolder(View convertView) {
			ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvState = (TextView) convertView.findViewById(R.id.tv_state);
			tgButton = (ToggleButton) convertView.findViewById(R.id.tgbutton);
		}

		public ImageView ivIco;
		public TextView tvName;
		public TextView tvState;
		public ToggleButton tgButton;

	}
}
