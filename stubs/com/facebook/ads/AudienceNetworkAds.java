/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: only the
 * members this app calls. Loads answer on the main thread through the listener the app set: an ad
 * whose texts come from its placement id, or, for a placement id containing "nofill", a no-fill
 * error (code 1001).
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        String getMessage();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /** Marks the SDK initialised and reports success to the listener on the main thread. */
        public void initialize() {
            // Set at once and never fails; the real SDK turns initialised only after its
            // asynchronous start-up succeeds.
            initialized = true;
            final InitListener l = listener;
            StandIn.later(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onInitialized(new InitResult() {
                            @Override
                            public String getMessage() {
                                return "Initialized (stand-in)";
                            }
                        });
                    }
                }
            });
        }
    }

    private static volatile boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
