// STAND-IN (not part of the app): the organization's web server, for tests and the start command.
// A small in-process HTTP server on the JDK's com.sun.net.httpserver that answers the calls the app
// makes (authenticate, patient accesses, passkey registration, after-visit summaries, wait-time and
// workflow steps, brand images) from its own small account data, checking credentials and sessions.
package com.brivitra.patientengagement.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the organization's web server. Two bases live on one server: {@link #baseUrl()}
 * ({@code /MyChart/Mobile}, the organization url) and {@link #secondBaseUrl()}
 * ({@code /MyChart/Home2}, bob's home). Every POST answers JSON; sessions (tickets, access tokens)
 * are issued per login and valid on the whole server.
 */
public final class OrganizationServer {

    /** Path of the organization url on this server. */
    public static final String BASE_PATH = "/MyChart/Mobile";
    /** Path of the second home url (bob's home). */
    public static final String SECOND_BASE_PATH = "/MyChart/Home2";

    /** Feature names sent in AvailableFeatures2024 for alice. */
    public static final String FEATURE_MYCHART_CENTRAL = "MYCHART_CENTRAL";
    public static final String FEATURE_PASSKEY_LOGIN = "PASSKEY_LOGIN_ENABLED";

    // Account data. Tokens are issued to each account once (as a device would have stored them).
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

    private static final String FEATURE_ENUM_PREFIX =
            "com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable";
    private static final Pattern PATIENT_PATH =
            Pattern.compile("_(2023|2024)/(\\d+)/(Appointments/LogViewAVS|Appointments/GetBedsideAVS|markDelaySeen|getCurrentWorkflowStep)");
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/([A-Za-z0-9_.-]+)\\.png");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> tickets = new ConcurrentHashMap<>();
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pendingChallenges = new ConcurrentHashMap<>();
    private final Map<String, RecordedRequest> lastRequests = new ConcurrentHashMap<>();
    private final List<RecordedRequest> allRequests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    /** A server on the given port of localhost; 0 picks a free port at {@link #start()}. */
    public OrganizationServer(int port) {
        this.requestedPort = port;
        loadAccounts();
    }

    /** A server on a free port. */
    public OrganizationServer() {
        this(0);
    }

    // ---------------------------------------------------------------- account data

    private void loadAccounts() {
        Account alice = new Account(ALICE, ALICE_PASSWORD, ALICE_DEVICE_TOKEN, ALICE_LOGIN_TOKEN,
                ALICE_OAUTH_TOKEN, BASE_PATH, "Alice Example", "banner_alice.png",
                List.of("PASSWORDCHANGE", "APPOINTMENTS", "PROXY"));
        alice.features.put(2024, List.of(FEATURE_MYCHART_CENTRAL, FEATURE_PASSKEY_LOGIN));
        alice.patients.add(new Patient(0, "Alice Example", "ACC-1001",
                new Encounter("1001", "Office Visit with Dr. Rivera", "CheckIn", "Complete"),
                new Encounter("1002", "Lab Visit", "Waiting", "InProgress")));
        alice.patients.add(new Patient(1, "Charlie Example", "ACC-1002",
                new Encounter("2001", "Well Child Visit", "Rooming", "InProgress")));
        accounts.put(alice.username, alice);

        Account bob = new Account(BOB, BOB_PASSWORD, BOB_DEVICE_TOKEN, BOB_LOGIN_TOKEN,
                BOB_OAUTH_TOKEN, SECOND_BASE_PATH, "Bob Sample", null, List.of("APPOINTMENTS"));
        bob.features.put(2024, List.of(FEATURE_MYCHART_CENTRAL));
        bob.patients.add(new Patient(0, "Bob Sample", "ACC-2001",
                new Encounter("3001", "Follow-up Visit", "Checkout", "Complete")));
        accounts.put(bob.username, bob);
    }

    // ---------------------------------------------------------------- lifecycle and test API

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", requestedPort), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "OrganizationServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The organization url, e.g. http://localhost:PORT/MyChart/Mobile. */
    public String baseUrl() {
        return "http://localhost:" + port() + BASE_PATH;
    }

    /** bob's home url, e.g. http://localhost:PORT/MyChart/Home2. */
    public String secondBaseUrl() {
        return "http://localhost:" + port() + SECOND_BASE_PATH;
    }

    /**
     * The last request received on a path (a path like "/MyChart/Mobile/authenticate" or a full
     * url), or null.
     */
    public RecordedRequest lastRequest(String pathOrUrl) {
        String path = pathOrUrl;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            path = java.net.URI.create(path).getRawPath();
        }
        return lastRequests.get(path);
    }

    /** Every request received so far, in order. */
    public List<RecordedRequest> requests() {
        synchronized (allRequests) {
            return new ArrayList<>(allRequests);
        }
    }

    /** Standard base64 credential ids registered as passkeys for the user. */
    public List<String> passkeysOf(String username) {
        Account account = accounts.get(username.toLowerCase(Locale.ROOT));
        synchronized (account) {
            return new ArrayList<>(account.passkeyIds);
        }
    }

    /** Whether markDelaySeen was accepted for the encounter of the user's patient. */
    public boolean isDelaySeen(String username, int patientIndex, String csn) {
        Encounter encounter = accounts.get(username.toLowerCase(Locale.ROOT)).patient(patientIndex).encounter(csn);
        return encounter != null && encounter.delaySeen;
    }

    /** One request as received: method, path, headers (case-insensitive names), body. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String rawBody;
        /** The body parsed as JSON, or null when it is empty or not JSON. */
        public final JsonObject body;

        RecordedRequest(String method, String path, Map<String, String> headers, String rawBody, JsonObject body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.rawBody = rawBody;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + headers + " " + rawBody;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String rawBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            JsonObject body = parseObject(rawBody);
            RecordedRequest recorded = new RecordedRequest(exchange.getRequestMethod(), path,
                    Collections.unmodifiableMap(headers), rawBody, body);
            lastRequests.put(path, recorded);
            allRequests.add(recorded);
            dispatch(exchange, path, recorded);
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange, String path, RecordedRequest request) throws IOException {
        String base = null;
        for (String candidate : new String[] {BASE_PATH, SECOND_BASE_PATH}) {
            if (path.startsWith(candidate)) {
                base = candidate;
            }
        }
        if (base == null) {
            sendJson(exchange, 404, error("Not found"));
            return;
        }
        String rest = path.substring(base.length());

        Matcher image = IMAGE_PATH.matcher(rest);
        if (image.matches()) {
            if (!"GET".equals(request.method)) {
                sendJson(exchange, 405, error("GET only"));
                return;
            }
            byte[] png = generatePng(image.group(1));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        if (!"POST".equals(request.method)) {
            sendJson(exchange, 405, error("POST only"));
            return;
        }
        if (request.body == null) {
            sendJson(exchange, 400, error("A JSON object body is required"));
            return;
        }

        switch (rest) {
            case "/authenticate":
                authenticate(exchange, base, request, "Password", Credential.PASSWORD);
                return;
            case "_2015/auth/device/authenticate":
                authenticate(exchange, base, request, "AuthenticationToken", Credential.DEVICE_TOKEN);
                return;
            case "_2016/token/authenticate":
                authenticate(exchange, base, request, "Token", Credential.LOGIN_TOKEN_WITH_USERNAME);
                return;
            case "_2021/token/authenticate":
                authenticate(exchange, base, request, "Token", Credential.LOGIN_TOKEN);
                return;
            case "_2021/oauthtoken/authenticate":
                authenticate(exchange, base, request, "Token", Credential.OAUTH_TOKEN);
                return;
            case "_2023/GetPatientAccesses":
                getPatientAccesses(exchange, request);
                return;
            case "_2024/passkey/GenerateCreateParams":
                generateCreateParams(exchange, request);
                return;
            case "_2024/passkey/CreatePasskey":
                createPasskey(exchange, request);
                return;
            default:
                break;
        }
        Matcher patientCall = PATIENT_PATH.matcher(rest);
        if (patientCall.matches()) {
            patientCall(exchange, base, request, patientCall.group(1), Integer.parseInt(patientCall.group(2)),
                    patientCall.group(3));
            return;
        }
        sendJson(exchange, 404, error("Not found"));
    }

    // ---------------------------------------------------------------- authenticate

    private enum Credential { PASSWORD, DEVICE_TOKEN, LOGIN_TOKEN_WITH_USERNAME, LOGIN_TOKEN, OAUTH_TOKEN }

    private void authenticate(HttpExchange exchange, String base, RecordedRequest request, String secretKey,
            Credential kind) throws IOException {
        String username = string(request.body, "Username");
        String secret = string(request.body, secretKey);
        Account account = null;
        if (secret != null && !secret.isEmpty()) {
            for (Account candidate : accounts.values()) {
                boolean usernameMatches = username != null && candidate.username.equalsIgnoreCase(username.trim());
                boolean blankUsername = username == null || username.trim().isEmpty();
                boolean matches;
                switch (kind) {
                    case PASSWORD:
                        matches = usernameMatches && candidate.password.equals(secret);
                        break;
                    case DEVICE_TOKEN:
                        matches = usernameMatches && candidate.deviceToken.equals(secret);
                        break;
                    case LOGIN_TOKEN_WITH_USERNAME:
                        matches = usernameMatches && candidate.loginToken.equals(secret);
                        break;
                    case LOGIN_TOKEN:
                        matches = candidate.loginToken.equals(secret) && (blankUsername || usernameMatches);
                        break;
                    default:
                        matches = candidate.oauthToken.equals(secret) && (blankUsername || usernameMatches);
                        break;
                }
                if (matches) {
                    account = candidate;
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (account == null) {
            answer.put("Status", "Failed");
            sendJson(exchange, 200, answer);
            return;
        }
        String homeUrl = "http://localhost:" + port() + account.homeBase;
        if (!account.homeBase.equals(base)) {
            answer.put("Status", "RedirectToHome");
            answer.put("HomeUrl", homeUrl);
            sendJson(exchange, 200, answer);
            return;
        }
        answer.put("Status", "Success");
        answer.put("HomeUrl", homeUrl);
        String ticket = randomToken();
        tickets.put(ticket, new Session(account, -1));
        answer.put("Ticket", ticket);
        if (kind == Credential.OAUTH_TOKEN) {
            String accessToken = randomToken();
            accessTokens.put(accessToken, new Session(account, -1));
            answer.put("AccessToken", accessToken);
        }
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("Name", account.displayName);
        person.put("SecurityPoints", account.securityPoints);
        answer.put("Person", person);
        if (account.bannerLogo != null) {
            answer.put("BannerLogoFileName", account.bannerLogo);
        }
        for (int year = 2014; year <= 2025; year++) {
            answer.put("AvailableFeatures" + year, featureMask(year, account.features.getOrDefault(year, List.of())));
        }
        sendJson(exchange, 200, answer);
    }

    /** Bit i is set for the EpicServicesAvailable{year} constant with ordinal i. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static long featureMask(int year, List<String> names) {
        if (names.isEmpty()) {
            return 0L;
        }
        Class<? extends Enum> type;
        try {
            type = (Class<? extends Enum>) Class.forName(FEATURE_ENUM_PREFIX + year);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Feature enum missing: " + FEATURE_ENUM_PREFIX + year, e);
        }
        long mask = 0L;
        for (String name : names) {
            mask |= 1L << Enum.valueOf(type, name).ordinal();
        }
        return mask;
    }

    // ---------------------------------------------------------------- sessions

    /** The session of the request's Authorization header ("MyChart t" or "Bearer t"), or null. */
    private Session session(RecordedRequest request) {
        String header = request.header("Authorization");
        if (header == null) {
            return null;
        }
        if (header.startsWith("MyChart ")) {
            return tickets.get(header.substring("MyChart ".length()).trim());
        }
        if (header.startsWith("Bearer ")) {
            String token = header.substring("Bearer ".length()).trim();
            Session session = accessTokens.get(token);
            // The app sends a patient's ticket with whatever prefix the user's settings choose.
            if (session == null) {
                Session patientSession = tickets.get(token);
                if (patientSession != null && patientSession.patientIndex >= 0) {
                    session = patientSession;
                }
            }
            return session;
        }
        return null;
    }

    /** The user-level session, or null after answering 401. */
    private Session requireUser(HttpExchange exchange, RecordedRequest request) throws IOException {
        Session session = session(request);
        if (session == null || session.patientIndex >= 0) {
            sendJson(exchange, 401, error("Unauthorized"));
            return null;
        }
        return session;
    }

    // ---------------------------------------------------------------- patient accesses

    private void getPatientAccesses(HttpExchange exchange, RecordedRequest request) throws IOException {
        Session session = requireUser(exchange, request);
        if (session == null) {
            return;
        }
        Account account = session.account;
        String homeUrl = "http://localhost:" + port() + account.homeBase;
        List<Map<String, Object>> patients = new ArrayList<>();
        for (Patient patient : account.patients) {
            String patientTicket = randomToken();
            tickets.put(patientTicket, new Session(account, patient.index));
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("Name", patient.name);
            entry.put("PatientIndex", patient.index);
            entry.put("AccountId", patient.accountId);
            entry.put("Ticket", patientTicket);
            entry.put("WebServiceUrl", homeUrl);
            patients.add(entry);
        }
        sendJson(exchange, 200, Map.of("Patients", patients));
    }

    // ---------------------------------------------------------------- passkeys

    private void generateCreateParams(HttpExchange exchange, RecordedRequest request) throws IOException {
        Session session = requireUser(exchange, request);
        if (session == null) {
            return;
        }
        Account account = session.account;
        if (!account.features.getOrDefault(2024, List.of()).contains(FEATURE_PASSKEY_LOGIN)) {
            sendJson(exchange, 403, error("Passkey login is not enabled for this account"));
            return;
        }
        byte[] challenge = new byte[32];
        random.nextBytes(challenge);
        pendingChallenges.put(account.username, challenge);
        Base64.Encoder b64 = Base64.getEncoder();

        Map<String, Object> selection = new LinkedHashMap<>();
        selection.put("authenticatorAttachment", "platform");
        selection.put("requireResidentKey", true);
        selection.put("residentKey", "required");
        selection.put("userVerification", "required");
        List<Map<String, Object>> exclude = new ArrayList<>();
        synchronized (account) {
            for (String id : account.passkeyIds) {
                exclude.add(Map.of("id", id, "type", "public-key"));
            }
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", b64.encodeToString(("user-" + account.username).getBytes(StandardCharsets.UTF_8)));
        user.put("name", account.username);
        user.put("displayName", account.displayName);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("attestation", "none");
        answer.put("authenticatorSelectionParams", selection);
        answer.put("challenge", b64.encodeToString(challenge));
        answer.put("excludeCredentials", exclude);
        answer.put("publicKeyCredParams", List.of(
                Map.of("type", "public-key", "alg", -7),
                Map.of("type", "public-key", "alg", -257)));
        answer.put("relyingParty", Map.of("id", "localhost", "name", "Brivitra Health"));
        answer.put("timeout", 60000);
        answer.put("user", user);
        sendJson(exchange, 200, answer);
    }

    private void createPasskey(HttpExchange exchange, RecordedRequest request) throws IOException {
        Session session = requireUser(exchange, request);
        if (session == null) {
            return;
        }
        Account account = session.account;
        // A challenge is good for one attempt.
        byte[] challenge = pendingChallenges.remove(account.username);
        boolean success = false;
        if (challenge != null) {
            byte[] credentialId = decodeStandard(string(request.body, "CredentialId"));
            byte[] attestation = decodeStandard(string(request.body, "AttestationObject"));
            byte[] clientData = decodeStandard(string(request.body, "ClientDataJSON"));
            JsonObject clientJson = clientData == null ? null
                    : parseObject(new String(clientData, StandardCharsets.UTF_8));
            String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(challenge);
            if (credentialId != null && credentialId.length > 0 && attestation != null && attestation.length > 0
                    && clientJson != null
                    && "webauthn.create".equals(string(clientJson, "type"))
                    && expected.equals(string(clientJson, "challenge"))) {
                String id = Base64.getEncoder().encodeToString(credentialId);
                synchronized (account) {
                    if (!account.passkeyIds.contains(id)) {
                        account.passkeyIds.add(id);
                        success = true;
                    }
                }
            }
        }
        sendJson(exchange, 200, Map.of("success", success));
    }

    // ---------------------------------------------------------------- patient calls

    private void patientCall(HttpExchange exchange, String base, RecordedRequest request, String year,
            int index, String action) throws IOException {
        Session session = session(request);
        if (session == null) {
            sendJson(exchange, 401, error("Unauthorized"));
            return;
        }
        boolean is2023Call = action.equals("getCurrentWorkflowStep");
        if (is2023Call != year.equals("2023")) {
            sendJson(exchange, 404, error("Not found"));
            return;
        }
        Patient patient = session.account.patient(index);
        if (patient == null) {
            sendJson(exchange, 404, error("Unknown patient index " + index));
            return;
        }
        if (session.patientIndex >= 0 && session.patientIndex != index) {
            sendJson(exchange, 403, error("Ticket is for another patient"));
            return;
        }
        switch (action) {
            case "Appointments/LogViewAVS": {
                Encounter encounter = patient.encounter(string(request.body, "DcsID"));
                if (encounter == null) {
                    sendJson(exchange, 400, error("Unknown encounter"));
                    return;
                }
                sendJson(exchange, 200, new LinkedHashMap<>());
                return;
            }
            case "Appointments/GetBedsideAVS": {
                List<Map<String, Object>> summaries = new ArrayList<>();
                String baseUrl = "http://localhost:" + port() + base;
                for (Encounter encounter : patient.encounters) {
                    Map<String, Object> summary = new LinkedHashMap<>();
                    summary.put("Csn", encounter.csn);
                    summary.put("Title", encounter.title);
                    summary.put("Url", baseUrl + "/avs/" + index + "/" + encounter.csn);
                    summaries.add(summary);
                }
                sendJson(exchange, 200, Map.of("Summaries", summaries));
                return;
            }
            case "markDelaySeen": {
                Encounter encounter = patient.encounter(string(request.body, "NowEncounterCSN"));
                if (encounter != null) {
                    encounter.delaySeen = true;
                }
                sendJson(exchange, 200, Map.of("Success", encounter != null));
                return;
            }
            default: {
                Encounter encounter = patient.encounter(string(request.body, "NowEncounterCSN"));
                if (encounter == null) {
                    sendJson(exchange, 400, error("Unknown encounter"));
                    return;
                }
                Map<String, Object> step = new LinkedHashMap<>();
                step.put("StepName", encounter.stepName);
                step.put("StepStatus", encounter.stepStatus);
                sendJson(exchange, 200, step);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private String randomToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("Error", message);
        return map;
    }

    private void sendJson(HttpExchange exchange, int code, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject parseObject(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    /** Standard (not url-safe) base64, padding optional; null when absent or malformed. */
    private static byte[] decodeStandard(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A 24x24 PNG in a colour derived from the name (hand-encoded, no AWT). */
    static byte[] generatePng(String name) {
        int size = 24;
        int rgb = (name.hashCode() & 0x7F7F7F) | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        int pos = 0;
        for (int y = 0; y < size; y++) {
            raw[pos++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                boolean border = x < 2 || y < 2 || x >= size - 2 || y >= size - 2;
                int c = border ? 0x202020 : rgb;
                raw[pos++] = (byte) (c >> 16);
                raw[pos++] = (byte) (c >> 8);
                raw[pos++] = (byte) c;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteBuffer header = ByteBuffer.allocate(13);
        header.putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        writeChunk(png, "IHDR", header.array());
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- data types

    private static final class Account {
        final String username;
        final String password;
        final String deviceToken;
        final String loginToken;
        final String oauthToken;
        final String homeBase;
        final String displayName;
        final String bannerLogo;
        final List<String> securityPoints;
        final Map<Integer, List<String>> features = new TreeMap<>();
        final List<Patient> patients = new ArrayList<>();
        final List<String> passkeyIds = new ArrayList<>();

        Account(String username, String password, String deviceToken, String loginToken, String oauthToken,
                String homeBase, String displayName, String bannerLogo, List<String> securityPoints) {
            this.username = username;
            this.password = password;
            this.deviceToken = deviceToken;
            this.loginToken = loginToken;
            this.oauthToken = oauthToken;
            this.homeBase = homeBase;
            this.displayName = displayName;
            this.bannerLogo = bannerLogo;
            this.securityPoints = securityPoints;
        }

        Patient patient(int index) {
            for (Patient patient : patients) {
                if (patient.index == index) {
                    return patient;
                }
            }
            return null;
        }
    }

    private static final class Patient {
        final int index;
        final String name;
        final String accountId;
        final List<Encounter> encounters;

        Patient(int index, String name, String accountId, Encounter... encounters) {
            this.index = index;
            this.name = name;
            this.accountId = accountId;
            this.encounters = Arrays.asList(encounters);
        }

        Encounter encounter(String csn) {
            for (Encounter encounter : encounters) {
                if (encounter.csn.equals(csn)) {
                    return encounter;
                }
            }
            return null;
        }
    }

    private static final class Encounter {
        final String csn;
        final String title;
        final String stepName;
        final String stepStatus;
        volatile boolean delaySeen;

        Encounter(String csn, String title, String stepName, String stepStatus) {
            this.csn = csn;
            this.title = title;
            this.stepName = stepName;
            this.stepStatus = stepStatus;
        }
    }

    /** A login session; patientIndex >= 0 limits a patient ticket to that patient. */
    private static final class Session {
        final Account account;
        final int patientIndex;

        Session(Account account, int patientIndex) {
            this.account = account;
            this.patientIndex = patientIndex;
        }
    }
}
