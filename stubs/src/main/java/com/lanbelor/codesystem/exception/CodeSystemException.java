/*
 * Stand-in for the host framework's checked exception.
 */
package com.lanbelor.codesystem.exception;

public class CodeSystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public CodeSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
