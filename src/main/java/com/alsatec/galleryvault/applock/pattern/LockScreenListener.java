package com.alsatec.galleryvault.applock.pattern;

/**
 * Listener for lock screen events.
 */
public interface LockScreenListener {
    /**
     * @param attemptCount the number of attempts
     */
    void onPasswordWrong(int attemptCount);

    /**
     * Called when a pattern that matches lets the user set a new password.
     */
    void onCreateNewPassword();

    /**
     * Called when the repeated new pattern differs from the first.
     */
    void onPasswordsNotMatching();

    void onSetSecurityQuestion();

    void onPasswordTooShort();

    void onPasswordCorrect();

    /**
     * @param password the entered password
     */
    void onNewPasswordCreated(String password);

    /**
     * Called when a new pattern was drawn once and must be drawn again to confirm it.
     */
    void onInputPasswordAgain();
}
