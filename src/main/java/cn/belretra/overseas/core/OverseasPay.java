/*
 * Handles a payment in two hops. The order is fetched on a network thread, and the outcome is
 * handled back on the main looper. There, either the failure is reported, or the order's merge id
 * is stamped into the params and OverseasSDK.pay takes over.
 */
package cn.belretra.overseas.core;

import android.app.Activity;

import com.lorvera.rhsdk.IPay;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.LorveRaOrderBean;
import com.lorvera.rhsdk.utils.LorveRaOrderUtils;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.zentelio.minicore.thread.ThreadService;

/**
 * The pay plugin (PluginFactory type 2) of the overseas configuration: creates the order on the
 * server off the main thread, then hands the payment, carrying the server's order id, to
 * OverseasSDK.pay on the main thread. No order answers 11.
 */
public class OverseasPay implements IPay {
    /**
     * Passed to OverseasSDK.pay as the Activity the payment runs from.
     */
    private final Activity context;

    public OverseasPay(Activity context) {
        this.context = context;
    }

    @Override
    public void pay(MNWPayParams params) {
        ThreadService.get().netThreads().execute(() -> {
            // getOrder may block on the network, which is why it runs on a net thread rather than
            // the caller's.
            LorveRaOrderBean order = LorveRaOrderUtils.getOrder(params);
            MNWSDK.getInstance().runOnMainThread(() -> {
                if (order == null) {
                    // 502 is the inner code inside the result JSON; the listener sees the outer
                    // code 11.
                    MNWSDK.getInstance().onResult(11, MNWUtils.getResultJson(502, "create order failed"));
                    return;
                }
                // Set before pay, so the store purchase carries the server's order id.
                params.setOrderID(order.getMergeOrderId());
                OverseasSDK.getInstance().pay(context, params);
            });
        });
    }
}
