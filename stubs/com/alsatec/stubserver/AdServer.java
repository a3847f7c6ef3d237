/*
 * Stand-in for the ad server (AdInitializer's base URL, setting "fineadsdk.base_url", which is
 * baseUrl() here): GET Ads/getmoreads/{ids} answers the network-ad booths and GET
 * Ads/cos/offers/{ids} the in-house offers with those booth ids, both from ads.json beside this
 * file ("{base}" in it becomes url()); GET img/{name}.png serves the offer images from the same
 * folder; POST Ads/cos/user/action is kept (in `received`, see userActions()) and answered status 1.
 */
package com.alsatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdServer extends StubServer {

    /** The booths and offers, relative to the project directory; the images lie beside it. */
    public static final File DATA = new File("stubs/com/alsatec/stubserver/ads.json");

    private static final String USER_ACTION = "POST /Ads/cos/user/action ";

    public AdServer() throws IOException {
        this(DATA);
    }

    public AdServer(final File data) throws IOException {
        route("/Ads/getmoreads/", "application/json", (path, query, body) -> list(data, "booths", path));
        route("/Ads/cos/offers/", "application/json", (path, query, body) -> list(data, "offers", path));
        route("/Ads/cos/user/action", "application/json",
                (path, query, body) -> "{\"status\":1,\"success\":true}".getBytes(StandardCharsets.UTF_8));
        route("/img/", "image/png", (path, query, body) -> {
            if (!path.matches("[A-Za-z0-9_-]+\\.png")) {
                throw new IOException("no such image: " + path);
            }
            return Files.readAllBytes(new File(data.getParentFile(), path).toPath());
        });
    }

    /** The base URL the app is given: url() + "Ads/". */
    public String baseUrl() {
        return url() + "Ads/";
    }

    /** The bodies of the user actions received (JSON CosEvent), oldest first. */
    public List<String> userActions() {
        List<String> actions = new ArrayList<>();
        for (String request : received) {
            if (request.startsWith(USER_ACTION)) {
                actions.add(request.substring(USER_ACTION.length()));
            }
        }
        return actions;
    }

    /** The envelope {"status":1,"data":[...]} with the entries of `key` whose boothId is asked. */
    private byte[] list(File data, String key, String ids) throws IOException {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).replace("{base}", url());
        List<String> asked = Arrays.asList(ids.split(","));
        JsonArray found = new JsonArray();
        for (JsonElement entry : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray(key)) {
            if (asked.contains(entry.getAsJsonObject().get("boothId").getAsString())) {
                found.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("success", true);
        answer.add("data", found);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Starts an ad server on its own, printing its base URL, until the process is stopped. */
    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer();
        server.start();
        System.out.println(server.baseUrl());
    }
}
