/* Stand-in for Twitter Kit's Twitter: initialize sets up TwitterCore with the app's keys. */
package com.twitter.sdk.android.core;

public class Twitter {
    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        TwitterCore.instance = new TwitterCore(config.authConfig);
        System.out.println("[Twitter] initialized, consumer key " + config.authConfig.getConsumerKey());
    }
}
