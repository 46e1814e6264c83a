package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the video app's back end ({@code http://api.example/}), on {@link StubServer}. It
 * answers from the data files in {@code stubs/data/video/}: the app configuration of the
 * request's channel, and the server's notices; it takes video and audio download counts, gives play
 * URLs to requests signed with a known app's keys, audio download URLs and the videos' download
 * policies with their app's keys, and serves the media files that {@code media.json} lists behind
 * those URLs; it lists an album's audio, gives an audio's play URL under a play policy it honours,
 * and takes audio play counts; it gives the video albums of {@code albums.json} and takes video play
 * counts, and lists the home tab's columns and a page of a column's albums. Start it with
 * {@code main} and use the printed port as the app's HTTP proxy.
 */
public final class VideoBackend {

    private VideoBackend() {
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.route("/app/config", VideoBackend::appConfig);
        server.route("/app/notice", VideoBackend::notice);
        server.route("/video/download/count", request -> downloadCount(request, "videoId"));
        server.route("/audio/download/count", request -> downloadCount(request, "audioId"));
        server.route("/video/url", VideoBackend::videoUrl);
        server.route("/column/list", VideoBackend::columns);
        server.route("/album/list", VideoBackend::albums);
        server.route("/video/album", VideoBackend::album);
        server.route("/video/play/count", request -> playCount(request, "videoId", "isFinished", "seconds"));
        server.route("/audio/download/url", VideoBackend::audioUrl);
        server.route("/video/download/policy", VideoBackend::downloadPolicy);
        server.files(VideoBackend::media);
        server.route("/audio/album/list", VideoBackend::albumAudios);
        server.route("/audio/url", VideoBackend::audioPlayUrl);
        server.route("/audio/play/count", request -> playCount(request, "audioId", "seconds", "startTime"));
        return server;
    }

    /** The configuration listed for the request's channel, else the default one. */
    static String appConfig(StubServer.Request request) throws IOException {
        JsonObject configs = read("app-config.json");
        JsonObject channels = configs.getAsJsonObject("channels");
        String channel = request.param("channel");
        return answer(channel != null && channels.has(channel) ? channels.get(channel) : configs.get("default"));
    }

    /** The newest notice for the request's channel (or for all channels) newer than its lastId; none when there is none. */
    static String notice(StubServer.Request request) throws IOException {
        int lastId = request.param("lastId") == null ? 0 : Integer.parseInt(request.param("lastId"));
        JsonObject newest = null;
        for (JsonElement element : read("notices.json").getAsJsonArray("notices")) {
            JsonObject notice = element.getAsJsonObject();
            int id = notice.get("id").getAsInt();
            boolean forChannel = notice.getAsJsonArray("channels").size() == 0
                    || notice.getAsJsonArray("channels").toString().contains("\"" + request.param("channel") + "\"");
            if (forChannel && id > lastId && (newest == null || id > newest.get("id").getAsInt())) {
                newest = notice;
            }
        }
        return answer(newest == null ? JsonNull.INSTANCE : newest);
    }

    /** Takes a video or audio download count (JSON) that names its video or audio, status and time; answers with them. */
    static String downloadCount(StubServer.Request request, String idField) {
        JsonObject report = new JsonParser().parse(request.body).getAsJsonObject();
        for (String field : new String[]{idField, "status", "time"}) {
            if (!report.has(field)) {
                return error(1, "no " + field);
            }
        }
        JsonObject taken = new JsonObject();
        taken.add(idField, report.get(idField));
        taken.add("status", report.get("status"));
        return answer(taken);
    }

    /**
     * The play URL of the requested video token in the requested definition on the app's host, when
     * the request is signed with the app's secret (MD5 hex of its fields "name=value" joined by "&"
     * in name order, then the secret).
     */
    public static String videoUrl(StubServer.Request request) throws IOException {
        JsonObject app = read("vod-apps.json").getAsJsonObject(String.valueOf(request.param("appKey")));
        if (app == null) {
            return error(2, "unknown app");
        }
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"appKey", "definition", "policyId", "time", "token", "videoId"}) {
            text.append(text.length() == 0 ? "" : "&").append(field).append('=').append(request.param(field));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.append(app.get("secret").getAsString()).toString().getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new BigInteger(1, digest)).equals(request.param("sign"))) {
                return error(3, "bad sign");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return answer(new JsonPrimitive(app.get("host").getAsString() + request.param("token") + "_"
                + request.param("definition") + ".mp4"));
    }

    /** The home tab's columns. */
    static String columns(StubServer.Request request) throws IOException {
        return answer(read("home.json").get("columns"));
    }

    /**
     * Page {@code page} (from 0, {@code size} a page) of the albums of column {@code columnId}; for
     * the recommend column, the recommended albums with their column's id and name, tag and episode.
     */
    static String albums(StubServer.Request request) throws IOException {
        if (request.param("columnId") == null || request.param("page") == null || request.param("size") == null) {
            return error(1, "no columnId, page or size");
        }
        int columnId = Integer.parseInt(request.param("columnId"));
        JsonObject home = read("home.json");
        Map<Integer, JsonObject> columns = new HashMap<>();
        for (JsonElement element : home.getAsJsonArray("columns")) {
            JsonObject each = element.getAsJsonObject();
            columns.put(each.get("ID").getAsInt(), each);
        }
        JsonObject column = columns.get(columnId);
        if (column == null) {
            return error(4, "unknown column");
        }
        Map<Integer, JsonObject> albums = new LinkedHashMap<>();
        for (JsonElement element : home.getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject();
            albums.put(album.get("ID").getAsInt(), album);
        }
        JsonArray list = new JsonArray();
        if (column.has("isRecommend") && column.get("isRecommend").getAsInt() == 1) {
            for (JsonElement element : home.getAsJsonArray("recommend")) {
                JsonObject pick = element.getAsJsonObject();
                JsonObject album = albums.get(pick.get("album").getAsInt()).deepCopy();
                album.add("columnName", columns.get(album.get("columnID").getAsInt()).get("name"));
                album.add("tag", pick.get("tag"));
                album.addProperty("no", pick.has("no") ? pick.get("no").getAsInt() : 0);
                list.add(album);
            }
        } else {
            for (JsonObject album : albums.values()) {
                if (album.get("columnID").getAsInt() == columnId) {
                    list.add(album);
                }
            }
        }
        int size = Integer.parseInt(request.param("size"));
        JsonArray page = new JsonArray();
        for (int i = Integer.parseInt(request.param("page")) * size; i < list.size() && page.size() < size; i++) {
            page.add(list.get(i));
        }
        return answer(page);
    }

    /** The download policy that {@code download-policies.json} lists for the video, with its app's secret. */
    static String downloadPolicy(StubServer.Request request) throws IOException {
        JsonObject policy = read("download-policies.json").getAsJsonObject(String.valueOf(request.param("videoId")));
        if (policy == null) {
            return error(4, "no download policy");
        }
        JsonObject app = read("vod-apps.json").getAsJsonObject(policy.get("appKey").getAsString());
        policy.add("appSecret", app.get("secret"));
        return answer(policy);
    }

    /** The album's audio (from audio-albums.json), each with the album's name, pictures and text. */
    static String albumAudios(StubServer.Request request) throws IOException {
        JsonObject album = read("audio-albums.json").getAsJsonObject("albums").getAsJsonObject(String.valueOf(request.param("albumId")));
        if (album == null) {
            return error(4, "no album");
        }
        JsonArray audios = new JsonArray();
        for (JsonElement element : album.getAsJsonArray("audios")) {
            JsonObject audio = element.getAsJsonObject();
            audio.addProperty("audioAlbumId", Long.parseLong(request.param("albumId")));
            for (String field : new String[]{"audioAlbumName", "audioAlbumImageUrl", "audioAlbumImageBgUrl", "audioAlbumInfo"}) {
                audio.add(field, album.get(field));
            }
            audios.add(audio);
        }
        return answer(audios);
    }

    /** The play URL of the audio with the token, under one of its play policies that the server honours. */
    static String audioPlayUrl(StubServer.Request request) throws IOException {
        JsonObject data = read("audio-albums.json");
        for (Map.Entry<String, JsonElement> album : data.getAsJsonObject("albums").entrySet()) {
            for (JsonElement element : album.getValue().getAsJsonObject().getAsJsonArray("audios")) {
                JsonObject audio = element.getAsJsonObject();
                if (audio.get("audioToken").getAsString().equals(request.param("token"))
                        && audio.get("audioId").getAsString().equals(request.param("audioId"))) {
                    JsonPrimitive policy = new JsonPrimitive(String.valueOf(request.param("policyId")));
                    boolean listed = false;
                    for (JsonElement own : audio.getAsJsonArray("audioPlayPolicyBeanList")) {
                        listed |= own.getAsJsonObject().get("playPolicyId").equals(policy);
                    }
                    if (!listed || !data.getAsJsonArray("policies").contains(policy)) {
                        return error(5, "policy refused");
                    }
                    return answer(new JsonPrimitive(data.get("host").getAsString() + request.param("token") + ".mp3"));
                }
            }
        }
        return error(6, "no audio");
    }

    /** Takes a play count (JSON) that has the fields named (the audio or video, ...); answers with them. */
    static String playCount(StubServer.Request request, String... fields) {
        JsonObject report = new JsonParser().parse(request.body).getAsJsonObject();
        JsonObject taken = new JsonObject();
        for (String field : fields) {
            if (!report.has(field)) {
                return error(1, "no " + field);
            }
            taken.add(field, report.get(field));
        }
        return answer(taken);
    }

    /** The download URL of the requested audio in the requested rate, on the media host. */
    static String audioUrl(StubServer.Request request) {
        if (request.param("audioId") == null || request.param("rateKey") == null) {
            return error(1, "no audio or rate");
        }
        return answer(new JsonPrimitive("http://media.example/audio/" + request.param("audioId") + "_"
                + request.param("rateKey") + ".mp3"));
    }

    /**
     * The media file at the path (a video's "/token_definition.mp4", an audio's
     * "/audio/id_rate.mp3") if {@code media.json} lists it: as many bytes as it lists, made from the
     * path; else none.
     */
    public static byte[] media(String path) throws IOException {
        JsonElement size = read("media.json").get(path);
        if (size == null) {
            return null;
        }
        byte[] bytes = new byte[size.getAsInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (path.charAt(i % path.length()) + i / path.length());
        }
        return bytes;
    }

    /** The album (topic) asked for from {@code albums.json}, its covers sized for the screen asked for; an unknown one is refused. */
    static String album(StubServer.Request request) throws IOException {
        JsonObject album = read("albums.json").getAsJsonObject(String.valueOf(request.param("topicId")));
        if (album == null) {
            return error(1, "no album");
        }
        for (JsonElement video : album.getAsJsonArray("list")) {
            video.getAsJsonObject().addProperty("videoImg", "http://img.example/" + video.getAsJsonObject().get("videoId")
                    + "_" + request.param("width") + "x" + request.param("height") + ".jpg");
        }
        return answer(album);
    }

    private static String error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static JsonObject read(String name) throws IOException {
        return new JsonParser().parse(StubServer.data("video/" + name)).getAsJsonObject();
    }

    private static String answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("video back end on 127.0.0.1:" + server.port() + " (the app's HTTP proxy)");
        Thread.currentThread().join();
    }
}
