// Stand-in for com.zf.iosdialog's AlertDialog: a builder for a small dialog with a title, a message and one button that closes it (after calling its listener, if any).
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad / 2);
        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setGravity(Gravity.CENTER);
        txtMsg = new TextView(context);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtMsg.setTextColor(Color.DKGRAY);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setPadding(0, pad / 2, 0, pad / 2);
        btnPos = new Button(context);
        btnPos.setText(android.R.string.ok);
        setPositiveButton(null, null);
        layout.addView(txtTitle);
        layout.addView(txtMsg);
        layout.addView(btnPos, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        if (text != null) {
            btnPos.setText(text);
        }
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
