package com.alsavo.base.exception;

/**
 * Stand-in for the app framework's exception type, handed to URI callbacks.
 */
public class DDException extends Exception {
    public DDException(String message) {
        super(message);
    }
}
