/*
 * Feeds a draggable grid with rooms, devices or scenes, inferring which from the class of the
 * first list entry. When the caller's sort and delete flags are both off, the grid gets one extra
 * trailing cell shown as an add button; account-manager mode can drop that cell depending on the
 * current location. In the favourites screen, each cell's delete icon removes the favourite
 * through the SDK and from the local list at the same time. The sort and delete-mode flags are
 * one-element arrays held by reference, so the owning screen can flip them and then refresh the
 * grid.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Location;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class HomeAdapter extends BaseDynamicGridAdapter {
    /**
     * Decides how getView fills each cell. UnKnow is the starting value until getCount sees a
     * non-empty list.
     */
    public enum Type {
        Home, Room, Device, Scene, Timer, User, Favorites, UnKnow,
    }

    private Context context;
    private Type type = Type.UnKnow;

    private LayoutInflater mInflater;
    private List<? extends HostDataEntity> mList;
    private DOOYAID2Sdk id2Sdk;
    private boolean isFavoritesFragment;
    /**
     * The caller keeps the same array and flips index 0, and the adapter reads it on each count
     * and each bind.
     */
    private boolean[] isSort;
    private Location location;
    private boolean[] deleteMode;
    /**
     * Read once at construction, so a later change of the SDK's mode is not seen here.
     */
    private boolean ACCOUNT_MANAGER_MODLE;

    public HomeAdapter(Context context, int initColCount) {
        this(context, initColCount, new ArrayList<HostDataEntity>());
    }

    public HomeAdapter(Context context, int initColCount, List<? extends HostDataEntity> list) {
        // Defaults to a grid that is not the favourites screen, with sorting off. The next
        // overload adds delete mode off.
        this(context, initColCount, list, false, new boolean[] {false});
    }

    public HomeAdapter(Context context, int initColCount, List<? extends HostDataEntity> list, boolean isFavoritesFragment, boolean[] isSort) {
        this(context, initColCount, list, isFavoritesFragment, isSort, new boolean[] {false});
    }

    public HomeAdapter(Context context, int initColCount, List<? extends HostDataEntity> list, boolean isFavoritesFragment, boolean[] isSort, boolean[] deleteMode) {
        super(context, list, initColCount);

        mInflater = LayoutInflater.from(context);
        mList = list;
        this.context = context;
        id2Sdk = DOOYAID2Sdk.getSharedInstance();
        this.isFavoritesFragment = isFavoritesFragment;
        this.isSort = isSort;
        this.deleteMode = deleteMode;
        ACCOUNT_MANAGER_MODLE = DOOYAID2Sdk.isAccountManagerModle();
    }

    @Override
    public int getCount() {
        // The type is set only here, and only from a non-empty list. With an empty list it keeps
        // its previous value, and getView's switch relies on the value set here.
        if (mList.size() > 0) {
            if (mList.get(0) instanceof Device) {
                type = Type.Device;
            } else if (mList.get(0) instanceof Scene) {
                type = Type.Scene;
            } else if (mList.get(0) instanceof Timer) {
                type = Type.Timer;
            } else if (mList.get(0) instanceof User) {
                type = Type.User;
            } else if (mList.get(0) instanceof Room) {
                type = Type.Room;
            } else if (mList.get(0) instanceof Favorite) {
                type = Type.Favorites;
            }
        }

        // In account-manager mode the add cell is dropped when there is no current location, or
        // when the location's status is anything other than ALL outside the favourites screen.
        if (ACCOUNT_MANAGER_MODLE) {
            location = id2Sdk.getCurrentLocation();
            if (location == null) {
                return mList.size();
            } else if (location != null && id2Sdk.getLocationStatus(location.getLocationId()) != Location.Status.ALL && !isFavoritesFragment) {
                return mList.size();
            }
        }

        // For example, 3 devices with sorting and delete mode off give 4 cells, with position 3 as
        // the add cell. Turning either flag on gives 3 cells.
        return !isSort[0] && !deleteMode[0] ? mList.size() + 1 : mList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_room_device_grid, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        ImageView ivIco = holder.getIvIco();
        TextView tvInfo1 = holder.getTvInfo1();
        TextView tvInfo2 = holder.getTvInfo2();
        ImageView ivDevete = holder.getIvDelete();
        // The cell one past the data gets the add icon and blank text, and its delete icon is
        // hidden.
        if (position == mList.size()) {
            ivIco.setImageResource(R.drawable.item_add_selector);
            tvInfo1.setText("");
            tvInfo2.setText("");
            ivDevete.setVisibility(View.GONE);
        } else {
            if (isFavoritesFragment) {
                // The position is captured at bind time. The removal below triggers a rebind, so
                // later taps use fresh positions.
                ivDevete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Anything that is not a Device is cast to Scene here, so the favourites
                        // list must hold only devices or scenes.
                        if (type == Type.Device) {
                            Device dev = (Device) mList.get(position);
                            Favorite<?> f = new Favorite<>(Favorite.FavoriteType.Device, Long.valueOf(dev.getDeviceId()));
                            f.setEntityMode(HostDataEntity.EntityMode.Del);

                            id2Sdk.breedDataEntity(dev.getHostId(), f);
                        } else {
                            Scene s = (Scene) mList.get(position);
                            Favorite<?> f = new Favorite<>(Favorite.FavoriteType.Scene, Long.valueOf(s.getSceneId()));
                            f.setEntityMode(HostDataEntity.EntityMode.Del);

                            // In multi-host mode the scene favourite is sent with host id -1
                            // instead of the scene's own host.
                            id2Sdk.breedDataEntity(DOOYAID2Sdk.isMultiHostMode() ? -1 : s.getHostId(), f);
                        }

                        // The local entry is removed right after the request is sent, without
                        // waiting for a reply, and the grid is then redrawn.
                        mList.remove(position);
                        notifyDataSetChanged();

                    }
                });

                if (deleteMode[0]) {
                    ivDevete.setVisibility(View.VISIBLE);
                } else {
                    ivDevete.setVisibility(View.GONE);
                }
            }

            switch (type) {
                case Room:
                    Room room = (Room) mList.get(position);
                    if (room != null) {
                        ivIco.setImageResource(BitmapUtils.getRoomRes(context, room.getPic(), true));
                        tvInfo1.setText(room.getName());

                        // In multi-host mode devices are counted with host id -1; otherwise they
                        // are counted under the room's host. The plural string is chosen only for
                        // counts above one: 0 and 1 both use device_num, and 2 uses devices_num.
                        int num = DOOYAID2Sdk.isMultiHostMode() ? id2Sdk.getDeviceList(-1, room.getRoomId()).size() : id2Sdk.getDeviceList(room.getHostId(), room.getRoomId()).size();
                        tvInfo2.setText(context.getResources().getString(num > 1 ? R.string.devices_num : R.string.device_num, num));
                    }

                    break;
                case Device:
                    Device device = (Device) mList.get(position);
                    ivIco.setImageResource(BitmapUtils.getDeviceRes(context, device.getPicNo(), true));
                    tvInfo1.setText(device.getName());

                    if (isFavoritesFragment) {
                        tvInfo2.setText("");
                    } else {
                        tvInfo2.setText(ID2Utils.getRoomName(device.getHostId(), device.getRoomId()));
                    }

                    break;
                case Scene:
                    Scene scene = (Scene) mList.get(position);

                    // Outside the favourites screen, scene cells get no icon or text here.
                    if (isFavoritesFragment) {
                        ivIco.setImageResource(BitmapUtils.getSceneRes(context, scene.getPicNo(), true));
                        tvInfo1.setText(scene.getName());

                        int num = scene.getSceneCmdNumber();
                        tvInfo2.setText(context.getResources().getString(num > 1 ? R.string.devices_num : R.string.device_num, num));
                    }

                    break;
                // Timer, User, Favorites and UnKnow fill nothing, so recycled content stays in
                // place.
                default:
                    break;
            }

            tvInfo1.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        private View convertView;
        private ImageView ivIco;
        private TextView tvInfo1;
        private TextView tvInfo2;
        private RelativeLayout layDelete;
        private ImageView ivDelete;

        public ViewHolder(View convertView) {
            this.convertView = convertView;

            // The delete container is looked up only for the favourites screen; elsewhere
            // getLayDelete returns null.
            if (isFavoritesFragment) {
                layDelete = (RelativeLayout) this.convertView.findViewById(R.id.lay_delete);
            }
        }

        public ImageView getIvIco() {
            if (ivIco == null) {
                ivIco = (ImageView) convertView.findViewById(R.id.item_ico);
            }

            return ivIco;
        }

        public TextView getTvInfo1() {
            if (tvInfo1 == null) {
                tvInfo1 = (TextView) convertView.findViewById(R.id.item_info1);
            }

            return tvInfo1;
        }

        public TextView getTvInfo2() {
            if (tvInfo2 == null) {
                tvInfo2 = (TextView) convertView.findViewById(R.id.item_info2);
            }

            return tvInfo2;
        }

        public ImageView getIvDelete() {
            if (ivDelete == null) {
                ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            }

            return ivDelete;
        }

        public RelativeLayout getLayDelete() {
            return layDelete;
        }
    }
}
