/*
 * Lists rooms, or other host entities, as rows with an icon, a name and a check mark that shows
 * when the matching entry of selects is true. getCount records the element kind from the first
 * item, and getView switches on that kind. Rows are therefore bound only after the count has been
 * read, which is the order list views follow. Only Room rows fill in the icon and the name.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2ui.am.R;

import java.util.List;

public class DeviceRoomAdapter extends BaseAdapter {

	private HomeAdapter.Type type;
	private List<? extends HostDataEntity> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * One flag per list position, so the array must be at least as long as the list. The
	 * two-argument constructor starts with every flag false.
	 */
	private boolean[] selects;
	
	public DeviceRoomAdapter(Context context, List<? extends HostDataEntity> list){
		this(context, list, new boolean[list.size()]);
	}
	
	public DeviceRoomAdapter(Context context, List<? extends HostDataEntity> list, boolean[] selects){
		this.context = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		this.selects = selects;
	}

	@Override
	public int getCount() {
		// The kind is taken from the first element only, so a mixed list is bound as that
		// element's kind.
		if (mList.size() > 0){
			if (mList.get(0) instanceof Device){
				type = HomeAdapter.Type.Device;
			}else if (mList.get(0) instanceof Room){
				type = HomeAdapter.Type.Room;
			}
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_choose, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageView ivIco = holder.getIvIco();
		TextView tvName = holder.getTvName();
		ImageView cbChoose = holder.getCbSelect();
		switch (type) {
		case Device:
			
			break;
		case Room:
			Room room = (Room) mList.get(position);
			ivIco.setImageResource(BitmapUtils.getRoomRes(context, room.getPic(), true));
			tvName.setText(room.getName());
			
			break;
		default:
			break;
		}
		// The check mark reflects selects at bind time, so a change to the array shows only after
		// the rows are rebound.
		if (selects[position]){
			cbChoose.setVisibility(View.VISIBLE);
		}else{
			cbChoose.setVisibility(View.GONE);
		}
		// The last row gets the bottom background. Other rows are reset explicitly because a
		// recycled row may have been last before.
		if (position == mList.size() - 1){
			convertView.setBackgroundResource(R.drawable.item_bottom_unpress);
		}else{
			convertView.setBackgroundResource(R.drawable.item_unpress);
		}
		return convertView;
	}

	private class ViewHolder {
		private View convertView;
		private ImageView ivIco, cbSelect;
		private TextView tvName;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		public ImageView getIvIco() {
			// Views are found on the first getter call and cached for later binds.
			if (ivIco == null) {
				ivIco = (ImageView) convertView.findViewById(R.id.iv_room_ico);
			}
			return ivIco;
		}

		public TextView getTvName() {
			if (tvName == null) {
				tvName = (TextView) convertView.findViewById(R.id.tv_room_name);
			}
			return tvName;
		}

		public ImageView getCbSelect(){
			if (cbSelect == null){
				cbSelect = (ImageView) convertView.findViewById(R.id.cb_room_select);
			}
			return cbSelect;
		}
	}

}
