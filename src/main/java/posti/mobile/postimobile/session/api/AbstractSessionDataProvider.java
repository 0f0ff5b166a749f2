/*
 * Base ContentProvider whose subclasses supply data through getData(). query ignores the URI,
 * projection, selection and sort order and returns a one-row MatrixCursor. Insert, delete and
 * update change nothing and return null or 0, and getType reports no MIME type.
 */
package posti.mobile.postimobile.session.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Read-only ContentProvider for the session API: every query is answered with one row whose
 * columns are the keys of getData(), in the map's order.
 */
public abstract class AbstractSessionDataProvider extends ContentProvider
{
    /**
     * @return the column names and values of the row to answer
     */
    protected abstract Map<String, Object> getData();

    @Override
    public boolean onCreate()
    {
        // Returns true so the provider counts as loaded; it needs no setup.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // getData() is called on every query, so each answer reflects the subclass's current
        // values.
        final Map<String, Object> data = getData();
        // For one map, keySet and values iterate in the same order, so each value lands under its
        // own column. The capacity of 1 matches the single row. An empty map gives a cursor with
        // no columns.
        final MatrixCursor cursor = new MatrixCursor(data.keySet().toArray(new String[0]), 1);
        cursor.addRow(data.values());
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
