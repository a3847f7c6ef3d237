/*
 * Immutable pair of a question's row id and its display text.
 */
package com.alsatec.galleryvault.applock.pattern;

public class QuestionItem {
	private long id;
	private String description;
	
	public QuestionItem(long id, String description){
		this.id = id;
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public long getId() {
		return id;
	}
	
}
