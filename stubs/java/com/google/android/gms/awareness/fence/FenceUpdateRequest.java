// Stand-in for Google Play services Awareness' FenceUpdateRequest: fences to add (key, condition, PendingIntent) and
// fence keys to remove, sent with FenceClient.updateFences.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FenceUpdateRequest {

    final Map<String, AwarenessFence> addedFences = new LinkedHashMap<>();
    final Map<String, PendingIntent> addedIntents = new LinkedHashMap<>();
    final List<String> removedKeys = new ArrayList<>();

    private FenceUpdateRequest() {
    }

    public static final class Builder {
        private final FenceUpdateRequest request = new FenceUpdateRequest();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            request.addedFences.put(fenceKey, fence);
            request.addedIntents.put(fenceKey, pendingIntent);
            return this;
        }

        public Builder removeFence(String fenceKey) {
            request.removedKeys.add(fenceKey);
            return this;
        }

        public FenceUpdateRequest build() {
            return request;
        }
    }
}
