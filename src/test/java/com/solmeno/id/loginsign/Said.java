package com.solmeno.id.loginsign;

import android.app.Dialog;
import android.widget.TextView;

import com.solmeno.id.Dialogs;
import com.solmeno.id2ui.am.R;

/** What the next dialog with a given button said (title and text), read as the user presses that button. */
public final class Said {

    public volatile String title;
    public volatile String content;

    /** Presses `buttonId` on the next dialog that has it, as Dialogs.answer does, and keeps what the dialog said. */
    public static Said pressing(int buttonId) {
        Said said = new Said();
        Dialogs.answer(d -> d.findViewById(buttonId) != null, d -> {
            said.title = text(d, R.id.tv_title);
            said.content = text(d, R.id.tv_content);
            d.findViewById(buttonId).performClick();
        });
        return said;
    }

    private static String text(Dialog d, int id) {
        TextView v = (TextView) d.findViewById(id);
        return v == null ? null : v.getText().toString();
    }
}
