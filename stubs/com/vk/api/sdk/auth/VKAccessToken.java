/* Stand-in for the VK SDK's VKAccessToken: the token a login grants and when it was made. */
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final String accessToken;
    private final long created;

    public VKAccessToken(String accessToken, long created) {
        this.accessToken = accessToken;
        this.created = created;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getCreated() {
        return created;
    }
}
