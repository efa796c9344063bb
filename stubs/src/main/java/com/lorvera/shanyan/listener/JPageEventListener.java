// Stand-in for the one-key login (JVerification wrapper) SDK: its auth page event listener
// (1 page closed, 9 other login way) (not the vendor's code).
package com.lorvera.shanyan.listener;

public interface JPageEventListener {
    void onEvent(int eventCode, String data);
}
