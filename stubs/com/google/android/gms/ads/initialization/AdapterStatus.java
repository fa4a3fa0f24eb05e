/* Stand-in for Google Mobile Ads' AdapterStatus: one adapter's state, description and start-up time. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();

    State getInitializationState();

    enum State {
        READY
    }
}
