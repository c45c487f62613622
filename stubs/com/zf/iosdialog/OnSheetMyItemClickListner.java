// Stand-in for com.zf.iosdialog's sheet listener: told the id (not the index) of the IosDialog row that was tapped.
package com.zf.iosdialog;

public interface OnSheetMyItemClickListner {
    void onClickItem(int which);
}
