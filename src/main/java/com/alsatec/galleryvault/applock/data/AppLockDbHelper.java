/*
 * Creates and seeds the SQLite database behind the app lock content provider. On first creation it
 * builds five tables and fills lockapp from the bundled XML resource, writing one row per app
 * element with state 1 when the listed package is installed on the device and 0 otherwise. Any
 * version change drops every table and reruns creation, so stored rows are lost and the default
 * list is seeded again.
 */
package com.alsatec.galleryvault.applock.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xmlpull.v1.XmlPullParser;

import common.util.log.Logger;

import com.fortrust.privatespace.R;

public class AppLockDbHelper extends SQLiteOpenHelper {

	private Context context;

	public AppLockDbHelper(Context context) {
		// Database version 1; a different version makes the framework call onUpgrade, which wipes
		// all tables.
		super(context, "lockappinfo.db", null,
				1);
		this.context = context;
	}

	/**
	 * Walks the XML pull events once: an app start tag opens a new row, package and priority tags
	 * fill its columns, and the app end tag inserts it. Any parse or insert exception ends the
	 * walk and is only logged, so rows inserted before it stay.
	 */
	private void fillQuestionTable(SQLiteDatabase db) {
		try {
			XmlResourceParser xmlParser = context.getResources().getXml(R.xml.default_lock_apps);
			int eventType = xmlParser.getEventType();
			String tagName = null;
            ContentValues value = null;
			// Kept across app elements, so an app with no package tag takes the result of the
			// previous one.
			boolean isExist =true;
			for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG: // 判断当前事件是否标签元素开始事件
					tagName = xmlParser.getName();
					if ("app".equals(tagName)) {
                        value = new ContentValues();
					} else if ("package".equals(tagName)) {
                        // nextText returns the element body and leaves the parser on its end tag.
                        String appName = xmlParser.nextText();
						isExist =isPackageInstalled(context, appName);
                        value.put("appname", appName);
					} else if ("priority".equals(tagName)) {
						// A non-numeric priority makes parseInt throw, which stops seeding through
						// the catch below.
						value.put(
								"priority",
								Integer.parseInt(xmlParser
										.nextText()));
					}

					break;
				case XmlPullParser.END_TAG: // 判断当前事件是否标签元素结束事件
					tagName = xmlParser.getName(); // 获取结束的标签的名称
					if ("app".equals(tagName)) {
						if(isExist){
							value.put("state",1);
						}else{
							value.put("state",0);
						}
                        Logger.info("dblite fillQuestionTable package:"+value.get("appname")+" exist:"+isExist);
						db.insert("lockapp",null, value);
					}
					break;
				}
			}
		} catch (Exception e) {
			Logger.error("fillQuestionTable error:"+e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + "lockapp" + " ("
				+ "_id" + " INTEGER PRIMARY KEY,"
				+ "appname" + " TEXT,"
				+ "priority" + " INTEGER,"
				+ "state" + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + "lockshort" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
				+ "shortname" + " TEXT,"
				+ "shortvalue" + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + "fineosfp" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
				+ "appname" + " TEXT,"
				+ "state" + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + "magic_app" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "appname" + " TEXT,"
                + "app_label" +" TEXT,"
                + "app_icon" +" BLOB"+ ");");

        db.execSQL("CREATE TABLE " + "plugin_app" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "plugin_pkg" + " TEXT,"
                + "plugin_lock" +" INTEGER"+ ");");

		// Seeding runs here so it also happens after onUpgrade, which recreates tables through
		// this method.
		fillQuestionTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "lockapp");
		db.execSQL("DROP TABLE IF EXISTS " + "lockshort");
		db.execSQL("DROP TABLE IF EXISTS " + "fineosfp");
        db.execSQL("DROP TABLE IF EXISTS " + "magic_app");
        db.execSQL("DROP TABLE IF EXISTS " + "plugin_app");
		onCreate(db);
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package not on the device; null or
	 * empty names count as not installed without asking the package manager.
	 */
	private boolean isPackageInstalled(Context context, String packagename) {

		if (packagename == null || "".equals(packagename))

			return false;

		try {

			context.getPackageManager().getApplicationInfo(packagename, 0);

			return true;

		} catch (PackageManager.NameNotFoundException e) {

			return false;

		}

	}
}
