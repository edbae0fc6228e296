/*
 * Stand-in for every http service the app calls, none of which can be reached here: the app's own
 * backend (http://<host>:8080/zhongkong/..., including the cloud that commands the speaker), Aliyun
 * OSS (objects under the bucket host of OSSTask's endpoint), the SMS service
 * (web.1xinxi.cn/asmx/smsservice.aspx), Aliyun's HTTP DNS service (203.107.1.1, answered with
 * no address) and the Ximalaya image host (img.xmly.example: covers and avatars, each a small PNG
 * square of a colour taken from its path). One small HTTP/1.1 server on 127.0.0.1:<http.proxyPort> (a plain ServerSocket:
 * com.sun.net.httpserver rewrites response header names to "Etag", and the OSS SDK looks for "ETag"
 * or "etag" only, so an upload would lose its ETag); every JVM
 * running the app sets -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so each request arrives
 * here as a proxy request with its full URL and is answered by host and path. State lives in
 * memory, seeded from stand_in_seed.json (the speaker's history: conversations and their OSS
 * objects, scannable devices, programme titles, update notes).
 */
package com.solnodor.voice.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String OSS_BUCKET = "infineon-air-purifier";
    private static final String HTTP_DNS_HOST = "203.107.1.1";
    private static final String SMS_HOST = "web.1xinxi.cn";
    private static final String IMAGE_HOST = "img.xmly.example";
    private static final String APP_PREFIX = "/zhongkong/";
    // 滤芯总寿命 2000 小时（毫秒）
    private static final long FILTER_LIFETIME = 2000L * 60 * 60 * 1000;
    private static final String ROOM = "酒店";

    private static volatile ServerSocket sServer;
    private static JsonObject sSeed;

    // ---- state (guarded by StandInServer.class) ----
    private static final Map<String, Account> sAccountsByName = new HashMap<>();
    private static final Map<String, Account> sAccountsByUuid = new HashMap<>();
    private static final Map<String, Device> sDevices = new LinkedHashMap<>();
    private static final Map<String, byte[]> sOssObjects = new HashMap<>();
    /** Conversations the speaker has had since the seeded ones (newest last): date and messageInfo. */
    private static JsonArray sNewConversations = new JsonArray();
    private static final List<String[]> sSms = new ArrayList<>();
    private static final Set<String> sFailPaths = new HashSet<>();
    private static final Set<String> sGarbledPaths = new HashSet<>();
    private static final Set<String> sHeldPaths = new HashSet<>();
    private static final Map<String, Integer> sRequestCounts = new HashMap<>();
    private static boolean sHoldCommands;
    private static String sUpgradeVersion;
    private static long sLastModified;
    private static int sDeviceSeq;
    private static boolean sStartedOnce;
    private static final String JVM_KEY = "com.solnodor.voice.stub.StandInServer.jvm";
    private static final String TAKEOVER_PATH = "/__stand-in/takeover";

    // ========================= lifecycle and test hooks =========================

    /**
     * Starts the server once on 127.0.0.1:http.proxyPort (default 18080). Robolectric loads this
     * class once per sandbox; when another copy in this JVM holds the port, that copy hands it over,
     * so the copy whose tests run now serves with its own state and hooks.
     */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        if (!sStartedOnce) {
            reset();
            sStartedOnce = true;
        }
        int port = port();
        final ServerSocket server;
        try {
            server = bind(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:" + port, e);
        }
        final ExecutorService connections = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    connections.submit(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        sServer = server;
    }

    private static ServerSocket bind(int port) throws IOException {
        String jvm = System.getProperty(JVM_KEY);
        if (jvm == null) {
            jvm = UUID.randomUUID().toString();
            System.setProperty(JVM_KEY, jvm);
        }
        IOException last = null;
        for (int i = 0; i < 50; i++) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
                return server;
            } catch (IOException e) {
                server.close();
                last = e;
            }
            if (i == 0) {
                // ask a copy of this class in this JVM (another Robolectric sandbox) to let go
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + TAKEOVER_PATH
                            + "?jvm=" + jvm).openConnection(Proxy.NO_PROXY);
                    if (conn.getResponseCode() != 200) {
                        break;
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    // nothing answered: the port may just be closing
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw last;
    }

    public static int port() {
        return Integer.parseInt(System.getProperty("http.proxyPort", String.valueOf(DEFAULT_PORT)));
    }

    /** Back to the seeded state: no accounts, no devices, seeded OSS objects only, no hooks. */
    public static synchronized void reset() {
        sAccountsByName.clear();
        sAccountsByUuid.clear();
        sDevices.clear();
        sOssObjects.clear();
        sNewConversations = new JsonArray();
        sSms.clear();
        sFailPaths.clear();
        sGarbledPaths.clear();
        releasePaths();
        sRequestCounts.clear();
        sHoldCommands = false;
        sUpgradeVersion = null;
        for (JsonElement e : seed().getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            sOssObjects.put(OSS_BUCKET + "/" + c.get("messageInfo").getAsString(),
                    c.get("object").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Registers an account (as account/register would) and returns its accountUuid. */
    public static synchronized String seedAccount(String userName, String password) {
        Account account = sAccountsByName.get(userName);
        if (account == null) {
            account = new Account(userName, password);
            sAccountsByName.put(userName, account);
            sAccountsByUuid.put(account.uuid, account);
        }
        return account.uuid;
    }

    /** Binds a new speaker to the account (as the Wi-Fi setup does) and returns its deviceUuid. */
    public static synchronized String bindDevice(String accountUuid, String ssid) {
        Account account = sAccountsByUuid.get(accountUuid);
        if (account == null) {
            return null;
        }
        for (Device d : devicesOf(accountUuid)) {
            d.isBinding = 0;
        }
        Device device = new Device(accountUuid, ssid);
        sDevices.put(device.uuid, device);
        return device.uuid;
    }

    /** Account plus one bound device; returns {accountUuid, deviceUuid}. */
    public static synchronized String[] seedAccountWithDevice(String userName, String password) {
        String accountUuid = seedAccount(userName, password);
        return new String[]{accountUuid, bindDevice(accountUuid, "stand-in-wifi")};
    }

    /** Removes a speaker (as accountDevice/delete would); the account's other speakers stay unbound. */
    public static synchronized void removeDevice(String deviceUuid) {
        sDevices.remove(deviceUuid);
    }

    /** Stores a custom AI command (as user/custom/control/add would) and returns its id. */
    public static synchronized int seedAICmd(String accountUuid, String word, String controlJson) {
        Account a = sAccountsByUuid.get(accountUuid);
        JsonObject c = new JsonObject();
        c.addProperty("id", a.nextAiCmdId++);
        c.addProperty("word", word);
        c.add("control", new JsonParser().parse(controlJson));
        a.aiCmds.add(c);
        return c.get("id").getAsInt();
    }

    /** The account's custom AI commands as a JSON array of {id, word, control}. */
    public static synchronized String getAICmds(String accountUuid) {
        JsonArray data = new JsonArray();
        for (JsonObject c : sAccountsByUuid.get(accountUuid).aiCmds) {
            data.add(c);
        }
        return data.toString();
    }

    /**
     * Adds a home device to the speaker, as the app's home_device add command does (fields as
     * ParseServerData.packAddHomeDeviceData packs them).
     */
    public static synchronized void addHomeDevice(String deviceUuid, String typeNumber, String brandNumber, String room,
                                                  String alias, String addrid, String switchNumber, String attach) {
        Device d = sDevices.get(deviceUuid);
        JsonObject hd = new JsonObject();
        hd.addProperty("typeNumber", typeNumber);
        hd.addProperty("brandNumber", brandNumber);
        hd.addProperty("alias", alias);
        hd.addProperty("room", room);
        hd.addProperty("addrid", addrid);
        hd.addProperty("switchNumber", switchNumber);
        hd.addProperty("attach", attach);
        JsonObject cmd = new JsonObject();
        cmd.addProperty("cmd", "home_device");
        cmd.addProperty("value", "0001");
        cmd.addProperty("param", hd.toString());
        d.pendingCmd = cmd;
        apply(d);
    }

    /** The speaker's air filter speed (0 = off). */
    public static synchronized int getAirFilterSpeed(String deviceUuid) {
        return sDevices.get(deviceUuid).afSpeed;
    }

    /** While held, commands stay unfinished: control/status reports data.status 1. */
    public static synchronized void holdCommands(boolean hold) {
        sHoldCommands = hold;
    }

    /** Requests whose path ends with pathSuffix (e.g. "/control/status") get HTTP 500. */
    public static synchronized void failPath(String pathSuffix) {
        sFailPaths.add(pathSuffix);
    }

    /** Requests whose path ends with pathSuffix get HTTP 200 with a body that is not JSON. */
    public static synchronized void garblePath(String pathSuffix) {
        sGarbledPaths.add(pathSuffix);
    }

    public static synchronized void clearFailures() {
        sFailPaths.clear();
        sGarbledPaths.clear();
    }

    /** The newest app version app/upgrade offers; null = the app's own (no upgrade). */
    public static synchronized void setUpgradeVersion(String version) {
        sUpgradeVersion = version;
    }

    /** Texts of every SMS sent to the phone, oldest first. */
    public static synchronized List<String> getSmsTexts(String phone) {
        List<String> texts = new ArrayList<>();
        for (String[] sms : sSms) {
            if (sms[0].equals(phone)) {
                texts.add(sms[1]);
            }
        }
        return texts;
    }

    /** The 6-digit code of the last SMS sent to the phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        List<String> texts = getSmsTexts(phone);
        if (texts.isEmpty()) {
            return null;
        }
        Matcher m = Pattern.compile("\\d{6}").matcher(texts.get(texts.size() - 1));
        return m.find() ? m.group() : null;
    }

    /** How many requests reached a path ending with pathSuffix since the last reset. */
    public static synchronized int getRequestCount(String pathSuffix) {
        int count = 0;
        for (Map.Entry<String, Integer> e : sRequestCounts.entrySet()) {
            if (e.getKey().endsWith(pathSuffix)) {
                count += e.getValue();
            }
        }
        return count;
    }

    /** Answers every feedback of the account that has no answer yet. */
    public static synchronized void answerFeedback(String accountUuid, String answer) {
        Account account = sAccountsByUuid.get(accountUuid);
        if (account != null) {
            for (JsonObject f : account.feedbacks) {
                if (f.get("answer").getAsString().isEmpty()) {
                    f.addProperty("answer", answer);
                }
            }
        }
    }

    /** A new conversation of the speaker: its object (question, que_voice, cover, type, answer) goes to OSS. */
    public static synchronized void addConversation(String date, String messageInfo, String objectJson) {
        JsonObject c = new JsonObject();
        c.addProperty("date", date);
        c.addProperty("messageInfo", messageInfo);
        sNewConversations.add(c);
        sOssObjects.put(OSS_BUCKET + "/" + messageInfo, objectJson.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a feedback of the account (as feedback/add would). */
    public static synchronized void addFeedback(String accountUuid, String requestion, String content, String contact) {
        JsonObject f = new JsonObject();
        f.addProperty("date", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        f.addProperty("requestion", requestion);
        f.addProperty("content", content);
        f.addProperty("contact", contact);
        f.addProperty("answer", "");
        sAccountsByUuid.get(accountUuid).feedbacks.add(f);
    }

    /** The account's feedbacks as a JSON array (date, requestion, content, contact, answer). */
    public static synchronized String getFeedbacks(String accountUuid) {
        JsonArray list = new JsonArray();
        for (JsonObject f : sAccountsByUuid.get(accountUuid).feedbacks) {
            list.add(f);
        }
        return list.toString();
    }

    /** Bytes stored under an OSS key of the bucket, or null. */
    public static synchronized byte[] getOssObject(String key) {
        return sOssObjects.get(OSS_BUCKET + "/" + key);
    }

    /** Stores bytes under an OSS key of the bucket (as an upload would). */
    public static synchronized void putOssObject(String key, byte[] data) {
        sOssObjects.put(OSS_BUCKET + "/" + key, data);
    }

    /** Commands the device got through control/add, oldest first, each as "cmd value param". */
    public static synchronized List<String> getCommands(String deviceUuid) {
        List<String> list = new ArrayList<>();
        for (JsonObject c : sDevices.get(deviceUuid).commands) {
            list.add(c.get("cmd").getAsString() + " " + c.get("value").getAsString() + " " + c.get("param").getAsString());
        }
        return list;
    }

    /** The descriptions sent with the device's conversation marks, by conversation, the misheard one first. */
    public static synchronized List<String> getConversationExplains(String deviceUuid) {
        List<String> list = new ArrayList<>();
        for (String[] explains : sDevices.get(deviceUuid).conversationExplains.values()) {
            for (String explain : explains) {
                if (explain != null) {
                    list.add(explain);
                }
            }
        }
        return list;
    }

    /** What userChoose/addChooes last sent the device to play, as "albumId trackId albumTitle trackTitle"; null if none. */
    public static synchronized String getLastChoice(String deviceUuid) {
        JsonObject c = sDevices.get(deviceUuid).lastChoice;
        if (c == null) {
            return null;
        }
        return c.get("albumId").getAsString() + " " + c.get("trackId").getAsString() + " "
                + c.get("albumTitle").getAsString() + " " + c.get("trackTitle").getAsString();
    }

    /** Requests whose path ends with pathSuffix wait, unanswered, until releasePaths() (or reset()). */
    public static void holdPath(String pathSuffix) {
        synchronized (sHeldPaths) {
            sHeldPaths.add(pathSuffix);
        }
    }

    public static void releasePaths() {
        synchronized (sHeldPaths) {
            sHeldPaths.clear();
            sHeldPaths.notifyAll();
        }
    }

    private static void awaitRelease(String rawPath) throws Exception {
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        synchronized (sHeldPaths) {
            boolean held = true;
            while (held) {
                held = false;
                for (String suffix : sHeldPaths) {
                    held |= path.endsWith(suffix);
                }
                if (held) {
                    sHeldPaths.wait();
                }
            }
        }
    }

    /** Gives the device an alarm list (a JSON array as user/alarm/list reports it) with a new modified. */
    public static synchronized void setAlarms(String deviceUuid, String infoJson) {
        Device d = sDevices.get(deviceUuid);
        d.alarmInfo = new JsonParser().parse(infoJson).getAsJsonArray().toString();
        d.alarmModified = nextModified();
    }

    /** The device's alarm list as a JSON array. */
    public static synchronized String getAlarms(String deviceUuid) {
        return sDevices.get(deviceUuid).alarmInfo;
    }

    /** Gives the device a timer list (a JSON array as user/plan/list reports it) with a new modified. */
    public static synchronized void setTimers(String deviceUuid, String infoJson) {
        Device d = sDevices.get(deviceUuid);
        d.timerInfo = new JsonParser().parse(infoJson).getAsJsonArray().toString();
        d.timerModified = nextModified();
    }

    /** The device's timer list as a JSON array. */
    public static synchronized String getTimers(String deviceUuid) {
        return sDevices.get(deviceUuid).timerInfo;
    }

    // ========================= state =========================

    private static class Account {
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        final String userName;
        String password;
        final List<JsonObject> aiCmds = new ArrayList<>();
        int nextAiCmdId = 1;
        final List<JsonObject> feedbacks = new ArrayList<>();

        Account(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    private static class Device {
        final String uuid;
        final String accountUuid;
        final String ssid;
        final String sn;
        String name;
        final String bindingTime = format(new Date(), "yyyy-MM-dd HH:mm:ss");
        int isBinding = 1;
        // air filter
        int afSpeed = 1;
        int afVol = 5;
        boolean afPlaying = false;
        final long[] gearTime = new long[4];
        long gearSince = System.currentTimeMillis();
        // air conditioner
        boolean acPower = false;
        int acTemp = 26;
        String acMode = "cold";
        String acSpeed = "auto";
        // alarms and timers
        String alarmModified = nextModified();
        String alarmInfo = "[]";
        String timerModified = nextModified();
        String timerInfo = "[]";
        final List<JsonObject> homeDevices = new ArrayList<>();
        String scanBrand;
        long scanStart;
        JsonObject pendingCmd;
        final List<JsonObject> commands = new ArrayList<>();
        JsonObject lastChoice;
        final Map<Long, int[]> conversationMarks = new HashMap<>();
        final Map<Long, String[]> conversationExplains = new TreeMap<>();

        Device(String accountUuid, String ssid) {
            JsonObject tpl = seed().getAsJsonObject("device");
            sDeviceSeq++;
            this.uuid = UUID.randomUUID().toString().replace("-", "");
            this.accountUuid = accountUuid;
            this.ssid = ssid;
            this.sn = tpl.get("sn").getAsString() + String.format(Locale.US, "%02d", sDeviceSeq);
            this.name = tpl.get("deviceName").getAsString();
        }

        // 累计当前档位运行的时间
        void accrueGear() {
            long now = System.currentTimeMillis();
            if (afSpeed > 0) {
                gearTime[Math.min(afSpeed, 4) - 1] += now - gearSince;
            }
            gearSince = now;
        }

        JsonObject toJson() {
            JsonObject tpl = seed().getAsJsonObject("device");
            JsonObject o = new JsonObject();
            o.addProperty("deviceUuid", uuid);
            o.addProperty("sn", sn);
            o.addProperty("model", tpl.get("model").getAsString());
            o.addProperty("system", tpl.get("system").getAsString());
            o.addProperty("software", tpl.get("software").getAsString());
            o.addProperty("ssid", ssid);
            o.addProperty("isBinding", isBinding);
            o.addProperty("deviceName", name);
            o.addProperty("bindingTime", bindingTime);
            o.addProperty("isSwitch", 1);
            return o;
        }
    }

    private static synchronized JsonObject seed() {
        if (sSeed == null) {
            InputStream in = StandInServer.class.getResourceAsStream("stand_in_seed.json");
            if (in == null) {
                throw new IllegalStateException("stand_in_seed.json is not on the class path");
            }
            sSeed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return sSeed;
    }

    private static String nextModified() {
        long now = System.currentTimeMillis();
        sLastModified = Math.max(now, sLastModified + 1);
        return format(new Date(sLastModified), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static List<Device> devicesOf(String accountUuid) {
        List<Device> list = new ArrayList<>();
        for (Device d : sDevices.values()) {
            if (d.accountUuid.equals(accountUuid)) {
                list.add(d);
            }
        }
        return list;
    }

    private static Device device(Map<String, String> p) {
        Device d = sDevices.get(p.get("deviceUuid"));
        if (d != null && p.containsKey("accountUuid") && !p.get("accountUuid").isEmpty()
                && !d.accountUuid.equals(p.get("accountUuid"))) {
            return null;
        }
        return d;
    }

    // ========================= http =========================

    private static class Reply {
        int code = 200;
        String contentType = "application/json;charset=utf-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();

        static Reply json(JsonElement json) {
            Reply r = new Reply();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(int code, String text) {
            Reply r = new Reply();
            r.code = code;
            r.contentType = "text/plain;charset=utf-8";
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    // one connection: requests one after another (keep-alive) until the client closes it
    private static void serve(Socket socket) {
        try {
            socket.setSoTimeout(60 * 1000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    break;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                if (sServer == null) {
                    // handed over to another copy: the client retries on a new connection
                    break;
                }
                String[] parts = requestLine.split(" ");
                String method = parts[0];
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int i = line.indexOf(':');
                    if (i > 0) {
                        // Headers are kept by lower-cased name with the last occurrence winning,
                        // so a header sent several times, which HTTP allows, keeps only its final
                        // value.
                        headers.put(line.substring(0, i).trim().toLowerCase(Locale.US), line.substring(i + 1).trim());
                    }
                }
                // Unlike a standard HTTP/1.1 server, no interim 100 Continue response is ever sent
                // for Expect: 100-continue; the body is read straight away.
                byte[] body;
                if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                    ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                    int size;
                    // A chunk size or Content-Length that is not a number throws
                    // NumberFormatException, which the outer catch treats like a closed
                    // connection, so the socket closes without any reply where a standard server
                    // would answer 400.
                    while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                        chunks.write(readBytes(in, size));
                        readLine(in);
                    }
                    while ((line = readLine(in)) != null && !line.isEmpty()) {
                        // trailers
                    }
                    body = chunks.toByteArray();
                } else {
                    String length = headers.get("content-length");
                    body = readBytes(in, length == null ? 0 : Integer.parseInt(length));
                }
                Reply reply;
                try {
                    URI uri = new URI(parts[1]);
                    String host = uri.getHost();
                    if (host == null) {
                        String h = headers.get("host");
                        host = h == null ? "" : h.replaceAll(":\\d+$", "");
                    }
                    Map<String, String> params = new HashMap<>();
                    parseForm(uri.getRawQuery(), params);
                    String type = headers.get("content-type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        parseForm(new String(body, StandardCharsets.UTF_8), params);
                    }
                    awaitRelease(uri.getRawPath());
                    reply = answer(method, host, uri.getRawPath(), params, body);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while answering, a malformed request URI included, becomes a
                    // 500 whose plain-text body is the exception's text, where a standard server
                    // answers a malformed request with 400.
                    reply = Reply.text(500, String.valueOf(e));
                }
                byte[] data = reply.body == null || "HEAD".equals(method) ? new byte[0] : reply.body;
                StringBuilder head = new StringBuilder();
                // The reason phrase is always OK below 400 and Error from 400 up, and no Date
                // header is sent, unlike a standard HTTP/1.1 server, which names each status (Not
                // Found, Method Not Allowed) and dates its replies.
                head.append("HTTP/1.1 ").append(reply.code).append(reply.code < 400 ? " OK" : " Error").append("\r\n");
                head.append("Content-Type: ").append(reply.contentType).append("\r\n");
                head.append("Content-Length: ").append(reply.body == null ? 0 : reply.body.length).append("\r\n");
                for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                head.append("\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(data);
                out.flush();
                // Only Connection: close ends the connection; an HTTP/1.0 request without
                // keep-alive, which a standard server closes after one reply, keeps the socket
                // open here until the client closes it or 60 s pass without a request.
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    break;
                }
            }
        } catch (Exception e) {
            // connection closed or timed out
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return data;
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static synchronized Reply answer(String method, String host, String rawPath, Map<String, String> p, byte[] body)
            throws Exception {
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        Integer count = sRequestCounts.get(path);
        sRequestCounts.put(path, count == null ? 1 : count + 1);
        for (String fail : sFailPaths) {
            if (path.endsWith(fail)) {
                return Reply.text(500, "stand-in failure for " + path);
            }
        }
        for (String garbled : sGarbledPaths) {
            if (path.endsWith(garbled)) {
                return Reply.text(200, "<html>busy</html>");
            }
        }
        if (path.equals(TAKEOVER_PATH)) {
            // another sandbox's copy of this class in the same JVM takes the port over
            if (p.containsKey("jvm") && p.get("jvm").equals(System.getProperty(JVM_KEY)) && sServer != null) {
                sServer.close();
                sServer = null;
                return Reply.text(200, "released");
            }
            return Reply.text(403, "not this JVM");
        }
        if (HTTP_DNS_HOST.equals(host)) {
            // HTTP DNS 不给地址，SDK 便继续用原来的域名
            JsonObject o = new JsonObject();
            o.addProperty("host", p.containsKey("host") ? p.get("host") : "");
            o.add("ips", new JsonArray());
            o.addProperty("ttl", 30);
            return Reply.json(o);
        }
        if (SMS_HOST.equals(host) && path.equals("/asmx/smsservice.aspx")) {
            sSms.add(new String[]{p.containsKey("mobile") ? p.get("mobile") : "", p.containsKey("content") ? p.get("content") : ""});
            return Reply.text(200, "0," + System.currentTimeMillis() + ",0,1,0,提交成功");
        }
        // An endpoint of any region is accepted and the bucket is taken from the first host label
        // without checking that it exists, so a GET in a bucket other than OSS_BUCKET gets
        // NoSuchKey where OSS would answer NoSuchBucket, and a PUT to such a bucket succeeds.
        if (host.contains(".oss-") && host.endsWith(".aliyuncs.com")) {
            // The query string never reaches oss(), so sub-resource requests such as ?acl or
            // ?uploads are handled as plain object reads and writes, whereas OSS runs a different
            // operation for each: a PUT with ?acl sets the object's ACL there, but here it
            // replaces the object's bytes with the request body.
            return oss(method, host.substring(0, host.indexOf('.')), path.substring(1), body);
        }
        if (IMAGE_HOST.equals(host)) {
            return image(path);
        }
        if (path.startsWith(APP_PREFIX)) {
            return app(path.substring(APP_PREFIX.length()), p);
        }
        return Reply.text(404, "no such service: " + host + path);
    }

    // ========================= images =========================

    /** The colour (ARGB) of the picture the image host gives for the path, e.g. "/album/1001_l.jpg". */
    private static int imageColor(String path) {
        return 0xFF000000 | (path.hashCode() & 0xFFFFFF);
    }

    private static Reply image(String path) throws IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                picture.setRGB(x, y, imageColor(path));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        Reply r = new Reply();
        r.contentType = "image/png";
        r.body = png.toByteArray();
        return r;
    }

    // ========================= OSS =========================

    private static Reply oss(String method, String bucket, String key, byte[] body) throws Exception {
        // No request header reaches this method: signature, Content-MD5, Content-Type,
        // x-oss-meta-* headers, Range and If-None-Match are all ignored, unlike OSS, which checks
        // the signature and digest, stores the metadata, answers a range with 206 and an unchanged
        // ETag with 304.
        String id = bucket + "/" + key;
        Reply r;
        if ("PUT".equals(method)) {
            // Only the bytes are stored and the reply carries just ETag and the request id, where
            // OSS also returns headers such as Content-MD5 and x-oss-hash-crc64ecma for an upload.
            sOssObjects.put(id, body);
            r = new Reply();
            r.headers.put("ETag", "\"" + md5(body).toUpperCase(Locale.US) + "\"");
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] data = sOssObjects.get(id);
            if (data == null) {
                r = new Reply();
                r.code = 404;
                r.contentType = "application/xml";
                // RequestId here comes from a second requestId() call, so it differs from the
                // x-oss-request-id header added below, whereas OSS gives the same id in both;
                // HostId always names the Shenzhen region whatever endpoint the request used.
                r.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message><RequestId>" + requestId()
                        + "</RequestId><HostId>" + bucket + ".oss-cn-shenzhen.aliyuncs.com</HostId><Key>" + key
                        + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
            } else {
                r = new Reply();
                // Every object comes back as application/octet-stream with no Last-Modified, where
                // OSS returns the Content-Type given at upload along with the upload time.
                r.contentType = "application/octet-stream";
                r.body = data;
                r.headers.put("ETag", "\"" + md5(data).toUpperCase(Locale.US) + "\"");
            }
        } else {
            // DELETE, POST and any other method get a plain-text 405 naming the method, where OSS
            // deletes the object on DELETE, appends or takes a form upload on POST, and words its
            // errors in XML.
            r = Reply.text(405, method);
        }
        r.headers.put("x-oss-request-id", requestId());
        return r;
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ========================= app backend =========================

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject state(boolean state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    private static Reply app(String path, Map<String, String> p) throws Exception {
        switch (path) {
            // ---- accounts ----
            case "account/check":
                return Reply.json(state(sAccountsByName.containsKey(p.get("userName")), null));
            case "account/register": {
                if (sAccountsByName.containsKey(p.get("userName"))) {
                    return Reply.json(state(false, "该手机号已注册"));
                }
                seedAccount(p.get("userName"), p.get("password"));
                return Reply.json(state(true, "注册成功"));
            }
            case "account/update": {
                Account account = sAccountsByName.get(p.get("userName"));
                if (account == null) {
                    return Reply.json(state(false, "该手机号未注册"));
                }
                account.password = p.get("password");
                return Reply.json(state(true, "修改成功"));
            }
            case "account/login": {
                Account account = sAccountsByName.get(p.get("userName"));
                boolean ok = account != null && account.password.equals(p.get("password"));
                JsonObject o = state(ok, ok ? "登录成功" : "用户名或密码错误");
                o.addProperty("accountUuid", ok ? account.uuid : "");
                return Reply.json(o);
            }
            case "appToken": {
                JsonObject o = new JsonObject();
                o.addProperty("AccessKeyId", "STS." + requestId().substring(0, 16));
                o.addProperty("AccessKeySecret", requestId());
                o.addProperty("SecurityToken", requestId() + requestId());
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                o.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000)));
                return Reply.json(o);
            }
            // ---- bound devices ----
            case "accountDevice/listDevice": {
                if (!sAccountsByUuid.containsKey(p.get("accountUuid"))) {
                    JsonObject o = status(1);
                    o.addProperty("msg", "账号不存在");
                    return Reply.json(o);
                }
                JsonArray data = new JsonArray();
                for (Device d : devicesOf(p.get("accountUuid"))) {
                    data.add(d.toJson());
                }
                JsonObject o = status(0);
                o.add("data", data);
                return Reply.json(o);
            }
            case "accountDevice/rename": {
                Device d = device(p);
                if (d != null) {
                    d.name = p.get("deviceName");
                }
                return Reply.json(state(d != null, null));
            }
            case "accountDevice/delete": {
                Device d = device(p);
                if (d != null) {
                    sDevices.remove(d.uuid);
                }
                return Reply.json(state(d != null, null));
            }
            case "accountDevice/switch": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1));
                }
                for (Device other : devicesOf(d.accountUuid)) {
                    other.isBinding = 0;
                }
                d.isBinding = 1;
                return Reply.json(status(0));
            }
            case "accountDevice/bind": {
                // 配网成功的音箱自己调用
                String uuid = bindDevice(p.get("accountUuid"), p.get("ssid"));
                JsonObject o = status(uuid == null ? 1 : 0);
                o.addProperty("deviceUuid", uuid);
                return Reply.json(o);
            }
            // ---- commands ----
            case "control/add": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                JsonObject cmd = new JsonObject();
                cmd.addProperty("cmd", p.get("cmd"));
                cmd.addProperty("value", p.get("value"));
                cmd.addProperty("param", p.get("param"));
                d.pendingCmd = cmd;
                d.commands.add(cmd);
                if (!sHoldCommands) {
                    apply(d);
                }
                return Reply.json(status(0));
            }
            case "control/status": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                if (d.pendingCmd != null && !sHoldCommands) {
                    apply(d);
                }
                JsonObject data = status(d.pendingCmd == null ? 0 : 1);
                JsonObject o = status(0);
                o.add("data", data);
                return Reply.json(o);
            }
            case "control/fail": {
                Device d = device(p);
                if (d != null) {
                    d.pendingCmd = null;
                }
                JsonObject o = status(0);
                o.addProperty("msg", "命令执行失败");
                return Reply.json(o);
            }
            // ---- device state ----
            case "cellphone/info/device/info": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                JsonArray data = new JsonArray();
                JsonObject af = new JsonObject();
                af.addProperty("speed", String.valueOf(d.afSpeed));
                af.addProperty("vol", String.valueOf(d.afVol));
                af.addProperty("isPlaying", d.afPlaying);
                JsonObject afEntry = new JsonObject();
                afEntry.addProperty("name", "airFilter");
                afEntry.add("value", af);
                data.add(afEntry);
                JsonObject ac = new JsonObject();
                ac.addProperty("power", d.acPower ? "on" : "off");
                ac.addProperty("temp", String.valueOf(d.acTemp));
                ac.addProperty("mode", d.acMode);
                ac.addProperty("speed", d.acSpeed);
                JsonObject acEntry = new JsonObject();
                acEntry.addProperty("name", "ac");
                acEntry.add("value", ac);
                data.add(acEntry);
                JsonObject o = status(0);
                o.add("data", data);
                return Reply.json(o);
            }
            case "device/usemsg/filterMsg": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                d.accrueGear();
                JsonObject data = new JsonObject();
                data.addProperty("firstGear", d.gearTime[0]);
                data.addProperty("secondGear", d.gearTime[1]);
                data.addProperty("thirdGear", d.gearTime[2]);
                data.addProperty("fourthGear", d.gearTime[3]);
                data.addProperty("lifetime", FILTER_LIFETIME);
                JsonObject o = status(0);
                o.add("data", data);
                return Reply.json(o);
            }
            // ---- home devices ----
            case "home/listHouseDevice": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(state(false, "设备不存在"));
                }
                Map<String, JsonArray> rooms = new LinkedHashMap<>();
                rooms.put(ROOM, new JsonArray());
                for (JsonObject hd : d.homeDevices) {
                    String room = hd.get("room").getAsString();
                    if (!rooms.containsKey(room)) {
                        rooms.put(room, new JsonArray());
                    }
                    JsonObject copy = hd.deepCopy();
                    copy.remove("room");
                    rooms.get(room).add(copy);
                }
                JsonArray roomArray = new JsonArray();
                for (Map.Entry<String, JsonArray> e : rooms.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("roomName", e.getKey());
                    r.add("houseDevices", e.getValue());
                    roomArray.add(r);
                }
                JsonObject o = state(true, null);
                o.add("rooms", roomArray);
                return Reply.json(o);
            }
            case "user/home/start/v1": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                d.scanBrand = p.get("brandId");
                d.scanStart = System.currentTimeMillis();
                return Reply.json(status(0));
            }
            case "home/scan": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(state(false, "设备不存在"));
                }
                JsonArray found = new JsonArray();
                if (d.scanStart > 0) {
                    // 每秒多发现一个设备
                    long visible = (System.currentTimeMillis() - d.scanStart) / 1000 + 1;
                    for (JsonElement e : seed().getAsJsonArray("scanDevices")) {
                        JsonObject sd = e.getAsJsonObject();
                        if (found.size() >= visible) {
                            break;
                        }
                        if (d.scanBrand == null || d.scanBrand.isEmpty() || d.scanBrand.equals(sd.get("brandNumber").getAsString())) {
                            JsonObject copy = sd.deepCopy();
                            copy.addProperty("isAble", 1);
                            found.add(copy);
                        }
                    }
                }
                JsonObject o = state(true, null);
                o.add("scanHouseDevices", found);
                return Reply.json(o);
            }
            case "home/testCode": {
                String code = p.get("code");
                boolean ok = code != null && code.matches("\\d+@.+");
                return Reply.json(state(ok, null));
            }
            // ---- alarms and timers ----
            case "user/alarm/list":
            case "user/plan/list": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                boolean alarm = path.equals("user/alarm/list");
                JsonObject data = new JsonObject();
                data.addProperty("modified", alarm ? d.alarmModified : d.timerModified);
                data.add("info", new JsonParser().parse(alarm ? d.alarmInfo : d.timerInfo));
                JsonObject o = status(0);
                o.add("data", data);
                return Reply.json(o);
            }
            // ---- custom AI commands ----
            case "user/custom/control/list": {
                Account a = sAccountsByUuid.get(p.get("accountUuid"));
                if (a == null) {
                    return Reply.json(status(1));
                }
                JsonArray data = new JsonArray();
                for (JsonObject c : a.aiCmds) {
                    data.add(c);
                }
                JsonObject o = status(0);
                o.add("data", data);
                return Reply.json(o);
            }
            case "user/custom/control/add": {
                Account a = sAccountsByUuid.get(p.get("accountUuid"));
                if (a == null) {
                    return Reply.json(status(1));
                }
                for (JsonObject c : a.aiCmds) {
                    if (c.get("word").getAsString().equals(p.get("word"))) {
                        return Reply.json(status(1002));
                    }
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", a.nextAiCmdId++);
                c.addProperty("word", p.get("word"));
                c.add("control", new JsonParser().parse(p.get("control")));
                a.aiCmds.add(c);
                return Reply.json(status(0));
            }
            case "user/custom/control/update":
            case "user/custom/control/delete": {
                Account a = sAccountsByUuid.get(p.get("accountUuid"));
                if (a == null) {
                    return Reply.json(status(1));
                }
                int id = Integer.parseInt(p.get("id"));
                for (Iterator<JsonObject> it = a.aiCmds.iterator(); it.hasNext(); ) {
                    JsonObject c = it.next();
                    if (c.get("id").getAsInt() == id) {
                        if (path.endsWith("delete")) {
                            it.remove();
                        } else {
                            c.addProperty("word", p.get("word"));
                            c.add("control", new JsonParser().parse(p.get("control")));
                        }
                        return Reply.json(status(0));
                    }
                }
                return Reply.json(status(1));
            }
            // ---- conversations and feedback ----
            case "conversation/getList": {
                Device d = device(p);
                int page = Integer.parseInt(p.get("page"));
                int pageSize = Math.max(1, Integer.parseInt(p.get("pageSize")));
                JsonObject o = new JsonObject();
                o.addProperty("currentPage", page);
                JsonArray list = new JsonArray();
                if (d == null) {
                    o.addProperty("totalPage", 0);
                    o.addProperty("state", 2);
                } else {
                    JsonArray all = seed().getAsJsonArray("conversations").deepCopy();
                    all.addAll(sNewConversations);
                    int n = all.size();
                    o.addProperty("totalPage", (n + pageSize - 1) / pageSize);
                    o.addProperty("state", n == 0 ? 0 : 1);
                    // 第1页是最新的一页，页内按时间先后
                    int end = n - (page - 1) * pageSize;
                    for (int i = Math.max(0, end - pageSize); i < end; i++) {
                        JsonObject c = all.get(i).getAsJsonObject();
                        long conId = i + 1;
                        int[] marks = d.conversationMarks.get(conId);
                        JsonObject item = new JsonObject();
                        item.addProperty("conId", conId);
                        item.addProperty("isMishear", marks == null ? 0 : marks[0]);
                        item.addProperty("isMistake", marks == null ? 0 : marks[1]);
                        item.addProperty("date", c.get("date").getAsString());
                        item.addProperty("messageInfo", c.get("messageInfo").getAsString());
                        list.add(item);
                    }
                }
                o.add("conversations", list);
                return Reply.json(o);
            }
            case "conversation/error": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                long conId = Long.parseLong(p.get("conId"));
                int[] marks = d.conversationMarks.get(conId);
                if (marks == null) {
                    marks = new int[2];
                    d.conversationMarks.put(conId, marks);
                }
                int kind = "0".equals(p.get("backType")) ? 0 : 1;
                marks[kind] = 1;
                d.conversationExplains.computeIfAbsent(conId, id -> new String[2])[kind] = p.get("explain");
                return Reply.json(status(0));
            }
            case "device/updateFunction":
                return Reply.json(seed().getAsJsonArray("updateNotes"));
            case "feedback/add": {
                Account a = sAccountsByUuid.get(p.get("accountUuid"));
                if (a == null) {
                    return Reply.json(state(false, "账号不存在"));
                }
                JsonObject f = new JsonObject();
                f.addProperty("date", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                f.addProperty("requestion", p.get("requestion"));
                f.addProperty("content", p.get("content"));
                f.addProperty("contact", p.get("contact"));
                f.addProperty("answer", "");
                a.feedbacks.add(f);
                return Reply.json(state(true, null));
            }
            case "feedback/getAnswer": {
                Account a = sAccountsByUuid.get(p.get("accountUuid"));
                JsonArray list = new JsonArray();
                if (a != null) {
                    for (JsonObject f : a.feedbacks) {
                        list.add(f);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("feedbas", list);
                return Reply.json(o);
            }
            // ---- media, programmes, upgrade ----
            case "userChoose/addChooes": {
                Device d = device(p);
                if (d == null) {
                    return Reply.json(status(1004));
                }
                JsonObject choice = new JsonObject();
                for (String k : new String[]{"albumId", "trackId", "albumTitle", "trackTitle"}) {
                    choice.addProperty(k, p.get(k));
                }
                d.lastChoice = choice;
                return Reply.json(status(0));
            }
            case "program/current": {
                JsonObject programmes = seed().getAsJsonObject("programmes");
                Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(p.get("time"));
                int hour = Integer.parseInt(format(time, "H"));
                JsonArray data = new JsonArray();
                for (JsonElement e : new JsonParser().parse(p.get("channels")).getAsJsonArray()) {
                    String channel = e.getAsString();
                    if (programmes.has(channel)) {
                        JsonArray titles = programmes.getAsJsonArray(channel);
                        JsonObject item = new JsonObject();
                        item.addProperty("channelName", channel);
                        item.addProperty("title", titles.get(hour * titles.size() / 24).getAsString());
                        data.add(item);
                    }
                }
                JsonObject o = status(0);
                o.add("data", data);
                return Reply.json(o);
            }
            case "app/upgrade": {
                String asked = p.get("version");
                if (sUpgradeVersion != null && compareVersion(sUpgradeVersion, asked) > 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("state", 1);
                    o.addProperty("remark", seed().getAsJsonObject("upgrade").get("remark").getAsString());
                    o.addProperty("version", sUpgradeVersion);
                    o.addProperty("url", "http://www.voice-server.example:8080/zhongkong/app/download/voice-" + sUpgradeVersion + ".apk");
                    o.addProperty("md5", md5(apkBytes(sUpgradeVersion)));
                    return Reply.json(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("state", 0);
                return Reply.json(o);
            }
            default:
                if (path.startsWith("app/download/voice-") && path.endsWith(".apk")) {
                    Reply r = new Reply();
                    r.contentType = "application/vnd.android.package-archive";
                    r.body = apkBytes(path.substring("app/download/voice-".length(), path.length() - 4));
                    return r;
                }
                return Reply.text(404, "no such path: " + APP_PREFIX + path);
        }
    }

    private static byte[] apkBytes(String version) {
        return ("stand-in package of com.solnodor.voice " + version).getBytes(StandardCharsets.UTF_8);
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parseIntOr0(x[i]) : 0;
            int v = i < y.length ? parseIntOr0(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOr0(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 音箱执行命令（CmdFactory 的 cmd/value/param）
    private static void apply(Device d) {
        JsonObject cmd = d.pendingCmd;
        d.pendingCmd = null;
        String value = cmd.get("value").getAsString();
        String param = cmd.get("param").getAsString();
        switch (cmd.get("cmd").getAsString()) {
            case "airFilter":
                d.accrueGear();
                switch (value) {
                    case "0001": d.afSpeed = Math.max(d.afSpeed, 1); break;
                    case "0002": d.afSpeed = 0; break;
                    case "0003": d.afSpeed = Math.min(d.afSpeed + 1, 3); break;
                    case "0004": d.afSpeed = Math.max(d.afSpeed - 1, 1); break;
                    case "0005": d.afPlaying = true; break;
                    case "0006": d.afPlaying = false; break;
                    case "0007": d.afVol = Math.min(d.afVol + 1, 10); break;
                    case "0008": d.afVol = Math.max(d.afVol - 1, 0); break;
                    case "0009": d.afVol = 10; break;
                    case "0010": d.afVol = 0; break;
                }
                break;
            case "ac":
                switch (value) {
                    case "0001": d.acPower = true; break;
                    case "0002": d.acPower = false; break;
                    case "0003": d.acTemp = Math.min(d.acTemp + 1, 30); break;
                    case "0004": d.acTemp = Math.max(d.acTemp - 1, 16); break;
                    case "0005": d.acMode = "cold"; break;
                    case "0006": d.acMode = "heat"; break;
                    case "0007": d.acSpeed = "auto".equals(d.acSpeed) ? "1" : "3".equals(d.acSpeed) ? "auto"
                            : String.valueOf(Integer.parseInt(d.acSpeed) + 1); break;
                    case "0008": d.acSpeed = "auto".equals(d.acSpeed) ? "3" : "1".equals(d.acSpeed) ? "auto"
                            : String.valueOf(Integer.parseInt(d.acSpeed) - 1); break;
                    case "0011": d.acMode = "auto"; break;
                    default: break; // 0009/0010 扫风：不在设备信息里
                }
                break;
            case "schedule":
                new JsonParser().parse(param).getAsJsonArray();
                d.alarmInfo = param;
                d.alarmModified = nextModified();
                break;
            case "timer_ctrl":
                new JsonParser().parse(param).getAsJsonArray();
                d.timerInfo = param;
                d.timerModified = nextModified();
                break;
            case "home_device": {
                JsonObject hd = new JsonParser().parse(param).getAsJsonObject();
                String addrid = hd.get("addrid").getAsString();
                String switchNumber = hd.get("switchNumber").getAsString();
                for (Iterator<JsonObject> it = d.homeDevices.iterator(); it.hasNext(); ) {
                    JsonObject old = it.next();
                    if (old.get("addrid").getAsString().equals(addrid) && old.get("switchNumber").getAsString().equals(switchNumber)) {
                        it.remove();
                    }
                }
                if ("0001".equals(value)) {
                    JsonObject added = new JsonObject();
                    String typeNumber = hd.get("typeNumber").getAsString();
                    String brandNumber = hd.get("brandNumber").getAsString();
                    String type = typeNumber;
                    String brand = brandNumber;
                    for (JsonElement e : seed().getAsJsonArray("scanDevices")) {
                        JsonObject sd = e.getAsJsonObject();
                        if (sd.get("typeNumber").getAsString().equals(typeNumber)) {
                            type = sd.get("type").getAsString();
                        }
                        if (sd.get("brandNumber").getAsString().equals(brandNumber)) {
                            brand = sd.get("brand").getAsString();
                        }
                    }
                    added.addProperty("addrid", addrid);
                    added.addProperty("typeNumber", typeNumber);
                    added.addProperty("type", type);
                    added.addProperty("brandNumber", brandNumber);
                    added.addProperty("brand", brand);
                    added.addProperty("alias", hd.get("alias").getAsString());
                    added.addProperty("switchNumber", switchNumber);
                    added.addProperty("attach", hd.has("attach") ? hd.get("attach").getAsString() : "");
                    added.addProperty("isAble", 1);
                    added.addProperty("room", hd.has("room") ? hd.get("room").getAsString() : ROOM);
                    d.homeDevices.add(added);
                }
                break;
            }
            default:
                // stb: 机顶盒按键由音箱转发红外，无状态
                break;
        }
    }
}
