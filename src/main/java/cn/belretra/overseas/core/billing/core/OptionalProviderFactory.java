/*
 * Maps a BillingPlatform to a new BillingProvider, or null when that platform has none. GOOGLE and
 * WEBPAY are built directly, HUAWEI always gives null, and RUSTORE is loaded by class name so
 * builds without that module return null.
 */
package cn.belretra.overseas.core.billing.core;

import android.util.Log;

import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.provider.BillingProvider;
import cn.belretra.overseas.core.billing.provider.GoogleBillingProvider;
import cn.belretra.overseas.core.billing.provider.WebPayBillingProvider;

public class OptionalProviderFactory {


    public static BillingProvider createProvider(BillingPlatform platform) {
        try {
            switch (platform) {
                case GOOGLE:
                    return new GoogleBillingProvider();
                case HUAWEI:
                    return null; // Huawei未接入，返回空
                case RUSTORE:
                    // RuStore模块为可选依赖，通过反射加载
                    Class<?> cls = Class.forName("cn.belretra.overseas.rustore.RuStoreBillingProvider");
                    // Needs a public no-argument constructor; other reflection errors are rethrown
                    // as RuntimeException.
                    return (BillingProvider) cls.getConstructor().newInstance();
                case WEBPAY:
                    return new WebPayBillingProvider();
                default:
                    // The catch below wraps this in a RuntimeException.
                    throw new IllegalArgumentException("Unknown platform: " + platform);
            }
        } catch (ClassNotFoundException e) {
            Log.w("BillingManager", platform + " module not found, skipping.");
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create provider for " + platform, e);
        }
    }


}
