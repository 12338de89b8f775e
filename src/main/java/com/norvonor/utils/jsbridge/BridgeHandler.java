package com.norvonor.utils.jsbridge;

/**
 * Handles one call from the page; answers, if at all, through the responder.
 */
public interface BridgeHandler {
    void handle(String data, BridgeCallback responder);
}
