// Stand-in for the Google Play Billing library: plain, only what the SDK calls (not the vendor's code).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Made for any id asked: 0.99 USD; a one-time offer for inapp, one recurring phase for subs.
 */
public class ProductDetails {

    public @interface RecurrenceMode {
        int INFINITE_RECURRING = 1;
        int FINITE_RECURRING = 2;
        int NON_RECURRING = 3;
    }

    private static final long PRICE_MICROS = 990000L;
    private static final String CURRENCY = "USD";
    private static final String FORMATTED = "$0.99";

    private final String productId;
    private final String productType;

    public ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Name, title and description all give the product id; Play gives the store listing's text.
     */
    public String getName() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails("offer-" + productId) : null;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        OneTimePurchaseOfferDetails offer = getOneTimePurchaseOfferDetails();
        return offer == null ? null : Collections.singletonList(offer);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId)) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String offerToken;

        public OneTimePurchaseOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public long getPriceAmountMicros() {
            return PRICE_MICROS;
        }

        public String getPriceCurrencyCode() {
            return CURRENCY;
        }

        public String getFormattedPrice() {
            return FORMATTED;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        public SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        /**
         * One phase on every call; Play returns the offer's configured phases, which can be
         * several, such as a free trial before the recurring price.
         */
        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public static class PricingPhase {
        public int getRecurrenceMode() {
            return RecurrenceMode.INFINITE_RECURRING;
        }

        public long getPriceAmountMicros() {
            return PRICE_MICROS;
        }

        public String getPriceCurrencyCode() {
            return CURRENCY;
        }

        public String getFormattedPrice() {
            return FORMATTED;
        }
    }
}
