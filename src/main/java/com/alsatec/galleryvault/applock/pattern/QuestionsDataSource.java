/*
 * Keeps the security-question list in the "questions" table of the shared database, with one row
 * per question per language tag. fillQuestionTable seeds the table from localized string-array
 * resources, getQuestionsForLocale picks the rows for the current locale, and getQuestionById
 * resolves a single question. open() must be called before the query and insert methods, because
 * db is null until then.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fortrust.privatespace.R;

import common.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class QuestionsDataSource {
	
	private SQLiteDatabase db;
	private LockQuestionDbHelper dbHelper;
	private Context context;
	private String[] columns = {
			"id",
			"language_tag",
			"description"
	};
	
	/**
	 * Maps each supported language tag to the string-array resource that holds its questions; it
	 * also decides which tags getQuestionsForLocale accepts.
	 */
	public static HashMap<String,Integer> languageResIds = new HashMap<String,Integer>();
	static {
		languageResIds.put("en", R.array.c);
		languageResIds.put("zh_CN", R.array.d);
		languageResIds.put("zh_TW", R.array.e);
	}
	
	public QuestionsDataSource(Context context){
		this.dbHelper = LockQuestionDbHelper.getInstance(context.getApplicationContext());
		this.context = context;
	}
	/**
	 * Takes the database directly instead of using open(); languages are inserted in HashMap
	 * iteration order, which is not fixed.
	 */
	public static void fillQuestionTable(SQLiteDatabase db, Context context) {
		Logger.log("QuestionsDataSource fillQuestionTable:");
		for(String languageTag: languageResIds.keySet()){
			String[] questions = context.getResources().getStringArray(languageResIds.get(languageTag));
			for(String questionString : questions){
				Logger.log("QuestionsDataSource languageTag:" + languageTag);
				Logger.log("QuestionsDataSource questionString:"+questionString);
				ContentValues values = new ContentValues();
				values.put("language_tag", languageTag);
				values.put("description", questionString);
				db.insert("questions", null, values);
			}
		}
	}
	
	public ArrayList<QuestionItem> getQuestionsForLocale(){
		String localeTag = getLocaleTag();
		// Any tag that starts with "en", such as "en_US" or "en_GB", collapses to "en".
		if(localeTag.charAt(0) == 'e' && localeTag.charAt(1) == 'n') localeTag = "en";
		if(!languageResIds.containsKey(localeTag)){
			Locale locale = context.getResources().getConfiguration().locale;
			// The tag is rebuilt as language_country, which drops extra parts such as a script, so
			// "zh_CN_#Hans" becomes "zh_CN"; a tag that is still unknown, such as "fr_FR", falls
			// back to "en".
			localeTag = locale.getLanguage() + "_" + locale.getCountry();
			if(!languageResIds.containsKey(localeTag)) localeTag = "en";
		}
		Cursor cursor = db.query("questions", columns, "language_tag =?", new String[]{localeTag}, null, null, null);
		if(cursor != null){
			return readQuestions(cursor);
		}
		
		throw new RuntimeException("query questions from database returned null cursor.");
		
	}
	
	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}
	
	private QuestionItem readQuestion(Cursor cursor){
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		String description = cursor.getString(cursor.getColumnIndex("description"));
		return new QuestionItem(id, description);
	}
	
	private ArrayList<QuestionItem> readQuestions(Cursor cursor){
		ArrayList<QuestionItem> questions = new ArrayList<QuestionItem>();
		// The cursor starts before the first row, so the loop reads every row.
		while(cursor.moveToNext()){
			questions.add(readQuestion(cursor));
		}
		cursor.close();
		return questions;
	}

	public String getLocaleTag(){
		return context.getResources().getConfiguration().locale.toString();
	}
	
	public QuestionItem getQuestionById(long id){
		Cursor cursor = db.query("questions", columns, "id =?", new String[]{String.valueOf(id)}, null, null, null);
		if(cursor != null && cursor.moveToNext()){
			QuestionItem item = readQuestion(cursor);
			cursor.close();
			return item;
		} else {
			// An unknown id is treated as an error, not as a null result.
			throw new RuntimeException(" Cannot find user question from id : " + id);
		}
	}
	
	public long insertQuestion(QuestionItem item){
		ContentValues values = new ContentValues();
		// Only the description is written, so the new row has no language_tag and
		// getQuestionsForLocale never returns it.
		values.put("description", item.getDescription());

		return db.insert("questions", null, values);
	}
	
	
}
