package com.alsatec.galleryvault.applock.pattern;

/**
 * Contract for handling the lock password.
 */
public interface LockPasswordHandler {
    /**
     * @return true if locked
     */
    boolean isLocked();

    /**
     * @return true if a password is set
     */
    boolean isPasswordSet();

    /**
     * @return true if a security question is set
     */
    boolean isSecurityQuestionSet();

    /**
     * @return the current password state
     */
    PasswordInfo getPasswordState();

    /**
     * Stages of the password flow, from asking for the current password through changing it,
     * setting a new one, setting a security question and recovering it.
     */
    enum PasswordStage {
        NEED_PASSWORD,
        CHANGING_PASSWORD,
        NEW_PASSWORD,
        SET_SECURITY_QUESTION,
        RETRIEVE_PASSWORD
    }
}
