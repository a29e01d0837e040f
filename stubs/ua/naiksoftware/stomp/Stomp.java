// Stands in for the naiksoftware STOMP client (StompProtocolAndroid, not served): makes a client
// for a socket URL. Every provider goes over OkHttp's WebSocket.
package ua.naiksoftware.stomp;

public class Stomp {
    public enum ConnectionProvider { OKHTTP, JWS }

    public static StompClient over(ConnectionProvider provider, String url) {
        return new StompClient(url);
    }
}
