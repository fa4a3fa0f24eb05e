/* Stand-in for the VK SDK's VKTokenExpiredHandler: told when the saved token stops working. */
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
