/*
 * Checked exception carrying a readable reason, thrown by tasks for missing settings and rejected
 * logins.
 */
package com.evvinia.flasher.async;

public class ExplicitException
        extends Exception {

    public ExplicitException(String reason) {
        super(reason);
    }

    public ExplicitException(Throwable cause,
                             String reason) {
        super(reason, cause);
    }
}
