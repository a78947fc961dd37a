package com.zaltavio.hbzy.utils;

/** The outcome of an operation on the server: whether it succeeded and the message to show. */
public class OperationResult {
    private final boolean successful;
    private final String message;

    /**
     * Both values are fixed at construction and cannot change afterwards.
     */
    public OperationResult(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
}
