/*
 * Lists scenes with an icon, a name and a command count. Each row has a go button that runs the
 * scene, and in editing mode also a delete icon and a next arrow. Running a scene adds its
 * position to mSelect, which swaps the go icon for a progress bar on the next bind. It also posts
 * a message with what 0 and the position to the handler from setHandler after 2000 ms. The
 * position stays busy until removeCurSelect is called with it, and swipe menus may open at any
 * position while setAllowEdit leaves control allowed.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenuListsener;

import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class EditSceneAdapter extends AppBaseAdapter<HostDataEntity> implements SwipeMenuListsener{
	
	/**
	 * Positions of scenes currently running; addCurSelect keeps the list free of duplicates.
	 */
	private List<Integer> mSelect = new ArrayList<Integer>();
	private boolean isAllowControl = true;
	/**
	 * Must be set through setHandler before any go button is tapped, because the click posts to
	 * it.
	 */
	private Handler mHandler;
	private boolean isEditting;
	
	public EditSceneAdapter(Context context, List<HostDataEntity> list, boolean isEditting){
		super(context, list);
		this.isEditting = isEditting;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_edit_scene, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// Every item is cast to Scene, so the list may hold only scenes.
		final Scene scene = (Scene) mList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageView ivIco = holder.getIvIco();
		TextView tvSceneName = holder.getTvSceneName();
		TextView tvDeviceNum = holder.getTvDeviceNum();
		ImageView ivDelete = holder.getIvDelete();
		ImageView ivNext = holder.getIvNext();
		ProgressBar pbExecute = holder.getPbExecute();
		ImageView ivGo = holder.getIvGo();
		// Integers are compared by value, so a position added by the click matches here.
		if (mSelect.contains(new Integer(position))){
			pbExecute.setVisibility(View.VISIBLE);
			ivGo.setVisibility(View.GONE);
		}else{
			pbExecute.setVisibility(View.GONE);
			// While editing, this branch does not make the go icon visible.
			if (!isEditting){
				ivGo.setVisibility(View.VISIBLE);
			}
		}
		ivGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id2Sdk.sceneExecute(scene.getHostId(), scene);
				Message msg = mHandler.obtainMessage();
				Integer integer = new Integer(position);
				msg.what = 0;
				msg.obj = integer;
				// The message carries the position so that its receiver can clear the busy state
				// later.
				mHandler.sendMessageDelayed(msg, 2000);
				addCurSelect(integer);
				// Rebinds at once, so the progress bar replaces the go icon without waiting for
				// another refresh.
				notifyDataSetChanged();
			}
		});
		if (isEditting){
			ivDelete.setVisibility(View.VISIBLE);
			ivNext.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens this row's swipe menu. The parent list must be a DragSortListView, or
					// this cast throws ClassCastException.
					DragSortListView dlsv = (DragSortListView)parent;
					dlsv.smoothOpenMenu(position);
				}
			});
			
		}else{
			ivDelete.setVisibility(View.GONE);
			ivNext.setVisibility(View.GONE);
		}
		ivIco.setImageResource(BitmapUtils.getSceneRes(context, scene.getPicNo(), true));
		tvSceneName.setText(scene.getName());
		int num = scene.getSceneCmdNumber();
		// The plural string is used only when num is above one: 0 and 1 use device_num, and 2 uses
		// devices_num, each formatted with num.
		tvDeviceNum.setText(context.getResources().getString(num > 1 ? R.string.devices_num : R.string.device_num, num));
		if (position == mList.size() - 1){
			convertView.setBackgroundResource(R.drawable.item_bottom_background);
		}else{
			convertView.setBackgroundResource(R.drawable.item_background);
		}
		return convertView;
	}
	
	public void addCurSelect(Integer curposition){
		if (!mSelect.contains(curposition)){
			mSelect.add(curposition);
		}
	}
	
	public void removeCurSelect(Integer curposition){
		if (mSelect.contains(curposition)){
			// Passing an Integer selects List.remove(Object), which removes that value rather than
			// the element at that index. For example, removing 3 from [1, 3] leaves [1].
			mSelect.remove(curposition);
		}
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void setAllowEdit(boolean isAllow){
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

	public class ViewHolder {
        private View convertView;
        private ImageView ivIco , ivDelete , ivStatus , ivNext, ivGo;
        private TextView tvSceneName ,tvDeviceNum,tvStatus;
        private ProgressBar pbExecute;
        /**
         * Views are found on the first getter call and cached, so a reused row skips later
         * lookups.
         */
        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }
        /**取图标对象的方法*/
        public ImageView getIvIco() {
            if (this.ivIco == null) {
                this.ivIco = (ImageView) convertView.findViewById(R.id.iv_ico);
            }
            return this.ivIco;
        }
        public TextView getTvSceneName() {
            if (this.tvSceneName == null) {
                this.tvSceneName = (TextView) convertView.findViewById(R.id.tv_name);
            }
            return this.tvSceneName;
        }
        public TextView getTvDeviceNum() {
            if (this.tvDeviceNum == null) {
                this.tvDeviceNum = (TextView) convertView.findViewById(R.id.tv_num);
            }
            return this.tvDeviceNum;
        }
        public TextView getTvStatus() {
            if (this.tvStatus == null) {
                this.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            }
            return this.tvStatus;
        }
        public ImageView getIvDelete() {
            if (this.ivDelete == null) {
                this.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            }
            return this.ivDelete;
        }
        public ImageView getIvNext() {
            if (this.ivNext == null) {
                this.ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            }
            return this.ivNext;
        }
        public ProgressBar getPbExecute() {
			if (this.pbExecute == null) {
			    this.pbExecute = (ProgressBar) convertView.findViewById(R.id.pb_execute);
			}
			return this.pbExecute;
		}
		public ImageView getIvGo() {
			if (this.ivGo == null) {
			    this.ivGo = (ImageView) convertView.findViewById(R.id.iv_go);
			}
			return this.ivGo;
		}
		public ImageView getIvStatus(){
			if (this.ivStatus == null){
				this.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			}
			return this.ivStatus;
		}
    }

}
