/*
 * Turns a Google Play ProductDetails into a UnifiedProduct and picks the offer token used to buy
 * it. fromGoogle copies the identity fields first and then fills the price fields. It uses the
 * one-time offer if one is found; otherwise it uses a subscription offer and one pricing phase
 * within that offer. When no usable price exists, the product keeps its identity fields and gets
 * zeroed price fields. resolveOfferToken shares the same offer-choosing helpers, so the token it
 * returns matches the offer whose price fromGoogle reports.
 */
package cn.belretra.overseas.core.billing.model;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.Iterator;
import java.util.List;

public class GoogleProductMapper {

    /**
     * 将 Google ProductDetails 转换为 UnifiedProduct
     * 自动选择最优的定价阶段（优先选择长期定价）
     */
    public static UnifiedProduct fromGoogle(ProductDetails d) {
        // A null input gives a null result instead of an empty product.
        if (d == null) return null;

        UnifiedProduct u = new UnifiedProduct();
        u.platform = "google";
        u.productId = d.getProductId();
        u.type = d.getProductType();
        u.name = d.getName();
        u.title = d.getTitle();
        u.description = d.getDescription();

        // 一次性商品优先读取 inapp 价格
        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = chooseOneTimeOffer(d);
        // A one-time offer takes precedence whenever one is found, so subscription offers are read
        // only when it is null.
        if (oneTimeOffer != null) {
            u.priceMicros = oneTimeOffer.getPriceAmountMicros();
            u.currency = oneTimeOffer.getPriceCurrencyCode();
            u.formattedPrice = safe(oneTimeOffer.getFormattedPrice());
            u.offerToken = oneTimeOffer.getOfferToken();
            // Dividing by 10000 turns micros into hundredths of the currency unit: 1,990,000
            // micros gives an amount of 199. The cast truncates toward zero.
            u.amount = (int) (u.priceMicros / 10000L);
            return u;
        }

        // 订阅商品处理
        List<ProductDetails.SubscriptionOfferDetails> offers = d.getSubscriptionOfferDetails();
        // A missing or empty offer list skips straight to the zeroed fallback.
        if (offers != null && !offers.isEmpty()) {
            // 优先选择包含 INFINITE 循环阶段的 offer，否则取第一个
            ProductDetails.SubscriptionOfferDetails offer = chooseBestOffer(offers);
            if (offer == null) return fallback(u);

            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
            // An offer with no pricing phases is treated as having no price.
            if (phases.isEmpty()) return fallback(u);

            // 优先选择 INFINITE 循环的阶段，否则选择金额最大的阶段
            ProductDetails.PricingPhase chosen = chooseBestPhase(phases);
            if (chosen == null) return fallback(u);

            u.priceMicros = chosen.getPriceAmountMicros();
            u.currency = chosen.getPriceCurrencyCode();
            u.formattedPrice = safe(chosen.getFormattedPrice());
            u.amount = (int) (u.priceMicros / 10000L);
            // The token comes from the chosen offer, not from the phase, because pricing phases
            // carry no token.
            u.offerToken = offer.getOfferToken();
            return u;
        }

        return fallback(u);
    }

    /**
     * For subscriptions, throws IllegalStateException when no offer exists or the chosen offer has
     * an empty token. For other types, returns the one-time offer token, or null when there is no
     * one-time offer.
     */
    public static String resolveOfferToken(ProductDetails details) {
        if (BillingClient.ProductType.SUBS.equals(details.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
            if (offerDetails == null || offerDetails.isEmpty()) {
                throw new IllegalStateException("No eligible subscription offer");
            }
            ProductDetails.SubscriptionOfferDetails offer = chooseBestOffer(offerDetails);
            if (offer == null || TextUtils.isEmpty(offer.getOfferToken())) {
                throw new IllegalStateException("No eligible subscription offer token");
            }
            return offer.getOfferToken();
        }

        ProductDetails.OneTimePurchaseOfferDetails offerDetails = chooseOneTimeOffer(details);
        return offerDetails == null ? null : offerDetails.getOfferToken();
    }

    /**
     * Prefers the entry in the offer list whose token equals the default offer's token. If none
     * matches, it takes the first list entry. If the list is null or empty, it returns the default
     * offer itself, which may be null.
     */
    private static ProductDetails.OneTimePurchaseOfferDetails chooseOneTimeOffer(ProductDetails details) {
        List<ProductDetails.OneTimePurchaseOfferDetails> offers = details.getOneTimePurchaseOfferDetailsList();
        if (offers == null || offers.isEmpty()) {
            return details.getOneTimePurchaseOfferDetails();
        }
        ProductDetails.OneTimePurchaseOfferDetails defaultOffer = details.getOneTimePurchaseOfferDetails();
        if (defaultOffer != null) {
            String defaultToken = defaultOffer.getOfferToken();
            for (ProductDetails.OneTimePurchaseOfferDetails offer : offers) {
                if (TextUtils.equals(defaultToken, offer.getOfferToken())) {
                    return offer;
                }
            }
        }
        return offers.get(0);
    }

    /**
     * Expects a non-empty list, which both callers check first. Walks the offers in order and
     * returns the first one that has any infinite-recurring phase; if no offer has one, it returns
     * the first offer.
     */
    private static ProductDetails.SubscriptionOfferDetails chooseBestOffer(List<ProductDetails.SubscriptionOfferDetails> offers) {
        // 优先返回包含 recurrenceMode 为 INFINITE 阶段的 offer
        ProductDetails.SubscriptionOfferDetails best = null;
        for (ProductDetails.SubscriptionOfferDetails off : offers) {
            for (ProductDetails.PricingPhase p : off.getPricingPhases().getPricingPhaseList()) {
                if (p.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                    best = off;
                    break;
                }
            }
            // Stops the outer loop as soon as a match is found, so an earlier offer wins over a
            // later one.
            if (best != null) break;
        }
        if (best != null) return best;
        // 否则返回第一个 offer
        return offers.get(0);
    }

    /**
     * Expects a non-empty list. The first infinite-recurring phase wins. If there is none, the
     * highest-priced phase wins: for phases of 0 and 4,990,000 micros, the 4,990,000 phase is
     * chosen.
     */
    private static ProductDetails.PricingPhase chooseBestPhase(List<ProductDetails.PricingPhase> phases) {
        // 优先选择 INFINITE 循环的阶段（长期定价）
        ProductDetails.PricingPhase infinitePhase = null;
        for (ProductDetails.PricingPhase p : phases) {
            if (p.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                infinitePhase = p;
                break;
            }
        }
        if (infinitePhase != null) return infinitePhase;

        // 返回金额最大的阶段（一般为主要定价）
        ProductDetails.PricingPhase maxPhase = phases.get(0);
        for (ProductDetails.PricingPhase p : phases) {
            // The strict comparison keeps the earliest phase when two prices are equal.
            if (p.getPriceAmountMicros() > maxPhase.getPriceAmountMicros()) {
                maxPhase = p;
            }
        }
        return maxPhase;
    }

    /**
     * Clears only the price fields, so productId, type, name, title, description and platform stay
     * as fromGoogle set them.
     */
    private static UnifiedProduct fallback(UnifiedProduct u) {
        u.priceMicros = 0L;
        u.currency = "";
        u.formattedPrice = "";
        u.amount = 0;
        u.offerToken = null;
        return u;
    }

    /**
     * Maps null to an empty string so formattedPrice is never null after a successful mapping.
     */
    private static String safe(String s) {
        return s == null ? "" : s;
    }
}
