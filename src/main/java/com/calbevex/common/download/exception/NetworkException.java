package com.calbevex.common.download.exception;

/**
 * The connection was lost while a download was running. Its class travels back to the screens in
 * the failure broadcast.
 */
public class NetworkException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkException(String message) {
        super(message);
    }
}
