/*
 * Gives other apps read-only file descriptors, through content URIs, for files in this app's
 * internal files directory. onCreate sets the authority to the package name and registers a
 * pattern for a single path segment. openFile matches the URI, resolves its last segment against
 * the files directory, and rejects any canonical path that falls outside it. Query, getType,
 * insert, update and delete do nothing and return null or zero.
 */
package com.zenlator.utility;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PrivateFileProvider extends ContentProvider {

    private UriMatcher uriMatcher;
    /**
     * Assigned in onCreate, so it stays null until the provider has been created.
     */
    public static String authority;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        switch (uriMatcher.match(uri)) {
            case 1:
                final String id = uri.getLastPathSegment();
                final String path = getContext().getFilesDir() + File.separator + id;
                final File file = new File(path);

                // only serve files that stay inside the app's files directory
                String filePath;
                String dirPath;
                try {
                    filePath = file.getCanonicalPath();
                    dirPath = getContext().getFilesDir().getCanonicalPath();
                } catch (IOException e) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                // The trailing separator rejects a sibling directory whose name merely begins with
                // the files directory's name. It also rejects a segment such as .. that
                // canonicalizes to the files directory itself or to its parent.
                if (!filePath.startsWith(dirPath + File.separator)) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }

                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            default:
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    @Override
    public boolean onCreate() {
        authority = getContext().getPackageName();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The "*" wildcard matches any text within one path segment, and code 1 is the case that
        // openFile serves.
        uriMatcher.addURI(authority, "*", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


}
