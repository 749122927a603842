// Stand-in for the ad SDK (com.mngads), not the real SDK: the error that it reports.
package com.mngads.exceptions;

public class MAdvertiseException extends Exception {
    private final int errorCode;

    /** An error with no code of the SDK's own (0). */
    public MAdvertiseException(String message) {
        this(message, 0);
    }

    public MAdvertiseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
