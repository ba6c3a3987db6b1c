// STAND-IN (not part of the app): the organization's web server (JDK HttpServer) for tests and the
// start command, answering from its own accounts. baseUrl(): the organization; secondBaseUrl(): bob's home.
package com.brivitra.patientengagement.stubs;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class OrganizationServer {
    public static final String BASE_PATH = "/MyChart/Mobile";
    public static final String SECOND_BASE_PATH = "/MyChart/Home2";
    public static final String FEATURE_MYCHART_CENTRAL = "MYCHART_CENTRAL";
    public static final String FEATURE_PASSKEY_LOGIN = "PASSKEY_LOGIN_ENABLED";
    public static final String ALICE = "alice";
    public static final String ALICE_PASSWORD = "alice-pw";
    public static final String ALICE_DEVICE_TOKEN = "alice-device-token-5d21";
    public static final String ALICE_LOGIN_TOKEN = "alice-login-token-90ac";
    public static final String ALICE_OAUTH_TOKEN = "alice-oauth-token-3f7e";
    public static final String BOB = "bob";
    public static final String BOB_PASSWORD = "bob-pw";
    public static final String BOB_DEVICE_TOKEN = "bob-device-token-1b88";
    public static final String BOB_LOGIN_TOKEN = "bob-login-token-c402";
    public static final String BOB_OAUTH_TOKEN = "bob-oauth-token-77d0";

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mPwqj8AAAKgAYorjT24AAAAAElFTkSuQmCC");

    /** secrets: password, device/login/OAuth token; patients: "name|account id;csn|title|step|status;...". */
    private record Account(String name, String home, String display, String logo, List<String> points,
            List<String> features, String[] patients, String... secrets) {
    }

    private final Map<String, Account> accounts = Map.of(
            ALICE, new Account(ALICE, BASE_PATH, "Alice Example", "banner_alice.png",
                    List.of("PASSWORDCHANGE", "APPOINTMENTS", "PROXY"),
                    List.of(FEATURE_MYCHART_CENTRAL, FEATURE_PASSKEY_LOGIN), new String[] {
                            "Alice Example|ACC-1001;1001|Office Visit with Dr. Rivera|CheckIn|Complete;"
                                    + "1002|Lab Visit|Waiting|InProgress",
                            "Charlie Example|ACC-1002;2001|Well Child Visit|Rooming|InProgress"},
                    ALICE_PASSWORD, ALICE_DEVICE_TOKEN, ALICE_LOGIN_TOKEN, ALICE_OAUTH_TOKEN),
            BOB, new Account(BOB, SECOND_BASE_PATH, "Bob Sample", null, List.of("APPOINTMENTS"),
                    List.of(FEATURE_MYCHART_CENTRAL),
                    new String[] {"Bob Sample|ACC-2001;3001|Follow-up Visit|Checkout|Complete"},
                    BOB_PASSWORD, BOB_DEVICE_TOKEN, BOB_LOGIN_TOKEN, BOB_OAUTH_TOKEN));
    private final Map<String, List<String>> passkeys = new ConcurrentHashMap<>();
    private final int requestedPort;
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final Set<String> delaySeen = ConcurrentHashMap.newKeySet();
    private final List<RecordedRequest> all = new Vector<>();
    private HttpServer server;

    public OrganizationServer(int port) {
        requestedPort = port;
    }

    public OrganizationServer() {
        this(0);
    }

    public void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", requestedPort), 0);
            server.createContext("/", this::handle);
            server.start();
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return url(BASE_PATH);
    }

    public String secondBaseUrl() {
        return url(SECOND_BASE_PATH);
    }

    private String url(String path) {
        return "http://localhost:" + port() + path;
    }

    /** The last request on a path or url, or null. */
    public RecordedRequest lastRequest(String pathOrUrl) {
        String path = pathOrUrl.startsWith("http") ? URI.create(pathOrUrl).getRawPath() : pathOrUrl;
        return requests().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElse(null);
    }

    public List<RecordedRequest> requests() {
        return new ArrayList<>(all);
    }

    /** Credential ids (standard base64) registered for the user. */
    public List<String> passkeysOf(String user) {
        return new ArrayList<>(passkeys.getOrDefault(user.toLowerCase(), List.of()));
    }

    public boolean isDelaySeen(String user, int patientIndex, String csn) {
        return delaySeen.contains(user.toLowerCase() + "/" + patientIndex + "/" + csn);
    }

    /** A request as received; body: null unless a JSON object. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final String rawBody;
        public final JsonObject body;

        RecordedRequest(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().normalize().getRawPath();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            rawBody = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            body = json(rawBody);
        }

        public String header(String name) {
            return headers.get(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            RecordedRequest req = new RecordedRequest(ex);
            all.add(req);
            Object answer;
            try {
                answer = dispatch(req, req.body == null ? new JsonObject() : req.body);
            } catch (RuntimeException e) {
                answer = 500;
            }
            byte[] bytes = answer instanceof byte[] png ? png
                    : new Gson().toJson(answer).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", answer == PNG ? "image/png" : "application/json");
            ex.sendResponseHeaders(answer instanceof Integer code ? code : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    /** Answer: a JSON-able object, PNG bytes or an HTTP error code. */
    private Object dispatch(RecordedRequest req, JsonObject body) {
        String base = req.path.startsWith(BASE_PATH) ? BASE_PATH
                : req.path.startsWith(SECOND_BASE_PATH) ? SECOND_BASE_PATH : "";
        String rest = base.isEmpty() ? "none" : req.path.substring(base.length());
        if (rest.matches("/images/[\\w.-]+\\.png")) {
            return PNG;
        }
        switch (rest) {
            case "/authenticate": return authenticate(base, rest, body, "Password", 0);
            case "_2015/auth/device/authenticate": return authenticate(base, rest, body, "AuthenticationToken", 1);
            case "_2016/token/authenticate": return authenticate(base, rest, body, "Token", 2);
            case "_2021/token/authenticate": return authenticate(base, rest, body, "Token", -2);
            case "_2021/oauthtoken/authenticate": return authenticate(base, rest, body, "Token", -3);
            default: break;
        }
        // "MyChart <ticket>" or "Bearer <token>"; else a leading space stays: no session
        Account acc = sessions.get((" " + req.header("Authorization")).replaceFirst("^ (MyChart|Bearer) ", ""));
        if (acc == null) {
            return base.isEmpty() ? 404 : 401;
        }
        switch (rest) {
            case "_2023/GetPatientAccesses": {
                var list = new ArrayList<>();
                for (int i = 0; i < acc.patients().length; i++) {
                    String[] p = acc.patients()[i].split("[;|]");
                    list.add(map("Name", p[0], "PatientIndex", i, "AccountId", p[1], "Ticket", newSession(acc),
                            "WebServiceUrl", url(acc.home())));
                }
                return map("Patients", list);
            }
            case "_2024/passkey/GenerateCreateParams": {
                byte[] challenge = UUID.randomUUID().toString().getBytes();
                challenges.put(acc.name(), Base64.getUrlEncoder().withoutPadding().encodeToString(challenge));
                return map("attestation", "none",
                        "authenticatorSelectionParams", map("authenticatorAttachment", "platform",
                                "residentKey", "required", "userVerification", "required"),
                        "challenge", Base64.getEncoder().encodeToString(challenge),
                        "publicKeyCredParams", List.of(map("type", "public-key", "alg", -7)),
                        "relyingParty", map("id", "localhost", "name", "Brivitra Health"),
                        "timeout", 60000,
                        "user", map("id", Base64.getEncoder().encodeToString(acc.name().getBytes()),
                                "name", acc.name(), "displayName", acc.display()));
            }
            case "_2024/passkey/CreatePasskey": {
                String id = str(body, "CredentialId");
                String data = str(body, "ClientDataJSON");
                JsonObject client = data == null ? null : json(new String(Base64.getMimeDecoder().decode(data)));
                // Only the challenge in the client data is compared; a WebAuthn relying party also
                // checks the type and origin and verifies the attestation, which this server never
                // reads, so any CredentialId sent with the last issued challenge is stored.
                boolean ok = id != null && client != null // the challenge last issued
                        && challenges.getOrDefault(acc.name(), "none").equals(str(client, "challenge"));
                if (ok) {
                    passkeys.computeIfAbsent(acc.name(), k -> new Vector<>()).add(id);
                }
                return map("success", ok);
            }
            default: break;
        }
        String[] parts = rest.split("/", 3); // year, patient index, action
        int index = parts.length == 3 && parts[1].matches("\\d{1,4}") ? Integer.parseInt(parts[1]) : 9999;
        if (index >= acc.patients().length) {
            return 404;
        }
        var encounters = Arrays.stream(acc.patients()[index].split(";")).skip(1).map(r -> r.split("\\|")).toList();
        String[] enc = null;
        for (String[] e : encounters) {
            enc = e[0].equals(str(body, "NowEncounterCSN")) ? e : enc;
        }
        switch (parts[0] + "/" + parts[2]) {
            case "_2024/Appointments/LogViewAVS":
                return map();
            case "_2024/Appointments/GetBedsideAVS": {
                var list = new ArrayList<>();
                for (String[] e : encounters) {
                    list.add(map("Csn", e[0], "Title", e[1], "Url", url(base) + "/avs/" + index + "/" + e[0]));
                }
                return map("Summaries", list);
            }
            case "_2024/markDelaySeen":
                if (enc != null) {
                    delaySeen.add(acc.name() + "/" + index + "/" + enc[0]);
                }
                return map("Success", enc != null);
            case "_2023/getCurrentWorkflowStep":
                return enc == null ? 404 : map("StepName", enc[2], "StepStatus", enc[3]);
            default:
                return 404;
        }
    }

    /** kind: index into secrets; negative (the _2021 urls): the Username may also be blank. */
    private Object authenticate(String base, String rest, JsonObject body, String key, int kind) {
        String user = Objects.toString(str(body, "Username"), "").trim();
        Account acc = null;
        for (Account a : accounts.values()) {
            if (a.secrets()[Math.abs(kind)].equals(str(body, key))
                    && (a.name().equalsIgnoreCase(user) || kind < 0 && user.isEmpty())) {
                acc = a;
            }
        }
        if (acc == null) {
            return map("Status", "Failed");
        }
        if (!acc.home().equals(base)) {
            return map("Status", "RedirectToHome", "HomeUrl", url(acc.home() + rest)); // the same call at its home
        }
        var answer = map("Status", "Success", "HomeUrl", url(acc.home()), "Ticket", newSession(acc),
                "Person", map("Name", acc.display(), "SecurityPoints", acc.points()),
                "AccessToken", kind == -3 ? newSession(acc) : null, "BannerLogoFileName", acc.logo());
        long mask = 0L; // bit i: the EpicServicesAvailable2024 constant with ordinal i
        for (String feature : acc.features()) {
            mask |= 1L << EpicServicesAvailable2024.valueOf(feature).ordinal();
        }
        for (int year = 2014; year <= 2025; year++) {
            answer.put("AvailableFeatures" + year, year == 2024 ? mask : 0L);
        }
        return answer;
    }

    private String newSession(Account acc) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, acc);
        return token;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException notAnObject) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key) instanceof JsonPrimitive v ? v.getAsString() : null;
    }
}
