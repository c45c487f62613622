// Stand-in for com.zf.iosdialog's TimeOutListener: told when a LoadingDialog has been showing for its whole time-out.
package com.zf.iosdialog.widget;

public interface TimeOutListener {
    void timeOutConnectError();
}
