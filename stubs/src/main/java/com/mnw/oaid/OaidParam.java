// Stand-in for the OAID device-id SDK: the result it hands back (not the vendor's code).
package com.mnw.oaid;

public class OaidParam {
    private final String oaid;

    public OaidParam(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }

    @Override
    public String toString() {
        return "OaidParam{oaid='" + oaid + "'}";
    }
}
