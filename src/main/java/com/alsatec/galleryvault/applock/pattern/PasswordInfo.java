/*
 * Holds one stored lock credential row (an id, the stored password string, the chosen security
 * question's id and text, and its answer) plus an empty flag meaning "no row found". Instances
 * come either from the full constructor, with empty false, or from createEmpty, with empty true
 * and every other field left at its default.
 */
package com.alsatec.galleryvault.applock.pattern;

public class PasswordInfo {
	private int id;
	private String password;
	private long questionId;
	private String question;
	private String answer;
	private boolean empty;
	
	/**
	 * Only reachable through createEmpty, so id and questionId stay 0 and the strings stay null.
	 */
	private PasswordInfo(){
		empty = true;
	}
	
	public PasswordInfo(int id,String password, long questionId, String question, String answer){
		this.id = id;
		this.password = password;
		this.questionId = questionId;
		this.question = question;
		this.answer = answer;
		this.empty = false;
	}
	
	public static PasswordInfo createEmpty(){
		return new PasswordInfo();
	}
	
	public String getAnswer() {
		return answer;
	}
	public String getPassword() {
		return password;
	}
	public long getQuestionId() {
		return questionId;
	}
	public String getQuestion() {
		return question;
	}
	
	public int getId() {
		return id;
	}
	
	public boolean isEmpty(){
		return empty;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	
}
