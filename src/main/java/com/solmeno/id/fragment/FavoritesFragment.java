/*
 * Shows the user's favorite devices or favorite scenes in a draggable grid, with tvLeft selecting
 * devices and tvRight selecting scenes. changeList rebuilds mList from the SDK's favorite records
 * when the fragment starts or a tab is chosen, and the HomeAdapter draws that list. Taps open a
 * device's control screen, run a scene after confirmation, or open the add screen. A long press
 * starts drag sorting: onDragPositionsChanged mirrors each move into mList and the tab's favorite
 * records, and onActionDrop hands the new order to the SDK. isDeviceBean picks the tab every
 * handler acts on, and enterDeleltMode switches the grid in and out of delete mode.
 */
package com.solmeno.id.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.HomeAdapter;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.scene.AddSceneActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * 我的收藏界面
 */
public class FavoritesFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DynamicGridView.OnDropListener, DynamicGridView.OnDragListener
{
    private DynamicGridView gridData;
    private TextView tvLeft, tvRight;
    private HomeAdapter adapter;
    /**
     * True while the device tab is shown and false for the scene tab; set by leftHighLight and
     * rightHighLight and read by the click, drag and reload paths.
     */
    private boolean isDeviceBean;
    /**
     * Raw favorite records of both types loaded from the SDK; changeList filters them by tab into
     * mList.
     */
    private List<Favorite<?>> mFavorites = new ArrayList<Favorite<?>>();
    /**
     * Entities actually shown in the grid. A favorite whose device or scene no longer resolves is
     * left out here and in mFavDev or mFavSce.
     */
    private List<HostDataEntity> mList = new ArrayList<HostDataEntity>();
    /**
     * Favorite records behind the device tab, index for index with mList while that tab is shown;
     * onActionDrop passes this list on when devices were sorted.
     */
    private List<HostDataEntity> mFavDev = new ArrayList<HostDataEntity>();
    /**
     * Scene tab counterpart of mFavDev, rebuilt only while the scene tab is shown.
     */
    private List<HostDataEntity> mFavSce = new ArrayList<HostDataEntity>();
    /**
     * One-element arrays handed to HomeAdapter by reference, so setting element 0 here changes the
     * flag the adapter was given; isSort is true during drag sorting and deleteMode while delete
     * mode is on.
     */
    private boolean[] isSort = {false};
    private boolean[] deleteMode = {false};
    /**
     * Add tile set as the grid's empty view, so an empty grid still shows the add icon.
     */
    private View addView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reloads on every start so favorites changed on other screens appear when the user
        // returns.
        updateViewFromWeb();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_favorites_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        init();
        addListener();
    }

    private void findView(View view)
    {
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        gridData = (DynamicGridView) view.findViewById(R.id.grid_data);
        addView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_room_device_grid, null);
    }

    private void init()
    {
        ((ImageView) addView.findViewById(R.id.item_ico)).setImageResource(R.drawable.ic_item_add);
        // A transparent ColorDrawable as selector hides the default press highlight on grid cells.
        gridData.setSelector(new ColorDrawable(0));
        gridData.setEmptyView(addView);
        adapter = new HomeAdapter(getActivity(), 4, mList, true, isSort, deleteMode);
        gridData.setAdapter(adapter);
        // Starts on the device tab; tvLeft is disabled as the selected tab and leftHighLight
        // enables tvRight.
        isDeviceBean = true;
        tvLeft.setEnabled(false);
        leftHighLight();
    }

    private void addListener()
    {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        gridData.setOnItemClickListener(this);
        gridData.setOnItemLongClickListener(this);
        gridData.setOnDragListener(this);
        gridData.setOnDropListener(this);
    }

    /**
     * Selects the device tab by setting isDeviceBean, re-enabling the scene tab and swapping
     * backgrounds and text colors. It does not reload; onClick follows it with changeList.
     */
    private void leftHighLight()
    {
        isDeviceBean = true;
        tvRight.setEnabled(true);
        tvLeft.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.convert(getActivity(), R.drawable.ic_bt_right_selected_area)));
        tvLeft.setTextColor(getResources().getColor(R.color.white));
        tvRight.setBackgroundColor(Color.TRANSPARENT);
        tvRight.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Mirror of leftHighLight for the scene tab; it re-enables tvLeft so the user can switch back.
     */
    private void rightHighLight()
    {
        isDeviceBean = false;
        tvLeft.setEnabled(true);
        tvLeft.setBackgroundColor(Color.TRANSPARENT);
        tvLeft.setTextColor(getResources().getColor(R.color.blue));
        tvRight.setBackgroundResource(R.drawable.ic_bt_right_selected_area);
        tvRight.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // With an empty list any reported position opens the add screen for the current tab.
        if (mList.size() > 0)
        {
            if (isDeviceBean)
            {
                // Positions below mList.size() are entities; position mList.size() is treated as
                // the add slot after the last one, and larger positions are ignored.
                if (position < mList.size())
                {
                    Device device = (Device) mList.get(position);
                    // A device whose type yields no control screen (null class) is ignored on tap.
                    Class<?> cls = ID2Utils.getControlActivity(this.getContext(), device.getDeviceType());
                    if (null != cls)
                    {
                        Intent intent = new Intent(getActivity(), cls);
                        // The control screen receives the host and device ids, not the Device
                        // object.
                        intent.putExtra("HOSTID", device.getHostId());
                        intent.putExtra("DEVICEID", device.getDeviceId());
                        startActivity(intent);
                    }
                }
                else if (position == mList.size())
                {
                    Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                    // Every add screen opened from this fragment gets the FAVORITE extra set to
                    // true.
                    intent.putExtra("FAVORITE", true);
                    startActivity(intent);
                }
            }
            else
            {
                if (position < mList.size())
                {
                    final Scene scene = (Scene) mList.get(position);
                    final DialogHelper dialogHelper = new DialogHelper(getActivity(), DialogHelper.DialogType.ATTENTION_YES_OR_NO,
                            getResources().getString(R.string.title_activity_scene), getResources().getString(R.string.content_activity_scene) +
                            " " + scene.getName() + "?");
                    // The scene runs only when the yes/no dialog returns true.
                    boolean flag = dialogHelper.showYesOrNoDialog();
                    if (flag)
                    {
                        final BaseActivity activity = (BaseActivity) getActivity();
                        // The loading dialog is closed after a fixed 2000 ms on the main thread;
                        // the delay does not wait for any result from sceneExecute.
                        activity.showLoadingDialog();
                        id2Sdk.sceneExecute(scene.getHostId(), scene);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        activity.closeLoadingDialog();
                                    }
                                });
                            }
                        }, 2000);
                    }
                }
                else if (position == mList.size())
                {
                    Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                    intent.putExtra("FAVORITE", true);
                    startActivity(intent);
                }
            }
        }
        else
        {
            if (isDeviceBean)
            {
                Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                intent.putExtra("FAVORITE", true);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                intent.putExtra("FAVORITE", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_left:
                leftHighLight();
                changeList();
                break;
            case R.id.tv_right:
                rightHighLight();
                changeList();
                break;
        }
        // The tapped tab is disabled after switching so tapping the selected tab again cannot
        // reload it; the highlight method has already re-enabled the other tab.
        v.setEnabled(false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only a real entity, not the add slot, starts sorting: the adapter sees isSort set, and
        // the grid enters drag edit mode at that cell. Returning true consumes the press so no
        // item click follows.
        if (position < mList.size())
        {
            isSort[0] = true;
            adapter.notifyDataSetChanged();
            gridData.startEditMode(position);
        }
        return true;
    }

    @Override
    public void onActionDrop()
    {
        // Leaves edit mode, hands the current tab's favorite records in their dragged order to
        // putOrderedHostDataEntity, then clears sort mode and redraws.
        if (gridData.isEditMode())
        {
            gridData.stopEditMode();
        }
        if (isDeviceBean)
        {
            id2Sdk.putOrderedHostDataEntity(mFavDev);
        }
        else
        {
            id2Sdk.putOrderedHostDataEntity(mFavSce);
        }
        isSort[0] = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing is needed when a drag starts; all reordering happens in onDragPositionsChanged.
     */
    @Override
    public void onDragStarted(int position)
    {

    }

    @Override
    public void onDragPositionsChanged(int oldPosition, int newPosition)
    {
        // For example, mList [A, B, C] with oldPosition 0 and newPosition 2 becomes [B, C] after
        // remove and [B, C, A] after add.
        Log.v("123", oldPosition + ", " + newPosition);
        // Keeps mList, and the tab's favorite records that onActionDrop saves, in the order the grid
        // shows while dragging.
        mList.add(newPosition, mList.remove(oldPosition));
        // The same move on the tab's favorite records: [a, b, c] dragged from 0 to 2 becomes [b,
        // c, a], still matching mList.
        List<HostDataEntity> favorites = isDeviceBean ? mFavDev : mFavSce;
        favorites.add(newPosition, favorites.remove(oldPosition));
    }

    @Override
    public void updateViewFromWeb()
    {
        changeList();
    }

    /**
     * Nothing happens in account-manager mode until a current location exists. The host id is
     * refreshed from the current host box; with no host box and no multi-host support the adapter
     * is given mFavorites as it stands and the method stops. Otherwise favorites of all hosts
     * (multi-host) or of hostId alone are reloaded and filtered by tab.
     */
    private void changeList()
    {
        if (!ACCOUT_MANAGER_MODLE || id2Sdk.getCurrentLocation() != null)
        {
            if (id2Sdk.getCurrentHostBox() != null)
            {
                hostId = id2Sdk.getCurrentHostBox().getHostId();
            }
            else if (!MULTI_HOST_SUPPORT)
            {
                adapter.set(mFavorites);
                return;
            }
            mFavorites.clear();
            if (MULTI_HOST_SUPPORT)
            {
                mFavorites.addAll(id2Sdk.getFavoriteList());
            }
            else
            {
                mFavorites.addAll(id2Sdk.getFavoriteList(hostId));
            }
            // Only the current tab's filtered list is rebuilt; the other tab's record list keeps
            // what it held from its last build.
            mList.clear();
            if (isDeviceBean)
            {
                mFavDev.clear();
                for (Favorite<?> f : mFavorites)
                {
                    if (f.getType() == Favorite.FavoriteType.Device)
                    {
                        // A device favorite's id is cast to Long. Only favorites whose device is
                        // found are kept, so mFavDev lines up with mList.
                        Device dev = id2Sdk.getDevice(f.getHostId(), (Long) f.getFavoriteId());
                        if (dev != null)
                        {
                            mFavDev.add(f);
                            mList.add(dev);
                        }
                    }
                }
            }
            else
            {
                mFavSce.clear();
                for (Favorite<?> f : mFavorites)
                {
                    if (f.getType() == Favorite.FavoriteType.Scene)
                    {
                        // Same rule for scenes, so mFavSce lines up with mList.
                        Scene s = id2Sdk.getScene(f.getHostId(), (Long) f.getFavoriteId());
                        if (s != null)
                        {
                            mFavSce.add(f);
                            mList.add(s);
                        }
                    }
                }
            }
            adapter.set(mList);
        }
    }

    /**
     * Item taps are off while deleting, vertical spacing switches between the two dimension
     * resources, and the shared deleteMode flag plus a redraw let the adapter show the change.
     */
    public void enterDeleltMode(boolean delete)
    {
        if (delete)
        {
            gridData.setVerticalSpacing((int) getResources().getDimension(R.dimen.verticalSpacingDeleteMode));
            gridData.setOnItemClickListener(null);
        }
        else
        {
            gridData.setVerticalSpacing((int) getResources().getDimension(R.dimen.verticalSpacing));
            gridData.setOnItemClickListener(this);
        }
        deleteMode[0] = delete;
        adapter.notifyDataSetChanged();
    }
}
