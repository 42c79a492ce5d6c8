// Stand-in for Google Play services Awareness' FenceState: the state of a fence, delivered in the intent sent to the
// fence's PendingIntent. Whoever delivers it (a test, in place of Play services) puts the fence key and the state in
// the intent under EXTRA_FENCE_KEY and EXTRA_CURRENT_STATE.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    public static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.FENCE_KEY";
    public static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";

    private final String fenceKey;
    private final int currentState;

    private FenceState(String fenceKey, int currentState) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
    }

    /** The fence state the intent carries, or null when it carries none. */
    public static FenceState extract(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_FENCE_KEY)) {
            return null;
        }
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY), intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN));
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }
}
