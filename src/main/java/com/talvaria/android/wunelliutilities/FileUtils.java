/*
 * Computes a file's MD5 by streaming it in 8 KB chunks and returns the digest as 32 lowercase hex
 * characters. A read failure is logged and returns null, so callers must handle null.
 */
package com.talvaria.android.wunelliutilities;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    private static final String CLASS_TAG = FileUtils.class.getSimpleName();

    /**
     * MD5 of a file's content as a zero-padded hex string, or null when the file can't be read
     */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read() returns -1 at end of file, and 0 only for an empty buffer, so this ends the
            // loop at EOF.
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            // BigInteger drops leading zeros, so the hex is left-padded to 32: a digest beginning
            // 0x0a first gives 31 characters starting "a", then becomes "0a…". Signum 1 keeps the
            // value positive.
            return String.format("%32s", new BigInteger(1, md.digest()).toString(16)).replace(' ', '0');
        } catch (IOException | NoSuchAlgorithmException e) {
            VGDLogger.e(CLASS_TAG, "Unable to calculate the MD5 of " + file, e);
            return null;
        }
    }
}
