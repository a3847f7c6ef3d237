/*
 * Exposes the lock database through a ContentProvider under one authority, mapping each table path
 * to an odd code and its numeric row form to the next even code. Each operation gets a database
 * from the helper built in onCreate, picks a table from the matched code, and for row URIs limits
 * the work to the _id taken from the second path segment. Support differs by operation: delete
 * takes only lockapp and lockshort, insert only the lockapp, lockshort, magic_app and plugin_app
 * collections, while query and update take both forms of those four tables. The fineosfp codes 5
 * and 6 are registered, but no operation has a branch for them.
 */
package com.alsatec.galleryvault.applock.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import common.util.log.Logger;

public class AppLockProvider extends ContentProvider {

	private AppLockDbHelper dbHelper;

	/**
	 * With NO_MATCH as the root code, any unregistered URI matches -1 and falls to the default
	 * branch.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "lockapp",
				1);
		// The # wildcard matches only a numeric segment, so get(1) in the even-code branches
		// always yields digits.
		URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "lockapp"
				+ "/#", 2);

		URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "lockshort",
				3);
		URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "lockshort"
				+ "/#", 4);

		URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "fineosfp",
				5);
		URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "fineosfp"
				+ "/#", 6);
        /**
         * 添加Uri match条目
         */
        URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "magic_app",7);
        URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "magic_app"+"/#",8);

        URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "plugin_app", 9);
        URI_MATCHER.addURI("com.alsatec.galleryvault.provider", "plugin_app"
				+ "/#", 10);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of deleted rows and notifies observers of the given URI, even when
		// nothing was deleted; an unknown URI throws before any notification.
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int rows=0;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			rows=db.delete("lockapp", selection, selectionArgs);
			break;
		case 2:
			String id2=uri.getPathSegments().get(1);
			// The caller's selection is wrapped in parentheses after AND, so an OR inside it
			// cannot widen the match; lockapp/5 with "state=1" becomes "_id = 5 AND (state=1)".
			rows=db.delete("lockapp","_id" +" = "+ id2+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),selectionArgs);
			break;
		case 3:
			rows=db.delete("lockshort", selection, selectionArgs);
			break;
		case 4:
			String id1=uri.getPathSegments().get(1);
            rows=db.delete("lockshort","_id" +" = "+ id1+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),selectionArgs);
            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase insertDb = dbHelper.getWritableDatabase();
        // Null or empty values are rejected before the URI is even matched.
        if (values == null||values.size()<1) {
            throw new IllegalArgumentException("Unknown values"+ values);
        }
        Uri resultUri = null;
        // SQLiteDatabase.insert returns -1 on failure and row ids start at 1, so any result of 0
        // or less ends in the SQLException at the end.
        long insertId = -99;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			insertId = insertDb.insert("lockapp", null, values);
            if(insertId>0){
                resultUri = ContentUris.withAppendedId(AppLockUris.lockAppUri, insertId);
                getContext().getContentResolver().notifyChange(resultUri, null);
            }
            break;
		case 3:
			insertId = insertDb.insert("lockshort", null, values);
            if(insertId>0){
                resultUri =ContentUris.withAppendedId(AppLockUris.lockShortUri, insertId);
                getContext().getContentResolver().notifyChange(resultUri, null);
            }
            break;
        case 7:
            insertId = insertDb.insert("magic_app", null, values);
            // Unlike lockapp and lockshort, magic_app and plugin_app inserts send no change
            // notification.
            if(insertId>0)resultUri = ContentUris.withAppendedId(AppLockUris.magicAppUri, insertId);
            break;

        case 9:
            insertId = insertDb.insert("plugin_app", null, values);
            if(insertId>0)resultUri = ContentUris.withAppendedId(AppLockUris.pluginAppUri, insertId);
            break;

		default:
            // Row URIs (even codes) and fineosfp are not accepted for insert.
            throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if(insertId>0){
			return resultUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened, and created if absent, on the first
		// getReadableDatabase or getWritableDatabase call.
		dbHelper = new AppLockDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		SQLiteQueryBuilder sqLiteQueryBuilder=new SQLiteQueryBuilder();
        Logger.info("query: uri:"+uri);
		switch (URI_MATCHER.match(uri)) {
		case 1:
			sqLiteQueryBuilder.setTables("lockapp");
			break;
		case 2: 
			String id2=uri.getPathSegments().get(1);
			sqLiteQueryBuilder.setTables("lockapp");
			// The builder ANDs this id condition with the caller's selection when the query runs.
			sqLiteQueryBuilder.appendWhere("_id"+"="+id2);
			break;
		case 3:
			sqLiteQueryBuilder.setTables("lockshort");
			break;
		case 4:
			String id1=uri.getPathSegments().get(1);
			sqLiteQueryBuilder.setTables("lockshort");
			sqLiteQueryBuilder.appendWhere("_id"+"="+id1);
			break;
        case 7:
            sqLiteQueryBuilder.setTables("magic_app");
            break;
        case 8:
            String id3=uri.getPathSegments().get(1);
            sqLiteQueryBuilder.setTables("magic_app");
			sqLiteQueryBuilder.appendWhere("_id"+"="+id3);
            break;
        case 9:
            sqLiteQueryBuilder.setTables("plugin_app");
            break;
        case 10:
            String id4=uri.getPathSegments().get(1);
            sqLiteQueryBuilder.setTables("plugin_app");
			sqLiteQueryBuilder.appendWhere("_id"+"="+id4);
            break;
        default:
            throw new IllegalArgumentException("unknow Uri: " + uri);
		}
		// No grouping or having clause is applied; the caller's projection, selection and sort
		// order pass straight through.
		Cursor cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		return cursor;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int resultCount = 0;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			resultCount = db.update("lockapp", values, selection, selectionArgs);
			break;
		case 2://lockAppUri
			String id = uri.getPathSegments().get(1);
            // Row URIs bind the id as an argument and ignore the caller's selection and
            // selectionArgs.
            resultCount = db.update("lockapp", values,"_id"+"=?", new String[]{id});
			break;
		case 3:
			resultCount = db.update("lockshort", values, selection, selectionArgs);
			break;
		case 4:
			String id1 = uri.getPathSegments().get(1);
			resultCount = db.update("lockshort", values,"_id"+"=?", new String[]{id1});
			break;
        case 7:
            resultCount = db.update("magic_app", values, selection, selectionArgs);
            break;
        case 8:
            String id3 = uri.getPathSegments().get(1);
            resultCount = db.update("magic_app", values,"_id"+"=?", new String[]{id3});
            break;
        case 9:
            resultCount = db.update("plugin_app", values, selection, selectionArgs);
            break;
        case 10:
            String id4 = uri.getPathSegments().get(1);
            resultCount = db.update("plugin_app", values,"_id"+"=?", new String[]{id4});
            break;

		default:
			// Unmatched URIs, fineosfp included, update nothing and return 0, yet observers are
			// still notified below.
			break;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return resultCount;
	}


	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

}
