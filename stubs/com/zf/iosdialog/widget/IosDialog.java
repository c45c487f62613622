// Stand-in for com.zf.iosdialog's IosDialog: an action sheet at the bottom of the screen with an optional title, one row per SheetItem and a cancel row; a tapped row closes the sheet, then its listener gets the row's id.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;

import java.util.ArrayList;
import java.util.List;

public class IosDialog {
    public enum SheetItemColor {
        Blue(0xFF037BFF), Black(0xFF000000), Orange(0xFFFF8000);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    private final Context context;
    private String title;
    private final List<SheetItem> items = new ArrayList<SheetItem>();
    private OnSheetMyItemClickListner listener;
    private int titleColor = 0xFF8F8F8F;
    private int itemColor = SheetItemColor.Blue.color;
    private int cancelColor = SheetItemColor.Blue.color;

    public IosDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(SheetItemColor color) {
        titleColor = color.color;
    }

    public void setItemColor(SheetItemColor color) {
        itemColor = color.color;
    }

    public void setTxt_cancelColor(SheetItemColor color) {
        cancelColor = color.color;
    }

    public void setSheetItems(List<SheetItem> sheetItems, OnSheetMyItemClickListner listener) {
        items.clear();
        items.addAll(sheetItems);
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int gap = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFD8D8D8); // shows as the 1 px lines between rows
        root.addView(sheet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (title != null && title.length() > 0) {
            sheet.addView(row(title, 13, titleColor), rowParams(0));
        }
        for (final SheetItem item : items) {
            TextView row = row(item.getName(), 18, itemColor);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClickItem(item.getId());
                    }
                }
            });
            sheet.addView(row, rowParams(sheet.getChildCount() == 0 ? 0 : 1));
        }
        TextView cancel = row(context.getString(android.R.string.cancel), 18, cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel, rowParams(gap));

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView row(String text, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(0, dp(14), 0, dp(14));
        return tv;
    }

    private LinearLayout.LayoutParams rowParams(int topMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
