/*
 * Shows the SDK's timers in a drag-sortable list where a row can be swiped to reveal a delete
 * button, dragged to a new position, or tapped to open a detail editor. mTimers is the one list
 * shared by the adapter, the drop and swipe-menu handlers and the SDK timer callbacks, and each
 * change to it is followed by an adapter refresh. onCreate fills the list and wires listeners,
 * while onStart builds the adapter.
 */
package com.solmeno.id.timer;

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
import com.solmeno.data.Timer;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.EditTimerAdapter;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时器编辑功能
 */
public class EditTimerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TitlebarHelp help;

	private DragSortListView lvTimer;
	private EditTimerAdapter adapter;

	/**
	 * Single list shared by the adapter, the drop and menu handlers and the callbacks; initData
	 * refills it in place, so the adapter built over it in onStart keeps seeing the same object.
	 */
	private List<HostDataEntity> mTimers = new ArrayList<HostDataEntity>();
	private long hostId = -1;
	private int TimerId = -1;
	private DOOYAID2Sdk dooyaid2Sdk;

	private DragSortListView.OnMenuItemClickListener MenuClick = new DragSortListView.OnMenuItemClickListener() {

		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			// position indexes mTimers directly, so the row is dropped locally first, then passed
			// to the SDK's breedDataEntity marked Del, using the timer's own host id rather than
			// the current host.
			final Timer timer = (Timer) mTimers.get(position);
			mTimers.remove(timer);
			timer.setEntityMode(HostDataEntity.EntityMode.Del);
			DOOYAID2Sdk.getSharedInstance().breedDataEntity(timer.getHostId(), timer);
			adapter.notifyDataSetChanged();
		}

	};

	private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// One red delete button per row, its width taken from a dimension resource and its
			// title at size 16.
			SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
			openItem.setBackground(R.color.red);
			openItem.setWidth((int) getResources().getDimension(R.dimen.erd_del_width));
			openItem.setTitle(getString(R.string.delete));
			openItem.setTitleSize(16);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_timer);
		findView();
		// init must run before initData, which reads dooyaid2Sdk; the adapter is built later, in
		// onStart, once the list is filled.
		init();
		initData();
		setTitlebar();
		addListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first start builds the adapter over mTimers; later starts, such as coming back from
		// the detail screen, only refresh it.
		if (adapter == null) {
			adapter = new EditTimerAdapter(EditTimerActivity.this, mTimers, true,this); 
			lvTimer.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		help = null;
		super.onDestroy();
	}

	/**
	 * 获得界面组件
	 */
	private void findView() {
		lvTimer = (DragSortListView) findViewById(R.id.lv_timer);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		ArrayList<Timer> timerAry = null;
		// With multi-host support, timers from every host are loaded; otherwise only the current
		// host's, and with no current host box nothing is loaded.
		if (MULTI_HOST_SUPPORT) {
			timerAry = dooyaid2Sdk.getTimerList();
		} else {
			HostBox hostBox = dooyaid2Sdk.getCurrentHostBox();
			if (hostBox != null) {
				timerAry = dooyaid2Sdk.getTimerList(hostBox.getHostId());
			}
		}
		// A null list leaves the previous contents in place.
		if (timerAry != null) {
			mTimers.clear();
			mTimers.addAll(timerAry);
		}

	}

	/**
	 * 初始化
	 */
	private void init() {
		dooyaid2Sdk = DOOYAID2Sdk.getSharedInstance();
	}

	/**
	 * 设置Titlebar
	 */
	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);
		help.tvTitlebarName.setText(getResources().getString(R.string.editTimer));
		help.ivIco.setVisibility(View.GONE);
		help.btTitlebarRight.setText(getResources().getString(R.string.done));
		help.tvTitlebarRight.setVisibility(View.GONE);
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);
		lvTimer.setOnItemClickListener(this);
		lvTimer.setDragEnabled(true);
		lvTimer.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				// Moves the timer from index from to index to, where to counts in the list after
				// removal: dragging A from 0 to 2 in [A,B,C] gives [B,C], then [B,C,A]. The whole
				// reordered list is then sent to the SDK.
				Timer item = (Timer) mTimers.get(from);
				adapter.notifyDataSetChanged();
				mTimers.remove(from);
				mTimers.add(to, item);
				id2SDK.putOrderedHostDataEntity(mTimers);
			}
		});
		lvTimer.setSwipeMenuCreator(menuCreator);
		lvTimer.setOnItemClickListener(this);
		lvTimer.setOnMenuClickListner(MenuClick);
	}

	/**
	 * 完成编辑
	 */
	private void doComplete() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;
		case R.id.bt_titlebar_right:
			doComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(EditTimerActivity.this, EditTimerDetailActivity.class);
		// The detail screen receives the Timer object and its host id, with request code 1.
		it.putExtra("TIMER", mTimers.get(position));
		it.putExtra("HOSTID", mTimers.get(position).getHostId());
		startActivityForResult(it,1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void timerCreated(long hostId, Timer timer) {
		super.timerCreated(hostId, timer);
		initData();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void timerDeleted(long hostId, Timer timer) {
		super.timerDeleted(hostId, timer);
		initData();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void timerUpdated(long hostId, Timer timer) {
		super.timerUpdated(hostId, timer);
		// Reloads only when the updated timer equals one already shown; create and delete
		// callbacks always reload.
		if(mTimers.contains(timer)){
			initData();
			adapter.notifyDataSetChanged();
		}
	}
	
}
