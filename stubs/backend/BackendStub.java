/*
 * Stand-in for the app's backend (backend.example and api.portal.example on port 8888), which
 * can't be had here. A small HTTPS server over the seed data in seed.json, doing the work of every
 * endpoint the app's services call. Run from the project root:
 *   java -cp <gson jar> stubs/backend/BackendStub.java
 * The app reaches it through -Djdk.net.hosts.file=stubs/backend/hosts and
 * -Djavax.net.ssl.trustStore=stubs/backend/truststore.p12. Each recorded action is printed to
 * standard output.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {
    private static final Path DIR = Path.of("stubs", "backend");
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Gson GSON = new Gson();
    private static JsonObject seed;
    private static final Map<String, String> sessions = new HashMap<>();
    private static final List<JsonObject> tokens = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        seed = JsonParser.parseString(Files.readString(DIR.resolve("seed.json"))).getAsJsonObject();
        for (JsonElement entrada : seed.getAsJsonArray("entradas")) {
            JsonObject e = entrada.getAsJsonObject();
            e.addProperty("fecha", LocalDate.now().minusDays(e.remove("diasAtras").getAsInt()).format(FECHA));
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR.resolve("keystore.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendStub::handle);
        server.start();
        System.out.println("backend stand-in listening on 127.0.0.1:8888");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (IllegalStateException | com.google.gson.JsonParseException | NullPointerException e) {
            send(exchange, 400, "{\"error\":\"malformed request\"}");
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().replaceAll("^/|/$", "").split("/");
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && !sessions.containsKey(cookie)) {
            send(ex, 401, "{\"error\":\"unknown session\"}");
            return;
        }
        String path = String.join("/", p);
        if (method.equals("GET") && path.equals("actuator/health")) {
            send(ex, 200, "{\"status\":\"UP\"}");
        } else if (method.equals("POST") && path.equals("api/abonados/login")) {
            login(ex, body(ex));
        } else if (method.equals("POST") && path.equals("api/versionesautorizadas")) {
            JsonObject app = body(ex);
            String version = app.get("version").getAsString();
            app.addProperty("valid", String.valueOf(seed.getAsJsonArray("versiones").contains(GSON.toJsonTree(version))));
            app.addProperty("id", seed.get("idApp").getAsString());
            app.addProperty("url", seed.get("urlApp").getAsString());
            send(ex, 200, app.toString());
        } else if (method.equals("PUT") && path.equals("api/abonados/alias")) {
            JsonObject change = body(ex);
            JsonObject abonado = find("abonados", "id", change.get("id").getAsString());
            if (abonado == null) {
                send(ex, 404, "{}");
                return;
            }
            abonado.add("alias", change.get("alias"));
            System.out.println("alias " + abonado.get("id").getAsString() + " = " + change.get("alias").getAsString());
            send(ex, 200, abonado.toString());
        } else if (method.equals("POST") && path.equals("api/abonados/notificacionesqr")) {
            JsonObject request = body(ex);
            System.out.println("qr e-mail to " + request.get("email").getAsString() + " for " + request.get("idAbonado").getAsString());
            send(ex, 200, "{}");
        } else if (method.equals("POST") && path.equals("api/notificacionespush/abonados")) {
            JsonObject token = body(ex);
            token.get("dispositivo").getAsString();
            tokens.add(token);
            System.out.println("push token added for " + token.get("idAbonado").getAsString());
            send(ex, 200, token.toString());
        } else if (method.equals("DELETE") && p.length == 4 && path.startsWith("api/notificacionespush/abonados/")) {
            if (find("abonados", "id", p[3]) == null) {
                send(ex, 404, "{}");
                return;
            }
            tokens.removeIf(t -> p[3].equals(t.get("idAbonado").getAsString()));
            System.out.println("push tokens deleted for " + p[3]);
            send(ex, 200, "{}");
        } else if (method.equals("GET") && p.length == 4 && path.startsWith("api/webinfo/configuracion/")) {
            JsonObject config = seed.getAsJsonObject("configuracion");
            if (!config.has(p[3])) {
                send(ex, 404, "{}");
                return;
            }
            JsonObject result = new JsonObject();
            result.addProperty("clave", p[3]);
            result.add("valor", config.get(p[3]));
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            send(ex, 200, answer.toString());
        } else if (method.equals("GET") && path.equals("api/ecoparques")) {
            JsonArray list = new JsonArray();
            for (JsonElement parque : seed.getAsJsonArray("ecoparques")) {
                if (parque.getAsJsonObject().get("activo").getAsString().equals(query.get("activo"))) {
                    list.add(parque);
                }
            }
            send(ex, 200, list.toString());
        } else if (method.equals("GET") && p.length == 3 && p[1].equals("ecoparques")) {
            sendFound(ex, find("ecoparques", "id", p[2]));
        } else if (method.equals("GET") && p.length == 4 && p[1].equals("abonados") && p[3].equals("entradas")) {
            if (find("abonados", "id", p[2]) == null) {
                send(ex, 404, "{}");
                return;
            }
            JsonArray list = new JsonArray();
            for (JsonElement entrada : seed.getAsJsonArray("entradas")) {
                if (entrada.getAsJsonObject().get("idAbonado").getAsString().equals(p[2])) {
                    JsonObject copy = entrada.getAsJsonObject().deepCopy();
                    copy.remove("residuos");
                    list.add(copy);
                }
            }
            send(ex, 200, list.toString());
        } else if (method.equals("GET") && p.length == 4 && p[1].equals("entradas") && p[3].equals("entradasresiduos")) {
            JsonObject entrada = find("entradas", "id", p[2]);
            sendFound(ex, entrada == null ? null : entrada.get("residuos"));
        } else if (method.equals("GET") && p.length == 4 && p[1].equals("entradas") && p[3].equals("pdf")) {
            JsonObject entrada = find("entradas", "id", p[2]);
            if (entrada == null) {
                send(ex, 404, "");
                return;
            }
            send(ex, 200, Base64.getEncoder().encodeToString(pdf(entrada)));
        } else {
            send(ex, 404, "{}");
        }
    }

    /** The login rules: contract, company, tax id, expiry and payment, in that order. */
    private static void login(HttpExchange ex, JsonObject request) throws IOException {
        String contrato = request.get("contrato").getAsString();
        String dni = request.get("dni").getAsString();
        JsonElement compania = request.get("idCompaniaSuministradora");
        JsonArray candidates = new JsonArray();
        for (JsonElement a : seed.getAsJsonArray("abonados")) {
            JsonObject abonado = a.getAsJsonObject();
            if (abonado.get("contrato").getAsString().equals(contrato)
                    && (compania == null || compania.isJsonNull() || compania.getAsString().isEmpty()
                    || abonado.get("idCompaniaSuministradora").getAsString().equals(compania.getAsString()))) {
                candidates.add(abonado);
            }
        }
        JsonObject answer = new JsonObject();
        String session = "SESSION=" + UUID.randomUUID();
        ex.getResponseHeaders().add("Set-Cookie", session + "; Path=/; HttpOnly");
        String result;
        if (candidates.isEmpty()) {
            result = "CONTRACT_NOT_FOUND";
        } else if (candidates.size() > 1) {
            result = "ABONADO_IN_DIFFERENT_COMPANIES";
            answer.add("abonados", candidates);
        } else {
            JsonObject abonado = candidates.get(0).getAsJsonObject();
            JsonElement baja = abonado.get("fechaBaja");
            if (!abonado.get("dni").getAsString().equalsIgnoreCase(dni)) {
                result = "CONTRACT_DNI_MISMATCH";
            } else if (baja != null && !baja.isJsonNull() && LocalDate.parse(baja.getAsString(), FECHA).isBefore(LocalDate.now())) {
                result = "ABONADO_IS_EXPIRED";
            } else if (!abonado.get("corrientePago").getAsBoolean()) {
                result = "ABONADO_HAS_NOT_PAID";
            } else {
                result = "OK";
                answer.add("abonado", abonado);
                sessions.put(session, abonado.get("id").getAsString());
                System.out.println("login " + abonado.get("id").getAsString());
            }
        }
        answer.addProperty("loginResult", result);
        answer.add("errors", JsonNull.INSTANCE);
        send(ex, 200, answer.toString());
    }

    /** A one-page PDF listing the entry and its residues. */
    private static byte[] pdf(JsonObject entrada) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL (Entrada " + entrada.get("id").getAsString()
                + " - " + entrada.get("fecha").getAsString() + " " + entrada.get("nombreEcoparque").getAsString() + ") Tj");
        for (JsonElement r : entrada.getAsJsonArray("residuos")) {
            JsonObject residuo = r.getAsJsonObject();
            text.append(" T* (").append(residuo.get("nombreResiduo").getAsString()).append(": ")
                    .append(residuo.get("cantidad").getAsString()).append(' ').append(residuo.get("medida").getAsString()).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement item : seed.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return query;
    }

    private static void sendFound(HttpExchange ex, JsonElement item) throws IOException {
        if (item == null) {
            send(ex, 404, "{}");
        } else {
            send(ex, 200, item.toString());
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
