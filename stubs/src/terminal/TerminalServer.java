// Stand-in for the port terminal's server, for running and testing the app here: serves the app's
// four /terminal/ calls from the state in stubs/terminal-data.json, kept and changed in memory only.
package terminal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class TerminalServer {

    private static final String DATA_FILE = "stubs/terminal-data.json";
    private static final Map<String, String> APPT_TYPES =
            Map.of("Pickup Import", "PUI", "Dropoff Export", "DOE", "Dropoff Empty", "DOM");

    private final HttpServer http;
    private final Set<String> scacs = new HashSet<>();
    private final Map<String, JsonObject> tickets = new HashMap<>();
    private final List<JsonObject> appointments = new ArrayList<>();
    private final Map<String, JsonObject> drivers = new HashMap<>();
    private long nextGKey = 1;

    private TerminalServer(HttpServer http, JsonObject data) {
        this.http = http;
        data.getAsJsonArray("scacs").forEach(scac -> scacs.add(scac.getAsString()));
        data.getAsJsonObject("tickets").entrySet()
                .forEach(ticket -> tickets.put(ticket.getKey(), ticket.getValue().getAsJsonObject()));
        data.getAsJsonArray("appointments").forEach(appt -> appointments.add(appt.getAsJsonObject()));
        route("usersave", this::userSave);
        route("scannerapi", this::scanner);
        route("apptqueryapi", this::queryAppt);
        route("apptupdateapi", this::updateAppt);
    }

    public static TerminalServer start(int port) throws IOException {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(Path.of(DATA_FILE))) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        TerminalServer server = new TerminalServer(http, data);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void route(String path, Function<JsonObject, JsonObject> operation) {
        http.createContext("/terminal/" + path, exchange -> answer(exchange, operation));
    }

    private static void answer(HttpExchange exchange, Function<JsonObject, JsonObject> operation)
            throws IOException {
        JsonObject request;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(in).getAsJsonObject();
        }
        byte[] body = operation.apply(request).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // usersave: "register" stores the driver under its uuid (again: an update), "edit" updates it.
    private JsonObject userSave(JsonObject request) {
        String action = text(request, "action");
        String uuid = text(request, "uuid");
        String scac = text(request, "scac");
        if (!action.equals("register") && !action.equals("edit")) {
            return message("ERROR", "UNKNOWN_ACTION", "Unknown action '" + action + "'.");
        }
        for (String field : List.of("uuid", "driverName", "driverLicenseNumber", "driverLicenseState", "scac")) {
            if (text(request, field).isEmpty()) {
                return message("ERROR", "MISSING_VALUE", field + " is required.");
            }
        }
        if (action.equals("register") && !text(request, "termsAndConditions").equals("true")) {
            return message("ERROR", "MISSING_VALUE", "The terms and conditions must be accepted.");
        }
        if (!scacs.contains(scac)) {
            return message("ERROR", "UNKNOWN_SCAC", "SCAC " + scac + " is not known to the terminal.");
        }
        JsonObject driver = drivers.get(uuid);
        if (driver == null && action.equals("edit")) {
            return message("ERROR", "NOT_REGISTERED", "No driver is registered for this device.");
        }
        long gKey = driver == null ? nextGKey++ : driver.get("gKey").getAsLong();
        driver = request.deepCopy();
        driver.addProperty("gKey", gKey);
        drivers.put(uuid, driver);

        JsonObject user = new JsonObject();
        user.addProperty("gKey", gKey);
        user.addProperty("userName", text(driver, "driverName"));
        user.addProperty("userEmail", text(driver, "email"));
        user.addProperty("userTelephone", text(driver, "mobileNumber"));
        user.addProperty("userDriverLicense", text(driver, "driverLicenseNumber"));
        user.addProperty("userDriverLicenseState", text(driver, "driverLicenseState"));
        JsonObject response = new JsonObject();
        response.add("userModel", user);
        return response;
    }

    // scannerapi: "scan" shows the ticket's transactions, "cancel" cancels them.
    private JsonObject scanner(JsonObject request) {
        String number = text(request, "ticketNumber");
        String action = text(request, "action");
        JsonObject ticket = tickets.get(number);
        if (ticket == null) {
            return message("ERROR", "UNKNOWN_TICKET", "Ticket " + number + " is not known at the gate.");
        }
        if (action.equals("scan")) {
            JsonObject instructions = ticket.deepCopy();
            instructions.addProperty("dual", String.valueOf(ticket.has("tranB")));
            JsonObject response = new JsonObject();
            response.add("instructions", instructions);
            return response;
        }
        if (action.equals("cancel")) {
            ticket.addProperty("masterStatus", "CANCEL");
            for (String tran : List.of("tranA", "tranB")) {
                if (ticket.has(tran)) {
                    JsonObject transaction = ticket.getAsJsonObject(tran);
                    JsonArray lines = new JsonArray();
                    lines.add("Transaction " + text(transaction, "ticketNumber") + " was cancelled by the driver.");
                    transaction.add("instructions", lines);
                }
            }
            return message("INFO", "TRANSACTION_CANCELLED", "Ticket " + number + " was cancelled.");
        }
        return message("ERROR", "UNKNOWN_ACTION", "Unknown action '" + action + "'.");
    }

    // apptqueryapi: the driver's appointment for a container and type, with its truck visit partner.
    private JsonObject queryAppt(JsonObject request) {
        String container = text(request, "containerNo");
        String typeName = text(request, "apptTypeEnum");
        String type = APPT_TYPES.get(typeName);
        if (type == null) {
            return message("ERROR", "UNKNOWN_TYPE", "Unknown appointment type '" + typeName + "'.");
        }
        JsonObject found = null;
        for (JsonObject appt : appointments) {
            if (text(appt, "cntr").equalsIgnoreCase(container) && text(appt, "type").equals(type)) {
                found = appt;
                break;
            }
        }
        if (found == null) {
            return message("ERROR", "APPT_NOT_FOUND",
                    "No " + typeName + " appointment found for container " + container + ".");
        }
        if (!text(found, "scac").equals(text(request, "driverScac"))) {
            return message("ERROR", "SCAC_MISMATCH", "Container " + container
                    + " is booked for another SCAC, not " + text(request, "driverScac") + ".");
        }
        JsonPrimitive pin = new JsonPrimitive(text(request, "validator"));
        if (type.equals("PUI") && !found.getAsJsonArray("validator").contains(pin)) {
            return message("ERROR", "INVALID_PIN", "The PIN does not match the pickup of container " + container + ".");
        }
        // A truck visit answers with all its appointments, the one asked for first.
        List<JsonObject> visit = new ArrayList<>(List.of(found));
        for (JsonObject appt : appointments) {
            if (appt != found && found.has("truckVisit")
                    && text(appt, "truckVisit").equals(text(found, "truckVisit"))) {
                visit.add(appt);
            }
        }
        JsonArray appts = new JsonArray();
        for (JsonObject appt : visit) {
            JsonObject copy = appt.deepCopy();
            copy.remove("truckVisit");
            appts.add(copy);
        }
        JsonObject response = new JsonObject();
        response.add("appts", appts);
        return response;
    }

    // apptupdateapi: "prelodge" sets the truck plate (and a drop-off export's seal), "merge" joins two
    // appointments into one truck visit.
    private JsonObject updateAppt(JsonObject request) {
        List<String> operations = new ArrayList<>();
        if (request.has("operations")) {
            request.getAsJsonArray("operations").forEach(op -> operations.add(op.getAsString()));
        }
        boolean prelodge = operations.contains("prelodge");
        boolean merge = operations.contains("merge");
        if (!prelodge && !merge) {
            return message("ERROR", "MISSING_VALUE", "operations must name prelodge or merge.");
        }
        List<JsonObject> named = new ArrayList<>();
        for (String slot : List.of("1", "2")) {
            String apptId = text(request, "apptId" + slot);
            String requestId = text(request, "requestId" + slot);
            if (apptId.isEmpty() && requestId.isEmpty()) {
                continue;
            }
            JsonObject found = null;
            for (JsonObject appt : appointments) {
                if ((apptId.isEmpty() || text(appt, "nbr").equals(apptId))
                        && (requestId.isEmpty() || text(appt, "requestId").equals(requestId))) {
                    found = appt;
                    break;
                }
            }
            if (found == null) {
                return message("ERROR", "APPT_NOT_FOUND",
                        "Appointment " + (apptId.isEmpty() ? requestId : apptId) + " is not known.");
            }
            named.add(found);
        }
        if (named.isEmpty()) {
            return message("ERROR", "MISSING_VALUE", "No appointment was named.");
        }
        String plate = text(request, "trkLicense");
        String seal = text(request, "sealNo");
        if (prelodge && plate.isEmpty()) {
            return message("ERROR", "MISSING_VALUE", "A truck license plate is required to prelodge.");
        }
        for (JsonObject appt : named) {
            if (prelodge && text(appt, "type").equals("DOE") && seal.isEmpty()) {
                return message("ERROR", "MISSING_VALUE",
                        "A seal number is required for export container " + text(appt, "cntr") + ".");
            }
        }
        if (merge && named.size() != 2) {
            return message("ERROR", "MISSING_VALUE", "Two appointments are needed to merge.");
        }
        if (merge && !text(named.get(0), "truckVisit").equals(text(named.get(1), "truckVisit"))) {
            for (JsonObject appt : named) {
                if (!text(appt, "truckVisit").isEmpty()) {
                    return message("ERROR", "ALREADY_MERGED", "Appointment " + text(appt, "nbr")
                            + " is already in a truck visit with another appointment.");
                }
            }
        }

        List<String> numbers = new ArrayList<>();
        for (JsonObject appt : named) {
            numbers.add(text(appt, "nbr"));
            if (prelodge) {
                appt.addProperty("trklicense", plate);
                if (text(appt, "type").equals("DOE")) {
                    JsonArray seals = new JsonArray();
                    seals.add(seal);
                    appt.add("validator", seals);
                }
            }
            if (merge) {
                appt.addProperty("truckVisit", "TV" + text(named.get(0), "nbr"));
            }
        }
        String done = prelodge && merge ? "prelodged with truck " + plate + " and merged into one truck visit"
                : prelodge ? "prelodged with truck " + plate : "merged into one truck visit";
        return message("INFO", "APPT_UPDATED", (numbers.size() > 1 ? "Appointments " : "Appointment ")
                + String.join(" and ", numbers) + (numbers.size() > 1 ? " were " : " was ") + done + ".");
    }

    private static JsonObject message(String severity, String key, String description) {
        JsonObject message = new JsonObject();
        message.addProperty("errorMessageKey", key);
        message.addProperty("errorMessageDescription", description);
        message.addProperty("errorSeverity", severity);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject response = new JsonObject();
        response.add("validationMessage", messages);
        return response;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }
}
