/*
 * Lists the scenes of the current host, or of all hosts with multi-host support, in a
 * drag-sortable list with a swipe menu. updateViewFromWeb reloads mScene on each start, and
 * EditSceneAdapter draws it. A drop moves the scene within mScene and passes the new order to the
 * SDK. The swipe menu's single edit item and the add button both open EditSceneDetailActivity,
 * with or without a scene, and in account-manager mode isAllowControl enables or disables adding
 * and editing.
 */
package com.solmeno.id.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.id.adapter.EditSceneAdapter;
import com.solmeno.id.scene.EditSceneDetailActivity;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends BaseFragment implements View.OnClickListener {
    private Button btAddScene;
    private DragSortListView lvScene;
    private List<HostDataEntity> mScene = new ArrayList<HostDataEntity>();
    private EditSceneAdapter adapter;
    /**
     * Moves the scene at from to position to and passes the whole list to
     * putOrderedHostDataEntity; [A, B, C] with from 2 and to 0 gives [A, B] after remove and [C,
     * A, B] after add.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            Scene item = (Scene) mScene.get(from);
            adapter.notifyDataSetChanged();
            mScene.remove(from);
            mScene.add(to, item);
            id2Sdk.putOrderedHostDataEntity(mScene);
        }
    };
    /**
     * Gives each row's swipe menu one light gray edit item whose width comes from a dimension
     * resource, with a white title of size 16.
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
     * The menu has one item, so index is not checked; position picks the scene sent as the SCENE
     * extra.
     */
    private DragSortListView.OnMenuItemClickListener MenuClick = new DragSortListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            Scene scene = (Scene) mScene.get(position);
            Intent intent = new Intent(getActivity(), EditSceneDetailActivity.class);
            intent.putExtra("SCENE", scene);
            startActivity(intent);
        }
    };

    /**
     * Given to the adapter in onViewCreated; msg.obj is cast to Integer, so any other payload
     * throws ClassCastException before removeCurSelect and the redraw.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.removeCurSelect((Integer)msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Last permission passed to the adapter, starting true, so isAllowControl updates the adapter
     * only when the permission changes.
     */
    private boolean isAllowControl = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViewFromWeb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btAddScene = (Button) view.findViewById(R.id.bt_add_scene);
        lvScene = (DragSortListView) view.findViewById(R.id.lv_scene);
        lvScene.setRemoveEnabled(true);
        lvScene.setSwipeMenuCreator(menuCreator);
        lvScene.setOnMenuClickListner(MenuClick);
        lvScene.setDropListener(dropListener);
        btAddScene.setOnClickListener(this);
        // The adapter is given mScene, so reloads and drops change its data by editing mScene and
        // notifying.
        adapter = new EditSceneAdapter(getActivity(), mScene, false);
        adapter.setHandler(mHandler);
        lvScene.setAdapter(adapter);
    }

    @Override
    public void updateViewFromWeb() {
        // In account-manager mode nothing reloads until a current location exists. With no host
        // box and no multi-host support the list is cleared and shown empty, and a single host's
        // scenes load only when hostId is not 0.
        if (!ACCOUT_MANAGER_MODLE || id2Sdk.getCurrentLocation() != null) {
            mScene.clear();
            if (id2Sdk.getCurrentHostBox() != null) {
                hostId = id2Sdk.getCurrentHostBox().getHostId();
            } else if (!MULTI_HOST_SUPPORT) {
                adapter.notifyDataSetChanged();
                return;
            }
            if (MULTI_HOST_SUPPORT) {
                mScene.addAll(id2Sdk.getSceneList());
            } else if (hostId != 0) {
                mScene.addAll(id2Sdk.getSceneList(hostId));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Adding a scene needs a current host box unless multi-host support is on.
        if (id2Sdk.getCurrentHostBox() == null && !MULTI_HOST_SUPPORT) {
            ToastTools.short_Toast(this.getActivity(), getString(R.string.hostbox_empty));
        } else {
            Intent intent = new Intent(getActivity(), EditSceneDetailActivity.class);
            startActivity(intent);
        }
    }

    public void isAllowControl(boolean isAllow)
    {
        // Has effect only in account-manager mode. The add button's look and click listener are
        // set on every call, while the adapter hears only of a change.
        if (ACCOUT_MANAGER_MODLE)
        {
            if (isAllow)
            {
                btAddScene.setBackgroundResource(R.drawable.background_add_button);
                btAddScene.setTextColor(getResources().getColorStateList(R.color.color_add));
                btAddScene.setOnClickListener(this);
            }
            else
            {
                btAddScene.setBackgroundResource(R.drawable.add_new_timer_up_read);
                btAddScene.setTextColor(this.getResources().getColor(R.color.gray));
                btAddScene.setOnClickListener(null);
            }
            if (isAllowControl != isAllow)
            {
                adapter.setAllowEdit(isAllow);
                adapter.notifyDataSetChanged();
                isAllowControl = isAllow;
            }
        }
    }
}
