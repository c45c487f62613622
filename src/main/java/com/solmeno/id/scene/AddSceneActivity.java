/*
 * Lists the scenes of all hosts (multi-host) or of the current host, and lets the user pick one or
 * toggle its favorite state. In pick mode, which applies when the "FAVORITE" extra is false, the
 * row whose id equals the "SCENE_ID" extra shows its status text. Tapping a row there returns that
 * scene to the caller and closes the screen. In favorite mode, tapping sends a Favorite create or
 * delete entity through id2SDK. The favoriteCreated or favoriteDeleted callback for the tapped
 * scene then redraws the list once, gated by the one-shot favNeedFresh flag.
 */
package com.solmeno.id.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solmeno.data.Favorite;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.EditSceneAdapter;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  排程 & 收藏 添加场景界面 
 */
public class AddSceneActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{

	// ui
	private TitlebarHelp help;
	private ListView lvScene;
	
	private EditSceneAdapter adapter;
	
	// data
	private List<HostDataEntity> mScenes = new ArrayList<HostDataEntity>();
	private long hostId = -1;
	private long sceneId = -1;
	private Scene curScene;

	private Scene temScene;
	
	private boolean timerModle;
	private boolean favModle;
	private boolean favNeedFresh;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_scene);
		
		findView();				
		init();
		setTitlebar();
		addListener();
	}

	/**
	 * Linear search that returns the position of the scene with the given id, or -1 if none
	 * matches; every entry is cast to Scene, so the list must hold only scenes.
	 */
	private int getIndexOfList(long id) {
		if (mScenes != null) {
			for (HostDataEntity scene : mScenes) {
				if (((Scene) scene).getSceneId() == id) {
					return mScenes.indexOf(scene);
				}
			}
		}
		return -1;
	}
	
	
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// The index is captured by the anonymous adapter only when it is first built, so later
		// starts that reuse the adapter keep the index from the first start.
		final int index = getIndexOfList(sceneId);
		
		// mScenes is filled once in init, so later starts only redraw the existing adapter.
		if (adapter == null) {
			adapter = new EditSceneAdapter(this, mScenes, true){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					View view = super.getView(position, convertView, parent);
					ViewHolder holder = (ViewHolder) view.getTag();
					
					
					// In pick mode only the row matching SCENE_ID is made visible here; other rows
					// are not touched by this override.
					if (!favModle) {
						if (index == position) {						
							holder.getTvStatus().setVisibility(View.VISIBLE);
						}
					}else{
						holder.getTvStatus().setVisibility(View.GONE);
						
						Scene scene = (Scene) mList.get(position);
						// Favorite state is asked of id2SDK for each row at draw time, so
						// notifyDataSetChanged is enough to show a toggled favorite.
						if (id2SDK.isFavorited(scene.getHostId(), scene.getSceneId(), com.solmeno.data.Favorite.FavoriteType.Scene)) {
							holder.getIvStatus().setVisibility(View.VISIBLE);
						}else{
							holder.getIvStatus().setVisibility(View.GONE);
						}
					}
					// Delete and next icons are hidden in both modes, since this screen only picks
					// or toggles.
					holder.getIvDelete().setVisibility(View.GONE);
					holder.getIvNext().setVisibility(View.GONE);
					return view;
				}
			};
			lvScene.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void onDestroy() {
		
		help = null;
		
		super.onDestroy();
	}
	
	private void findView() {
		
		this.lvScene = (ListView) findViewById(R.id.lv_scene);
	}
	
	private void init() {
		// Defaults to -1 when the extra is absent, so no row gets the status text unless a scene
		// has that id.
		this.sceneId = getIntent().getLongExtra("SCENE_ID", -1);
		
		this.favModle = getIntent().getBooleanExtra("FAVORITE", false);
		this.timerModle = getIntent().getBooleanExtra("TIMER", false);
		
		// With multi-host support the scenes of every host are loaded; otherwise only the current
		// host's, and none if no host box is selected.
		if (MULTI_HOST_SUPPORT) {
			mScenes.addAll(id2SDK.getSceneList());
		}else{
			if (id2SDK.getCurrentHostBox() != null) {
				mScenes.addAll(id2SDK.getSceneList(id2SDK.getCurrentHostBox().getHostId()));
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
		if (favModle) {
			help.tvTitlebarName.setText(getResources().getString(R.string.favScene));
		}else if (timerModle) {
			help.tvTitlebarName.setText(getResources().getString(R.string.timerScene));
		}
		
		// center icon
		help.ivIco.setVisibility(View.GONE);
		
		// right
		help.tvTitlebarRight.setVisibility(View.GONE);
	}
	
	private void addListener() {
		
		help.btTitlebarLeft.setOnClickListener(this);
		this.lvScene.setOnItemClickListener(this);
	}
	
	
	
	private void doComplete() {
		
		if (temScene != null) {
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.bt_titlebar_left:
				finish();
				break;
			default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Kept so the favorite callbacks can tell whether a change concerns the last tapped scene.
		curScene = (Scene) mScenes.get(position);

		
		if (!favModle) {
			// Result code 9 with the chosen scene under "SCENE"; the caller reads it in
			// onActivityResult.
			setResult(9, new Intent().putExtra("SCENE", (Scene)mScenes.get(position)));
			finish();
		}else{
			if (id2SDK.isFavorited(curScene.getHostId(), curScene.getSceneId(), com.solmeno.data.Favorite.FavoriteType.Scene)) {
				// del
				this.favNeedFresh = true;
				Favorite<?> f = new Favorite<Long>(com.solmeno.data.Favorite.FavoriteType.Scene, curScene.getSceneId());
				f.setEntityMode(HostDataEntity.EntityMode.Del);
				
				// Sent with host id -1 under multi-host support, otherwise with the scene's own
				// host id.
				id2SDK.breedDataEntity(MULTI_HOST_SUPPORT ? -1L : curScene.getHostId(), f);
			}else{
				// add
				this.favNeedFresh = true;
				Favorite<?> f = new Favorite<Long>(com.solmeno.data.Favorite.FavoriteType.Scene, curScene.getSceneId());
				f.setEntityMode(HostDataEntity.EntityMode.Create);
								
				id2SDK.breedDataEntity(MULTI_HOST_SUPPORT ? -1L : curScene.getHostId(), f);
			}
		}
	}
	
	
	/**
	 *  数据回调
	 */
	
	@Override
	public void sceneCreated(long hostId, Scene scene) {
		
		super.sceneCreated(hostId, scene);
	}
	
	@Override
	public void sceneDeleted(long hostId, Scene scene) {
		
		super.sceneDeleted(hostId, scene);
	}
	
	@Override
	public void sceneUpdated(long hostId, Scene scene) {
		
		super.sceneUpdated(hostId, scene);
	}
	@Override
	public void favoriteCreated(long hostId, Favorite<?> fav) {
		super.favoriteCreated(hostId, fav);
		
		// Only a Scene-type favorite whose id equals the tapped scene triggers the redraw, and
		// only while favNeedFresh is set; clearing it stops repeated callbacks from redrawing
		// again.
		if (fav.getType() == com.solmeno.data.Favorite.FavoriteType.Scene) {
			long sceneId = (Long) fav.getFavoriteId();
			if (curScene != null && sceneId == curScene.getSceneId()) {
				if (favNeedFresh) {
					adapter.notifyDataSetChanged();
					favNeedFresh = false;
				}
			}
		}
	}
	@Override
	public void favoriteDeleted(long hostId, Favorite<?> fav) {
		super.favoriteDeleted(hostId, fav);
		
		// Same matching and one-shot redraw as favoriteCreated, for removal of a favorite.
		if (fav.getType() == com.solmeno.data.Favorite.FavoriteType.Scene) {
			long sceneId = (Long) fav.getFavoriteId();
			if (curScene != null && sceneId == curScene.getSceneId()) {
				if (favNeedFresh) {
					adapter.notifyDataSetChanged();
					favNeedFresh = false;
				}
			}
		}
	}

}
