package com.dalvenix.ships.model.response;

/**
 * The body of every error the server sends: {"message": "..."}.
 */
public class ErrorResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
