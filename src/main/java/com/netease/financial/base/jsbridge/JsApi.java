/*
 * Only holds the Handler type; a handler gives its answer through the JsMessage.Callback it is
 * passed.
 */
package com.netease.financial.base.jsbridge;

/**
 * An ability the page can call by name through the JS bridge.
 */
public final class JsApi {
    private JsApi() {
    }

    public interface Handler {
        void handle(JsMessage.Callback callback);
    }
}
