package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Stand-in for the video app's back end ({@code http://api.example/}), on {@link StubServer}. It
 * answers from the data files in {@code stubs/data/video/}: the app configuration of the
 * request's channel, and the server's notices. Start it with {@code main} and use the printed
 * port as the app's HTTP proxy.
 */
public final class VideoBackend {

    private VideoBackend() {
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.route("/app/config", VideoBackend::appConfig);
        server.route("/app/notice", VideoBackend::notice);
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
