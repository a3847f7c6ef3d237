package com.alsatec.galleryvault.applock.pattern;

/**
 * Listener for lock screen events.
 */
public interface LockScreenListener {
    /**
     * @param attemptCount the number of attempts
     */
    void onAttemptCountChanged(int attemptCount);

    /**
     * Called when the entered password is accepted.
     */
    void onSuccess();

    /**
     * Called when the entered password is rejected.
     */
    void onFailure();

    void onReset();

    void onCancel();

    void onConfirm();

    /**
     * @param password the entered password
     */
    void onPasswordEntered(String password);

    /**
     * Called when the user asks to recover a forgotten password.
     */
    void onForgotPassword();
}
