/*
 * Every answer is built in this process from local data files and the request, and nothing is
 * passed on to the real provider. Devices added by register and the services chosen by each device
 * last only as long as the JVM.
 */
package stubs.servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelor.pwfvpnsdk.services.ErrorCodes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the VPN provider API behind the SDK (https://mobileapi.example/, the ApiService
 * calls; each one a form POST answered with json). An e-mail and password pair from
 * stubs/data/provider/accounts.json is an account; the encrypted password is the hex SHA-256 of
 * password + e-mail, which the server checks on every call. Devices are kept per account, in
 * memory, up to the account's device limit. init and setupconnection answer the clusters and
 * servers of stubs/data/provider/servers.json; services answers stubs/data/provider/services.json
 * with each device's choice, which setservices keeps. A refusal is status "fail" with an
 * ErrorCodes code.
 */
public class ProviderApiServer {

    /**
     * Codes of this server that the SDK does not tell apart (it maps any other code to a general
     * error).
     */
    private static final String CODE_DEVICE_LIMIT_REACHED = "0716";
    private static final String CODE_UNKNOWN_SERVER = "0020";

    private static final Map<String, JsonObject> accounts = new HashMap<>();
    private static final Map<String, Set<String>> enabledServices = new HashMap<>();
    private static JsonObject serverList;
    private static JsonArray services;

    public static HttpServer start() throws IOException {
        // Each start rebuilds the accounts from the file, dropping devices registered since the
        // last start, while enabledServices keeps every device's choice.
        for (JsonElement account : JsonParser.parseString(read("accounts.json")).getAsJsonArray()) {
            accounts.put(account.getAsJsonObject().get("email").getAsString(), account.getAsJsonObject());
        }
        serverList = JsonParser.parseString(read("servers.json")).getAsJsonObject();
        services = JsonParser.parseString(read("services.json")).getAsJsonArray();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = LicenceServer.form(exchange);
            JsonObject answer;
            switch (exchange.getRequestURI().getPath()) {
                case "/encryptpassword":
                    answer = success();
                    answer.addProperty("encrypted_password", sha256(form.get("password") + form.get("email")));
                    break;
                case "/profile":
                    answer = profile(form);
                    break;
                case "/register":
                    answer = register(form);
                    break;
                case "/getserial":
                    answer = checkDevice(form);
                    if (answer == null) {
                        answer = success();
                        answer.addProperty("serial", sha256(form.get("email") + "|" + form.get("device_id")).substring(0, 16));
                    }
                    break;
                case "/init":
                    answer = init(exchange);
                    break;
                case "/setupconnection":
                    answer = setupConnection(exchange, form);
                    break;
                case "/services":
                    answer = services(form);
                    break;
                case "/setservices":
                    answer = setServices(form);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            LicenceServer.reply(exchange, "application/json", new Gson().toJson(answer));
        });
        server.start();
        return server;
    }

    /**
     * The profile call tells an unknown account, a wrong password and an expired account apart.
     */
    private static JsonObject profile(Map<String, String> form) {
        JsonObject account = accounts.get(form.get("email"));
        if (account == null) {
            return fail(ErrorCodes.ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED, "Account can not be located");
        }
        if (!encryptedPassword(account).equals(form.get("password"))) {
            return fail(ErrorCodes.ERROR_CODE_INCORRECT_PASSWORD, "Incorrect password");
        }
        if (account.get("expired").getAsBoolean()) {
            return fail(ErrorCodes.ERROR_CODE_ACCOUNT_EXPIRED, "Account expired");
        }
        JsonObject answer = success();
        answer.add("devlist", account.getAsJsonArray("devices").deepCopy());
        answer.addProperty("user_device_limit", account.get("device_limit").getAsInt());
        answer.addProperty("existing_device_count", account.getAsJsonArray("devices").size());
        answer.addProperty("quotalabel", account.get("quota").getAsString());
        return answer;
    }

    /**
     * A device already on the account stays; a new one is added while the limit allows.
     */
    private static JsonObject register(Map<String, String> form) {
        JsonObject refusal = checkAccount(form);
        if (refusal != null) {
            return refusal;
        }
        if (form.get("device_id") == null) {
            return fail(ErrorCodes.ERROR_CODE_AUTH_FAILED, "No device id");
        }
        JsonObject account = accounts.get(form.get("email"));
        if (device(account, form.get("device_id")) == null) {
            JsonArray devices = account.getAsJsonArray("devices");
            if (devices.size() >= account.get("device_limit").getAsInt()) {
                return fail(CODE_DEVICE_LIMIT_REACHED, "Device limit reached");
            }
            JsonObject device = new JsonObject();
            device.addProperty("dev_id", form.get("device_id"));
            device.addProperty("device_name", form.get("device_model"));
            devices.add(device);
        }
        return success();
    }

    private static JsonObject init(HttpExchange exchange) {
        JsonObject location = new JsonObject();
        location.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        JsonObject result = newServerList();
        result.add("location", location);
        result.add("new_server_list_version", serverList.get("version"));
        JsonObject answer = success();
        answer.add("result", result);
        return answer;
    }

    /**
     * Answers the named server with credentials of this device, the server's port and profile,
     * and the current server list.
     */
    private static JsonObject setupConnection(HttpExchange exchange, Map<String, String> form) {
        JsonObject refusal = checkDevice(form);
        if (refusal != null) {
            return refusal;
        }
        for (JsonElement element : serverList.getAsJsonArray("servers")) {
            JsonObject server = element.getAsJsonObject();
            if (server.get("name").getAsString().equals(form.get("server"))) {
                String deviceKey = form.get("email") + "|" + form.get("device_id");
                JsonObject glossary = new JsonObject();
                glossary.add("hostname", server.get("hostname"));
                // These credentials are computed from the e-mail, device id and server name, so
                // the same device always gets the same ones for a server.
                glossary.addProperty("username", "vpn-" + sha256(deviceKey).substring(0, 12));
                glossary.addProperty("password", sha256(deviceKey + "|" + server.get("name").getAsString()).substring(0, 24));
                glossary.add("port", server.get("port"));
                glossary.add("profile", server.get("profile"));
                JsonObject answer = success();
                answer.add("glossary", glossary);
                answer.addProperty("encrypted", 1);
                answer.addProperty("client_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                answer.add("new_server_list_version", serverList.get("version"));
                answer.add("new_server_list", newServerList());
                return answer;
            }
        }
        return fail(CODE_UNKNOWN_SERVER, "Unknown server " + form.get("server"));
    }

    private static JsonObject services(Map<String, String> form) {
        JsonObject refusal = checkDevice(form);
        if (refusal != null) {
            return refusal;
        }
        Set<String> enabled = enabledServices.getOrDefault(form.get("email") + "|" + form.get("device_id"), new HashSet<>());
        JsonArray list = services.deepCopy();
        for (JsonElement service : list) {
            service.getAsJsonObject().addProperty("enabled", enabled.contains(service.getAsJsonObject().get("id").getAsString()));
        }
        JsonObject answer = success();
        answer.add("services", list);
        return answer;
    }

    /**
     * The device's choice becomes exactly the services named in the list.
     */
    private static JsonObject setServices(Map<String, String> form) {
        JsonObject refusal = checkDevice(form);
        if (refusal != null) {
            return refusal;
        }
        Set<String> enabled = new HashSet<>();
        for (JsonElement service : JsonParser.parseString(form.get("services")).getAsJsonArray()) {
            enabled.add(service.getAsJsonObject().get("id").getAsString());
        }
        enabledServices.put(form.get("email") + "|" + form.get("device_id"), enabled);
        return success();
    }

    private static JsonObject newServerList() {
        JsonArray vpnlist = new JsonArray();
        for (JsonElement element : serverList.getAsJsonArray("servers")) {
            JsonObject server = new JsonObject();
            server.add("name", element.getAsJsonObject().get("name"));
            server.add("hostname", element.getAsJsonObject().get("hostname"));
            vpnlist.add(server);
        }
        JsonObject list = new JsonObject();
        list.add("clusters", serverList.get("clusters").deepCopy());
        list.add("vpnlist", vpnlist);
        return list;
    }

    /**
     * Null when the e-mail and encrypted password make a valid, unexpired account.
     */
    private static JsonObject checkAccount(Map<String, String> form) {
        JsonObject account = accounts.get(form.get("email"));
        if (account == null) {
            return fail(ErrorCodes.ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED, "Account can not be located");
        }
        if (!encryptedPassword(account).equals(form.get("password"))) {
            return fail(ErrorCodes.ERROR_CODE_AUTH_FAILED, "Authentication failed");
        }
        if (account.get("expired").getAsBoolean()) {
            return fail(ErrorCodes.ERROR_CODE_ACCOUNT_EXPIRED, "Account expired");
        }
        return null;
    }

    /**
     * Null when the account is valid and the device is registered on it.
     */
    private static JsonObject checkDevice(Map<String, String> form) {
        JsonObject refusal = checkAccount(form);
        if (refusal == null && device(accounts.get(form.get("email")), form.get("device_id")) == null) {
            refusal = fail(ErrorCodes.ERROR_CODE_AUTH_FAILED, "Device is not registered on this account");
        }
        return refusal;
    }

    private static JsonObject device(JsonObject account, String deviceId) {
        for (JsonElement device : account.getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("dev_id").getAsString().equals(deviceId)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static String encryptedPassword(JsonObject account) {
        return sha256(account.get("password").getAsString() + account.get("email").getAsString());
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return answer;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/data/provider", name)), StandardCharsets.UTF_8);
    }
}
