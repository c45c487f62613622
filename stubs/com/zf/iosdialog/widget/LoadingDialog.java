// Stand-in for com.zf.iosdialog's LoadingDialog: a spinner with a title; if it is still showing TIME_OUT ms after show(), it closes and calls its TimeOutListener.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    public static final long TIME_OUT = 30000;

    private final TimeOutListener listener;
    private final TextView tvTitle;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
                if (listener != null) {
                    listener.timeOutConnectError();
                }
            }
        }
    };

    public LoadingDialog(Context context, TimeOutListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setVisibility(View.GONE);
        layout.addView(tvTitle);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, TIME_OUT);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeOut);
        super.dismiss();
    }
}
