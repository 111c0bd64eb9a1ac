/*
 * State contract: enter and exit hooks, plus processMessage returning HANDLED or NOT_HANDLED.
 */
package com.velverio.map.utils;

import android.os.Message;

public interface IState {
    static final boolean HANDLED = true;
    static final boolean NOT_HANDLED = false;
    void enter();
    void exit();
    String getName();
    boolean processMessage(Message msg);
}
