/* Stand-in for Google User Messaging Platform consent, which cannot run here: ads may be requested, and no form is shown. */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) { }

        public Builder setDebugGeography(int geography) { return this; }

        public Builder addTestDeviceHashedId(String hashedId) { return this; }

        public ConsentDebugSettings build() { return new ConsentDebugSettings(); }
    }
}
