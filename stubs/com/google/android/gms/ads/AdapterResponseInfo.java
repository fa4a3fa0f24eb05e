/* Stand-in for Google Mobile Ads' AdapterResponseInfo: which adapter served an ad and how long it took. */
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adapterClassName;
    private final long latencyMillis;

    public AdapterResponseInfo(String adapterClassName, long latencyMillis) {
        this.adapterClassName = adapterClassName;
        this.latencyMillis = latencyMillis;
    }

    @Override
    public String toString() {
        return "{\"Adapter\":\"" + adapterClassName + "\",\"Latency\":" + latencyMillis + "}";
    }
}
