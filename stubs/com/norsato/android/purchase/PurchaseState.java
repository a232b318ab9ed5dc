// Stands in for the billing library's purchase state: no store here, so nobody has paid unless the
// "ad_free" preference below was set (only tests set it).
package com.norsato.android.purchase;

import android.content.Context;

public final class PurchaseState {
    private PurchaseState() {
    }

    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences("purchase", Context.MODE_PRIVATE).getBoolean("ad_free", false);
    }
}
