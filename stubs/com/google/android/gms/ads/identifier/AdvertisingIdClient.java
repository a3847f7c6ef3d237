/*
 * Stand-in for the advertising-id client of Google Play services
 * (com.google.android.gms.ads.identifier.AdvertisingIdClient, play-services-ads-identifier), which
 * the registry doesn't serve: getAdvertisingIdInfo(..).getId() only. It answers one fixed id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final String ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    /**
     * Answers at once, even on the main thread, which the real call refuses.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(ID);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
