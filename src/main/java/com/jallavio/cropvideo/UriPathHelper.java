/*
 * Turns a Uri into a file-system path string, or returns null when none is found. Document Uris
 * from the external storage, downloads and media providers are first turned either into a path
 * directly or into a query Uri with a selection. Any remaining content Uri is then queried for its
 * "_data" column, and a file Uri gives its own path. Errors from the query are swallowed, so
 * callers see null.
 */
package com.jallavio.cropvideo;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class UriPathHelper {

    @SuppressLint("NewApi")
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {

        String selection = null;
        String[] selectionArgs = null;
        Uri queryUri = uri;
        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context.getApplicationContext(), queryUri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "primary:DCIM/a.mp4" gives "DCIM/a.mp4", which is appended to the
                // external storage directory. The id must contain a colon, or split[1] throws.
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A numeric id is a row of the public downloads. A "raw:" id holds the file's path
                // itself, and any other id (such as "msf:12") leaves the document Uri to be queried.
                if (id.startsWith("raw:")) {
                    // "raw:/storage/x.mp4" returns "/storage/x.mp4".
                    return id.substring(4);
                } else if (id.matches("\\d+")) {
                    queryUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                }
            } else if (isMediaDocument(uri)) {
                // For "video:1234" the Video table is queried with "_id=?" bound to "1234". For an
                // unknown type, queryUri stays the document Uri but the selection is still
                // applied.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];
                if ("image".equals(type)) {
                    queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split2[1]};
            }
        }

        // This tests queryUri rather than uri, so the Uris rewritten above are the ones that get
        // queried.
        if ("content".equalsIgnoreCase(queryUri.getScheme())) {
            String[] projection = {"_data"};
            // try-with-resources closes the cursor. A null cursor makes the next line throw, and
            // the catch below turns that into a null return.
            try (Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                // An empty result falls through to return null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(queryUri.getScheme())) {
            return queryUri.getPath();
        }

        return null;
    }

    /**
     * Each of the three checks compares only the authority, and a Uri with no authority gives
     * false.
     */
    public static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


}
