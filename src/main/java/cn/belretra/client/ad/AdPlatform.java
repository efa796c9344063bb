/*
 * Maps integer platform codes from ad parameters to the supported ad platforms.
 */
package cn.belretra.client.ad;

public enum AdPlatform {
    TradPlus(1, "TradPlus"), Max(2, "Max"), Unknown(-1, "no_support");

    private final int type;
    private final String name;

    AdPlatform(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Linear scan over values(); a code with no match, such as 3, yields Unknown, as does -1.
     */
    public static AdPlatform getEnum(int type) {
        for (AdPlatform value : AdPlatform.values()) {
            if (value.type == type) {
                return value;
            }
        }
        return Unknown;
    }
}
