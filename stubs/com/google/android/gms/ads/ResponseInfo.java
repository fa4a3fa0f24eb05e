/* Stand-in for Google Mobile Ads' ResponseInfo: the adapter that answered an ad load. */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public class ResponseInfo {
    private final AdapterResponseInfo adapterResponse;
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName, long latencyMillis) {
        this.adapterClassName = adapterClassName;
        this.adapterResponse = new AdapterResponseInfo(adapterClassName, latencyMillis);
    }

    /**
     * Always exactly one entry here, while the real SDK can list each adapter it tried.
     */
    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.singletonList(adapterResponse);
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
