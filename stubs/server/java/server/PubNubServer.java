/*
 * Stand-in for the PubNub realtime service that chat runs on, which can't be had here. The app
 * talks to it with the real PubNub library (com.pubnub:pubnub-gson), pointed at this server by
 * its origin setting. It keeps each channel's messages in memory, for as long as it runs, and
 * serves only the calls the library makes for the app: publish, subscribe (long poll), history,
 * leave, and push registration of channels for a device (add, remove, remove all).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class PubNubServer {

    /** One published message: its channel, its timetoken (units of 100 ns) and what was sent. */
    public static class Message {
        public final String channel;
        public final long timetoken;
        public final JsonElement payload;
        public final String publisher;

        Message(String channel, long timetoken, JsonElement payload, String publisher) {
            this.channel = channel;
            this.timetoken = timetoken;
            this.payload = payload;
            this.publisher = publisher;
        }
    }

    /** How long a subscribe call waits for a message before it answers with none. */
    private static final long LONG_POLL_MILLIS = 5000;

    private final List<Message> messages = new ArrayList<>();
    /** A device's push token to the channels that push to it. */
    public final Map<String, Set<String>> pushChannels = new LinkedHashMap<>();
    private long lastTimetoken;
    private boolean stopped;
    /** The channels of the subscribe calls waiting now, one entry per call. */
    private final List<String> listening = new ArrayList<>();
    private HttpServer http;

    /** Starts on the port (0 for any free one) of 127.0.0.1; returns the origin ("host:port") for the app. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** Keeps a message on its channel and wakes the subscribers waiting for it. */
    public synchronized Message publish(String channel, JsonElement payload, String publisher) {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        Message message = new Message(channel, lastTimetoken, payload, publisher);
        messages.add(message);
        notifyAll();
        return message;
    }

    /** A subscriber waits for the channel's messages now. */
    public synchronized boolean isListening(String channel) {
        return listening.contains(channel);
    }

    /** The messages of a channel, oldest first. */
    public synchronized List<Message> messages(String channel) {
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.channel.equals(channel)) {
                found.add(message);
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        JsonElement reply;
        try {
            if (path[0].equals("publish")) {
                // publish/{pubKey}/{subKey}/0/{channel}/0/{message}, or the message as a POST body
                String body = path.length > 6 ? path[6] : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Message message = publish(path[4], JsonParser.parseString(body), query.get("uuid"));
                reply = array(1, "Sent", String.valueOf(message.timetoken));
            } else if (path[0].equals("v2") && path[1].equals("subscribe")) {
                reply = subscribe(channels(path[3]), Long.parseLong(query.getOrDefault("tt", "0")));
            } else if (path[0].equals("v2") && path[1].equals("history")) {
                reply = history(path[5], query);
            } else if (path[0].equals("v2") && path[1].equals("presence")) {
                // leave (and heartbeat): nobody here keeps presence, so there is nothing to change
                JsonObject ok = new JsonObject();
                ok.addProperty("status", 200);
                ok.addProperty("message", "OK");
                ok.addProperty("service", "Presence");
                reply = ok;
            } else if (path[0].equals("v1") && path[1].equals("push")) {
                reply = push(path[4], path.length > 5 && path[5].equals("remove"), query);
            } else {
                reply = array(0, "Unknown call " + exchange.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            reply = array(0, "Invalid request: " + e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<String> channels(String list) {
        List<String> channels = new ArrayList<>(Arrays.asList(list.split(",")));
        channels.removeIf(String::isEmpty);
        return channels;
    }

    /** tt 0 starts a subscription at now; otherwise waits for messages newer than tt on the channels. */
    private synchronized JsonElement subscribe(List<String> channels, long timetoken) {
        long end = System.currentTimeMillis() + LONG_POLL_MILLIS;
        JsonArray found = new JsonArray();
        long next = timetoken == 0 ? Math.max(lastTimetoken, System.currentTimeMillis() * 10000) : timetoken;
        while (timetoken != 0 && !stopped) {
            for (Message message : messages) {
                if (message.timetoken > timetoken && channels.contains(message.channel)) {
                    found.add(envelope(message));
                    next = Math.max(next, message.timetoken);
                }
            }
            long wait = end - System.currentTimeMillis();
            if (found.size() > 0 || wait <= 0) {
                break;
            }
            listening.addAll(channels);
            try {
                wait(wait);
            } catch (InterruptedException e) {
                break;
            } finally {
                for (String channel : channels) {
                    listening.remove(channel);
                }
            }
        }
        JsonObject cursor = new JsonObject();
        cursor.addProperty("t", String.valueOf(next));
        cursor.addProperty("r", 1);
        JsonObject reply = new JsonObject();
        reply.add("t", cursor);
        reply.add("m", found);
        return reply;
    }

    private static JsonObject envelope(Message message) {
        JsonObject published = new JsonObject();
        published.addProperty("t", String.valueOf(message.timetoken));
        published.addProperty("r", 1);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("a", "1");
        envelope.addProperty("f", 0);
        envelope.addProperty("i", message.publisher);
        envelope.addProperty("c", message.channel);
        envelope.add("d", message.payload);
        envelope.add("p", published);
        return envelope;
    }

    /**
     * Messages newer than start (and at most end) oldest first when reverse is true, else the
     * newest ones older than start; at most count of them. Answers [messages, first, last].
     */
    private synchronized JsonElement history(String channel, Map<String, String> query) {
        boolean reverse = "true".equals(query.get("reverse"));
        int count = Integer.parseInt(query.getOrDefault("count", "100"));
        long start = Long.parseLong(query.getOrDefault("start", reverse ? "0" : String.valueOf(Long.MAX_VALUE)));
        long end = Long.parseLong(query.getOrDefault("end", reverse ? String.valueOf(Long.MAX_VALUE) : "0"));
        List<Message> found = new ArrayList<>();
        for (Message message : messages(channel)) {
            boolean inRange = reverse ? message.timetoken > start && message.timetoken <= end
                    : message.timetoken < start && message.timetoken >= end;
            if (inRange) {
                found.add(message);
            }
        }
        if (found.size() > count) {
            found = reverse ? found.subList(0, count) : found.subList(found.size() - count, found.size());
        }
        JsonArray entries = new JsonArray();
        for (Message message : found) {
            if ("true".equals(query.get("include_token"))) {
                JsonObject entry = new JsonObject();
                entry.add("message", message.payload);
                entry.addProperty("timetoken", message.timetoken);
                entries.add(entry);
            } else {
                entries.add(message.payload);
            }
        }
        JsonArray reply = new JsonArray();
        reply.add(entries);
        reply.add(found.isEmpty() ? 0 : found.get(0).timetoken);
        reply.add(found.isEmpty() ? 0 : found.get(found.size() - 1).timetoken);
        return reply;
    }

    private synchronized JsonElement push(String device, boolean removeAll, Map<String, String> query) {
        Set<String> channels = pushChannels.computeIfAbsent(device, k -> new LinkedHashSet<>());
        if (removeAll) {
            channels.clear();
            return array(1, "Removed Device");
        }
        if (query.containsKey("add")) {
            channels.addAll(channels(query.get("add")));
        }
        if (query.containsKey("remove")) {
            channels.removeAll(channels(query.get("remove")));
        }
        return array(1, "Modified Channels");
    }

    private static JsonArray array(int code, String text, String... more) {
        JsonArray array = new JsonArray();
        array.add(code);
        array.add(text);
        for (String value : more) {
            array.add(value);
        }
        return array;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Runs the server on the port of the app's pubnub_origin setting until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        System.out.println("PubNub stand-in at " + new PubNubServer().start(port));
        Thread.currentThread().join();
    }
}
