/*
 * Receives the outcome of a verify step: success, or failure with an isLock flag.
 */
package com.jalnoren.listeners;

public interface VerifyListener {
    void verifySuccessful();

    void verifyFailure(boolean isLock);
}
