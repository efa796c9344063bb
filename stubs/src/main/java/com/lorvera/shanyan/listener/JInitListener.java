// Stand-in for the one-key login (JVerification wrapper) SDK: its init result listener (not the vendor's code).
package com.lorvera.shanyan.listener;

public interface JInitListener {
    void onInitSuccess();

    void onInitFailure(int code, String msg);
}
