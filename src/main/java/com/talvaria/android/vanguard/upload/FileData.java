/*
 * Holds byte arrays in memory for the whole process, each under a random UUID string key, and
 * computes the MD5 of a stored entry. A caller puts data to get a key, passes the key along, and
 * later reads, hashes or deletes the entry by that key. The single instance is created lazily, and
 * entries stay until delete is called.
 */
package com.talvaria.android.vanguard.upload;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileData {
	private static final String CLASS_TAG = "FileData";
    private static FileData fileData = null;
	private Map<String, byte[]> data = new HashMap<>(0);

    public static FileData getInstance()
	{
		if(fileData == null)
		{
			fileData = new FileData();
			VGDLogger.i(CLASS_TAG, "New FileData instance created");
		}
		
		return fileData;
	}
    
    private FileData() {}
    
    /**
     * Returns null when MD5 is unavailable or the key has no entry. Otherwise it returns 32
     * lowercase hex characters.
     */
    public String calculateMD5(String key)
	{
		MessageDigest md;
		
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException ex)
		{
			VGDLogger.e(CLASS_TAG, "MD5 algorithm not found", ex);
			
			return null;
		}
		
		//read the stored data
		byte[] dataBytes = get(key);

		// if data does not exist, return null
		if(dataBytes == null)
        {
            VGDLogger.e(CLASS_TAG, "No data found for key: " + key);
            return null;
        }

		String md5Result;
		
		md.update(dataBytes);
		byte[] mdbytes = md.digest();
		
		//convert the bytes to a zero-padded hex string
		md5Result = String.format("%32s", new BigInteger(1, mdbytes).toString(16)).replace(' ', '0');

		VGDLogger.d(CLASS_TAG, "MD5 calculated. Key: " + md5Result);

		return md5Result;
	}

    public byte[] get(String key) {
        return data.get(key);
    }

	private void put(String key, byte[] data) {
	    this.data.put(key, data);
    }

	/**
	 * Stores the array reference under a fresh key and returns that key. The caller must keep the
	 * key to reach the data again.
	 */
	public String put(byte[] data) {
        String key = createKey();
        put(key, data);
        return key;
    }

	private synchronized String createKey() {
		return UUID.randomUUID().toString();
	}

	public void delete(String key) {
		// Removing a key that has no entry changes nothing.
		data.remove(key);
		VGDLogger.d(CLASS_TAG, "Data removed for" + "key: " + key);
	}
}
