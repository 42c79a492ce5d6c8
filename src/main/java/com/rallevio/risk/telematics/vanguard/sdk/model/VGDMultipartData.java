/*
 * Builds one OkHttp multipart form part per instance, from a file, a byte array or a string, and
 * exposes it for use in a multipart request body. Constructors differ in where the media type
 * comes from and whether a filename is attached; parts without a filename are plain form fields.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import android.webkit.MimeTypeMap;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VGDMultipartData {

    private final MultipartBody.Part part;
    
    public VGDMultipartData(String name, File file) {

        // The media type is guessed from the path's extension; an unknown extension leaves it null
        // and the part goes without a declared type.
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        RequestBody filePart = RequestBody.create(
                mime != null ? MediaType.parse(mime) : null,
                file);

        this.part = MultipartBody.Part.createFormData(name, file.getName(), filePart);
    }

    public VGDMultipartData(String name, String mime, File file) {

        RequestBody filePart = RequestBody.create(
                MediaType.parse(mime),
                file);

        this.part = MultipartBody.Part.createFormData(name, file.getName(), filePart);
    }

    public VGDMultipartData(String name, String mime, String filename, byte[] fileBytes) {

        this.part = MultipartBody.Part.createFormData(name, filename, RequestBody.create(MediaType.parse(mime), fileBytes));
    }

    public VGDMultipartData(String name, String mime, String value) {

        // A null filename makes this an ordinary field rather than a file upload.
        this.part = MultipartBody.Part.createFormData(name, null, RequestBody.create(MediaType.parse(mime), value));
    }

    public VGDMultipartData(String name, String mime, byte[] valueBytes) {

        this.part = MultipartBody.Part.createFormData(name, null, RequestBody.create(MediaType.parse(mime), valueBytes));
    }

    public VGDMultipartData(String name, String value) {

        this.part = MultipartBody.Part.createFormData(name, value);
    }

    public MultipartBody.Part getPart() {
        return part;
    }
}
