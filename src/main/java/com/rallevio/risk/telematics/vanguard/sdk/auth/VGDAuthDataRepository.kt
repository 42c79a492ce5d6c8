/*
 * Keeps one user's authentication record as JSON under a single key in encrypted shared
 * preferences, with an in-memory copy in front of it. Reads check the cache first, then the stored
 * JSON decoded with Gson, then a migration from an older store, and whichever succeeds first fills
 * the cache. Updates merge non-blank fields over the current record, write the JSON and clear the
 * cache, so the next read decodes what was written. The encrypted preferences are built lazily on
 * first use and reused, and the public methods are synchronized on the instance.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auth

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.google.gson.Gson
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * This class represents a repository to access the user's VGDAuthData.
 *
 * Its intended to be a single source of truth for the user's authentication data, using an in-memory cache and encrypted
 * preferences.
 *
 * Use instances obtained from this class instead of an instance of VGDAuthData.
 */
class VGDAuthDataRepository private constructor(private val context: Context,
                                                private val securePreferenceFileName: String = "secured_v2") {

    /**
     * Built lazily by getSecuredSharedPreferences and reused afterwards; stays null until the
     * first storage access.
     */
    private var secureSharedPreferences: SharedPreferences? = null

    /**
     * In-memory copy of the last record read. Null means the next getVGDAuthData must go to
     * storage, and both createVGDAuthData and removeVGDAuthData set it back to null.
     */
    private var vgdAuthData: VGDAuthData? = null

    companion object {
        private val CLASS_TAG = VGDAuthDataRepository::class.java.simpleName

        private const val AUTH_KEY = "AUTH_KEY"
        /**
         * Volatile so the unlocked first check in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        private var instance: VGDAuthDataRepository? = null

        /** Gets the singleton instance of this repository.
         * @param context Any application bound context.
         */
        fun getInstance(context: Context): VGDAuthDataRepository {
            // Double-checked locking: once instance is set, the fast path skips the lock, and the
            // second check inside the lock stops two racing threads from building two
            // repositories.
            return instance ?: synchronized(this) {
                // Keeps the application context, so the singleton holds no reference to an
                // Activity.
                instance ?: VGDAuthDataRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }

        @JvmStatic
        fun getInstanceVanguardServiceLocatorOnly(appContext: Context): VGDAuthDataRepository {
            // Builds a new repository on every call instead of returning the singleton, so its
            // cache is separate from the one getInstance hands out; the given context is used as
            // is.
            return VGDAuthDataRepository(appContext)
        }
    }

    @Synchronized
    fun updateVGDAuthData(updatedAuthData: VGDAuthData) {
        // If no current record can be read, updatedAuthData is stored unchanged, blank fields
        // included.
        var newAuthData = updatedAuthData

        // getVGDAuthData may itself run the migration and write storage before the merge; the lock
        // is reentrant, so this nested synchronized call is allowed.
        when (val currentAuthData = getVGDAuthData()) {
            is Result.Success<VGDAuthData> -> {
                val oldAuthData = currentAuthData.data
                // A blank string or a tokenExpireDate of 0 in the update means keep the old value.
                // Example: an update holding only accessToken "b" and tokenExpireDate 0, applied
                // over a stored record with accessToken "a", changes accessToken to "b" and keeps
                // every other field.
                newAuthData = oldAuthData.copy(
                    userToken = if (updatedAuthData.userToken.isBlank()) oldAuthData.userToken else updatedAuthData.userToken,
                    login = if (updatedAuthData.login.isBlank()) oldAuthData.login else updatedAuthData.login,
                    accessGuid = if (updatedAuthData.accessGuid.isBlank()) oldAuthData.accessGuid else updatedAuthData.accessGuid,
                    accessToken = if (updatedAuthData.accessToken.isBlank()) oldAuthData.accessToken else updatedAuthData.accessToken,
                    refreshToken = if (updatedAuthData.refreshToken.isBlank()) oldAuthData.refreshToken else updatedAuthData.refreshToken,
                    tokenExpireDate = if (updatedAuthData.tokenExpireDate == 0L) oldAuthData.tokenExpireDate else updatedAuthData.tokenExpireDate
                )
            }
            else -> {}
        }

        createVGDAuthData(newAuthData)
    }

    @Synchronized
    fun removeVGDAuthData() {
        getSecuredSharedPreferences().getString(AUTH_KEY, "")
        getSecuredSharedPreferences().edit().remove(AUTH_KEY).apply()
        getSecuredSharedPreferences().getString(AUTH_KEY, "")
        // With the cache cleared, the next read goes to storage, which no longer holds the key.
        vgdAuthData = null
    }

    @Synchronized
    fun getVGDAuthData(): Result<VGDAuthData, Exception> {
        // A record that is already loaded is returned without touching storage.
        vgdAuthData?.let { auth ->
            return Result.Success(auth)
        }

        decryptVGDAuthData()?.let { auth ->
            vgdAuthData = auth
            return Result.Success(auth)
        }

        // Reached only when the encrypted store has no usable record; tryAuthDataMigration has
        // already written the migrated record to the new store.
        tryAuthDataMigration(context)?.let { auth ->
            vgdAuthData = auth
            return Result.Success(auth)
        }

        // Failure is returned only when the cache, the store and the migration all come up empty.
        return Result.Failure(Exception("Could not get auth data for this user."))
    }

    @Synchronized
    private fun createVGDAuthData(newAuthData: VGDAuthData) {
        val authDataJson = Gson().toJson(newAuthData)

        // apply writes to disk asynchronously, but the in-memory preferences hold the new value at
        // once, so a following read in this process sees it.
        getSecuredSharedPreferences().edit().putString(AUTH_KEY, authDataJson).apply()

        // Dropping the cache forces the next getVGDAuthData to decode the JSON just written
        // instead of returning the old record.
        vgdAuthData = null
    }

    /** Decrypts VGDAuthData from encrypted shared preferences.
     *
     * @return A decrypted instance of VGDAuthData or null.
     */
    private fun decryptVGDAuthData(): VGDAuthData? {
        val vgdRawAuthData = getSecuredSharedPreferences().getString(AUTH_KEY, "")
        // A missing key returns the "" default, so absent and blank values both count as no data.
        if (vgdRawAuthData.isNullOrBlank()) {
            // User does not have auth data.
            return null
        }
        // Malformed JSON is logged and treated as no data, which lets getVGDAuthData fall through
        // to the migration.
        return try {
            Gson().fromJson(vgdRawAuthData, VGDAuthData::class.java)
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Could not convert VGDAuthData from Json.", e)
            null
        }
    }

    /**
     * Instantiate the use case to migrate the auth data to the V2 secured sharedPrefs
     * and returns the VGDAuthData object if migrated or null if not.
     *
     * @param context The application context
     * @return A new instance of VGDAuthData or null.
     */
    private fun tryAuthDataMigration(context: Context): VGDAuthData? {
        try {
            val migrateAuthDataUseCase = AuthKeyMigrationUseCase(context)
            val migratedData = migrateAuthDataUseCase.migrateAuthData()
            // Writes the migrated record into the new store, then reads it back through the same
            // JSON path, so the returned object matches what later reads will decode.
            createVGDAuthData(migratedData)
            return decryptVGDAuthData()
        } catch (e: AuthKeyMigrationUseCase.KeyNotFoundException) {
            VGDLogger.i(CLASS_TAG, "Unable to find a previous key, generating new one.")
        } catch (e: AuthKeyMigrationUseCase.NoAuthDataFound) {
            VGDLogger.i(CLASS_TAG, "Unable to find prior auth data.")
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Unable to migrate VGDAuthData to new storage scheme. ", e)
        }

        return null
    }

    private fun getSecuredSharedPreferences(): SharedPreferences {
        // Not synchronized itself; it is reached only from the synchronized methods and the
        // private helpers they call.
        if (secureSharedPreferences != null) return secureSharedPreferences as SharedPreferences

        // Builds or loads an AES-256-GCM master key. Preference names are encrypted with
        // deterministic AES-256-SIV, so the same key name can still be looked up, and values are
        // encrypted with AES-256-GCM.
        val mainKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        val encryptedSharedPrefs = EncryptedSharedPreferences.create(
            context,
            securePreferenceFileName,
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        secureSharedPreferences = encryptedSharedPrefs

        return encryptedSharedPrefs
    }

}
