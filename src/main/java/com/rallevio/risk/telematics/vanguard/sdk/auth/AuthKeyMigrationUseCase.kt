package com.rallevio.risk.telematics.vanguard.sdk.auth

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import java.security.KeyStore

/**
 * Moves the auth data that earlier SDK versions kept in the "secured" encrypted preferences into the v2 storage.
 * The old file was encrypted with the default master key: without that key there is nothing to migrate.
 */
class AuthKeyMigrationUseCase(private val context: Context) {

    class KeyNotFoundException : Exception("No previous master key in the keystore")

    class NoAuthDataFound : Exception("No previous auth data")

    fun migrateAuthData(): VGDAuthData {
        /**
         * The Android keystore has to be loaded, with null parameters, before any alias can be
         * checked.
         */
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        /**
         * The alias is checked before MasterKey.Builder runs, because the builder creates a new
         * key under that alias if none exists, and a new key cannot read the old file.
         */
        if (!keyStore.containsAlias(MasterKey.DEFAULT_MASTER_KEY_ALIAS)) throw KeyNotFoundException()

        val mainKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        val oldPreferences = EncryptedSharedPreferences.create(
            context,
            OLD_PREFERENCE_FILE_NAME,
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        val rawAuthData = oldPreferences.getString(AUTH_KEY, null)
        /**
         * Null, empty and whitespace-only values all count as no data.
         */
        if (rawAuthData.isNullOrBlank()) throw NoAuthDataFound()

        /**
         * Gson returns null for a JSON null. Malformed JSON throws instead, and the stored data is
         * left in place.
         */
        val authData = Gson().fromJson(rawAuthData, VGDAuthData::class.java) ?: throw NoAuthDataFound()
        /**
         * The key is removed only after a successful parse, so a failed migration keeps the old
         * data. apply() writes asynchronously.
         */
        oldPreferences.edit().remove(AUTH_KEY).apply()
        return authData
    }

    private companion object {
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val OLD_PREFERENCE_FILE_NAME = "secured"
        const val AUTH_KEY = "AUTH_KEY"
    }
}
