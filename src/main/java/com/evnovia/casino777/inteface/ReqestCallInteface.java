/*
 * Callback that receives getUpdateInfo's response body, or null when the request fails.
 */
package com.evnovia.casino777.inteface;

public interface ReqestCallInteface {
    void requestCallback(String state);
}
