package com.syteza.camera.testing;

/*
 * Stand-in for the device's media provider (content://media), which Robolectric does not have:
 * rows in memory, their files under the host's external storage directory at RELATIVE_PATH /
 * DISPLAY_NAME (the DATA column), as the platform's MediaStore keeps them. The app's own inserts,
 * updates, deletes, queries and file opens go through it. AppHost registers it.
 *
 * Collections: content://media/<volume>/{images,video,audio}/media[/<id>] and
 * content://media/<volume>/file[/<id>]; the volume "external" sees every volume's rows.
 * Selections: null, or "column=?" terms joined by AND. RELATIVE_PATH is kept as "DCIM/Camera/".
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    /**
     * Extra column on each row holding the first path segment of the insert URI, so later queries
     * can filter by volume.
     */
    private static final String VOLUME = "volume_name";

    /**
     * Rows by id in insertion order, which is the order query returns them in unless reversed.
     */
    private final Map<Long, ContentValues> mRows = new LinkedHashMap<>();
    /**
     * Collection kind of each row (images, video, audio or file), kept in step with mRows by
     * insert and delete.
     */
    private final Map<Long, String> mKinds = new LinkedHashMap<>();
    /**
     * Ids count up from 1 and are never reused, even after a delete.
     */
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        // Nothing to load: the provider starts empty.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only a URI ending in an id that matches one row has a type; collection URIs give null.
        ContentValues row = row(uri);
        return row != null ? row.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String kind = kind(uri);
        // Copies the caller's values so later changes to them do not reach the stored row.
        ContentValues row = new ContentValues(values);
        long id = mNextId++;
        // Dates are stored in seconds, as MediaStore's DATE_ADDED and DATE_MODIFIED columns are.
        long nowSeconds = System.currentTimeMillis() / 1000;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(VOLUME, uri.getPathSegments().get(0));
        putIfAbsent(row, MediaStore.MediaColumns.DATE_ADDED, nowSeconds);
        putIfAbsent(row, MediaStore.MediaColumns.DATE_MODIFIED, nowSeconds);
        putIfAbsent(row, MediaStore.MediaColumns.IS_PENDING, 0);
        if (!row.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)) {
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, defaultDirectory(kind));
        }
        // Must run before uniqueFile so the folder part of the path ends in a slash.
        normalizeFolder(row);
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            // With no name given, the row's id becomes its name, for example "7".
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, String.valueOf(id));
        }
        row.put(MediaStore.MediaColumns.DATA, uniqueFile(row).getAbsolutePath());
        mRows.put(id, row);
        mKinds.put(id, kind);
        return ContentUris.withAppendedId(collection(uri), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = 0;
        for (ContentValues row : matching(uri, selection, args)) {
            long id = idOf(row);
            File before = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            // The new values are laid over the row; the id is restored right after so values
            // cannot renumber it.
            row.putAll(values);
            row.put(MediaStore.MediaColumns._ID, id);
            normalizeFolder(row);
            // Restoring DATA undoes any DATA in values, so the move starts from the file the row
            // really had.
            if (values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                    || values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)) {
                // A new name or folder moves the file, as the platform's provider does.
                row.put(MediaStore.MediaColumns.DATA, before.getAbsolutePath());
                File after = new File(Environment.getExternalStorageDirectory(),
                        row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                                + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
                // Renaming to the same path would do nothing; a different path is made unique
                // first, so a taken name such as "a.jpg" becomes "a (1).jpg".
                if (!after.getAbsolutePath().equals(before.getAbsolutePath())) {
                    after = uniqueFile(row);
                    after.getParentFile().mkdirs();
                    before.renameTo(after);
                    row.put(MediaStore.MediaColumns.DATA, after.getAbsolutePath());
                }
            }
            // Any update counts as a modification unless the caller sets the date itself.
            if (!values.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            }
            count++;
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        for (ContentValues row : matching(uri, selection, args)) {
            // The file is removed before the row, while its path can still be read from DATA.
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
            mRows.remove(idOf(row));
            mKinds.remove(idOf(row));
            count++;
        }
        return count;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        List<ContentValues> rows = matching(uri, selection, args);
        if (projection == null) {
            // Without a projection the columns are SIZE first, then every column any matched row
            // has, including the volume column.
            Set<String> columns = new LinkedHashSet<>();
            columns.add(MediaStore.MediaColumns.SIZE);
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
            projection = columns.toArray(new String[0]);
        }
        // Only a sort order ending in " DESC" has an effect: it reverses id order; any other order
        // leaves rows by id.
        if (sortOrder != null && sortOrder.trim().toUpperCase().endsWith(" DESC")) {
            java.util.Collections.reverse(rows);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = value(row, projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** The row's file, created with its folders when opened for writing. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        // Only the lookup needs the lock; opening the file happens outside it.
        synchronized (this) {
            row = row(uri);
        }
        if (row == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        // Any writing mode such as "w" or "rw" creates the folders so a fresh row's file can be
        // made.
        if (!mode.equals("r")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** SIZE is the file's length once written, as the platform's scan would record it. */
    private static Object value(ContentValues row, String column) {
        // Before the file exists, SIZE falls back to whatever the row stores, possibly null.
        if (MediaStore.MediaColumns.SIZE.equals(column)) {
            File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            if (file.exists()) {
                return file.length();
            }
        }
        return row.get(column);
    }

    private ContentValues row(Uri uri) {
        List<ContentValues> rows = matching(uri, null, null);
        // Needs both an id URI and exactly one hit; a collection URI gives null even when it holds
        // one row.
        return rows.size() == 1 && hasId(uri) ? rows.get(0) : null;
    }

    private List<ContentValues> matching(Uri uri, String selection, String[] args) {
        String kind = kind(uri);
        String volume = uri.getPathSegments().get(0);
        Long id = hasId(uri) ? ContentUris.parseId(uri) : null;
        List<ContentValues> result = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> entry : mRows.entrySet()) {
            ContentValues row = entry.getValue();
            // The "file" collection sees rows of every kind, and the "external" volume sees every
            // volume.
            boolean sameKind = kind.equals("file") || kind.equals(mKinds.get(entry.getKey()));
            boolean sameVolume = volume.equals(MediaStore.VOLUME_EXTERNAL) || volume.equals(row.getAsString(VOLUME));
            if (sameKind && sameVolume && (id == null || id.equals(entry.getKey()))
                    && selected(row, selection, args)) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean selected(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        // Each term pairs with the argument of the same index: "_display_name=? AND is_pending=?"
        // compares args[0] and args[1].
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < terms.length; i++) {
            String[] parts = terms[i].split("=");
            if (parts.length != 2 || !parts[1].trim().equals("?")) {
                throw new IllegalArgumentException("Unsupported selection: " + selection);
            }
            Object value = value(row, parts[0].trim());
            // Stored values compare as strings, so IS_PENDING stored as 0 matches the argument
            // "0"; a null value only matches a null argument.
            if (!Objects.equals(value == null ? null : String.valueOf(value), args[i])) {
                return false;
            }
        }
        return true;
    }

    /** images, video, audio or file, from content://media/<volume>/<kind>/... */
    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new IllegalArgumentException("Unknown media URI " + uri);
        }
        return segments.get(1);
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        // True when the last segment is all digits, as in .../images/media/42.
        return last != null && last.matches("\\d+");
    }

    private static Uri collection(Uri uri) {
        // Drops the trailing id: .../images/media/42 becomes .../images/media.
        return hasId(uri) ? uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build()
                : uri;
    }

    private static String defaultDirectory(String kind) {
        switch (kind) {
            case "video":
                return Environment.DIRECTORY_MOVIES;
            case "audio":
                return Environment.DIRECTORY_MUSIC;
            case "images":
                return Environment.DIRECTORY_PICTURES;
            default:
                // Rows inserted through "file" or any other kind default to the Downloads folder.
                return Environment.DIRECTORY_DOWNLOADS;
        }
    }

    /** RELATIVE_PATH/DISPLAY_NAME under external storage; a taken name gets " (n)" before its extension. */
    private File uniqueFile(ContentValues row) {
        File directory = new File(Environment.getExternalStorageDirectory(),
                row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        int dot = name.lastIndexOf('.');
        // A dot at position 0 is not an extension, so ".nomedia" keeps its whole name as base.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(directory, name);
        // Counts up until neither a disk file nor another row's DATA holds the name; checking rows
        // keeps two rows apart before either file is written.
        for (int n = 1; file.exists() || taken(file); n++) {
            file = new File(directory, base + " (" + n + ")" + extension);
        }
        return file;
    }

    private boolean taken(File file) {
        for (ContentValues row : mRows.values()) {
            // Compares absolute paths, the form insert and update store in DATA.
            if (file.getAbsolutePath().equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                return true;
            }
        }
        return false;
    }

    /** The platform keeps RELATIVE_PATH with a trailing slash ("DCIM/Camera/"). */
    private static void normalizeFolder(ContentValues row) {
        String folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        // "DCIM/Camera" becomes "DCIM/Camera/"; a path already ending in a slash is left alone.
        if (folder != null && !folder.endsWith("/")) {
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/");
        }
    }

    private static long idOf(ContentValues row) {
        // Every stored row has an _ID, since insert sets it and update restores it.
        return row.getAsLong(MediaStore.MediaColumns._ID);
    }

    private static void putIfAbsent(ContentValues row, String column, long value) {
        if (!row.containsKey(column)) {
            row.put(column, value);
        }
    }
}
