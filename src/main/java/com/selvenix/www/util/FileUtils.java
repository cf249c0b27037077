package com.selvenix.www.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtils {

    public static final String[] types = new String[]{
            "application/pdf",                                                          // PDF
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",        // Excel (xlsx)
            "application/vnd.ms-excel",                                                 // Excel (xls)
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // Word (docx)
            "application/msword",                                                       // Word (doc)
    };

    /**
     * 创建临时文件，并将文件路径返回
     *
     * @param context
     * @param data
     * @return
     */
    public static String getFilePath(Context context, Intent data) {
        // Both streams are closed by try-with-resources, and any IOException while opening or
        // copying returns null rather than a path to a partial file.
        try (InputStream in = context.getApplicationContext().getContentResolver().openInputStream(data.getData())) {
            String fileName = queryName(context, data);
            // keep only the last path segment so the copy stays inside the cache dir
            File file = new File(context.getCacheDir(), new File(fileName).getName());
            // FileOutputStream truncates an existing file, so a later pick with the same display
            // name overwrites the earlier copy.
            try (OutputStream out = new FileOutputStream(file)) {
                int size;
                byte[] buffer = new byte[4096];
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                out.flush();
            }
            return "file://" + file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 获取文件名
     *
     * @param context
     * @param data
     * @return
     */
    private static String queryName(Context context, Intent data) {
        String fileName = null;
        // Any failure here is swallowed and leaves fileName null, which triggers the fallback
        // below. Failures include a null or empty cursor and a missing DISPLAY_NAME column.
        try (Cursor returnCursor = context.getContentResolver().query(data.getData(), null, null, null, null)) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            fileName = returnCursor.getString(nameIndex);
        } catch (Exception e) {

        }
        if (fileName == null) {
            return getDefaultName(context, data);
        }
        return fileName;
    }

    /**
     * 生成默认文件名
     *
     * @param context
     * @param data
     * @return
     */
    public static String getDefaultName(Context context, Intent data) {
        // The resolver's type is preferred, and the Intent's own type is used only when the
        // resolver reports none.
        String type = context.getContentResolver().getType(data.getData());
        if (type == null) {
            type = data.getType();
        }
        // Matching is by substring of the MIME type. For example, "application/pdf" has "pdf" at
        // index 12, giving a name like <millis>.pdf, while an unmatched type yields only the
        // millisecond count with no extension.
        if (type.indexOf("pdf") > 0) {
            return new Date().getTime() + ".pdf";
        }
        if (type.indexOf("spreadsheetml.sheet") > 0) {
            return new Date().getTime() + ".xlsx";
        }
        if (type.indexOf("ms-excel") > 0) {
            return new Date().getTime() + ".xls";
        }
        if (type.indexOf("wordprocessingml.document") > 0) {
            return new Date().getTime() + ".docx";
        }
        if (type.indexOf("msword") > 0) {
            return new Date().getTime() + ".doc";
        }
        return String.valueOf(new Date().getTime());
    }

}
