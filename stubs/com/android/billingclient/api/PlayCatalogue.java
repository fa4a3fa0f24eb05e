/*
 * Stand-in for the Play store's product catalogue, read by the billing stand-in from
 * stubs/play-catalogue.properties (relative to the working directory) on each query. A line is
 * id=type|title|description|price|currency; a missing file is an empty store.
 */
package com.android.billingclient.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Currency;
import java.util.Locale;
import java.util.Properties;

final class PlayCatalogue {
    static final String FILE = "stubs/play-catalogue.properties";

    final String id;
    final String type;
    final String title;
    final String description;
    final String formattedPrice;
    final long priceAmountMicros;
    final String currencyCode;

    private PlayCatalogue(String id, String[] f) {
        this.id = id;
        type = f[0].trim();
        title = f[1].trim();
        description = f[2].trim();
        BigDecimal price = new BigDecimal(f[3].trim());
        currencyCode = f[4].trim();
        formattedPrice = Currency.getInstance(currencyCode).getSymbol(Locale.US) + price.toPlainString();
        priceAmountMicros = price.movePointRight(6).longValueExact();
    }

    /** The product the store sells under this id and type, or null. A null type matches any. */
    static PlayCatalogue find(String id, String type) {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            return null;
        }
        String line = id == null ? null : p.getProperty(id);
        if (line == null) {
            return null;
        }
        PlayCatalogue product = new PlayCatalogue(id, line.split("\\|"));
        return type == null || type.equals(product.type) ? product : null;
    }
}
