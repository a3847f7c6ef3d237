/*
 * Turns each completed pattern from a PatternView into lock-screen events on a LockScreenListener,
 * and decides what the pattern means from the LockPasswordHandler state. When a password is set,
 * the pattern is checked against the stored hash and failures are counted. When only a security
 * question is set, a match opens new-password creation. Otherwise, while locked, two matching
 * entries in a row create a new password, and lastPattern holds the first of those entries between
 * calls.
 */
package com.alsatec.galleryvault.applock.pattern;

import common.util.log.Logger;

public class PatternLockController implements PatternView.OnPatternDetectedListener {

    private PatternView patternView;
    private LockPasswordHandler stateProvider;
    private LockScreenListener view;
    
    private String lastPattern;
    private int failCount = 0;

    public PatternLockController(PatternView patternView, LockPasswordHandler stateProvider, LockScreenListener view) {
        this.patternView = patternView;
        this.stateProvider = stateProvider;
        this.view = view;
        this.failCount = 0;
        // Registers itself so that onPatternDetected runs after each finished pattern.
        patternView.setOnPatternDetectedListener(this);
        patternView.setTactileFeedbackEnabled(false);
    }

    private void clearPattern(){
        patternView.clearPattern();
    }
    
    private String readPatternString(){
        return patternView.getPatternString();
    }
    
    public void setLastPattern(String s) {
        this.lastPattern = s;
    }

    public void clearLastPattern() {
        this.lastPattern = null;
    }
    
    private boolean isPasswordCorrect(String pattern){
        // With no stored state or no stored password, every pattern is rejected.
        if(stateProvider.getPasswordState() ==null || stateProvider.getPasswordState().getPassword() ==null){
            return false;
        }
        // The stored value is compared with PatternUtils.md5Hash of the raw pattern string, so
        // both values must be built the same way.
        return stateProvider.getPasswordState().getPassword().equals(PatternUtils.md5Hash(pattern));
    }
    
    private boolean matchesLastPattern(String s) {
        return lastPattern != null && s.equals(lastPattern);
    }
    
    private void recordNewPassword(String currentPattern){
        Logger.log("PatternManager recordNewPassword==>currentPattern:" + currentPattern);
        if (currentPattern == null) {
            return;
        } else if (matchesLastPattern(currentPattern)) {
            view.onNewPasswordCreated(currentPattern);
            clearLastPattern();
            // An empty stored state means no credential row exists yet, so the user is sent on to
            // choose a security question.
            if (stateProvider.getPasswordState().isEmpty()) {
            	view.onSetSecurityQuestion();
            } else {
            	view.onPasswordCorrect();
            }
        } else {
            Logger.log("PatternManager recordNewPassword==>mLastPattern is null:" + (lastPattern == null));
            if(lastPattern == null){
                // The pattern string is split on "&", and fewer than four parts counts as too
                // short: "1&2&3" gives 3 and is rejected, while "1&2&3&4" gives 4 and is kept for
                // confirmation.
                if (currentPattern.split("&").length < 4) {
                    view.onPasswordTooShort();
                } else {
                    view.onInputPasswordAgain();
                    setLastPattern(currentPattern);
                }
            } else {
            	// A second entry that differs resets the flow, so the next pattern is treated as a
            	// first entry again.
            	view.onPasswordsNotMatching();
                clearLastPattern();
            }
        }
    }

    @Override
    public void onPatternDetected() {
        String currentPattern = readPatternString();
        Logger.log("PatternManager onPatternDetected currentPattern:" + currentPattern);
        // The view is cleared straight after reading, so the string has to be taken first.
        clearPattern();
        if(stateProvider.isPasswordSet()){
            if(isPasswordCorrect(currentPattern)){
                Logger.log("PatternManager onPatternDetected==>successPassWord");
                view.onPasswordCorrect();
                // failCount is reset only on success and grows across wrong attempts, so the third
                // wrong pattern in a row reports 3.
                failCount = 0;
            } else {
                Logger.log("PatternManager onPatternDetected==>showPasswordIsWrong");
                failCount++;
                view.onPasswordWrong(failCount);
            }
        } else if(stateProvider.isSecurityQuestionSet()){
            if(isPasswordCorrect(currentPattern)){
                Logger.log("PatternManager onPatternDetected==>showCreateNewPassword");
                view.onCreateNewPassword();
            } else {
                Logger.log("PatternManager onPatternDetected==>showPasswordIsWrong");
                // Wrong entries in this state leave failCount untouched and always report 0.
                view.onPasswordWrong(0);
            }
        } else if (stateProvider.isLocked())	{
            Logger.log("PatternManager onPatternDetected==>recordNewPassword");
            recordNewPassword(currentPattern);
        }
    }
}
