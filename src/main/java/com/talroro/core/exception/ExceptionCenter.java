package com.talroro.core.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Its status and message reach the client as the HTTP status and the error body's "message".
 */
public class ExceptionCenter extends ResponseStatusException {
    public ExceptionCenter(HttpStatus status, String message) {
        super(status, message);
    }
}
