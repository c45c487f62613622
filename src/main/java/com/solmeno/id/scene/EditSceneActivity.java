/*
 * Shows the scene list for editing: drag to reorder, swipe left to delete, tap to open
 * EditSceneDetailActivity with the tapped scene. mScenes is the single list backing the adapter.
 * It is refilled in place from id2SDK on create, on each later start, and on scene create, delete
 * or update callbacks. A reorder sends the whole list back through putOrderedHostDataEntity. A
 * delete is sent as a Del entity through breedDataEntity and removed locally at once.
 */
package com.solmeno.id.scene;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.EditSceneAdapter;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  编辑场景界面
 */
public class EditSceneActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener, DragSortListView.OnMenuItemClickListener{

	// ui
	private TitlebarHelp help;
	private DragSortListView lvScene;
	
	private EditSceneAdapter adapter;
	
	// data
	private List<HostDataEntity> mScenes = new ArrayList<HostDataEntity>();
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_scene);
		
		findView();				
		init();
		setTitlebar();
		addListener();
	}

	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		
		// The first start wraps the list already filled by init; later starts reload it so changes
		// made in the detail screen show up.
		if (adapter == null) {
			adapter = new EditSceneAdapter(this, mScenes, true);
			lvScene.setAdapter(adapter);
		}else{
			initData();
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void onDestroy() {
		
		help = null;
		
		super.onDestroy();
	}
	
	private void findView() {
		
		this.lvScene = (DragSortListView) findViewById(R.id.lv_scene);
	}
	
	private void init() {
		
		initData();
	
	}

	/**
	 * Clears and refills the same list object rather than replacing it, because the adapter holds
	 * this instance.
	 */
	private void initData(){
		mScenes.clear();
		if (MULTI_HOST_SUPPORT) {
			mScenes.addAll(id2SDK.getSceneList());
		}else{
			HostBox box = id2SDK.getCurrentHostBox();
			if (box != null) {
				mScenes.addAll(id2SDK.getSceneList(box.getHostId()));
			}
		}
	}
	
	private void setTitlebar() {
		
		help = new TitlebarHelp(getWindow().getDecorView());
		
		
		// left
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back  , 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);
		
		// center title
		help.tvTitlebarName.setText(getResources().getString(R.string.editScene));
		
		// center icon
		help.ivIco.setVisibility(View.GONE);
		
		// right
		help.btTitlebarRight.setText(getResources().getString(R.string.done));
		help.tvTitlebarRight.setVisibility(View.GONE);
	}
	
	private void addListener() {
		
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);
		this.lvScene.setDragEnabled(true);
		// Example: [A,B,C] with from 0 and to 2; removing A gives [B,C], inserting at 2 gives
		// [B,C,A], and that full ordered list is sent to id2SDK.
		this.lvScene.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				
				Scene item = (Scene) mScenes.get(from);
        		
        		adapter.notifyDataSetChanged();
        		
        		mScenes.remove(from);
        		mScenes.add(to, item);
        		id2SDK.putOrderedHostDataEntity(mScenes);
			}
		});
		this.lvScene.setOnItemClickListener(this);
		
		this.lvScene.setSwipeMenuCreator(creator);
		this.lvScene.setOnMenuClickListner(this);
	}
	
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.bt_titlebar_left:
				finish();
				break;
			// The done button just closes like back, since reorders and deletes are sent as they
			// happen.
			case R.id.bt_titlebar_right:
				finish();
				break;
			default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = new Intent(this, EditSceneDetailActivity.class);
		
		Scene scene = (Scene) mScenes.get(position);
		
		intent.putExtra("SCENE", scene);
		startActivity(intent);
	}
	
	/**
	 * Does nothing before the adapter exists; in single-host mode it returns without refreshing
	 * when no host is selected or the callback's host is not the current one.
	 */
	private void updataView(long hostId) {
		if (adapter != null) {
			if (MULTI_HOST_SUPPORT) {
				mScenes.clear();
				mScenes.addAll(id2SDK.getSceneList());
			}else{
				
				HostBox box = id2SDK.getCurrentHostBox();
				if (box == null || box.getHostId() != hostId) {
					return;
				}
				
				if (box != null) {
					mScenes.clear();
					mScenes.addAll(id2SDK.getSceneList(box.getHostId()));
				}
				
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 *  数据回调
	 */
	
	@Override
	public void sceneCreated(long hostId, Scene scene) {
		
		super.sceneCreated(hostId, scene);
		updataView(hostId);
	}
	
	@Override
	public void sceneDeleted(long hostId, Scene scene) {
		
		super.sceneDeleted(hostId, scene);
		updataView(hostId);
	}
	
	@Override
	public void sceneUpdated(long hostId, Scene scene) {
		
		super.sceneUpdated(hostId, scene);
		updataView(hostId);
	}
	
	
	/**
	 *  左滑删除
	 */
	//step 1. create a MenuCreator
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        // Builds one red delete item per row, width from a dimension resource, white title at size
        // 16.
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            deleteItem.setBackground(R.color.red);
            // set item width
            deleteItem.setWidth((int)getResources().getDimension(R.dimen.erd_del_width));
            
            // set item title
            deleteItem.setTitle(getString(R.string.delete));
            // set item title fontsize
            deleteItem.setTitleSize(16);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    // step 2. listener item click event
	@Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        
        
    	
    	// The delete goes to the scene's own host, and the row is dropped from the local list at
    	// once instead of waiting for sceneDeleted, which then reloads the list.
    	Scene  scene = (Scene) mScenes.get(position);
    	
    	scene.setEntityMode(HostDataEntity.EntityMode.Del);
    	id2SDK.breedDataEntity(scene.getHostId(), scene);
    	mScenes.remove(position);
    	adapter.notifyDataSetChanged();
    	
    }


}
