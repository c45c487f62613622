/*
 * Fills a grid of pictures from a list of Short picture numbers. Each number becomes a drawable
 * through the BitmapUtils lookup that matches the HomeAdapter.Type given at construction.
 */
package com.solmeno.id.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2ui.am.R;

import java.util.List;

public class GridAdapter extends AppBaseAdapter<Short> {
    private Context context;
    private HomeAdapter.Type type;

    public GridAdapter(Context context, List<Short> mList, HomeAdapter.Type type) {

        super(context, mList);
        this.context = context;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
        }

        // The root of item_gridview must itself be an ImageView, or this direct cast fails.
        ImageView iv = (ImageView) convertView;

        // For Home, User, Favorites and UnKnow no image is set, so a recycled cell keeps whatever
        // picture it had before.
        if (type == HomeAdapter.Type.Device) {
            iv.setImageResource(BitmapUtils.getDeviceRes(context, mList.get(position), true));
        } else if (type == HomeAdapter.Type.Room) {
            iv.setImageResource(BitmapUtils.getRoomRes(context, mList.get(position), true));
        } else if (type == HomeAdapter.Type.Scene) {

            iv.setImageResource(BitmapUtils.getSceneRes(context, mList.get(position), true));
        } else if (type == HomeAdapter.Type.Timer) {

            iv.setImageResource(BitmapUtils.getTimerRes(context, mList.get(position), true));
        }

        return convertView;
    }

}
