/* Stand-in for Google Play Billing's SkuDetails (the older product details), built from a catalogue entry. */
package com.android.billingclient.api;

public final class SkuDetails {
    final PlayCatalogue product;

    SkuDetails(PlayCatalogue product) {
        this.product = product;
    }

    public String getSku() {
        return product.id;
    }

    public String getType() {
        return product.type;
    }

    public String getTitle() {
        return product.title;
    }

    public String getDescription() {
        return product.description;
    }

    public String getPrice() {
        return product.formattedPrice;
    }

    /**
     * Same as getPrice here; the library gives the price before any sale.
     */
    public String getOriginalPrice() {
        return product.formattedPrice;
    }

    public long getPriceAmountMicros() {
        return product.priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return product.currencyCode;
    }
}
