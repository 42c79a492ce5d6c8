/*
 * Registers four Awareness fences built on detected activity: three for starting, stopping and
 * being in a vehicle, and one for being on foot. Each fence fires its own PendingIntent to the
 * ServiceRecordJourney service with AWARENESS_ACTION. The receiver can tell the fences apart by
 * the fence key in the delivered fence state. Unregistering removes the fences by the same four
 * keys. After a successful registration, the code queries every registered fence and logs its key.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.awareness.Awareness
import com.google.android.gms.awareness.fence.AwarenessFence
import com.google.android.gms.awareness.fence.DetectedActivityFence
import com.google.android.gms.awareness.fence.FenceQueryRequest
import com.google.android.gms.awareness.fence.FenceUpdateRequest
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

internal object VGDAwarenessAPI {
    /**
     * These keys name the fences in both createFences and unregister. Renaming one in only one
     * place would leave that fence registered after unregister.
     */
    const val START_DRIVING_FENCE_KEY = "start_driving_fence_key"
    const val STOP_DRIVING_FENCE_KEY = "stop_driving_fence_key"
    const val DURING_DRIVING_FENCE_KEY = "during_driving_fence_key"
    const val ON_FOOT_FENCE_KEY = "on_foot_fence_key"

    /**
     * The same action is set on all four fence intents. The service must use the fence key, not
     * the action, to know which fence fired.
     */
    const val AWARENESS_ACTION = "awareness_action"

    private val CLASS_TAG = VGDAwarenessAPI::class.java.simpleName

    fun register(context: Context) {
        VGDLogger.v(CLASS_TAG, "Starting Awareness with Google Play Services.")

        // All four additions go to Play Services in a single FenceUpdateRequest. The fence query
        // runs only after that request succeeds.
        Awareness.getFenceClient(context).updateFences(createFences(context))
            .addOnSuccessListener {
                logRegisteredFences(context)
            }.addOnFailureListener {
                VGDLogger.e(CLASS_TAG, "Unable to register all of the fences.", it)
            }
    }

    fun unregister(context: Context) {
        val fenceUpdateRequest = FenceUpdateRequest.Builder()
            .removeFence(START_DRIVING_FENCE_KEY)
            .removeFence(STOP_DRIVING_FENCE_KEY)
            .removeFence(DURING_DRIVING_FENCE_KEY)
            .removeFence(ON_FOOT_FENCE_KEY)
            .build()

        VGDLogger.v(CLASS_TAG, "Stopping Awareness with Google Play Services.")

        Awareness.getFenceClient(context)
            .updateFences(fenceUpdateRequest)
            .addOnSuccessListener { VGDLogger.v(CLASS_TAG, "Fences were successfully removed.") }
            .addOnFailureListener { VGDLogger.e(CLASS_TAG, "Could not remove all fences.", it) }
    }

    private fun createFences(context: Context): FenceUpdateRequest {
        // The during fence stays true for as long as the activity is detected. The starting and
        // stopping fences are true only briefly, right at the transition.
        val duringFence = DetectedActivityFence.during(DetectedActivityFence.IN_VEHICLE)
        val startingFence = DetectedActivityFence.starting(DetectedActivityFence.IN_VEHICLE)
        val stopingFence = DetectedActivityFence.stopping(DetectedActivityFence.IN_VEHICLE)
        val onFootFence =
            AwarenessFence.and(AwarenessFence.and(DetectedActivityFence.during(DetectedActivityFence.ON_FOOT)))

        // Request codes 0 to 3 keep the four PendingIntents separate. Their intents are otherwise
        // equal, so a shared code would return one PendingIntent, and FLAG_UPDATE_CURRENT would
        // rewrite its extras for every fence.
        return FenceUpdateRequest.Builder()
            .addFence(START_DRIVING_FENCE_KEY, startingFence, generatePendingIntent(context, 0))
            .addFence(STOP_DRIVING_FENCE_KEY, stopingFence, generatePendingIntent(context, 1))
            .addFence(DURING_DRIVING_FENCE_KEY, duringFence, generatePendingIntent(context, 2))
            .addFence(ON_FOOT_FENCE_KEY, onFootFence, generatePendingIntent(context, 3))
            .build()
    }

    private fun logRegisteredFences(context: Context) {
        // FenceQueryRequest.all() returns every fence this app has registered, so the log also
        // lists any fences created elsewhere in the app.
        Awareness.getFenceClient(context).queryFences(FenceQueryRequest.all())
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                // A failed query returns early and logs nothing, and registration itself is
                // unaffected.
                task.result.fenceStateMap.fenceKeys.forEach { key ->
                    VGDLogger.d(CLASS_TAG, "Fence ($key) has been registered.")
                }
            }
    }

    private fun generatePendingIntent(context: Context, requestCode: Int): PendingIntent {
        // Only an explicit component and an action are set. No extras go in here, so
        // FLAG_UPDATE_CURRENT has nothing of its own to replace.
        val intent = Intent(context, ServiceRecordJourney::class.java)
            .apply { action = AWARENESS_ACTION }

        // Mutable so that the fence state can be attached to the delivered intent
        return PendingIntent.getService(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
