// Stand-in for the one-key login (JVerification wrapper) SDK: its pre-login result listener (not the vendor's code).
package com.lorvera.shanyan.listener;

public interface JPreLoginListener {
    void onPreLoginSuccess();

    void onPreLoginFailure(int code, String msg);
}
