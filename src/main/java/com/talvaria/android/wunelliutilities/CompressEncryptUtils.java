/*
 * Static helpers that gzip strings and files, build zip archives (optionally AES-256 encrypted
 * through zip4j), AES-encrypt and decrypt byte arrays, read and write files in app storage, build
 * a 32-byte key string from two bundled asset files, and hex-encode MD5 digests. Most methods
 * catch their checked exceptions, log them through VGDLogger and report failure through the return
 * value (null, false or an empty string) instead of throwing. archiveFilesAndDirectories writes
 * entries itself: it opens one zip stream, then zipFile and the recursive zipDirectoryHelper add
 * entries one at a time through a single ZipParameters object that each entry rewrites before it
 * is written.
 */
package com.talvaria.android.wunelliutilities;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VanguardFileLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.CRCUtil;
import net.lingala.zip4j.util.Zip4jConstants;

public class CompressEncryptUtils {
    private static final String CLASS_TAG = "CompressEncryptUtils";

    /**
     * Gzips the string's bytes in the platform default charset and returns the whole gzip stream,
     * or null if an IOException occurs. The string length only sets the starting buffer size; the
     * buffer grows as needed.
     */
    public static byte[] createCompressedByteArray(Context context, String theStringToCompress){
        byte[] resultByteArray =null;
        ByteArrayOutputStream bOS = new ByteArrayOutputStream(theStringToCompress.length());
        try {
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(bOS);
            gZIPOutputStream.write(theStringToCompress.getBytes());
            // The gzip stream must be closed before toByteArray, because closing writes the
            // trailer; reading the buffer earlier would give a truncated stream.
            gZIPOutputStream.close();
            resultByteArray = bOS.toByteArray();
            bOS.close();
        } catch (IOException e) {
            VGDLogger.e(CLASS_TAG, "GZIP compression failure.", e);
        }
        return resultByteArray;
    }

    /**
     * Copies inputFile into a gzip-compressed outputFile in 1024-byte chunks, replacing any
     * existing output file. Returns false if any read or write throws.
     */
    public static boolean compressFile(Context context, File inputFile, File outputFile){
        boolean ret = true;
        byte[] buffer = new byte[1024];
        try {
            GZIPOutputStream gzipOS = new GZIPOutputStream(new FileOutputStream(outputFile));
            FileInputStream in = new FileInputStream(inputFile);
            int len;
            while ((len = in.read(buffer)) > 0) {
                gzipOS.write(buffer, 0, len);
            }

            in.close();
            // finish() writes the gzip trailer; without it the output file would not be a complete
            // gzip stream.
            gzipOS.finish();
            gzipOS.close();

        } catch (IOException e) {
            VGDLogger.e(CLASS_TAG, "I/O File exception",e);
            ret = false;
        }
        return ret;
    }

    /**
     * Builds a new zip at outputFile from the listed files with normal deflate compression. A
     * non-null password turns on AES-256 encryption for every entry; a null password leaves the
     * entries unencrypted. Returns false on a ZipException.
     */
    public static boolean archiveFiles(Context context, ArrayList<File> inputList, File outputFile, String password){
        boolean ret = true;
        try {
            ZipFile zf = new ZipFile(outputFile);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            if (password != null) {
                parameters.setPassword(password);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            }

            zf.createZipFile(inputList, parameters);
        } catch (ZipException e) {
            VGDLogger.e(CLASS_TAG, "Zipping error",e);
            ret = false;
        }
        return ret;
    }

    /**
     * Unlike archiveFiles, this writes each entry itself so it can skip old files and choose entry
     * names. Files in inputList are stored under their bare name, because their own parent folder
     * is used as the base. Files found under each directory in dirList are stored with paths
     * relative to that directory, so subfolders are kept but the top folder's name is not. Any
     * exception makes the method return false.
     */
    public static boolean archiveFilesAndDirectories(Context context, ArrayList<File> inputList, ArrayList<File> dirList, File outputFile, String password, boolean useMaxDays){
        boolean ret = true;
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            if (password != null) {
                parameters.setPassword(password);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            }

            ZipOutputStream zOS = getZipOutputStream(context, outputFile);

            //Get long value representative of MaxDays to zip. If useMaxDays = false no limit.
            long timeInMillisLimit = useMaxDays?System.currentTimeMillis() - VanguardFileLogger.getMaxDaysBackToZip() * 86400000L:-1;

            for (File f : inputList) {
                zipFile(context, f, f.getParentFile(), zOS, parameters, timeInMillisLimit);
            }

            for (File f : dirList) {
                zipDirectoryHelper(context, f, f, zOS, parameters, timeInMillisLimit);
            }

            zOS.finish();
            zOS.close();
        } catch (Exception e) {
            VGDLogger.e(CLASS_TAG, "Zipping error",e);
            ret = false;
        }
        return ret;
    }

    /**
     * Opens outputFile for writing (replacing any existing file) behind a CRC32-checked stream and
     * a buffer, and logs the checksum the checked stream holds, in upper-case hex.
     */
    private static ZipOutputStream getZipOutputStream(Context context, File outputFile) throws FileNotFoundException {
        CheckedOutputStream checksum = new CheckedOutputStream(new FileOutputStream(outputFile), new CRC32());
        String hexStringCRC = Long.toHexString(checksum.getChecksum().getValue()).toUpperCase();
        VGDLogger.d(CLASS_TAG, "Zipped " + outputFile.getAbsolutePath() + " checksum " + hexStringCRC);
        return new ZipOutputStream(new BufferedOutputStream(checksum));
    }

    /**
     * Adds one file as an entry only when there is no cutoff (-1) or its last-modified time is at
     * or after the cutoff. The shared parameters object is changed on every call, so the CRC, base
     * folder and entry name must all be set again before putNextEntry.
     */
    private static void zipFile(Context context, File fileToZipFull, File fileToZipBase, ZipOutputStream zOS, ZipParameters parameters, long timeInMillisLimit) throws Exception {
        if (timeInMillisLimit == -1 || fileToZipFull.lastModified() >= timeInMillisLimit ) {
            byte[] buffer = new byte[2048];
            FileInputStream fIS = new FileInputStream(fileToZipFull);

            VGDLogger.d(CLASS_TAG, "Compressing " + fileToZipFull.getAbsolutePath());

            parameters.setSourceFileCRC((int) CRCUtil.computeFileCRC(fileToZipFull.getAbsolutePath()));
            // The entry name is the full path with the base path removed and any leading slash
            // dropped. For example, base /data/logs and file /data/logs/a/b.txt give "/a/b.txt",
            // then "a/b.txt".
            String nameInZip = fileToZipFull.getAbsolutePath().replace(fileToZipBase.getAbsolutePath(), "");
            if (nameInZip.startsWith("/")) {
                nameInZip = nameInZip.replaceFirst("/", "");
            }
            parameters.setDefaultFolderPath(fileToZipBase.getAbsolutePath());
            parameters.setFileNameInZip(nameInZip);
            zOS.putNextEntry(fileToZipFull, parameters);
            int len;

            BufferedInputStream buffInputStream = new BufferedInputStream(fIS, 2048);

            while ((len = buffInputStream.read(buffer, 0, 2048)) != -1) {
                zOS.write(buffer, 0, len);
            }
            buffInputStream.close();
            // closeEntry must follow the data loop so the entry is finished before the next
            // putNextEntry call or zOS.finish.
            zOS.closeEntry();
        }
    }

    /**
     * Walks fileToZip depth-first and passes every regular file to zipFile. fileToZipBase stays
     * the top directory through the whole recursion, so entry names keep their full relative path.
     * listFiles returns null when the path is not a directory or cannot be read, and such paths
     * are skipped.
     */
    private static void zipDirectoryHelper(Context context, File fileToZipBase, File fileToZip, ZipOutputStream zOS, ZipParameters parameters, long timeInMillisLimit) throws Exception {
        File[] files = fileToZip.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    zipDirectoryHelper(context, fileToZipBase, f, zOS, parameters, timeInMillisLimit);
                } else {
                    zipFile(context, f, fileToZipBase, zOS, parameters, timeInMillisLimit);
                }
            }
        }
    }

    @SuppressLint("TrulyRandom")
	public static byte[] encrypt(Context context, SecretKey secretKey, byte[] bytesToEncrypt){
        byte[] ret = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            ret = cipher.doFinal(bytesToEncrypt);
        } catch (NoSuchAlgorithmException e) {
            VGDLogger.e(CLASS_TAG, "Encryption error - No Such Algorithm", e);
        } catch (NoSuchPaddingException e) {
            VGDLogger.e(CLASS_TAG, "Encryption error - Padding", e);
        } catch (InvalidKeyException e) {
            VGDLogger.e(CLASS_TAG, "Encryption error - Invalid Key Exception", e);
        } catch (IllegalBlockSizeException e) {
            VGDLogger.e(CLASS_TAG, "Encryption error - Illegal Block Size", e);
        } catch (BadPaddingException e) {
            VGDLogger.e(CLASS_TAG, "Encryption error - Bad Padding Exception", e);
        }
        return ret;
    }

    /**
     * Returns null without trying when the key is null, and also when any of the caught cipher
     * exceptions occurs.
     */
    public static byte[] decrypt(Context context, SecretKey secretKey, byte[] bytesToDecrypt) {
        byte[] ret = null;
        // Check for proper Key
        if (secretKey != null) {
            try {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                ret = cipher.doFinal(bytesToDecrypt);
            } catch (NoSuchAlgorithmException e) {
                VGDLogger.e(CLASS_TAG, "Decryption error - No Such Algorithm", e);
            } catch (NoSuchPaddingException e) {
                VGDLogger.e(CLASS_TAG, "Decryption error - NoSuchPaddingException", e);
            } catch (InvalidKeyException e) {
                VGDLogger.e(CLASS_TAG, "Decryption error - InvalidKeyException", e);
            } catch (IllegalBlockSizeException e) {
                VGDLogger.e(CLASS_TAG, "Decryption error - IllegalBlockSizeException", e);
            } catch (BadPaddingException e) {
                VGDLogger.e(CLASS_TAG, "Decryption error -BadPaddingException", e);
            }
        }
        return ret;
    }

    public static SecretKey useStaticKey(byte[] theKeyAsBytes) {
        // pad or truncate to a 256 bit key
        byte[] key = Arrays.copyOf(theKeyAsBytes, 32);
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Reads a file from the app's private files directory line by line and puts "\n" after every
     * line. As a result, "\r\n" endings become "\n" and any non-empty result ends with a newline.
     * Returns "" when the file is missing, empty or fails to read.
     */
    public static String readFile(Context context, String fileName) {
        String ret="";
        try {
            InputStream inputStream = context.openFileInput(fileName);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder(0);
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
                stringBuilder.append("\n");
            }
            ret = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            VGDLogger.e(CLASS_TAG, "Read File error - " + fileName, e);
        } catch (IOException e) {
            VGDLogger.e(CLASS_TAG, "IO File error - " + fileName, e);
        }
        return ret;
    }

    public static void writeFile(Context context, String fileName, byte[] bytesToWrite) {
        try {
            // MODE_PRIVATE replaces any existing content of the file instead of appending to it.
            FileOutputStream outputStream = context.openFileOutput(fileName,Context.MODE_PRIVATE);
            outputStream.write(bytesToWrite);
            outputStream.close();
        } catch (IOException e) {
            VGDLogger.e(CLASS_TAG, "IO Write File error - " + fileName, e);
        }
    }

    /**
     * File.length gives 0 for a path that does not exist, so a missing file and an empty one look
     * the same here.
     */
    private static long getFileSize(String fileName){
        File file = new File(fileName);
        return file.length();
    }

    public static long getLocalFileSize(Context context, String fileName){
        String fullPath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        return getFileSize(fullPath);
    }

    /**
     * Writes the bytes to a file in the app-specific external files directory, replacing any file
     * of the same name. Failures are only logged.
     */
    public static void createExternalFile(Context context, String fileName, byte[] bytesToWrite) {
        try {
            File file = new File(context.getExternalFilesDir(""), fileName);
            FileOutputStream os = new FileOutputStream(file);
            os.write(bytesToWrite);
            os.close();
        }catch (FileNotFoundException e) {
            VGDLogger.e(CLASS_TAG, "External File Not Found Exception - " + fileName, e);
        }catch (IOException e){
            VGDLogger.e(CLASS_TAG, "External IO Exception - " + fileName, e);
        }
    }

    /**
     * Reads the assets "random1" and "random2" in full and combines them with
     * getStringFromByteArrays using theIndexes. Returns "" when either asset fails to open or
     * read, or when either one is empty.
     */
    public static String getUploadKey(Context context, int[] theIndexes){
        byte[] byteArrayRandom1={};
        byte[] byteArrayRandom2={};
        String returnKey = "";
        try {
            InputStream inputStream = context.getAssets().open("random1");
            byteArrayRandom1 = getBytesFromInputStream(context, inputStream);
            inputStream = context.getAssets().open("random2");
            byteArrayRandom2 = getBytesFromInputStream(context, inputStream);
            inputStream.close();
        }catch (IOException e){
            VGDLogger.e(CLASS_TAG, "Error reading upload key byte stream from random files");
            return returnKey;
        }
        if(byteArrayRandom1.length > 0 && byteArrayRandom2.length > 0){
            returnKey = getStringFromByteArrays(byteArrayRandom1, byteArrayRandom2, theIndexes);
        }else{
            VGDLogger.e(CLASS_TAG, "Error reading upload key byte stream from file");
        }
        return returnKey;
    }

    /**
     * Reads until end of stream and returns all bytes read. If an IOException occurs, it returns
     * the bytes read before the failure. The caller keeps ownership of the stream, which is not
     * closed here.
     */
    public static byte[] getBytesFromInputStream(Context context, InputStream is){
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        try {
            while ((len = is.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        }catch (IOException e){
            VGDLogger.e(CLASS_TAG, "getBytesFromInputStream IO Exception", e);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Builds 32 bytes. The first 16 are the XOR of the first array at theIndexes[0] with the
     * second array at theIndexes[3]. The last 16 are the XOR of the second array at theIndexes[2]
     * with the first array at theIndexes[1]. For example, if theIndexes[0] is 5 and theIndexes[3]
     * is 10, key byte 0 is first[5] ^ second[10]. theIndexes needs at least 4 entries, and each
     * offset plus 16 must fit inside its array, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private static String getStringFromByteArrays(byte[] theFirstByteArray, byte[] theSecondByteArray, int[] theIndexes){
        int asciiUpperCaseRandomLength = 16;
        int asciiLowerCaseRandomLength = 16;
        int keyLength = 32;
        byte[] uCByteArray0String = getByteRange(theFirstByteArray, theIndexes[0], asciiUpperCaseRandomLength);
        byte[] uCKeyByteArray0String = getByteRange(theSecondByteArray, theIndexes[3], asciiUpperCaseRandomLength);
        byte[] uCByteArray1String = getByteRange(theSecondByteArray, theIndexes[2], asciiUpperCaseRandomLength);
        byte[] lCByteArray0String = getByteRange(theFirstByteArray, theIndexes[1], asciiLowerCaseRandomLength);
        byte[] keyByteArray = new byte[keyLength];
        for(int i=0; i<asciiUpperCaseRandomLength; i++){
            keyByteArray[i] = (byte) (uCByteArray0String[i] ^ uCKeyByteArray0String[i]);
        }
        for(int i=0; i<asciiLowerCaseRandomLength; i++){
            keyByteArray[i+asciiUpperCaseRandomLength] = (byte) (uCByteArray1String[i] ^ lCByteArray0String[i]);
        }
        // The bytes are decoded with the platform default charset, so bytes that are not valid in
        // that charset may not survive as single characters.
        return new String(keyByteArray);
    }

    /**
     * Copies theLength bytes starting at theOffset. It throws if the range runs past the end of
     * the array.
     */
    private static byte[] getByteRange(byte[] theByteArray, int theOffset, int theLength){
        byte[] ret = new byte[theLength];
        for(int x=0, i=theOffset; i<theOffset+theLength; i++, x++){
            ret[x] = theByteArray[i];
        }
        return ret;
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lower-case hex characters, or ""
     * if MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(0);
            for (byte b : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & b));
                // Integer.toHexString drops leading zeros, so a byte 0x0A becomes "a" and is
                // padded here to "0a" to keep two characters per byte.
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
}
