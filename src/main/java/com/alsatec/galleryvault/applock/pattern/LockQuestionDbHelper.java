/*
 * Opens the SQLite database that holds security questions, question answers and passwords, and
 * lock modes, creating its three tables on first use and seeding the questions table through
 * QuestionsDataSource. getInstance returns one shared helper, so every caller works with the same
 * database.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import common.util.log.Logger;

public class LockQuestionDbHelper extends SQLiteOpenHelper {
    /**
     * Kept only so onCreate can pass it to the question seeding.
     */
    private Context context;
    private static LockQuestionDbHelper instance;

    private LockQuestionDbHelper(Context context) {
        super(context, "lockquestion.db", null, 1);
        this.context = context;
    }

    /**
     * Only the context from the first call is used; later arguments are ignored once the instance
     * exists.
     */
    public static LockQuestionDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LockQuestionDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table questions(" + "id integer primary key autoincrement," + "language_tag text, " + "description text" + ");");

        db.execSQL("create table information(" + "id integer primary key autoincrement, " + "question_id integer, " + "answer text, " + "password text" + ");");

        db.execSQL("create table lockmodes(" + "id integer primary key autoincrement," + "lock_mode integer" + ");");

        // Runs after the questions table exists, since the seeding writes into it.
        QuestionsDataSource.fillQuestionTable(db, context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Every upgrade discards all stored answers, passwords and lock modes before the tables
        // are rebuilt.
        db.execSQL("DROP TABLE IF EXISTS questions");
        db.execSQL("DROP TABLE IF EXISTS information");
        db.execSQL("DROP TABLE IF EXISTS lockmodes");
        onCreate(db);
    }
}
