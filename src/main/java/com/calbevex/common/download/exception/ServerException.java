package com.calbevex.common.download.exception;

/**
 * The server answered with an error status, no body, no length or a body of the wrong size.
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
