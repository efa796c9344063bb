// Stand-in for the one-key login (JVerification wrapper) SDK: its login result listener (not the vendor's code).
package com.lorvera.shanyan.listener;

public interface JLoginAuthListener {
    void onLoginSuccess(String opToken, String operator);

    void onLoginFailure(int code, String msg);
}
