// Stand-in backend (see BackendServer): the answer envelope read by MiniResponse and MNWDataParser.
package com.zentelio.backend;

public class Envelope {
    public int tars_ret;
    public String errorMsg;
    public Object data;

    public static Envelope ok(Object data) {
        Envelope e = new Envelope();
        e.data = data;
        e.errorMsg = "success";
        return e;
    }

    public static Envelope fail(int code, String msg) {
        Envelope e = new Envelope();
        e.tars_ret = code;
        e.errorMsg = msg;
        return e;
    }
}
