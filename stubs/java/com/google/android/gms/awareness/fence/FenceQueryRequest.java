// Stand-in for Google Play services Awareness' FenceQueryRequest: which registered fences to query.
package com.google.android.gms.awareness.fence;

public final class FenceQueryRequest {

    private FenceQueryRequest() {
    }

    /** Queries every fence the app has registered. */
    public static FenceQueryRequest all() {
        return new FenceQueryRequest();
    }
}
