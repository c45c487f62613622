/*
 * Asks the user for a number through a DialogHelper set up as a numeric enter-info dialog with a
 * custom title, prompt and hint. showDialog returns the text that DialogHelper's showSetInfoDialog
 * returns, and the setters replace the title, content and hint.
 */
package com.solmeno.id.help;

import android.content.Context;
import android.text.InputType;

import com.solmeno.id2ui.am.R;

/**
 * Description :自定义dialog
 * <p/>
 */
public class CustomDialog {
    private DialogHelper helper;

    public CustomDialog(Context context) {
        helper = new DialogHelper(context, DialogHelper.DialogType.ENTER_INFO, R.string.custom, R.string.content_enter_percent_valuse, R.string.hint_enter_percent_valuse);
        helper.setTextType(InputType.TYPE_CLASS_NUMBER);
    }

    public String showDialog() {
        String valus = helper.showSetInfoDialog();
        return valus;
    }

    public void setTitle(String title) {
        helper.setTitleText(title);
    }

    public void setContent(String content) {
        helper.setContentText(content);
    }

    public void setHint(String title) {
        helper.setHintText(title);
    }
}
