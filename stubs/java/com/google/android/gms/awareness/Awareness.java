// Stand-in for Google Play services Awareness (com.google.android.gms.awareness.Awareness), which is not served here.
package com.google.android.gms.awareness;

import android.content.Context;

public final class Awareness {

    private Awareness() {
    }

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient();
    }
}
