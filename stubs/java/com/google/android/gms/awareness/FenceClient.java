// Stand-in for Google Play services Awareness' FenceClient. There is no Awareness service to reach here, so, like the
// Play services clients under Robolectric, every request fails at once with API_NOT_CONNECTED (17).
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FenceClient {

    FenceClient() {
    }

    public Task<Void> updateFences(FenceUpdateRequest request) {
        return notAvailable();
    }

    public Task<FenceQueryResponse> queryFences(FenceQueryRequest request) {
        return notAvailable();
    }

    private static <T> Task<T> notAvailable() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "API: Awareness.API is not available on this device.")));
    }
}
