package com.selvenix.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Uri uri = Uri.parse("content://files/1");

    @Test
    public void copiesIntoTheCacheUnderTheProvidersName() throws Exception {
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("data".getBytes()));
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME));
        // The display name "../report.pdf" must end up as cache/report.pdf, so the directory part
        // of the provider's name is dropped.
        cursor.setResults(new Object[][]{{"../report.pdf"}});
        shadowOf(context.getContentResolver()).setCursor(uri, cursor);
        File file = new File(context.getCacheDir(), "report.pdf");
        assertEquals("file://" + file.getAbsolutePath(), FileUtils.getFilePath(context, new Intent().setData(uri)));
        assertEquals("data", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void unnamedCopiesAreNamedByType() {
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[0]));
        // No cursor is registered, so no display name is found and "application/msword" gives a
        // name like "1699999.doc".
        String path = FileUtils.getFilePath(context, new Intent().setDataAndType(uri, "application/msword"));
        assertTrue(path, path.matches("file://.*/\\d+\\.doc"));
        String[] extensions = {"pdf", "xlsx", "xls", "docx", "doc"};
        for (int i = 0; i < extensions.length; i++) {
            // FileUtils.types is paired with extensions by index, so its order must stay pdf,
            // xlsx, xls, docx, doc; a type outside the list gives digits with no extension.
            assertTrue(defaultName(FileUtils.types[i]).matches("\\d+\\." + extensions[i]));
        }
        assertTrue(defaultName("text/plain").matches("\\d+"));
    }

    @Test
    public void aFailedCopyGivesNoPathAndClosesWhatItOpened() {
        boolean[] closed = {false};
        shadowOf(context.getContentResolver()).registerInputStream(uri, new InputStream() {
            public int read() throws IOException { throw new IOException(); }
            public void close() { closed[0] = true; }
        });
        RoboCursor cursor = new RoboCursor();
        // The empty cursor gives no name, and the stream's first read throws, so the copy fails.
        shadowOf(context.getContentResolver()).setCursor(uri, cursor);
        assertNull(FileUtils.getFilePath(context, new Intent().setDataAndType(uri, "application/pdf")));
        assertTrue(closed[0]);
        assertTrue(cursor.isClosed());
    }

    private String defaultName(String type) {
        return FileUtils.getDefaultName(context, new Intent().setDataAndType(uri, type));
    }
}
