/*
 * Stores string values encrypted under a per-name RSA key pair in the Android keystore, with the
 * Base64 ciphertext kept in the default SharedPreferences. The same string serves as both keystore
 * alias and preference key, so the two must stay paired. setKeyValue creates the key pair on first
 * use and encrypts with its public key. getKeyValue decrypts with the private key, retrying up to
 * ten times and returning the caller's default otherwise. deleteKeyValue removes both the key and
 * the preference.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class VGKeyStore
{
    public static synchronized void setKeyValue(final Context context, final String key, final String value)
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        CipherOutputStream cipherOutputStream = null;

        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore instance must be loaded before aliases can be queried; no stream
            // or password is used.
            keyStore.load(null);

            // The key pair is generated only once per alias, so later writes reuse it and earlier
            // ciphertexts stay decryptable.
            if (!keyStore.containsAlias(key))
            {
                // Create new key if needed
                java.util.Calendar start = java.util.Calendar.getInstance();
                java.util.Calendar end = java.util.Calendar.getInstance();
                // Sets the key's origination validity to end one year after creation.
                end.add(java.util.Calendar.YEAR, 1);

                X500Principal x500Principal = new X500Principal("CN=Sample Name, O=Android Authority");

                // PKCS#1 padding here must match the "RSA/ECB/PKCS1Padding" transformation used
                // for both encryption and decryption below.
                KeyGenParameterSpec keygenParameterSpec = new KeyGenParameterSpec.Builder(key, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(x500Principal)
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setKeyValidityStart(start.getTime())
                        .setKeyValidityForOriginationEnd(end.getTime())
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build();

                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                kpg.initialize(keygenParameterSpec);
                kpg.generateKeyPair();
            }

            // Encryption uses the public key from the keystore certificate, while the private key
            // stays in the keystore for getKeyValue.
            RSAPublicKey publicKey = (RSAPublicKey) keyStore.getCertificate(key).getPublicKey();

            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byteArrayOutputStream = new ByteArrayOutputStream();
            cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, inputCipher);
            cipherOutputStream.write(value.getBytes(StandardCharsets.UTF_8));
            // Closing finishes the cipher and flushes its final output, so the byte array must be
            // read only after this; nulling the field keeps finally from closing it twice.
            cipherOutputStream.close();
            cipherOutputStream = null;
            byte[] vals = byteArrayOutputStream.toByteArray();

            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Base64.DEFAULT may insert line breaks, and the same flag is used when decoding in
            // getKeyValue.
            preferencesEditor.putString(key, Base64.encodeToString(vals, Base64.DEFAULT));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            preferencesEditor.apply();
        }
        catch (Exception e)
        {
            VGDLogger.e("VGKeyStore", "Error storing keystore value for " + key, e);
        }
        finally
        {
            if (byteArrayOutputStream != null)
            {
                try
                {
                    byteArrayOutputStream.close();
                }
                catch (IOException ignored) {}
            }
            if (cipherOutputStream != null)
            {
                try
                {
                    cipherOutputStream.close();
                }
                catch (IOException ignored) {}
            }
        }
    }

    public static synchronized String getKeyValue(final Context context, final String key, final String defaultValue)
    {
        // Any exception in attempts 0 to 8 is silently retried; only the tenth failure is logged
        // and falls back to defaultValue.
        for (int i = 0; i < 10; i++)
        {
            CipherInputStream cipherInputStream = null;

            try
            {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

                if (!keyStore.containsAlias(key))
                {
                    VGDLogger.e("VGKeyStore","Key not found return default value for " + key);
                    // A missing alias returns at once without retrying, so a value never written
                    // returns defaultValue.
                    return defaultValue;
                }

                PrivateKey privateKey = (PrivateKey) keyStore.getKey(key, null);

                Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                output.init(Cipher.DECRYPT_MODE, privateKey);

                // If no preference is stored, defaultValue itself is decoded as ciphertext; a
                // default that is not valid ciphertext makes every attempt throw, and defaultValue
                // is returned after ten attempts.
                String cipherText = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
                byte[] valsNotNull = Base64.decode(cipherText, Base64.DEFAULT);

                cipherInputStream = new CipherInputStream(new ByteArrayInputStream(valsNotNull), output);

                ArrayList<Byte> values = new ArrayList<>(0);
                int nextByte;
                while ((nextByte = cipherInputStream.read()) != -1)
                {
                    values.add((byte)nextByte);
                }

                int size = values.size();
                byte[] bytes = new byte[size];
                for (int j = 0; j < size; j++)
                    bytes[j] = values.get(j);

                // Decoded as UTF-8 to mirror the encoding used when the value was stored.
                return new String(bytes, 0, size, StandardCharsets.UTF_8);
            }
            catch (Exception e)
            {
                if (i == 9)
                {
                    VGDLogger.e("VGKeyStore","Error return default keystore value for " + key, e);

                    return defaultValue;
                }
            }
            finally
            {
                if (cipherInputStream != null)
                {
                    try
                    {
                        cipherInputStream.close();
                    }
                    catch (IOException ex)
                    {
                        VGDLogger.e("VGKeyStore","Could not open the cipher stream.");
                    }
                }
            }
        }

        return defaultValue;
    }

    public static void deleteKeyValue(final Context context, final String key)
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The keystore entry is removed first; if this step throws, the preference below is
            // left in place.
            keyStore.deleteEntry(key);

            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            preferencesEditor.remove(key);
            preferencesEditor.apply();
        }
        catch (Exception e)
        {
            VGDLogger.e("VGKeyStore", "Error deleting keystore value for " + key, e);
        }
    }
}
