package com.rallevio.risk.telematics.vanguard.sdk.utils

import android.content.Context

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.wunelliutilities.VGKeyStore

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.internal.io.FileSystem

import okio.Buffer
import okio.Sink
import okio.Source
import okio.blackholeSink
import okio.sink
import okio.source

/**
 * EncryptedFileSystem provides a file system abstraction that encrypts and decrypts file data
 * on the fly using AES/CFB8/NoPadding encryption with keys managed by VGKeyStore.
 *
 * All file operations (read, write, delete, etc.) are performed transparently through encryption when data is written to disk
 * and decryption when data is read. The encryption key is generated and stored using VGKeyStore.
 *
 * All file data written through this API will be encrypted at rest, and decrypted only in memory when read.
 *
 * @property context Android context used for key storage and file access.
 */
class EncryptedFileSystem(private val context: Context) : FileSystem {

    companion object {
        /**
         * Inside the companion, javaClass is the companion class, so declaringClass gives the tag
         * "EncryptedFileSystem".
         */
        private val CLASS_TAG: String = javaClass.declaringClass.simpleName
        private const val FILESYSTEM_KEY = "FILESYSTEM_KEY" // Unique key for VGKeyStore
        private const val BLOCK_SZ: Long = 512
    }

    // Cached file system encryption key
    @Volatile
    private var fileKey: String? = null

    /**
     * Returns a source that decrypts the file contents as it is read.
     *
     * @param file File to read.
     * @return Source that decrypts the file contents.
     * @throws FileNotFoundException if the file cannot be found or decrypted.
     */
    @Throws(FileNotFoundException::class)
    override fun source(file: File): Source {
        // Every failure, including a decryption error, is reported as FileNotFoundException.
        return try {
            val cipher = getCipher(context, Cipher.DECRYPT_MODE)
            val fInputStream = FileInputStream(file)
            // The whole file is decrypted into memory, and `use` closes the cipher stream and the
            // file stream. Callers get a source over the in-memory copy.
            CipherInputStream(fInputStream, cipher).use { it.readBytes() }.inputStream().source()
        } catch (se: GeneralSecurityException) {
            VGDLogger.e(CLASS_TAG, "Decryption error for file: ${file.absolutePath}", se)
            throw FileNotFoundException("Decryption error for file: ${file.absolutePath}: ${se.message}")
        } catch (ioe: IOException) {
            VGDLogger.e(CLASS_TAG, "I/O error or file not found: ${file.absolutePath}", ioe)
            throw FileNotFoundException("I/O error or file not found: ${file.absolutePath}: ${ioe.message}")
        } catch (e: Exception) { // Catch other unexpected exceptions
            VGDLogger.e(CLASS_TAG, "Unexpected error accessing file: ${file.absolutePath}", e)
            throw FileNotFoundException("Unexpected error accessing file: ${file.absolutePath}: ${e.message}")
        }
    }

    /**
     * Returns a sink that encrypts data as it is written to the file.
     *
     * @param file File to write.
     * @return Sink that encrypts the file contents.
     */
    override fun sink(file: File): Sink {
        try {
            val parent = file.parentFile
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    VGDLogger.e(CLASS_TAG, "Failed to create parent directories for: ${file.absolutePath}")
                    // When the directories cannot be created, writes go to a sink that discards
                    // them, and no exception reaches the caller.
                    return blackholeSink()
                }
            }
            val cipher = getCipher(context, Cipher.ENCRYPT_MODE)
            val fOutputStream = FileOutputStream(file)
            // The caller must close this sink so the cipher and file streams are flushed and
            // closed.
            return CipherOutputStream(fOutputStream, cipher).sink() // Use CipherOutputStream and .sink()
        } catch (se: GeneralSecurityException) {
            VGDLogger.e(CLASS_TAG, "Encryption error for file: ${file.absolutePath}", se)
        } catch (ioe: IOException) {
            VGDLogger.e(CLASS_TAG, "I/O error creating file: ${file.absolutePath}", ioe)
        } catch (e: Exception) { // Catch other unexpected exceptions
            VGDLogger.e(CLASS_TAG, "Unexpected error creating sink for file: ${file.absolutePath}", e)
        }
        // The same applies to any failure here: the returned sink accepts writes and drops them.
        return blackholeSink()
    }


    /**
     * Returns a sink that appends data to an existing file.
     * This implementation reads the existing content, then rewrites it through a new
     * encrypting sink, which is returned for the new content.
     *
     * @param file File to append to.
     * @return Sink that writes to the encrypted file, appending content.
     */
    override fun appendingSink(file: File): Sink {
        return try {
            if (exists(file)) {
                // The old content must be fully read and its source closed before sink(file) opens
                // a FileOutputStream. That stream truncates the file, so reversing the order would
                // lose the existing data.
                val buffer = sourceToBuffer(source(file))
                // A CFB stream cannot resume from the end of a file encrypted from the fixed IV.
                // The whole plaintext is therefore re-encrypted from the start, and new writes
                // follow it on the returned sink.
                sink(file).apply{
                    write(buffer, buffer.size)
                }
            } else {
                VGDLogger.d(CLASS_TAG, "File does not exist for appending: ${file.absolutePath}, creating new sink.")
                sink(file)
            }
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Error appending to file: ${file.absolutePath}", e)
            VGDLogger.w(CLASS_TAG, "Returning blackhole Sink for file: ${file.absolutePath} due to previous errors.")
            blackholeSink()
        }
    }

    /**
     * Returns true if the file exists on this file system.
     * @param file File to check.
     * @return True if the file exists.
     */
    override fun exists(file: File): Boolean {
        return try {
            // Any error, such as a SecurityException, is reported as the file not existing.
            file.exists()
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Error checking existence for file: ${file.absolutePath}", e)
            false
        }
    }

    /**
     * Returns the file size in bytes, as currently stored on the backing storage device.
     * @param file File to check.
     * @return Size of the file in bytes.
     */
    override fun size(file: File): Long {
        return try {
            // The result is 0 for a missing file or on error.
            file.length()
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Error getting size for file: ${file.absolutePath}", e)
            0L
        }
    }

    /**
     * Deletes the file.
     * @throws IOException if the file cannot be deleted (and still exists).
     * @param file File to delete.
     */
    override fun delete(file: File) {
        try {
            // delete() also returns false when the file was already gone. The exists() check makes
            // a missing file a success instead of an error.
            if (!file.delete() && file.exists()) {
                VGDLogger.e(CLASS_TAG, "Failed to delete file: ${file.absolutePath}")
                throw IOException("Failed to delete $file")
            }
            VGDLogger.i(CLASS_TAG, "File deleted successfully (or did not exist): ${file.absolutePath}")
        } catch (ioe: IOException) {
            throw ioe // Re-throw IOException
        } catch (e: Exception) { // Catch other unexpected exceptions
            VGDLogger.e(CLASS_TAG, "Unexpected error deleting file: ${file.absolutePath}", e)
            throw IOException("Unexpected error deleting file: ${file.absolutePath}", e)
        }
    }

    /**
     * Renames the file from [from] to [to].
     * @throws IOException if the file cannot be renamed.
     * @param from File to rename.
     * @param to New name of the file.
     */
    override fun rename(from: File, to: File) {
        try {
            if (!from.renameTo(to)) {
                VGDLogger.w(CLASS_TAG, "${from.absolutePath} was not renamed to ${to.absolutePath}.")
                throw IOException("Failed to rename ${from.absolutePath} to ${to.absolutePath}")
            }
        } catch (ioe: IOException) {
            throw ioe // Re-throw IOException
        } catch (e: Exception) { // Catch other unexpected exceptions
            VGDLogger.e(CLASS_TAG, "Unexpected error renaming file from: ${from.absolutePath} to: ${to.absolutePath}", e)
            throw IOException("Unexpected error renaming file from: ${from.absolutePath} to: ${to.absolutePath}", e)
        }
    }

    /**
     * Recursively delete the contents of [directory]. Throw an IOException if any file could not
     * be deleted, or if `directory` is not a readable directory.
     * @param directory Directory whose contents should be deleted.
     */
    override fun deleteContents(directory: File) {
        try {
            // listFiles returns null when the path is not a directory or cannot be read.
            val files = directory.listFiles() ?: throw IOException("Not a readable directory: $directory")
            for (file in files) {
                // File.delete only removes empty directories, so a subdirectory is emptied before
                // delete(file) below.
                if (file.isDirectory) {
                    VGDLogger.d(CLASS_TAG, "Recursively deleting contents of subdirectory: ${file.absolutePath}")
                    deleteContents(file)
                }
                VGDLogger.d(CLASS_TAG, "Deleting file or directory: ${file.absolutePath}")
                delete(file) // This will handle individual file deletion and logging
            }
            VGDLogger.d(CLASS_TAG, "All contents deleted for directory: ${directory.absolutePath}")
        } catch (ioe: IOException) {
            throw ioe // Re-throw IOException
        } catch (e: Exception) { // Catch other unexpected exceptions
            VGDLogger.e(CLASS_TAG, "Unexpected error deleting contents of directory: ${directory.absolutePath}", e)
            throw IOException("Unexpected error deleting contents of directory: ${directory.absolutePath}", e)
        }
    }

    /**
     * Reads the contents of the source into a new Buffer.
     * @param from Source to read.
     * @return Buffer containing the source data.
     */
    private fun sourceToBuffer(from: Source?): Buffer {
        val byteBuffer = Buffer()
        // A null source yields an empty buffer. Data is read in 512-byte steps until read returns
        // -1.
        from?.let { source ->
            while (source.read(byteBuffer, BLOCK_SZ) != -1L) {
                // Loop until all data is read
            }
            source.close() // Close the source once fully read
        }
        return byteBuffer
    }

    /**
     * Retrieves or generates the encryption key for the file system.
     * Uses VGKeyStore for secure key storage.
     * @param context Android context used for key storage.
     * @return The encryption key as a String.
     */
    @Synchronized
    private fun getKey(context: Context): String {
        // To reduce the time to retrieve from the shared data, store it in memory too until the app is reloaded

        if (fileKey == null) {
            var keyName = FILESYSTEM_KEY
            var keyValue = VGKeyStore.getKeyValue(context, keyName, "")
            // An empty value, the default passed above, means no key has been stored yet.
            if (keyValue.isEmpty()) {
                VGDLogger.i(CLASS_TAG, "Generating new keystore value for $keyName")
                // A UUID string is 36 characters with 4 dashes, so this leaves 32 hex digits, and
                // the length check below keeps all 32.
                keyValue = UUID.randomUUID().toString().replace("-", "")
                keyValue = if (keyValue.length >= 32) {
                    keyValue.substring(0, 32)
                } else {
                    keyValue.padEnd(32, '0')
                }
                // The key is persisted before it is cached. If it is later lost, every file
                // written with it can no longer be decrypted.
                VGKeyStore.setKeyValue(context, keyName, keyValue)
            }
            fileKey = keyValue
        }
        return fileKey!!
    }

    /**
     * Returns a configured AES/CFB8/NoPadding Cipher for encryption or decryption.
     * The initialization vector is derived from a fixed string.
     * @param context Android context used for key storage.
     * @param opmode Cipher mode (ENCRYPT or DECRYPT).
     * @return Initialized Cipher instance.
     */
    @Throws(
        NoSuchPaddingException::class,
        NoSuchAlgorithmException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class
    )
    private fun getCipher(context: Context, opmode: Int): Cipher {
        // The IV must be exactly 16 bytes, the AES block size: "FILESYSTEM_KEY" has 14 ASCII
        // characters and "12" adds 2. Every file uses this same IV, so changing either string
        // makes all existing files unreadable.
        val ivBytes = (FILESYSTEM_KEY + "12").toByteArray(StandardCharsets.UTF_8)
        val ivParams = IvParameterSpec(ivBytes)
        // The key is 32 ASCII hex characters, so 32 bytes, which selects AES-256.
        val key = getKey(context).toByteArray(StandardCharsets.UTF_8)
        val secretKey = SecretKeySpec(key, "AES")
        // CFB8 with no padding is a stream mode, so ciphertext length equals plaintext length.
        // This is why size() can return the on-disk length.
        val cipher = Cipher.getInstance("AES/CFB8/NoPadding")
        cipher.init(opmode, secretKey, ivParams)
        return cipher
    }
}
