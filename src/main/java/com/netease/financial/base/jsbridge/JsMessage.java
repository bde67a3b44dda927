/*
 * Callback ties one page call to a Responder. It keeps the method, the arguments and the callback
 * id. Each respond overload builds a JSON text and passes it, with the id, to the Responder.
 * Listener receives a Callback together with its arguments.
 */
package com.netease.financial.base.jsbridge;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from the page: the method it calls, its JSON arguments and the id of the page's
 * callback. Every respond form sends one JSON object back to that callback.
 */
public final class JsMessage {
    private JsMessage() {
    }

    /** Where a Callback's answers go: the bridge that received the message. */
    public interface Responder {
        void respond(String callbackId, String json);
    }

    public interface Listener {
        void onMessage(Callback callback, JSONObject arguments);
    }

    public static class Callback {
        private final String method;
        private final JSONObject arguments;
        private final String callbackId;
        private final Responder responder;

        public Callback(String method, JSONObject arguments, String callbackId, Responder responder) {
            this.method = method;
            // A null argument object becomes an empty one, so getArguments never returns null and
            // handlers can call opt methods without a null check.
            this.arguments = arguments != null ? arguments : new JSONObject();
            this.callbackId = callbackId;
            this.responder = responder;
        }

        public String getMethod() {
            return method;
        }

        public JSONObject getArguments() {
            return arguments;
        }

        public void respond(JSONObject json) {
            responder.respond(callbackId, json.toString());
        }

        public void respond(String json) {
            responder.respond(callbackId, json);
        }

        public void respond(String key, Object value) {
            JSONObject json = new JSONObject();
            try {
                // wrap converts maps, collections and arrays into JSON values; a JSONException
                // from put is rethrown unchecked. Example: respond("result", "ok") sends
                // {"result":"ok"}.
                json.put(key, JSONObject.wrap(value));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            respond(json);
        }

        public void respond(Bundle bundle) {
            JSONObject json = new JSONObject();
            try {
                // Each bundle entry becomes a top-level key of the same name. A null bundle throws
                // NullPointerException here.
                for (String key : bundle.keySet()) {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            respond(json);
        }
    }
}
