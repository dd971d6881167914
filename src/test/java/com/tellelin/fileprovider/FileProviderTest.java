/*
 * Checks that a file written to the app's cache folder is shared under the app's FileProvider
 * authority as a content URI with path cache/<name>. It also checks that reading that URI back
 * through the content resolver gives the same bytes.
 */
package com.tellelin.fileprovider;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test public void sharesAFileOfTheCacheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "share.txt");
        byte[] bytes = {1, 2, 3};
        Files.write(file.toPath(), bytes);

        Uri uri = FileProvider.getUriForFile(context, "com.tellelin.app.fileprovider", file);
        // The cache segment is the name the provider's path list gives the cache folder, not a
        // part of the file's own path.
        assertEquals("content://com.tellelin.app.fileprovider/cache/share.txt", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
