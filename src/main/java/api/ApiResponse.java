package api;

/**
 * A finished call to the app's REST server: the body text and the HTTP status. A refused auth
 * token comes back as the body "Auth token do not match".
 */
public class ApiResponse {

    private final String body;
    private final int statusCode;

    public ApiResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int code() {
        return statusCode;
    }
}
