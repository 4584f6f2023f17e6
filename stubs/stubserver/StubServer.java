// Stand-in for the app's server: a small JSON-over-HTTP server on this machine (JDK HttpServer)
// whose data start from data.json beside this file. GET /collection lists a collection,
// GET /collection/id reads one item (users/current is the current user), POST /user_workouts
// stores a new workout under the next id, PUT /user_workouts/id replaces a stored one.
package stubserver;

import com.alibaba.fastjson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

public class StubServer {
    private final JSONObject mData;
    private final HttpServer mServer;

    // Port 0 picks a free one.
    public StubServer(int port) throws IOException {
        mData = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized JSONObject getItem(String collection, String id) {
        return mData.getJSONObject(collection).getJSONObject(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        JSONObject collection = mData.getJSONObject(path[0]);
        String method = exchange.getRequestMethod();
        Object result = null;
        if (collection != null && path.length == 1 && method.equals("GET")) {
            result = collection.values();
        } else if (collection != null && path.length == 2 && method.equals("GET")) {
            result = collection.get(path[0].equals("users") && path[1].equals("current") ? mData.getString("currentUserId") : path[1]);
        } else if (path[0].equals("user_workouts") && (path.length == 1 && method.equals("POST") || path.length == 2 && method.equals("PUT") && collection.containsKey(path[1]))) {
            String id = path.length == 2 ? path[1] : String.valueOf(collection.size() + 1);
            JSONObject workout = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("workout");
            workout.put("userWorkoutId", Long.valueOf(id));
            collection.put(id, workout);
            result = workout;
        }
        byte[] body = (result == null ? "{}" : JSON.toJSONString(result)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(result == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
