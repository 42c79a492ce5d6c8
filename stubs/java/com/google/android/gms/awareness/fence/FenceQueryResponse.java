// Stand-in for Google Play services Awareness' FenceQueryResponse: the result of FenceClient.queryFences.
package com.google.android.gms.awareness.fence;

public abstract class FenceQueryResponse {

    public abstract FenceStateMap getFenceStateMap();
}
