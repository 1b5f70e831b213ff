// Stand-in for the club's server (api.example, api.cuegame.example and the picture hosts), which can't be had here.
// It holds the members, boards, points and pictures seeded from stubs/club.json and stubs/pictures/,
// and answers the app's calls from that state; answer() also serves the tests as another client of the club.
// The app's URLs stay as written: startAsProxy() points the JVM's HTTP proxy at this server,
// which reads the path of the absolute request URI.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps members and boards in maps keyed by their Id field, plus redeem records added per user,
 * and changes them in place, so lock, unlock and redeem alter what later GetGames and
 * GetRedeemPointById calls return. handle sends picture paths to a file named by the path's last
 * segment and every other path to answer, which is chosen by that same last segment. An
 * IOException becomes a 404 and any other failure a 400, with the exception message as the body.
 * answer is synchronized, so calls from the HTTP handler and direct calls from tests do not
 * interleave.
 */
public class ClubServer {
    static final File DIR = new File("stubs");
    final Map<Integer, JSONObject> members;
    final Map<Integer, JSONObject> boards;
    final Map<Integer, JSONObject> redeems = new HashMap<>(); // by user id
    HttpServer server;

    public ClubServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(DIR, "club.json").toPath()), StandardCharsets.UTF_8));
        members = byId(seed.getJSONArray("members"));
        boards = byId(seed.getJSONArray("boards"));
    }

    static Map<Integer, JSONObject> byId(JSONArray list) throws JSONException {
        Map<Integer, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            byId.put(list.getJSONObject(i).getInt("Id"), list.getJSONObject(i));
        }
        return byId;
    }

    // starts on a free port of this machine and makes it the JVM's HTTP proxy
    public static ClubServer startAsProxy() throws IOException, JSONException {
        ClubServer club = new ClubServer();
        club.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        club.server.createContext("/", club::handle);
        club.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(club.server.getAddress().getPort()));
        return club;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/Uploads/") || path.startsWith("/CueAndCupUploads/")) {
                body = Files.readAllBytes(new File(DIR, "pictures/" + new File(path).getName()).toPath());
            } else {
                body = answer(path.substring(path.lastIndexOf('/') + 1), query).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof IOException ? 404 : 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public synchronized String answer(String call, Map<String, String> query) throws JSONException {
        switch (call) {
            case "GetUserDetail":
                return new JSONObject().put("User", userByMobile(query.get("mobileNumber"))).toString();
            case "GetGames":
                return games(1, 6);
            case "GetOtherGames":
                return games(7, 12);
            case "LockBoard":
                return String.valueOf(lock(Integer.parseInt(query.get("userId")), Integer.parseInt(query.get("gameId"))));
            case "UnlockBoard":
                return String.valueOf(unlock(Integer.parseInt(query.get("userId")), Integer.parseInt(query.get("gameId"))));
            case "GetRedeemPointById":
                int userId = Integer.parseInt(query.get("userId"));
                return new JSONObject().put("result", redeemOf(userId)).put("userPoints", members.get(userId).getInt("Points")).toString();
            case "UpdateRedeemPointOfUser":
                return String.valueOf(redeem(Integer.parseInt(query.get("id")), Integer.parseInt(query.get("redeemPoint")), Integer.parseInt(query.get("userId"))));
            default:
                throw new IllegalArgumentException("no such call: " + call);
        }
    }

    JSONObject userByMobile(String mobileNumber) throws JSONException {
        for (JSONObject member : members.values()) {
            if (member.getString("MobileNumber").equals(mobileNumber)) {
                return member;
            }
        }
        return new JSONObject().put("Id", 0).put("IsMemberOfClub", false);
    }

    String games(int first, int last) throws JSONException {
        JSONArray games = new JSONArray();
        for (int id = first; id <= last; id++) {
            JSONObject board = new JSONObject(boards.get(id).toString());
            JSONObject holder = members.get(board.getInt("UserId"));
            board.put("UserName", holder == null ? "" : holder.getString("Name"));
            board.put("ProfileImage", holder == null ? "" : holder.getString("ProfileImage"));
            games.put(board);
        }
        return new JSONObject().put("Games", games).toString();
    }

    // a vacant board, for a member who holds no other board
    boolean lock(int userId, int gameId) throws JSONException {
        JSONObject board = boards.get(gameId);
        if (board == null || board.getInt("Status") != 2 || !members.containsKey(userId)) {
            return false;
        }
        for (JSONObject other : boards.values()) {
            if (other.getInt("Status") != 2 && other.getInt("UserId") == userId) {
                return false;
            }
        }
        board.put("Status", 3).put("UserId", userId);
        return true;
    }

    boolean unlock(int userId, int gameId) throws JSONException {
        JSONObject board = boards.get(gameId);
        if (board == null || board.getInt("Status") != 3 || board.getInt("UserId") != userId) {
            return false;
        }
        board.put("Status", 2).put("UserId", 0);
        return true;
    }

    // null until the user's first redeem
    Object redeemOf(int userId) {
        return redeems.containsKey(userId) ? redeems.get(userId) : JSONObject.NULL;
    }

    // moves points from the user's wallet to their redeem record; id 0 opens the record
    boolean redeem(int id, int points, int userId) throws JSONException {
        JSONObject member = members.get(userId);
        JSONObject record = id == 0 && !redeems.containsKey(userId)
                ? new JSONObject().put("Id", redeems.size() + 1).put("RedeemPoint", 0).put("UserId", userId) : redeems.get(userId);
        if (member == null || record == null || (id != 0 && record.getInt("Id") != id) || points <= 0 || member.getInt("Points") < points) {
            return false;
        }
        member.put("Points", member.getInt("Points") - points);
        record.put("RedeemPoint", record.getInt("RedeemPoint") + points);
        redeems.put(userId, record);
        return true;
    }
}
