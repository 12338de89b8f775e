package com.norvonor.utils.jsbridge;

/**
 * Takes a handler's answer back to the page.
 */
public interface BridgeCallback {
    void onCallback(String data);
}
