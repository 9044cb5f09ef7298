// Stands in for the Facebook SDK's FacebookSdk. The stand-in's login needs no app id or settings,
// so initialising has nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() { }

    public static void sdkInitialize(Context context) { }
}
