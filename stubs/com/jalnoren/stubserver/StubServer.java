/*
 * Stand-in for the maker's servers: a small local HTTP server on 127.0.0.1 for runs and tests on
 * this machine. It answers form-encoded POSTs in the servers' envelope
 * {resultCode (0 is success), resultMessage, data}: the album pages cut from albums.json (beside
 * this class) and the play URL of a sound, and it serves each sound as a PCM WAV tone it makes.
 * The user-config server's in-app goods (InAppApi/GetInAppGoods) come from goods.json beside it.
 * The account server's feedback (V2/Feedback/vip_feedback_add) is kept for tests to read; a blank
 * description is refused.
 */
package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** Answers one endpoint's form fields with the envelope's data. */
    private interface Handler {
        JsonElement handle(Map<String, String> form) throws Failure;
    }

    /** A failed answer: resultCode 1 with the message and no data. */
    private static final class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    private static final int SAMPLE_RATE = 16000;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Integer, List<JsonObject>> albums = new HashMap<>();
    private final Map<String, JsonObject> sounds = new HashMap<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        loadAlbums();
        route("AlbumInfo/GetAlbumAudioInfoPage", this::albumPage);
        route("AudioInfo/GetPlayUrl", this::playUrl);
        try (Reader reader = new InputStreamReader(
                StubServer.class.getResourceAsStream("goods.json"), StandardCharsets.UTF_8)) {
            JsonElement goods = gson.fromJson(reader, JsonElement.class);
            route("InAppApi/GetInAppGoods", form -> goods);
        }
        route("V2/Feedback/vip_feedback_add", this::addFeedback);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::api);
        server.createContext("/audio/", this::audio);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on a free port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** The domain URL the app's setting points at, e.g. "http://localhost:PORT/" (loopback by name, so the audio goes through the cache proxy). */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** Every feedback form received, in order. */
    public List<Map<String, String>> feedback() {
        return feedback;
    }

    private void route(String path, Handler handler) {
        handlers.put(trimSlashes(path), handler);
    }

    private void loadAlbums() throws IOException {
        try (Reader reader = new InputStreamReader(
                StubServer.class.getResourceAsStream("albums.json"), StandardCharsets.UTF_8)) {
            JsonObject root = gson.fromJson(reader, JsonObject.class);
            for (JsonElement album : root.getAsJsonArray("albums")) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement sound : album.getAsJsonObject().getAsJsonArray("sounds")) {
                    list.add(sound.getAsJsonObject());
                    sounds.put(sound.getAsJsonObject().get("audioID").getAsString(), sound.getAsJsonObject());
                }
                albums.put(album.getAsJsonObject().get("albumID").getAsInt(), list);
            }
        }
    }

    private JsonElement albumPage(Map<String, String> form) throws Failure {
        List<JsonObject> all = albums.getOrDefault(number(form, "AlbumID"), new ArrayList<>());
        int size = number(form, "PageSize");
        int index = number(form, "PageIndex");
        if (size <= 0 || index < 0) {
            throw new Failure("bad page " + index + " of size " + size);
        }
        int pageCount = (all.size() + size - 1) / size;
        int from = (int) Math.min(all.size(), (long) index * size);
        JsonArray items = new JsonArray();
        all.subList(from, Math.min(all.size(), from + size)).forEach(items::add);
        JsonObject data = new JsonObject();
        data.add("albumAudioData", items);
        data.addProperty("isNext", index + 1 < pageCount);
        data.addProperty("pageCount", pageCount);
        data.addProperty("pageIndex", index);
        data.addProperty("pageSize", size);
        data.addProperty("recordCount", all.size());
        return data;
    }

    private JsonElement playUrl(Map<String, String> form) throws Failure {
        String id = form.getOrDefault("AudioID", "");
        JsonObject sound = sounds.get(id);
        if (sound == null) {
            throw new Failure("no audio " + id);
        }
        JsonArray urls = new JsonArray();
        urls.add(baseUrl() + "audio/" + id + ".wav");
        JsonObject data = new JsonObject();
        data.add("urlList", urls);
        data.add("lang", sound.get("lang"));
        data.add("duration", sound.get("duration"));
        data.addProperty("fileSize", String.valueOf(wav(sound).length));
        data.addProperty("level", number(form, "Level"));
        return data;
    }

    private JsonElement addFeedback(Map<String, String> form) throws Failure {
        feedback.add(form);
        if (form.getOrDefault("discription", "").trim().isEmpty()) {
            throw new Failure("请填写问题描述");
        }
        return new JsonArray();
    }

    private void api(HttpExchange exchange) throws IOException {
        Handler handler = handlers.get(trimSlashes(exchange.getRequestURI().getPath()));
        if (handler == null || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", new byte[0], 0, 0);
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            JsonElement data = handler.handle(form(exchange.getRequestBody()));
            answer.addProperty("resultCode", 0);
            answer.addProperty("resultMessage", "success");
            answer.add("data", data);
        } catch (Failure failure) {
            answer.addProperty("resultCode", 1);
            answer.addProperty("resultMessage", failure.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", body, 0, body.length);
    }

    /** GET /audio/ID.wav, whole or from "Range: bytes=N-" (or N-M). */
    private void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/audio/".length());
        JsonObject sound = name.endsWith(".wav") ? sounds.get(name.substring(0, name.length() - 4)) : null;
        if (sound == null || !"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", new byte[0], 0, 0);
            return;
        }
        byte[] wav = wav(sound);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            send(exchange, 200, "audio/wav", wav, 0, wav.length);
            return;
        }
        long start = Long.parseLong(matcher.group(1));
        long end = matcher.group(2).isEmpty() ? wav.length - 1 : Math.min(Long.parseLong(matcher.group(2)), wav.length - 1);
        if (start >= wav.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
            send(exchange, 416, "text/plain", new byte[0], 0, 0);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + wav.length);
        send(exchange, 206, "audio/wav", wav, (int) start, (int) (end - start + 1));
    }

    /** A mono 16-bit PCM WAV: a sine tone as long as the sound's duration (at least 1 s), its pitch from the id. */
    private static byte[] wav(JsonObject sound) {
        int id = sound.get("audioID").getAsInt();
        int samples = SAMPLE_RATE * Math.max(1, sound.get("duration").getAsInt());
        double hertz = 220 + (id % 12) * 40;
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (Math.sin(2 * Math.PI * hertz * i / SAMPLE_RATE) * 8000));
        }
        return buffer.array();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static int number(Map<String, String> form, String field) throws Failure {
        try {
            return Integer.parseInt(form.getOrDefault(field, "").trim());
        } catch (NumberFormatException e) {
            throw new Failure("bad " + field + ": " + form.get(field));
        }
    }

    private static String trimSlashes(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body, int offset, int length)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, offset, length);
        }
    }
}
