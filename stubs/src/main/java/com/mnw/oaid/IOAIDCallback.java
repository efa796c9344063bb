// Stand-in for the OAID device-id SDK: its result callback (not the vendor's code).
package com.mnw.oaid;

public interface IOAIDCallback {
    void onOaidResult(OaidParam oaidParam, String additionalMsg);
}
