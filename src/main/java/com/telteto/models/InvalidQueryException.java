/*
 * Checked exception carrying a query-failure reason, readable both as the message and through
 * getQueryCause.
 */
package com.telteto.models;

public class InvalidQueryException extends Exception {
    private final String mCause;
    public InvalidQueryException(String cause) {
        super(cause);
        mCause = cause;
    }
    public final String getQueryCause() {
        return mCause;
    }
}
