/*
 * Supplies two database key strings by position from a lazily created singleton. Position 1 holds
 * a hex MD5 digest of three byte sequences, the last being the device model. Position 2 holds a
 * random UUID persisted through VGKeyStore, so it stays the same across runs. resetKey discards
 * the stored UUID and rebuilds both entries.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.wunelliutilities.HexUtils;
import com.talvaria.android.wunelliutilities.VGKeyStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseAccess {

    private static final String MD5_DIGEST = "MD5";
    private static final String DB_KEY = "DB_KEY";

    /**
     * Static and replaced as a whole by buildKeys; get returns null for any position other than 1
     * or 2.
     */
    private static Map<Integer, String> keys;
    private static DatabaseAccess instance;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    private static synchronized DatabaseAccess getInstance(Context context){
        if (instance == null){
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    private DatabaseAccess(Context context){
        buildKeys(context);
    }

    private void buildKeys(Context context) {
        keys = new HashMap<>(2);
        keys.put(1, md5Key());
        keys.put(2, rsaKey(context));
    }

    private String md5Key(){
        try {
            MessageDigest md = MessageDigest.getInstance(MD5_DIGEST);
            md.update("vanguard.db".getBytes());
            md.update(Settings.Secure.ANDROID_ID.getBytes());
            md.update(Build.MODEL.getBytes());
            return HexUtils.bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // Fallback when the platform lacks MD5, so position 1 is never null.
            return "NoDataPoint";
        }
    }

    private String rsaKey(Context context){
        String key = VGKeyStore.getKeyValue(context, DB_KEY, "");
        // An empty stored value means none exists yet. The new UUID is saved so that later calls,
        // and later runs, read the same key.
        if(key.isEmpty()){
            VGDLogger.i("DatabaseAccess", "Generating new keystore value for " + DB_KEY);
            key = UUID.randomUUID().toString();
            VGKeyStore.setKeyValue(context, DB_KEY, key);
        }
        return key;
    }

    private String get(int pos){
        return keys.get(pos);
    }

    public static String get(Context context, int pos){
        return DatabaseAccess.getInstance(context).get(pos);
    }

    public static void resetKey(Context context){
        VGKeyStore.deleteKeyValue(context, DB_KEY);
        // Deleting before rebuilding matters: rsaKey reuses any non-empty stored value, so
        // rebuilding first would keep the old key.
        DatabaseAccess.getInstance(context).buildKeys(context);
    }

}
