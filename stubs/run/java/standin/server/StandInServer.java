/*
 * Stand-in for the two servers the SDK talks to, which cannot be had here:
 * - the identity service https://www.service-host.example/service/... (generateSign, cardinfo, saveData,
 *   uploadVideo, addLogs, test), and
 * - the face API https://api-jp.faceid.com/faceid/v3/sdk/... (get_biz_token, verify, compare, and the face
 *   SDK's get_liveness_config and internal/grant_access, its licence server, which always refuses).
 * One HTTPS server on port 443 of the loopback address that the JVM's hosts file (stubs/server/hosts, copied by
 * stubs/server/setup.sh) gives both names; the trust store holds this server's own certificate (pom.xml's argLine).
 * It does the protocol's work: APIKey/ident headers, AES/CBC/PKCS7 with the project's keys (FaceTrustConfig),
 * multipart and form bodies, signatures it issues (HMAC-SHA1) and checks, biz tokens, status/errorCode replies.
 * Reading a card image (OCR) and comparing faces are plain stand-ins: the card fields come from the card-data file
 * (stubs/server/cards.json) and the confidences from the settings (stubs/server/settings.properties).
 * Every request is kept (decrypted) under ${standin.work}/received, so a run or a test can read what was sent.
 * Use: start() (once per JVM; later calls do nothing), set(key, value) / reset() for the settings,
 * received(path) / last(path) for what was sent.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.belnonex.finplex.security.AESUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.FaceTrustConfig;

public final class StandInServer {

    static final String SERVICE_HOST = "www.service-host.example";
    static final String FACE_HOST = "api-jp.faceid.com";
    /** JVM-wide mark: Robolectric may load this class once per sandbox, but the port is bound once. */
    private static final String STARTED = "standin.server.started";

    private static final byte[] SIGN_SECRET = new byte[32];
    private static final Map<String, JSONObject> BIZ_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> REF_IMAGES = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNT = new AtomicInteger();

    private StandInServer() {}

    /** Starts the server once per JVM (tests and the start runner call it; later calls do nothing). */
    public static synchronized void start() {
        if (Boolean.getBoolean(STARTED)) {
            return;
        }
        try {
            new SecureRandom().nextBytes(SIGN_SECRET);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // both names resolve, through the JVM's hosts file, to the loopback address this server binds
            InetAddress here = InetAddress.getByName(SERVICE_HOST);
            if (!here.isLoopbackAddress() || !here.equals(InetAddress.getByName(FACE_HOST))) {
                throw new IllegalStateException("hosts file must map both hosts to one loopback address");
            }
            HttpsServer server = HttpsServer.create(new InetSocketAddress(here, 443), 16);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it: start it from a daemon
            // thread so that the server never keeps a JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED, "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Changes one setting until the next reset (kept in ${standin.work}/overrides.properties). */
    public static synchronized void set(String key, String value) {
        Properties p = load(new File(work(), "overrides.properties"));
        p.setProperty(key, value);
        try (OutputStream out = Files.newOutputStream(new File(work(), "overrides.properties").toPath())) {
            p.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to the settings file and no requests kept. */
    public static synchronized void reset() {
        new File(work(), "overrides.properties").delete();
        File[] kept = new File(work(), "received").listFiles();
        for (File f : kept == null ? new File[0] : kept) {
            f.delete();
        }
    }

    /** Every request kept for a path (e.g. "/service/saveData"), oldest first. */
    public static List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        File[] files = new File(work(), "received").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File f : files) {
            try {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                if (o.getString("path").equals(path)) {
                    list.add(new Received(o, f.getParentFile()));
                }
            } catch (Exception e) {
                throw new IllegalStateException(f.toString(), e);
            }
        }
        return list;
    }

    /** The newest request kept for a path, or null. */
    public static Received last(String path) {
        List<Received> list = received(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** One request as the server read it: text fields decrypted where the protocol encrypts them. */
    public static final class Received {
        public final String path;
        public final int code;
        public final String reply;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Received(JSONObject o, File dir) throws Exception {
            path = o.getString("path");
            code = o.getInt("code");
            reply = o.getString("reply");
            copy(o.getJSONObject("headers"), headers);
            copy(o.getJSONObject("fields"), fields);
            JSONObject f = o.getJSONObject("files");
            for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                String k = it.next();
                files.put(k, Files.readAllBytes(new File(dir, f.getString(k)).toPath()));
            }
        }

        private static void copy(JSONObject from, Map<String, String> to) throws Exception {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String k = it.next();
                to.put(k, from.getString(k));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------

    /** One exchange being answered; what it read is kept with its reply. */
    private static final class Call {
        final HttpExchange ex;
        final String path;
        final Properties cfg = settings();
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body;

        Call(HttpExchange ex) throws Exception {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        parts.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)
                                        .getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    parts.put(head.substring(n + 6, head.indexOf('"', n + 6)),
                            Arrays.copyOfRange(body, headEnd + 4, next));
                }
                at = next + 2;
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** A text part or form field as sent, or null when missing. */
        String text(String name) {
            byte[] b = parts.get(name);
            if (b == null) {
                return null;
            }
            String s = new String(b, StandardCharsets.UTF_8);
            fields.put(name, s);
            return s;
        }

        /** A text part holding AES-Base64: its plain text, or null when missing or not decryptable. */
        String decrypted(String name) {
            String s = text(name);
            try {
                String plain = AESUtil.decrypt(s, key(FaceTrustConfig.AES_KEY), key(FaceTrustConfig.AES_IV));
                fields.put(name, plain);
                return plain;
            } catch (Exception e) {
                return null;
            }
        }

        /** A binary part holding raw AES: its plain bytes, or null when missing or not decryptable. */
        byte[] decryptedFile(String name) {
            byte[] b = file(name);
            try {
                byte[] plain = AESUtil.decryptBytesToBytes(b, key(FaceTrustConfig.AES_KEY), key(FaceTrustConfig.AES_IV));
                files.put(name, plain);
                return plain;
            } catch (Exception e) {
                return null;
            }
        }

        byte[] file(String name) {
            byte[] b = parts.get(name);
            if (b != null) {
                files.put(name, b);
            }
            return b;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            String host = c.header("Host").replaceFirst(":\\d+$", "");
            if (Arrays.asList(c.cfg.getProperty("down", "").split(",")).contains(c.path)) {
                // no answer at all: the client sees a broken connection (Volley's NoConnectionError)
                ex.close();
                return;
            }
            if (SERVICE_HOST.equals(host) && c.path.startsWith("/service/")) {
                service(c);
            } else if (FACE_HOST.equals(host) && c.path.startsWith("/faceid/v3/sdk/")) {
                face(c);
            } else {
                reply(c, 404, new JSONObject().put("error", "NOT_FOUND"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // ----- identity service ------------------------------------------------------------------------------------

    private static void service(Call c) throws Exception {
        String maintenance = c.cfg.getProperty("maintenance_msg", "");
        if (!maintenance.isEmpty()) {
            reply(c, 200, new JSONObject().put("status", "9").put("msg", maintenance));
            return;
        }
        if (!c.header("APIKey").equals(key(FaceTrustConfig.API_KEY))
                || !c.header("ident").equals(key(FaceTrustConfig.HTTP_HEADER_IDENT))) {
            fail(c, "ES00_1001");
            return;
        }
        switch (c.path) {
            case "/service/test":
                reply(c, 200, new JSONObject().put("status", "0"));
                return;
            case "/service/generateSign":
                generateSign(c);
                return;
            case "/service/addLogs":
                addLogs(c);
                return;
            case "/service/cardinfo":
            case "/service/uploadVideo":
            case "/service/saveData":
                break;
            default:
                reply(c, 404, new JSONObject().put("error", "NOT_FOUND"));
                return;
        }
        String signError = checkSign(c.header("facetrust_sign"), "facetrust");
        if (signError != null) {
            fail(c, signError.equals("expired") ? "ES00_3002" : "ES00_3001");
        } else if (c.path.equals("/service/cardinfo")) {
            cardinfo(c);
        } else if (c.path.equals("/service/uploadVideo")) {
            uploadVideo(c);
        } else {
            saveData(c);
        }
    }

    private static final String[] FLAGS = {"name_flg", "kana_flg", "birth_flg", "address_flg",
            "permanent_address_flg", "issuance_date_flg", "band_color_flg", "number_flg", "expiration_flg", "type_flg",
            "commission_flg", "condition_flg", "date_nikogen_flg", "date_other_flg", "date_second_flg",
            "reference_number_flg", "type_date_flg", "sex_flg", "nationality_flg", "date_of_expiration_flg",
            "permission_flg", "update_status_flg", "other_flg", "geolocation_flg"};

    private static void generateSign(Call c) throws Exception {
        JSONObject req = json(c.decrypted("requestParam"));
        if (req == null) {
            fail(c, "ES00_2001");
            return;
        }
        String head6 = key(FaceTrustConfig.APPKEY_HEAD6);
        if (!req.optString("api_key_auth").equals(head6.substring(0, Math.min(6, head6.length())))
                || !req.optString("api_secret").equals(c.cfg.getProperty("api_secret"))) {
            fail(c, "ES00_1001");
            return;
        }
        boolean ok = req.optString("threholds_level").matches("[1-4]")
                && req.optString("doc_available").matches("([1-9]|1[0-5])")
                && !req.optString("sdk_version").isEmpty() && json(req.optString("device_info")) != null;
        for (String flag : FLAGS) {
            ok &= req.optString(flag, "1").matches("[01]");
        }
        if (!ok) {
            fail(c, "ES00_2001");
            return;
        }
        long validFor = Long.parseLong(c.cfg.getProperty("sign_valid_seconds", "1800"));
        JSONObject out = new JSONObject().put("status", "0")
                .put("faceid_signature", sign("faceid", validFor))
                .put("facetrust_signature", sign("facetrust", validFor))
                .put("expiration_date", new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date(System.currentTimeMillis() + validFor * 1000)))
                .put("process_uuid", UUID.randomUUID().toString())
                .put("business_id", c.cfg.getProperty("business_id"));
        for (String flag : new String[] {"camera_enable", "nfc_enable", "ocr_enable", "shoot_thickness_enable",
                "save_image_flg"}) {
            out.put(flag, Integer.parseInt(c.cfg.getProperty(flag, "0")));
        }
        reply(c, 200, out);
    }

    private static void cardinfo(Call c) throws Exception {
        byte[] image = c.decryptedFile("ocrImage");
        if (image == null) {
            fail(c, "ES00_2001");
            return;
        }
        if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
            fail(c, "ES08_1001");
            return;
        }
        // No served package reads a Japanese ID card: the card's fields come from the card-data file.
        JSONObject cards = json(new String(Files.readAllBytes(settingsFile(c.cfg.getProperty("ocr_cards"))
                .toPath()), StandardCharsets.UTF_8));
        JSONObject card = cards == null ? null : cards.optJSONObject(c.cfg.getProperty("ocr_card", ""));
        if (card == null) {
            fail(c, "ES08_9000");
            return;
        }
        card.put("RESULT_CODE", "0").put("ERROR", "");
        String sealed = AESUtil.encrypt(card.toString(), key(FaceTrustConfig.AES_KEY), key(FaceTrustConfig.AES_IV));
        reply(c, 200, new JSONObject().put("status", "0").put("ocrResult", sealed));
    }

    private static void uploadVideo(Call c) throws Exception {
        JSONObject req = json(c.decrypted("requestParam"));
        byte[] video = c.decryptedFile("videoFile");
        if (req == null || video == null || !has(req, "business_id", "process_id", "thickness_video",
                "thickness_video_name")) {
            fail(c, "ES00_2001");
        } else if (!req.getString("business_id").equals(c.cfg.getProperty("business_id"))) {
            fail(c, "ES16_4001");
        } else {
            reply(c, 200, new JSONObject().put("status", "0"));
        }
    }

    private static void saveData(Call c) throws Exception {
        JSONObject req = json(c.decrypted("dataInfo"));
        if (req == null || !has(req, "request_id", "process_id", "result", "business_id")
                || !imagePart(c, "imgFile1", req.optString("obverse_img_name"))
                || !imagePart(c, "imgFile2", req.optString("reverse_img_name"))) {
            fail(c, "ES00_2001");
        } else if (!req.getString("business_id").equals(c.cfg.getProperty("business_id"))) {
            fail(c, "ES16_4001");
        } else {
            reply(c, 200, new JSONObject().put("status", "0"));
        }
    }

    /** An image part is sent exactly when its name is in dataInfo, and then it decrypts to an image. */
    private static boolean imagePart(Call c, String part, String name) throws Exception {
        if (!c.parts.containsKey(part)) {
            return name.isEmpty();
        }
        byte[] image = c.decryptedFile(part);
        return !name.isEmpty() && image != null && ImageIO.read(new ByteArrayInputStream(image)) != null;
    }

    private static void addLogs(Call c) throws Exception {
        JSONObject req = json(new String(c.body, StandardCharsets.UTF_8));
        boolean ok = req != null && has(req, "process_uuid", "apl_uuid", "process_id", "log");
        try {
            c.fields.put("body", req.toString());
            JSONArray logs = new JSONArray(req.getString("log"));
            for (int i = 0; i < logs.length(); i++) {
                ok &= has(logs.getJSONObject(i), "log_level", "event_time", "log_type", "screen_id", "log_text");
            }
        } catch (Exception e) {
            ok = false;
        }
        if (ok) {
            reply(c, 200, new JSONObject().put("status", "0"));
        } else {
            fail(c, "ES00_2001");
        }
    }

    private static void fail(Call c, String errorCode) throws Exception {
        reply(c, 200, new JSONObject().put("status", "1").put("errorCode", errorCode));
    }

    // ----- face API --------------------------------------------------------------------------------------------

    private static void face(Call c) throws Exception {
        String op = c.path.substring("/faceid/v3/sdk/".length());
        if (op.equals("internal/grant_access") || op.equals("get_liveness_config")) {
            sdkConfig(c, op);
            return;
        }
        if (!Arrays.asList("get_biz_token", "verify", "compare").contains(op)) {
            faceError(c, 404, "API_NOT_FOUND");
            return;
        }
        String sign = c.text("sign");
        if (sign == null) {
            faceError(c, 400, "MISSING_ARGUMENTS: sign");
            return;
        }
        if (checkSign(sign, "faceid") != null) {
            faceError(c, 403, "AUTHENTICATION_ERROR");
            return;
        }
        if (!"hmac_sha1".equals(c.text("sign_version"))) {
            faceError(c, 400, "BAD_ARGUMENTS: sign_version");
            return;
        }
        if (op.equals("get_biz_token")) {
            bizToken(c);
            return;
        }
        JSONObject token = BIZ_TOKENS.get(String.valueOf(c.text("biz_token")));
        String dataPart = op.equals("verify") ? "meglive_data" : "verify_data";
        byte[] data = c.file(dataPart);
        if (token == null) {
            faceError(c, 400, "BAD_ARGUMENTS: biz_token");
        } else if (data == null || data.length == 0 || (data.length == 1 && data[0] == 0)) {
            faceError(c, 400, "BAD_ARGUMENTS: " + dataPart);
        } else if (op.equals("verify")) {
            // No face comparison is done: the confidence comes from the settings.
            byte[] best = ImageIO.read(new ByteArrayInputStream(data)) != null ? data : REF_IMAGES.get(c.text("biz_token"));
            reply(c, 200, faceResult(c).put("verification", new JSONObject().put("ref",
                            score(c, "verify_confidence")))
                    .put("FRR", levels(c, "frr"))
                    .put("images", new JSONObject().put("image_best", Base64.getEncoder().encodeToString(best))));
        } else {
            reply(c, 200, faceResult(c).put("verification", new JSONObject()
                    .put("verify1", score(c, "compare_confidence1")).put("verify2", score(c, "compare_confidence2"))));
        }
    }

    private static void bizToken(Call c) throws Exception {
        JSONObject req = new JSONObject();
        for (String name : new String[] {"liveness_type", "uuid", "liveness_timeout", "liveness_action_count",
                "eyes_close_detection", "verbose", "security_level", "force_compare", "multi_oriented_detection",
                "liveness_try_times", "card_video_try_times"}) {
            String v = c.text(name);
            if (v == null) {
                faceError(c, 400, "MISSING_ARGUMENTS: " + name);
                return;
            }
            req.put(name, v);
        }
        byte[] image = c.file("image_ref");
        String bad = !req.getString("liveness_type").matches("meglive|still") ? "liveness_type"
                : !req.getString("security_level").matches("[1-4]") ? "security_level"
                : !req.getString("liveness_timeout").matches("\\d+") ? "liveness_timeout"
                : !req.getString("liveness_action_count").matches("[1-9]\\d*") ? "liveness_action_count" : null;
        if (bad != null) {
            faceError(c, 400, "BAD_ARGUMENTS: " + bad);
        } else if (image == null) {
            faceError(c, 400, "MISSING_ARGUMENTS: image_ref");
        } else if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
            faceError(c, 400, "IMAGE_ERROR_UNSUPPORTED_FORMAT: image_ref");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            BIZ_TOKENS.put(token, req);
            REF_IMAGES.put(token, image);
            reply(c, 200, new JSONObject().put("request_id", requestId()).put("time_used", 1)
                    .put("biz_token", token));
        }
    }

    /** The face SDK's own calls: form fields biz_token and data (its delta-encoded JSON, plain or Base64). */
    private static void sdkConfig(Call c, String op) throws Exception {
        String token = String.valueOf(c.text("biz_token"));
        String data = String.valueOf(c.text("data"));
        JSONObject sent = json(data);
        try {
            sent = sent != null ? sent : json(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            sent = null;
        }
        JSONObject biz = BIZ_TOKENS.get(token);
        if (sent == null) {
            faceError(c, 400, "BAD_ARGUMENTS: data");
            return;
        }
        c.fields.put("data", sent.toString());
        if (biz == null || !token.equals(sent.optString("biz_token"))) {
            faceError(c, 400, "BAD_ARGUMENTS: biz_token");
        } else if (op.equals("internal/grant_access")) {
            // The face SDK's licence server: the licence check stays in force, so it always refuses.
            faceError(c, 403, "AUTHENTICATION_ERROR");
        } else {
            JSONObject config = new JSONObject()
                    .put("liveness_type", biz.getString("liveness_type").equals("still") ? 1 : 2)
                    .put("liveness_timeout", Integer.parseInt(biz.getString("liveness_timeout")))
                    .put("liveness_action_count", Integer.parseInt(biz.getString("liveness_action_count")));
            JSONArray queue = new JSONArray();
            String[] actions = c.cfg.getProperty("liveness_action_queue", "1").split(",");
            for (int i = 0; i < config.getInt("liveness_action_count"); i++) {
                queue.put(Integer.parseInt(actions[i % actions.length].trim()));
            }
            config.put("liveness_action_queue", queue);
            for (String name : c.cfg.stringPropertyNames()) {
                if (name.startsWith("liveness_config.")) {
                    config.put(name.substring(16), c.cfg.getProperty(name));
                }
            }
            String result = new JSONObject().put("liveness_config", config).toString();
            reply(c, 200, new JSONObject().put("result",
                    Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8))));
        }
    }

    private static JSONObject faceResult(Call c) throws Exception {
        return new JSONObject().put("request_id", requestId()).put("time_used", 1)
                .put("result_code", Integer.parseInt(c.cfg.getProperty("face_result_code", "1000")))
                .put("result_message", c.cfg.getProperty("face_result_message", "SUCCESS"));
    }

    private static JSONObject score(Call c, String setting) throws Exception {
        return new JSONObject().put("confidence", Double.parseDouble(c.cfg.getProperty(setting)))
                .put("thresholds", levels(c, "threshold"));
    }

    private static JSONObject levels(Call c, String prefix) throws Exception {
        JSONObject o = new JSONObject();
        for (String level : new String[] {"1e-3", "1e-4", "1e-5", "1e-6"}) {
            o.put(level, Double.parseDouble(c.cfg.getProperty(prefix + "_" + level)));
        }
        return o;
    }

    private static void faceError(Call c, int code, String error) throws Exception {
        reply(c, code, new JSONObject().put("request_id", requestId()).put("time_used", 1).put("error", error));
    }

    private static String requestId() {
        return System.currentTimeMillis() / 1000 + "," + UUID.randomUUID();
    }

    // ----- signatures: HMAC-SHA1 over "b=expiry&c=now&d=random&e=kind" followed by that text, Base64 ------------

    private static String sign(String kind, long validSeconds) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        byte[] raw = ("b=" + (now + validSeconds) + "&c=" + now
                + "&d=" + Math.abs(new SecureRandom().nextInt()) + "&e=" + kind).getBytes(StandardCharsets.UTF_8);
        byte[] mac = hmac(raw);
        byte[] all = Arrays.copyOf(mac, mac.length + raw.length);
        System.arraycopy(raw, 0, all, mac.length, raw.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /** null when the signature is good; "expired" or "invalid" otherwise. */
    private static String checkSign(String sign, String kind) {
        try {
            byte[] all = Base64.getDecoder().decode(sign);
            byte[] raw = Arrays.copyOfRange(all, 20, all.length);
            if (all.length <= 20 || !MessageDigest.isEqual(hmac(raw), Arrays.copyOf(all, 20))) {
                return "invalid";
            }
            Matcher m = Pattern.compile("b=(\\d+)&c=\\d+&d=\\d+&e=(\\w+)").matcher(new String(raw, StandardCharsets.UTF_8));
            if (!m.matches() || !kind.equals(m.group(2))) {
                return "invalid";
            }
            return Long.parseLong(m.group(1)) * 1000 < System.currentTimeMillis() ? "expired" : null;
        } catch (Exception e) {
            return "invalid";
        }
    }

    private static byte[] hmac(byte[] raw) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SIGN_SECRET, "HmacSHA1"));
        return mac.doFinal(raw);
    }

    // ----- plumbing ------------------------------------------------------------------------------------------------

    /** The project's keys, read at run time from FaceTrustConfig the way the SDK reads them. */
    private static String key(char[] hidden) {
        return CommonUtil.charToString(hidden);
    }

    private static void reply(Call c, int code, JSONObject answer) throws Exception {
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        keep(c, code, answer.toString());
        c.ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        c.ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = c.ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Kept before the answer goes out, so a caller that has the answer finds the record. */
    private static synchronized void keep(Call c, int code, String answer) throws Exception {
        File dir = new File(work(), "received");
        dir.mkdirs();
        String stem = String.format("%05d%s", COUNT.incrementAndGet(), c.path.replace('/', '-'));
        JSONObject headers = new JSONObject();
        // APIKey and ident are checked but not kept: the project's keys stay out of files
        for (String h : new String[] {"facetrust_sign", "Content-Type"}) {
            if (c.ex.getRequestHeaders().containsKey(h)) {
                headers.put(h, c.header(h));
            }
        }
        JSONObject files = new JSONObject();
        for (Map.Entry<String, byte[]> f : c.files.entrySet()) {
            files.put(f.getKey(), stem + "-" + f.getKey() + ".bin");
            Files.write(new File(dir, stem + "-" + f.getKey() + ".bin").toPath(), f.getValue());
        }
        JSONObject record = new JSONObject().put("path", c.path).put("code", code).put("reply", answer)
                .put("headers", headers).put("fields", new JSONObject(c.fields)).put("files", files);
        Files.write(new File(dir, stem + ".json").toPath(), record.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject json(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean has(JSONObject o, String... keys) {
        for (String k : keys) {
            if (!o.has(k)) {
                return false;
            }
        }
        return true;
    }

    private static File work() {
        File dir = new File(System.getProperty("standin.work", "target/standin"));
        dir.mkdirs();
        return dir;
    }

    private static File settingsFile(String name) {
        return new File(new File(System.getProperty("standin.settings", "stubs/server/settings.properties"))
                .getParentFile(), name);
    }

    private static Properties settings() {
        Properties p = load(new File(System.getProperty("standin.settings", "stubs/server/settings.properties")));
        p.putAll(load(new File(work(), "overrides.properties")));
        return p;
    }

    private static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (IOException e) {
                throw new IllegalStateException(f.toString(), e);
            }
        }
        return p;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
