// Replacement for the app's backend, which can't be had here: a small working server on the JDK's
// HTTP server that answers each tag that the app posts as a form POST at server_url + tag. Clients,
// cases, messages, products, photos, views and actions are kept in memory; products and password
// accounts come from the JSON data file named at its start.
// Run: mvn -q test-compile exec:java   (or -Dexec.args="<data file> <port>"; defaults stubs/backend/data.json 8787)
package lifelong.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private final HttpServer server;
    private final Map<String, JSONObject> clients = new LinkedHashMap<>();
    private final Map<String, JSONObject> cases = new LinkedHashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> photos = new LinkedHashMap<>();
    /** Each CALL or SHARE recorded by product_action: {product, client, action}. */
    public final List<JSONObject> actions = new ArrayList<>();
    private int nextId = 1;

    public Backend(String dataFile, int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            clients.put(id(), new JSONObject().put("email", a.getString("email")).put("password", a.getString("password"))
                    .put("client_name", a.getString("full_name")).put("profile_pic", a.optString("profile_pic")));
        }
        JSONArray list = data.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            String productId = id();
            JSONArray pics = (JSONArray) p.remove("photos");
            for (int j = 0; j < pics.length(); j++) {
                photos.put(id(), new JSONObject().put("product", productId).put("photo", pics.getJSONObject(j).getString("photo"))
                        .put("pic_name", pics.getJSONObject(j).getString("pic_name")));
            }
            products.put(productId, p.put("product_id", productId).put("views", 0));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = answer(exchange.getRequestURI().getPath().substring(1), form(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    body = ("{\"status\":\"ERR\",\"message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** Stops, letting an answer that is being written finish (a cut answer is sent again by the client). */
    public void stop() {
        server.stop(1);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private static JSONObject succ(String message) throws JSONException {
        return new JSONObject().put("status", "SUCC").put("message", message);
    }

    private static JSONObject err(String message) throws JSONException {
        return new JSONObject().put("status", "ERR").put("message", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JSONObject account(String clientId, JSONObject client, String message) throws JSONException {
        return succ(message).put("client_id", clientId).put("client_name", client.getString("client_name"))
                .put("profile_pic", client.getString("profile_pic"));
    }

    private static JSONObject chatRow(JSONObject m) throws JSONException {
        return new JSONObject().put("timestamp", m.get("timestamp")).put("userid", m.get("userid"))
                .put("profile", m.get("profile")).put("type", m.get("type")).put("message", m.get("message"));
    }

    /** The reply to one call: tag is the path after server_url, form the posted fields. */
    public synchronized JSONObject answer(String tag, Map<String, String> form) throws JSONException {
        String clientId = form.get("client");
        JSONObject client = clientId == null ? null : clients.get(clientId);
        JSONObject product = products.get(form.containsKey("product") ? form.get("product") : String.valueOf(form.get("product_id")));
        JSONObject photo = photos.get(String.valueOf(form.get("photo_id")));
        JSONObject theCase = cases.get(String.valueOf(form.get("case")));
        if (theCase != null && !theCase.getString("client").equals(clientId)) {
            theCase = null;
        }
        switch (tag) {
            case "reg_outh": {
                String email = form.get("email");
                if (email == null || email.isEmpty()) {
                    return err("An email is needed to register");
                }
                for (Map.Entry<String, JSONObject> c : clients.entrySet()) {
                    if (c.getValue().getString("email").equalsIgnoreCase(email)) {
                        return account(c.getKey(), c.getValue(), "Welcome back");
                    }
                }
                JSONObject created = new JSONObject().put("email", email).put("client_name", form.get("full_name"))
                        .put("profile_pic", form.get("profile_link")).put("country", form.get("country"))
                        .put("oath_provider", form.get("oath_provider")).put("oath_id", form.get("oath_id"));
                String newId = id();
                clients.put(newId, created);
                return account(newId, created, "Account created");
            }
            case "login":
                for (Map.Entry<String, JSONObject> c : clients.entrySet()) {
                    if (c.getValue().getString("email").equalsIgnoreCase(form.get("email"))
                            && c.getValue().has("password") && c.getValue().getString("password").equals(form.get("password"))) {
                        return account(c.getKey(), c.getValue(), "Welcome");
                    }
                }
                return err("Wrong email or password");
            case "get_cases": {
                if (client == null) {
                    return err("Unknown client");
                }
                JSONArray data = new JSONArray();
                for (Map.Entry<String, JSONObject> c : cases.entrySet()) {
                    if (c.getValue().getString("client").equals(clientId) && c.getValue().getString("category").equals(form.get("category"))) {
                        data.put(new JSONObject().put("client_case_id", c.getKey()).put("dateentered", c.getValue().get("dateentered"))
                                .put("case_description", c.getValue().get("case_description")));
                    }
                }
                return succ(data.length() + " case(s)").put("data", data);
            }
            case "create_case": {
                String description = form.get("case_description");
                if (client == null) {
                    return err("Unknown client");
                }
                if (description == null || description.isEmpty()) {
                    return err("A case needs a description");
                }
                String caseId = id();
                cases.put(caseId, new JSONObject().put("client", clientId).put("category", String.valueOf(form.get("category")))
                        .put("case_description", description).put("dateentered", now()));
                return succ("Case created").put("id", caseId);
            }
            case "get_messages":
            case "check_new_message": {
                if (client == null || theCase == null) {
                    return err(client == null ? "Unknown client" : "Unknown case");
                }
                boolean history = tag.equals("get_messages");
                JSONArray data = new JSONArray();
                for (JSONObject m : messages) {
                    if (m.getString("case").equals(form.get("case")) && (history
                            || (!m.getString("type").equals("CLIENT") && !m.getString("seen").equals("YES")))) {
                        data.put(chatRow(m));
                        m.put("seen", "YES");
                    }
                }
                JSONObject reply = succ(data.length() + " message(s)").put("data", data);
                return history ? reply.put("profile", client.getString("profile_pic")) : reply;
            }
            case "send_message": {
                String message = form.get("message");
                String type = form.get("type");
                if (client == null || theCase == null) {
                    return err(client == null ? "Unknown client" : "Unknown case");
                }
                if (message == null || message.isEmpty() || type == null || type.isEmpty()) {
                    return err("A message needs its text and type");
                }
                boolean mine = type.equals("CLIENT");
                messages.add(new JSONObject().put("case", form.get("case")).put("type", type).put("message", message)
                        .put("seen", form.get("seen") == null ? "NO" : form.get("seen")).put("timestamp", now())
                        .put("userid", mine ? client.getString("client_name") : type)
                        .put("profile", mine ? client.getString("profile_pic") : ""));
                return succ("Message sent");
            }
            case "get_products": {
                List<JSONObject> all = new ArrayList<>(products.values());
                Collections.shuffle(all);
                int limit;
                try {
                    limit = Math.min(all.size(), Integer.parseInt(String.valueOf(form.get("limit"))));
                } catch (NumberFormatException e) {
                    limit = all.size();
                }
                JSONArray data = new JSONArray();
                for (JSONObject p : all.subList(0, Math.max(0, limit))) {
                    data.put(new JSONObject().put("product_id", p.get("product_id")).put("product_name", p.get("product_name"))
                            .put("photo", mainPhoto(p.getString("product_id"))).put("product_price", p.get("product_price"))
                            .put("category", p.get("category")).put("location", p.get("location"))
                            .put("time", p.get("time")).put("rating", p.get("rating")));
                }
                return succ(data.length() + " product(s)").put("data", data);
            }
            case "get_product": {
                if (product == null) {
                    return err("Unknown product");
                }
                JSONObject reply = new JSONObject(product.toString()).put("status", "SUCC").put("message", "Product found")
                        .put("photo", mainPhoto(product.getString("product_id")));
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> ph : photos.entrySet()) {
                    if (ph.getValue().getString("product").equals(product.getString("product_id"))) {
                        list.put(new JSONObject().put("photo", ph.getValue().get("photo")).put("photo_id", ph.getKey())
                                .put("pic_name", ph.getValue().get("pic_name")));
                    }
                }
                return reply.put("photos", list);
            }
            case "add_views":
                if (product == null) {
                    return err("Unknown product");
                }
                product.put("views", product.getInt("views") + 1);
                return succ("Viewed " + product.getInt("views") + " time(s)");
            case "product_action":
                if (product == null || form.get("action") == null) {
                    return err(product == null ? "Unknown product" : "No action");
                }
                actions.add(new JSONObject().put("product", form.get("product")).put("client", String.valueOf(clientId))
                        .put("action", form.get("action")));
                return succ("Recorded");
            case "edit_photo": {
                String name = form.get("photo_name");
                if (photo == null || name == null) {
                    return err(photo == null ? "Unknown photo" : "No name");
                }
                photo.put("pic_name", name);
                return succ("Photo renamed");
            }
            case "delete_photo":
                if (photo == null) {
                    return err("Unknown photo");
                }
                photos.remove(form.get("photo_id"));
                return succ("Photo deleted");
            default:
                return err("Unknown call: " + tag);
        }
    }

    /** The product's first photo that is still there, the picture of its row and of the details' top view. */
    private String mainPhoto(String productId) throws JSONException {
        for (JSONObject ph : photos.values()) {
            if (ph.getString("product").equals(productId)) {
                return ph.getString("photo");
            }
        }
        return "";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8787;
        new Backend(args.length > 0 ? args[0] : "stubs/backend/data.json", port);
        System.out.println("Lifelong backend on http://localhost:" + port + "/");
    }
}
