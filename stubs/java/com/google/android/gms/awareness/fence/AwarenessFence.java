// Stand-in for Google Play services Awareness' AwarenessFence: a condition a fence is registered with.
package com.google.android.gms.awareness.fence;

import java.util.Arrays;
import java.util.List;

public class AwarenessFence {

    private final String condition;
    private final List<AwarenessFence> fences;

    AwarenessFence(String condition, List<AwarenessFence> fences) {
        this.condition = condition;
        this.fences = fences;
    }

    public static AwarenessFence and(AwarenessFence... fences) {
        return new AwarenessFence("and", Arrays.asList(fences));
    }

    @Override
    public String toString() {
        return fences.isEmpty() ? condition : condition + fences;
    }
}
