/*
 * Checks how GoogleProductMapper turns Play Billing ProductDetails into a UnifiedProduct and how
 * it picks the offer token used to launch a purchase. Anonymous subclasses override only the
 * getters the mapper reads, so pricing phases, subscription offers and one-time offers can be
 * supplied directly. Amounts come out in hundredths of a unit: 2,990,000 micros gives 299 and
 * 4,990,000 gives 499.
 */
package cn.belretra.overseas.core.billing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.PricingPhases;
import com.android.billingclient.api.ProductDetails.RecurrenceMode;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleProductMapperTest {

    /**
     * Only the recurrence mode and the price in micros are set; the formatted price is null, which
     * the subscription case expects to come out as an empty formattedPrice.
     */
    private static PricingPhase phase(int mode, long micros) {
        return new PricingPhase() {
            @Override
            public int getRecurrenceMode() {
                return mode;
            }

            @Override
            public long getPriceAmountMicros() {
                return micros;
            }

            @Override
            public String getFormattedPrice() {
                return null;
            }
        };
    }

    /**
     * The offer token is given and the phases keep the order passed, so a trial phase can be
     * placed first.
     */
    private static SubscriptionOfferDetails offer(String token, PricingPhase... phases) {
        return new SubscriptionOfferDetails(token) {
            @Override
            public PricingPhases getPricingPhases() {
                return new PricingPhases() {
                    @Override
                    public List<PricingPhase> getPricingPhaseList() {
                        return Arrays.asList(phases);
                    }
                };
            }
        };
    }

    /**
     * With no offers this returns null rather than an empty list, which is the case the third test
     * covers.
     */
    private static ProductDetails subs(SubscriptionOfferDetails... offers) {
        return new ProductDetails("vip", "subs") {
            @Override
            public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
                return offers.length == 0 ? null : Arrays.asList(offers);
            }
        };
    }

    @Test
    public void oneTimeProductTakesTheDefaultOfferAndPriceInHundredths() {
        OneTimePurchaseOfferDetails first = new OneTimePurchaseOfferDetails("first");
        OneTimePurchaseOfferDetails chosen = new OneTimePurchaseOfferDetails("default");
        // The list has "first" ahead of "default", but the single default offer is "default", so
        // the expected token shows that the mapper reads getOneTimePurchaseOfferDetails and not
        // the head of the list.
        ProductDetails gems = new ProductDetails("gem_100", "inapp") {
            @Override
            public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
                return new OneTimePurchaseOfferDetails("default");
            }

            @Override
            public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
                return Arrays.asList(first, chosen);
            }
        };
        UnifiedProduct product = GoogleProductMapper.fromGoogle(gems);
        assertEquals("google", product.platform);
        assertEquals(99, product.amount);
        assertEquals("$0.99", product.formattedPrice);
        assertEquals("default", product.offerToken);
        assertEquals("default", GoogleProductMapper.resolveOfferToken(gems));
        // A null product maps to null instead of throwing.
        assertNull(GoogleProductMapper.fromGoogle(null));
    }

    @Test
    public void subscriptionPrefersAnInfinitePhaseElseTheDearestOne() {
        // Every offer starts with this free finite trial, so the price has to come from a later
        // phase.
        PricingPhase trial = phase(RecurrenceMode.FINITE_RECURRING, 0);
        // Offer b wins over a's dearer finite phase only because it has an infinite phase; its
        // 2,990,000 micros give 299.
        ProductDetails infinite = subs(offer("a", trial, phase(RecurrenceMode.FINITE_RECURRING, 4_990_000)),
                offer("b", trial, phase(RecurrenceMode.INFINITE_RECURRING, 2_990_000)));
        UnifiedProduct product = GoogleProductMapper.fromGoogle(infinite);
        assertEquals("b", product.offerToken);
        assertEquals(299, product.amount);
        assertEquals("", product.formattedPrice);
        assertEquals("b", GoogleProductMapper.resolveOfferToken(infinite));

        ProductDetails finite = subs(offer("a", trial, phase(RecurrenceMode.FINITE_RECURRING, 4_990_000),
                phase(RecurrenceMode.NON_RECURRING, 4_990_000)));
        // With no infinite phase the dearest phase sets the price, 4,990,000 micros giving 499; a
        // second phase at the same price doesn't change it.
        assertEquals(499, GoogleProductMapper.fromGoogle(finite).amount);
    }

    @Test
    public void productWithoutOffersKeepsItsNamesOnlyAndASubscriptionCannotLaunch() {
        ProductDetails none = subs();
        UnifiedProduct product = GoogleProductMapper.fromGoogle(none);
        assertEquals("vip", product.productId);
        assertEquals("subs", product.type);
        assertEquals(0, product.amount);
        assertEquals("", product.currency);
        assertNull(product.offerToken);
        // resolveOfferToken throws IllegalStateException both when there is no offer and when the
        // only token is empty, so no purchase is launched without a token.
        assertThrows(IllegalStateException.class, () -> GoogleProductMapper.resolveOfferToken(none));
        assertThrows(IllegalStateException.class, () -> GoogleProductMapper.resolveOfferToken(subs(offer("", phase(RecurrenceMode.FINITE_RECURRING, 0)))));
    }
}
