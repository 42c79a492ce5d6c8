// Stand-in for Google Play services Awareness' DetectedActivityFence: fences on the user's detected activity.
package com.google.android.gms.awareness.fence;

import com.google.android.gms.location.DetectedActivity;

import java.util.Arrays;
import java.util.Collections;

public final class DetectedActivityFence {

    public static final int IN_VEHICLE = DetectedActivity.IN_VEHICLE;
    public static final int ON_FOOT = DetectedActivity.ON_FOOT;

    private DetectedActivityFence() {
    }

    public static AwarenessFence during(int... activityTypes) {
        return fence("during", activityTypes);
    }

    public static AwarenessFence starting(int... activityTypes) {
        return fence("starting", activityTypes);
    }

    public static AwarenessFence stopping(int... activityTypes) {
        return fence("stopping", activityTypes);
    }

    /**
     * Holds only a text label of the condition, unlike the library's fences, which Play services
     * evaluates.
     */
    private static AwarenessFence fence(String transition, int[] activityTypes) {
        return new AwarenessFence("activity " + transition + " " + Arrays.toString(activityTypes),
                Collections.<AwarenessFence>emptyList());
    }
}
