package com.community.retrofit;

/** A failed community API call: the HTTP code (0 when none) and the error text. */
public class ApiError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
