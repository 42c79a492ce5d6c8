// Stand-in for Google Play services Awareness' FenceStateMap: the states of the queried fences, by fence key.
package com.google.android.gms.awareness.fence;

import java.util.Set;

public abstract class FenceStateMap {

    public abstract Set<String> getFenceKeys();
}
