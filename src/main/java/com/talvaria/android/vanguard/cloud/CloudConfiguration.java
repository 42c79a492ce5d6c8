package com.talvaria.android.vanguard.cloud;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * Backup agent for the cloud_preferences file, also reachable as a singleton. The system creates
 * the agent with the no-arg constructor, which leaves context and backupManager null. Writes
 * therefore have to go through the instance from getInstance.
 */
public class CloudConfiguration extends BackupAgentHelper
{
    // An arbitrary string used within the BackupAgentHelper implementation to
    // identify the SharedPreferenceBackupHelper's data.
    private static final String PREFS_BACKUP_KEY = "cloud_prefs";

    // Preferences Tag
    private static final String PREFS = "cloud_preferences";

    // Preferences Tags
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    // the instance of this class
    private static CloudConfiguration instance;
    private BackupManager backupManager = null;
    private Context context = null;

    /**
     * Constructor used by the system when instantiating the backup agent
     */
    public CloudConfiguration()
    {
    }

    /**
     * CloudConfiguration constructor
     * @param context Context
     */
    private CloudConfiguration(final Context context)
    {
        this.context = context.getApplicationContext();
        // dataChanged() on this manager asks the system to schedule a backup of this package.
        backupManager = new BackupManager(context);
    }

    /**
     * Registers a SharedPreferencesBackupHelper so that the cloud preferences
     * are included in backup and restore operations.
     */
    @Override
    public void onCreate()
    {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        // This key labels the helper's data inside the backup set. Renaming it would stop existing
        // backups from being restored into this helper.
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    /**
     * Stores the UUID into SharedPreferences
     * @param uuid UUID to store
     */
    private UUID setUniqueID(final UUID uuid)
    {
        final SharedPreferences prefs = this.context.getSharedPreferences(PREFS, MODE_PRIVATE);
        final String randomUUID = uuid == null ? null:uuid.toString();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_UNIQUE_ID, randomUUID);
        // commit() writes synchronously, so the value is on disk before dataChanged() schedules
        // the backup. A null uuid stores null, which removes the key.
        editor.commit();

        this.backupManager.dataChanged();
        return uuid;
    }

    /**
     * Generates a UUID and stores it in SharedPreferences
     * @return UUID
     */
    private UUID createUniqueID() {
        // Returns the same UUID that was stored.
        return setUniqueID(UUID.randomUUID());
    }

    /**
     * Gets the instance of the CloudConfiguration class
     * @param context Context
     * @return the instance of the CloudConfiguration class.
     */
    public static CloudConfiguration getInstance(@NonNull final Context context)
    {
        // The first caller's context fixes the application context and BackupManager for the rest
        // of the process.
        if(instance == null)
        {
            instance = new CloudConfiguration(context);
        }

        return instance;
    }
}
