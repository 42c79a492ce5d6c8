/*
 * Builds an OkHttp Cache whose entries go through a caller-supplied FileSystem.
 */
package okhttp3;

import java.io.File;

import okhttp3.internal.io.FileSystem;

public class Okhttp3Cache {

    public static Cache newInstance(File directory, long maxSize, FileSystem fileSystem) {
        return new Cache(directory, maxSize, fileSystem);
    }

}
