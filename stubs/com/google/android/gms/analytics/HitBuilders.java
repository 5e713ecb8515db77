/*
 * Plain stand-in for Google Analytics' hit builders, of which only a shell is served here: a hit is
 * a map of measurement fields (t: hit type; ec, ea, el, ev: event category, action, label, value).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder {
        protected final Map<String, String> mHit = new HashMap<>();

        HitBuilder(String type) {
            mHit.put("t", type);
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("ev", Long.toString(value));
            return this;
        }
    }
}
