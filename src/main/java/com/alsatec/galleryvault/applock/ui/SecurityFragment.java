/*
 * Runs the security-question screen of the lock flow in one of three states read from the
 * arguments: 1 pairs a new password with a question and answer, 2 checks the answer before a
 * password reset, and 9 or 10 replace the stored question. onCreateView wires the views for the
 * state, fills the adapter with stored questions plus a trailing custom entry, and posts a message
 * that attaches the adapter. Save goes through onSubmitAnswerClicked or submitFromSpinner. A
 * custom question is inserted on a worker thread, and a handler message brings control back to
 * createNewUser, which either rewrites the question or inserts the full record and leaves.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.applock.pattern.PasswordInfo;
import com.alsatec.galleryvault.applock.pattern.PasswordInfoStore;
import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.pattern.QuestionItem;
import com.alsatec.galleryvault.applock.pattern.QuestionsDataSource;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.widget.SuperSpinner;
import com.alsatec.tools_privacyspacy.utils.LockActivityManager;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

import common.util.log.Logger;

public class SecurityFragment extends Fragment
		implements View.OnClickListener, SuperSpinner.PopListener, UnlockActivity.BackPressHandler {

	/**
	 * Caps both the custom question and the answer fields at 10 characters through the shared
	 * lengthFilter.
	 */
	private static final int MAX_QUESTION_LENGTH = 10;
	private static final int MSG_UPDATE_LATER = 2;
	private static final int MSG_CREATE_NEW_USER = 3;

	// 1: setup, 2: retrieve, 9/10: changing the question from settings
	private int state = 1;
	private TextView titleView, hintView, questionTitle;
	private SuperSpinner spinner;
	private EditText questionInputView;
	private TextView answerTitle;
	private Button saveBtn, cancelBtn;
	private EditText answerView;
	private Context context;
	private String selectedQuestionText;
	private QuestionItem selectedQuestion;
	private String password;
	/**
	 * Starts as an empty record so that states which never call openDataSource still have an
	 * object to fill; openDataSource replaces it with the stored record.
	 */
	private PasswordInfo settings = PasswordInfo.createEmpty();
	private ArrayList<QuestionItem> questions;
	private PasswordInfoStore dataSource;
	private Toast toast;
	private QuestionAdapter adapter;
	/**
	 * Read from the "enter_mode" argument. On cancel, 6 and 7 store and return a result, 9 and 10
	 * just close the activity, and other values pop the back stack.
	 */
	private int enterMode;
	/**
	 * Index of the last spinner item picked; it stays 0 until the user picks, so the first
	 * question counts as chosen by default.
	 */
	private int selectedPosition;

	private InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_QUESTION_LENGTH);
	/**
	 * Opens the spinner popup; onClick posts it with a 300 ms delay after the keyboard-hiding
	 * call.
	 */
	private Runnable deferredSpinnerPerform = new Runnable() {

		@Override public void run() {
			spinner.performClick();
		}
	};

	/**
	 * Created without a Looper, so it runs messages on the thread that built the fragment;
	 * saveCustomQuestion relies on it to get back from its worker thread before touching views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Logger.info("handleMessage: msg.what:" + msg.what);
			switch (msg.what) {
			case MSG_UPDATE_LATER:
				showQuestionSpinner();
				break;
			case MSG_CREATE_NEW_USER:
				createNewUser();
				break;
			}
		}
	};

	private void showQuestionSpinner() {
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the spinner text and shows the input, opening the keyboard on it after 500 ms.
	 */
	private void showCustomQuestionInput() {
		spinner.setText("");
		questionInputView.setVisibility(View.VISIBLE);

		PatternUtils.showKeyboard((Activity) context, questionInputView, 500);
	}

	/**
	 * Reads the questions on the calling thread, the UI thread from onCreateView; the adapter gets
	 * one text per question plus the custom entry, so the last adapter index is the custom one.
	 */
	private void loadQuestions() {
		Logger.debug("startLoadQuestionsTask: ");
		QuestionsDataSource questionRepo = new QuestionsDataSource(context);
		questionRepo.open();

		questions = questionRepo.getQuestionsForLocale();
		ArrayList<String> texts = buildQuestionTexts(questions);
		adapter.addAll(texts);

		// Attaching the adapter is deferred through the handler to a later pass of the message
		// loop.
		handler.sendEmptyMessage(MSG_UPDATE_LATER);
	}

	/**
	 * In state 2 a correct answer opens the pattern or digit screen, picked by unlock mode (1
	 * gives pattern), with retrieve_password set; a wrong one shows a toast. State 1 saves with
	 * the picked or custom question.
	 */
	private void onSubmitAnswerClicked() {
		Logger.debug("submitAnswerClicked: mCurrState:" + state);
		switch (state) {
		case 2:
			if (isAnswerCorrect()) {
				hideKeyboard();
				Fragment fragment;
				if (FingerprintUnlockManager.getInstance().getUnlockMode(context) == 1) {
					fragment = PatternFragment.newInstance();
				} else {
					fragment = DigitalFragment.newInstance();
				}
				Bundle bundle = new Bundle();
				bundle.putInt("enter_mode", enterMode);
				bundle.putBoolean("retrieve_password", true);
				fragment.setArguments(bundle);
				((UnlockActivity)context).replaceFragment(fragment, "SecurityFragment");
			} else {
				showToast(getString(R.string.answer_not_correct));
			}
			break;
		case 1:
			// Blocks saving when the answer is empty, or when the custom input is visible and
			// empty.
			if (!isAnswerEmpty()  && !isCustomQuestionEmpty()) {
				if (questionInputView.isShown()) {
					saveCustomQuestion();
				} else {
					createNewUser();
				}
			} else {
				showCannotSubmitToast();
			}
			break;
		}
	}

	/**
	 * Only states 9 and 10 take this path: it overwrites the stored question and answer, leaves
	 * the password alone, marks that a question exists and closes the activity. Other states get
	 * false and fall through to the full insert.
	 */
	private boolean tryFinishRetrieval() {
		if ((state == 9)
				|| (state == 10)) {
			settings.setQuestionId(selectedQuestion.getId());
			settings.setQuestion(selectedQuestion.getDescription());
			settings.setAnswer(answerView.getText().toString());

			dataSource.updateQuestion(settings);

			LockStateHelper.setHasAppQuestion(context, true);

			((Activity) context).finish();
			return true;
		}
		return false;
	}

	private boolean isAnswerCorrect() {
		String answer = answerView.getText().toString();
		// Example: three stored questions give four items; picking index 3 compares the typed
		// custom text, and any lower index compares that item's text.
		selectedQuestionText = adapter.getItem(selectedPosition);

		int customQuestionPosition = adapter.getCount() - 1;
		if (selectedPosition == customQuestionPosition) {
			selectedQuestionText = questionInputView.getText().toString();
		}

		final String question = settings.getQuestion();
		final String retrievedAnswer = settings.getAnswer();
		if ((question != null) && (retrievedAnswer != null)) {
			Logger.debug("IsCorrectAnswerForSecurtyQuestion: mQuestion="
					+ selectedQuestionText);
			Logger.debug("IsCorrectAnswerForSecurtyQuestion: mQuestion="
					+ hintView.getText().toString());
			// Both question text and answer must match exactly, case included; a stored record
			// with no question or answer never matches.
			if (question.equals(selectedQuestionText)) {
				if (retrievedAnswer.equals(answer)) {
					return true;
				}
			}
		}
		return false;
	}

	private void showCannotSubmitToast() {
		Toast.makeText(context, R.string.cannot_submit_question,
				Toast.LENGTH_SHORT).show();
	}

	private boolean isAnswerEmpty() {
		return answerView.getText().toString().isEmpty();
	}

	/**
	 * The insert runs on a new thread; if insertQuestion returns -1 the thread ends with no
	 * message and no toast, so the screen stays as it is.
	 */
	private void saveCustomQuestion() {
		new Thread(new Runnable() {

			@Override public void run() {
				long id;
				String description = questionInputView.getText().toString();
				QuestionItem item = new QuestionItem(0L, description);

				QuestionsDataSource questionRepo = new QuestionsDataSource(context);
				questionRepo.open();
				id = questionRepo.insertQuestion(item);

				if (id != -1) {
					// Assigned on the worker thread and read by createNewUser once the handler
					// message arrives.
					selectedQuestion = questionRepo.getQuestionById(id);
					handler.sendEmptyMessage(MSG_CREATE_NEW_USER);
				}
			}
		}).start();
	}

	private void createNewUser() {
		Logger.debug("createNewUser mSelectedQuestion" + selectedQuestion);
		// Falls back to the first loaded question when the user never picked one; with no
		// questions loaded there is nothing to save.
		if (selectedQuestion == null) {
			if (questions != null && questions.size() != 0) {
				selectedQuestion = questions.get(0);
			} else {
				showCannotSubmitToast();
				return;
			}
		}

		// Must run before the insert below, otherwise states 9 and 10 would store a second full
		// record instead of updating the question.
		if (tryFinishRetrieval()) {
			return;
		}

		settings.setId(0);// set id as 0
		settings.setPassword(password);
		settings.setQuestionId(selectedQuestion.getId());
		settings.setQuestion(selectedQuestion.getDescription());
		settings.setAnswer(answerView.getText().toString());
		settings.setEmpty(false);

		// In state 1 dataSource comes from onResume, since onCreateView opens the store only for
		// states 2, 9 and 10.
		dataSource.insertPasswordInfo(settings);
		LockStateHelper.setHasAppQuestion(context, true);

		launchMainActivity();
	}

	/**
	 * Cancel path for enter modes 6 and 7: stores the password field (set from the arguments only
	 * in state 1) with whatever question data settings already holds, then returns RESULT_OK.
	 */
	private void finishRetrieval() {
		settings.setId(0);
		settings.setPassword(password);
		settings.setEmpty(false);

		dataSource.insertPasswordInfo(settings);

		LockStateHelper.setNeedLockUi(context, true);

		((Activity) context).setResult(Activity.RESULT_OK);
		((Activity) context).finish();
	}

	/**
	 * Same checks as the state 1 branch of onSubmitAnswerClicked, used by states 9 and 10, whose
	 * createNewUser call then ends in tryFinishRetrieval.
	 */
	private void submitFromSpinner() {
		if (!isAnswerEmpty()  && !isCustomQuestionEmpty()) {
			if (questionInputView.isShown()) {
				saveCustomQuestion();
			} else {
				createNewUser();
			}
		} else {
			showCannotSubmitToast();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(answerView.getWindowToken(), 0);
	}

	private void hideKeyboardIfShown() {
		// Returns early when nothing has focus, because the window token below comes from the
		// focused view.
		if (null == ((Activity)context).getCurrentFocus()) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService
				(Context.INPUT_METHOD_SERVICE);
		// 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly stays
		// up.
		imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), 2);
	}

	public static SecurityFragment newInstance() {
		return new SecurityFragment();
	}

	private void openDataSource() {
		Logger.debug("openDataSource");
		// Errors from opening or reading are only logged, so settings keeps its earlier value when
		// the read fails.
		dataSource = PasswordInfoStore.getInstance(context);
		try {
			dataSource.open();
			settings = dataSource.getPasswordInfo();
		} catch (Exception e) {
			Logger.error("onPostExecute: ", e);
		}
	}

	/**
	 * A hidden custom input never counts as empty, so it blocks saving only while visible.
	 */
	private boolean isCustomQuestionEmpty() {
		return questionInputView.isShown()
				&& questionInputView.getText().toString().isEmpty();
	}

	public void launchMainActivity() {
		Logger.debug("launchMainActivity mCurrMode" + enterMode);
		// Modes 6 and 7 hand RESULT_OK back and ask for the lock screen again; other modes open
		// the home screen and close all lock activities. The host activity is finished in both
		// cases.
		if (enterMode != 6 && enterMode != 7) {
			Intent intent = new Intent(context, HomeActivity.class);
			startActivity(intent);
			LockActivityManager.finishLockActivities();
		} else {
			((Activity) context).setResult(Activity.RESULT_OK);
			LockStateHelper.setNeedLockUi(context, true);
		}
		((Activity) context).finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c6://cancel
			if ((enterMode == 6) || (enterMode == 7)) {
				finishRetrieval();
			} else if ((enterMode == 9)
					|| (enterMode == 10)) {
				((Activity) context).finish();
			} else {
				getFragmentManager().popBackStack();
			}
			break;
		case R.id.c8://save
			if ((state == 9)
                    || (state == 10)) {
				submitFromSpinner();
			} else {
				onSubmitAnswerClicked();
			}
			break;

		// Taps on the custom question input reopen the question popup, but only when
		// isDebouncedClick reports a tap less than 1000 ms after the previous one.
		case R.id.dk:
			if(isDebouncedClick(v)){
				hideKeyboardIfShown();
				spinner.postDelayed(deferredSpinnerPerform, 300);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments state stays 1; with arguments but no "security_state" key, getInt
		// gives 0, which matches no branch in onCreateView.
		Bundle args = getArguments();
		if (null != args) {
			state = args.getInt("security_state");
			if (state == 1) {
				password = args.getString("security_password");
			}

			enterMode  = args.getInt("enter_mode", 0);
            Logger.debug("onCreate: mCurrState:" + state + " mCurrMode:" + enterMode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug("onCreateView: ");
		View result = inflater.inflate(R.layout.c7, container, false);

		context = getActivity();
		// State 2 also runs the setup wiring so the spinner, buttons and answer field exist before
		// the retrieve views retitle the screen.
		if (state == 1) {
			initSetupViews(result);
		} else if (state == 2) {
			openDataSource();
			initSetupViews(result);
			initRetrieveViews(result);
		} else if ((state == 9)
                || (state == 10)) {
            Logger.debug("onCreateView: 9,10");
			openDataSource();
			initSetupViews(result);
		}

		adapter = new QuestionAdapter(context);
		loadQuestions();

		// Registers for back presses only when hosted by UnlockActivity; handleBackPress then pops
		// the given back stack.
		if (context instanceof UnlockActivity) {
			((UnlockActivity)context).setBackPressHandler(this);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched again on every resume, which is also the only place state 1 gets its store.
		dataSource = PasswordInfoStore.getInstance(context);
	}

	/**
	 * Reuses ids already wired by initSetupViews, so it must run after it; it only retitles, shows
	 * the hint view and refocuses the answer.
	 */
	private void initRetrieveViews(View result) {
		titleView = (TextView) result.findViewById(R.id.nd);
		questionTitle = (TextView) result.findViewById(R.id.n9);
		questionTitle.setText(R.string.answer_question_title);

		initHintView(result);
		initAnswerInput(result);
	}

    private void initSetupViews(View result) {
        titleView = (TextView) result.findViewById(R.id.nd);
        titleView.setText(getString(R.string.select_security_question_type));

        questionInputView = (EditText) result.findViewById(R.id.dk);
        questionInputView.setOnClickListener(this);
        questionInputView.setFilters(new InputFilter[] { lengthFilter });

        questionTitle = (TextView) result.findViewById(R.id.n9);
        questionTitle.setText(getString(R.string.set_security_question));

        spinner = (SuperSpinner) result.findViewById(R.id.k2);
        spinner.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                R.drawable.ca, 0);
        spinner.setOnPopItemClickListener(this);

        answerTitle = (TextView) result.findViewById(R.id.n8);
        answerView = (EditText) result.findViewById(R.id.dj);
        answerView.setFilters(new InputFilter[] { lengthFilter });
        saveBtn = (Button) result.findViewById(R.id.c8);
        saveBtn.setOnClickListener(this);
        cancelBtn = (Button) result.findViewById(R.id.c6);
        cancelBtn.setOnClickListener(this);

        // Cancel is made visible only for enter modes 7 to 10; otherwise it keeps the layout's
        // visibility.
        if ((enterMode == 7)
                || (enterMode == 8)
                || (enterMode == 9)
                || (enterMode == 10)) {
            cancelBtn.setVisibility(View.VISIBLE);
        }

        answerView.requestFocus();
        PatternUtils.showKeyboard((Activity) context, answerView, 400);
    }

    private void initHintView(View result) {
        hintView = (TextView) result.findViewById(R.id.ne);
        hintView.setVisibility(View.VISIBLE);
    }

    // status 0 means the popup is shown
    private void updateAnswerVisibility(int status) {
        answerTitle.setVisibility((status == 0 ? View.INVISIBLE : View.VISIBLE));
        answerView.setVisibility((status == 0 ? View.INVISIBLE : View.VISIBLE));
        saveBtn.setVisibility((status == 0 ? View.INVISIBLE : View.VISIBLE));
        // The condition is inverted compared with the lines above, but the result is the same:
        // hidden while the popup is shown.
        cancelBtn.setVisibility((status != 0 ? View.VISIBLE : View.INVISIBLE));

        if ((status == 0)) {
            hideKeyboard();
        }
    }

	/**
	 * Matches by text, not by index, against the entry buildQuestionTexts appends last.
	 */
	private boolean isCustomQuestionAt(int position) {
		String customQuestion = adapter.getItem(position);
		return customQuestion.equals(getString(R.string.set_custom_question));
	}

    private void initAnswerInput(View result) {
        answerView = (EditText) result.findViewById(R.id.dj);
        answerView.requestFocus();
        PatternUtils.showKeyboard((Activity) context, answerView, 400);
    }

	/**
	 * Plain string adapter on layout dk whose items are the texts built by buildQuestionTexts.
	 */
	private class QuestionAdapter extends ArrayAdapter<String> {
		public QuestionAdapter(Context context) {
			super(context, R.layout.dk);
		}
	}

	/**
	 * Reuses one Toast, so repeated wrong answers replace the message instead of queueing new
	 * ones.
	 */
	private void showToast(String content) {
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	@Override
	public void handleBackPress(FragmentManager manager) {
		manager.popBackStack();
	}

	private ArrayList<String> buildQuestionTexts(ArrayList<QuestionItem> questions) {
		ArrayList<String> questionTitles = new ArrayList<>();
		for (QuestionItem item : questions) {
			questionTitles.add(item.getDescription());
		}
		questionTitles.add(getString(R.string.set_custom_question));
		return questionTitles;
	}

	//防抖处理
	private boolean isDebouncedClick(View v){
		// Returns true only when this view was tapped less than 1000 ms before, keeping the time
		// in the view tag, and each call stores the current time. Example: taps at 0 and 600 ms
		// give false then true; taps at 0 and 1500 ms give false twice.
		boolean isBounded = false;
		Long currentTime = System.currentTimeMillis();
		if(v.getTag() instanceof Long){
			Long lastTime = (Long) v.getTag();
			if(currentTime - lastTime < 1000){
				isBounded = true;
			}
			v.setTag(currentTime);
		}else{
			v.setTag(currentTime);
		}
		return isBounded;
	}

	@Override public void onPopItemClick(SuperSpinner view, int position, long id) {
		Logger.debug("onPopItemClick,position=" + position);

		selectedPosition = position;
		if (isCustomQuestionAt(position)) {
			showCustomQuestionInput();
			return;
		}

		questionInputView.setVisibility(View.INVISIBLE);
		// Adapter positions line up with the questions list because the custom entry is the only
		// extra item and sits last.
		selectedQuestion = questions.get(position);
	}

	@Override public void onPopStateChange(int status) {
		Logger.debug("OnPopStateChange,state=" + status);
		// Status 0 means the popup is shown. The arrow drawable is swapped to match, and the
		// answer controls are hidden while the popup is shown.
		Drawable d = (status == 0) ? getResources()
				.getDrawable(R.drawable.cg) : getResources()
				.getDrawable(R.drawable.ca);
		int h = d.getIntrinsicHeight();
		int w = d.getIntrinsicWidth();
		// setCompoundDrawables draws nothing without bounds, unlike the WithIntrinsicBounds call
		// in initSetupViews, so the bounds are set from the drawable's own size first.
		d.setBounds(0, 0, w, h);
		spinner.setCompoundDrawables(null, null, d, null);

		updateAnswerVisibility(status);
	}
}
