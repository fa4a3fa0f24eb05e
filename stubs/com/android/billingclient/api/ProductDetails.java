/*
 * Stand-in for Google Play Billing's ProductDetails, built from a catalogue entry: an in-app
 * product has a one-time offer, a subscription one offer with a single pricing phase.
 */
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class ProductDetails {
    private final PlayCatalogue product;

    ProductDetails(PlayCatalogue product) {
        this.product = product;
    }

    public String getProductId() {
        return product.id;
    }

    public String getProductType() {
        return product.type;
    }

    public String getTitle() {
        return product.title;
    }

    public String getDescription() {
        return product.description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(product.type) ? new OneTimePurchaseOfferDetails(product) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(product.type)
                ? Collections.singletonList(new SubscriptionOfferDetails(product)) : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final PlayCatalogue product;

        OneTimePurchaseOfferDetails(PlayCatalogue product) {
            this.product = product;
        }

        public String getFormattedPrice() {
            return product.formattedPrice;
        }

        public long getPriceAmountMicros() {
            return product.priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return product.currencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final PlayCatalogue product;

        SubscriptionOfferDetails(PlayCatalogue product) {
            this.product = product;
        }

        public String getOfferToken() {
            // The offer token here is a name-based UUID of "offer|" and the product id, so it
            // never changes; in Google Play Billing it is an opaque token issued by Play.
            return UUID.nameUUIDFromBytes(("offer|" + product.id).getBytes(StandardCharsets.UTF_8)).toString();
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(Collections.singletonList(new PricingPhase(product)));
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final PlayCatalogue product;

        PricingPhase(PlayCatalogue product) {
            this.product = product;
        }

        public String getFormattedPrice() {
            return product.formattedPrice;
        }

        public long getPriceAmountMicros() {
            return product.priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return product.currencyCode;
        }
    }
}
