// Stands in for the naiksoftware STOMP client (StompProtocolAndroid, not served): a STOMP 1.2
// client over OkHttp's WebSocket. It sends CONNECT when the socket opens, reports OPENED on
// CONNECTED, subscribes per topic() stream, sends SEND frames, beats every client heartbeat and
// reports FAILED_SERVER_HEARTBEAT when the server stays silent for twice its heartbeat.
package ua.naiksoftware.stomp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private final String url;
    private final PublishProcessor<LifecycleEvent> lifecycle = PublishProcessor.create();
    private final PublishProcessor<StompMessage> messages = PublishProcessor.create();
    private final AtomicInteger subscriptionIds = new AtomicInteger();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private int clientHeartbeat;
    private int serverHeartbeat;
    private volatile long lastReceived;
    private volatile boolean connected;
    private WebSocket socket;

    StompClient(String url) {
        this.url = url;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(List<StompHeader> headers) {
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                StringBuilder frame = new StringBuilder("CONNECT\naccept-version:1.2\nheart-beat:")
                        .append(clientHeartbeat).append(',').append(serverHeartbeat).append('\n');
                for (StompHeader header : headers) {
                    frame.append(header.getKey()).append(':').append(header.getValue()).append('\n');
                }
                webSocket.send(frame.append('\n').append('\0').toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                lastReceived = System.currentTimeMillis();
                if (text.trim().isEmpty()) return;
                StompMessage message = parse(text);
                if (message.getCommand().equals("CONNECTED")) {
                    connected = true;
                    startHeartbeats(message.findHeader("heart-beat"));
                    // OPENED goes out only once the server's CONNECTED frame arrives, when
                    // isConnected is already true; the library reports OPENED earlier, as soon as
                    // the socket opens and before CONNECT is sent.
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                } else if (message.getCommand().equals("MESSAGE")) {
                    messages.onNext(message);
                } else if (message.getCommand().equals("ERROR")) {
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR));
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                connected = false;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                connected = false;
                // This stub's ERROR event carries no cause, and the throwable is dropped; the
                // library's event for a socket failure holds the exception.
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR));
            }
        });
    }

    /** Messages sent to the destination, subscribed while the stream is; SUBSCRIBE goes once the stream listens. */
    public Flowable<StompMessage> topic(String destination) {
        String id = String.valueOf(subscriptionIds.incrementAndGet());
        return Flowable.create(emitter -> {
            Disposable listening = messages.filter(m -> destination.equals(m.findHeader("destination"))).subscribe(emitter::onNext);
            socket.send("SUBSCRIBE\nid:" + id + "\ndestination:" + destination + "\nack:auto\n\n\0");
            emitter.setCancellable(() -> {
                listening.dispose();
                if (connected) socket.send("UNSUBSCRIBE\nid:" + id + "\n\n\0");
            });
        }, BackpressureStrategy.BUFFER);
    }

    public Completable send(String destination, String payload) {
        return Completable.fromAction(() -> {
            if (!connected || !socket.send("SEND\ndestination:" + destination + "\ncontent-type:application/json\n\n" + payload + "\0")) {
                throw new IllegalStateException("not connected");
            }
        });
    }

    public void disconnect() {
        timer.shutdownNow();
        if (socket != null) {
            if (connected) socket.send("DISCONNECT\n\n\0");
            socket.close(1000, null);
        }
        connected = false;
    }

    /** Client beats as asked; the server's silence counts after max(its offer, ours), twice over. */
    private void startHeartbeats(String serverOffer) {
        String[] offer = serverOffer == null ? new String[]{"0", "0"} : serverOffer.split(",");
        long serverSends = Long.parseLong(offer[0].trim());
        long serverWants = Long.parseLong(offer[1].trim());
        if (clientHeartbeat > 0 && serverWants > 0) {
            long every = Math.max(clientHeartbeat, serverWants);
            timer.scheduleAtFixedRate(() -> socket.send("\n"), every, every, TimeUnit.MILLISECONDS);
        }
        if (serverHeartbeat > 0 && serverSends > 0) {
            long every = Math.max(serverHeartbeat, serverSends);
            timer.scheduleAtFixedRate(() -> {
                if (connected && System.currentTimeMillis() - lastReceived > 2 * every) {
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT));
                }
            }, every, every, TimeUnit.MILLISECONDS);
        }
    }

    private static StompMessage parse(String frame) {
        String text = frame.replaceFirst("^\n+", "");
        int end = text.indexOf("\n\n");
        String head = end < 0 ? text : text.substring(0, end);
        String body = end < 0 ? "" : text.substring(end + 2);
        int nul = body.indexOf('\0');
        if (nul >= 0) body = body.substring(0, nul);
        String[] lines = head.split("\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && !headers.containsKey(lines[i].substring(0, colon))) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        return new StompMessage(lines[0].trim(), headers, body);
    }
}
