// Stand-in for the TradPlus ads SDK: ad info handed to the listener (not the vendor's code).
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String sceneId;
    public String adSourceName;

    @Override
    public String toString() {
        return "TPAdInfo{sceneId='" + sceneId + "', adSourceName='" + adSourceName + "'}";
    }
}
