/*
 * Reads and writes the single credential row in the "information" table through a shared database
 * helper, and looks up the question text in the "questions" table. Callers must call open() before
 * any query or update, because db stays null until then, and close() closes the shared helper.
 * getPasswordInfo returns an empty PasswordInfo when the table has no row or the row cannot be
 * read, so callers test isEmpty() instead of checking for null.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PasswordInfoStore {

	private SQLiteDatabase db;
	private LockQuestionDbHelper dbHelper;

	private String[] columns = {
			"id",
			"password",
			"question_id",
			"answer"
	};
	
	private static PasswordInfoStore instance;
	private Context context;

	/**
	 * Creates one store on first use and binds it to the application context rather than the
	 * caller's context.
	 */
	public static PasswordInfoStore getInstance(Context context) {
		if (instance == null) {
			instance = new PasswordInfoStore(context.getApplicationContext());
		}
		return instance;
	}

	public PasswordInfoStore(Context context) {
		this.context = context;
		this.dbHelper = LockQuestionDbHelper.getInstance(context);
	}

	/**
	 * Removes every row; it is called only when the stored row could not be read.
	 */
	private void deleteAllInfo() {
		db.delete("information", null, null);
	}

	public PasswordInfo getPasswordInfo() {
		// Only the first row returned is used, and any further rows are ignored.
		Cursor cursor = db.query("information", columns, null, null, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			PasswordInfo result;
			// Only IllegalStateException is handled here; on it the whole table is wiped and an
			// empty result is returned.
			try {
				result = readPasswordInfo(cursor);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				deleteAllInfo();
				result = emptyPasswordInfo(cursor);
			}
			return result;
		}
		return emptyPasswordInfo(cursor);
	}

	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void updatePassword(String encryptPw) {

		ContentValues values = new ContentValues();
		values.put("password", encryptPw);
		// There is no where clause, so every row in the table gets the new password.
		db.update("information", values, null, null);
	}

	private PasswordInfo readPasswordInfo(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		String password = cursor.getString(cursor.getColumnIndex("password"));
		int questionId = cursor.getInt(cursor.getColumnIndex("question_id"));
		String question = null;
		// A question id of 0 or less means no question was chosen, so the text stays null and no
		// lookup runs.
		if (questionId > 0) {
			question = getQuestionText(questionId);
		}
		String answer = cursor.getString(cursor.getColumnIndex("answer"));
		PasswordInfo info = new PasswordInfo(id, password, questionId, question, answer);
		// The success path closes the cursor here; the failure and no-row paths close it through
		// emptyPasswordInfo.
		cursor.close();
		return info;
	}

	private PasswordInfo emptyPasswordInfo(Cursor cursor) {
		if (cursor != null)
			cursor.close();
		return PasswordInfo.createEmpty();
	}

	public void updateQuestion(PasswordInfo info) {

		ContentValues values = new ContentValues();
		values.put("question_id", info.getQuestionId());
		values.put("answer", info.getAnswer());
		// The row is matched by the info's id, so the info must come from a row that was already
		// read.
		db.update("information",
				values, "id=" + info.getId(), null);
	}

	private String getQuestionText(int questionId) {
		// A fresh data source is opened on each call, and getQuestionById throws if no row has
		// this id.
		QuestionsDataSource source = new QuestionsDataSource(context);
		source.open();
		QuestionItem userQuestions = source.getQuestionById(questionId);
		return userQuestions.getDescription();
	}

	public void insertPasswordInfo(PasswordInfo info) {

		ContentValues values = new ContentValues();
		values.put("password", info.getPassword());
		values.put("question_id", info.getQuestionId());
		values.put("answer", info.getAnswer());

		// The id is not written, so any id set on the passed info is ignored.
		db.insert("information", null, values);
	}

	public void updatePasswordById(PasswordInfo info, String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		// Unlike updatePassword, only the row with the info's id changes.
		db.update("information", values, "id=" + info.getId(), null);
	}
}
