package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server (the `ebook.server` setting), which can't be had here. It answers
 * only what the app calls, from its own store in memory:
 * - the sign-in page (/ebook/sso/login): a plain page whose link sends the app the LOGIN route
 *   (ebsebook://open/login) with this machine's user, as UserInfo.create reads it;
 * - session and logout (/ebook/session, /ebook/logout): signed in from the sign-in page until logout;
 * - app version (/ebook/version): the version it was started with; to a signed-in user the build
 *   number the setting `ebook.buildNo` gives when set (a newer build released meanwhile), as the
 *   counts below are set;
 * - badge and notice counts (/ebook/badge, /ebook/notice/count): counted from its store, which
 *   starts with as many new purchases and notices as the settings `ebook.badge`, `ebook.notice`,
 *   `ebook.answer` and `ebook.correct` give (system properties, 0 when unset);
 * - the notices page (/ebook/notice): a link that logs out (ebsebook://open/logout); the test tab's
 *   page (/ebk/xip/xipPage.ebs): a link that opens its answer page in the popup (ebookpopup:, the
 *   server's address under the popup scheme), which links the test's book (ebsebook://open/ebook);
 * - annotation and bookmark sync (/ebook/annot[/check], /ebook/bookmark[/check]): keeps what is
 *   uploaded per book and gives it back;
 * - book files and explanation PDFs (/ebook/pdf, /ebk/ebook/pdf, /ebook/api/explna): nothing is
 *   purchased, so they are refused; only a test's own call (grantExplanation) grants a book's
 *   explanation, which /cdn/explna/<cntntsNo> then serves;
 * - the DRM/licence endpoints: always refused.
 * Encrypted values the app sends (userHash, deviceId, di) are not read.
 */
public class EbookServer {
    /** Result codes the app's BaseApi reads; NO_RIGHT (not purchased, no licence) is the refusal the app tells its user. */
    static final String OK = "000", NONE = "001", SESSION_END = "100", NO_RIGHT = "200", REFUSED = "900";

    private final HttpServer http;
    private final String ver;
    private final int buildNo;
    /** The user the sign-in page signs in; null after logout. */
    private volatile Map<String, String> signedIn;
    /** Synced files per kind and book: data, updtDt, seq. */
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    /** New purchases and notices (kind:number, posted at the start), as many as the settings give. */
    private final Map<String, String> purchases = new ConcurrentHashMap<>();
    private final Map<String, Date> notices = new ConcurrentHashMap<>();
    /** Explanation PDFs granted by a test's own call, per cntntsNo. */
    private final Map<String, byte[]> explanations = new ConcurrentHashMap<>();

    public EbookServer(int port, String ver, int buildNo) throws IOException {
        this.ver = ver;
        this.buildNo = buildNo;
        for (int i = 0; i < Integer.getInteger("ebook.badge", 0); i++) purchases.put("P" + i, stamp(new Date()));
        for (String kind : new String[] {"notice", "answer", "correct"})
            for (int i = 0; i < Integer.getInteger("ebook." + kind, 0); i++) notices.put(kind + ":" + i, new Date());
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() { return "http://localhost:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Grants the explanation of book cntntsNo: a test's own call, as nothing else buys one. */
    public void grantExplanation(String cntntsNo, byte[] pdf) { explanations.put(cntntsNo, pdf); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            switch (path) {
                case "/ebook/sso/login": page(ex, signInPage()); return;
                case "/ebook/notice": page(ex, linkPage("Notices", "ebsebook://open/logout", "Log out")); return;
                case "/ebk/xip/xipPage.ebs": page(ex, linkPage("Tests", url().replace("http", "ebookpopup") + "/ebk/xip/answerPage.ebs?cntntsNo=T1", "Answers")); return;
                case "/ebk/xip/answerPage.ebs": page(ex, linkPage("Answers", "ebsebook://open/ebook?cntntsType=TEST&cntntsNm=Test&cntntsNo=" + q.get("cntntsNo"), "The test")); return;
                case "/ebook/session": json(ex, signedIn != null ? OK : SESSION_END, signedIn != null ? "" : "session expired", ""); return;
                case "/ebook/logout": signedIn = null; json(ex, OK, "", ""); return;
                case "/ebook/version": json(ex, OK, "", ",\"ver\":\"" + ver + "\",\"buildNo\":" + (signedIn == null ? buildNo : Integer.getInteger("ebook.buildNo", buildNo))); return;
                case "/ebook/badge": json(ex, OK, "", ",\"cnt\":" + purchases.size()); return;
                case "/ebook/notice/count": noticeCount(ex, q); return;
                case "/ebook/annot/check": case "/ebook/bookmark/check": check(ex, kind(path), q); return;
                case "/ebook/annot": case "/ebook/bookmark":
                    if ("POST".equals(ex.getRequestMethod())) upload(ex, kind(path), q, type, body); else download(ex, kind(path), q);
                    return;
                case "/ebook/api/explna":
                    String no = q.get("cntntsNo");
                    if (no != null && explanations.containsKey(no)) { json(ex, OK, "", ",\"cdnUrl\":\"" + url() + "/cdn/explna/" + no + "\",\"updtDt\":\"" + stamp(new Date()) + "\""); return; }
                    // not granted: refused as the book files are
                case "/ebook/pdf": case "/ebk/ebook/pdf":
                    json(ex, NO_RIGHT, "not purchased", ""); return;
                case "/api/drmAuthorityGetPk.do": case "/pdfDrm/ezPDFDrmAuthority/allocateYOpen.do":
                case "/api/cancelUserDownload.do": case "/api/complateUserDownload.do": case "/api/encPdfFileDownload.do":
                    json(ex, NO_RIGHT, "no licence", ""); return;
                default:
                    byte[] granted = path.startsWith("/cdn/explna/") ? explanations.get(path.substring("/cdn/explna/".length())) : null;
                    if (granted != null) { send(ex, 200, "application/pdf", granted); return; }
                    if (path.startsWith("/ebook/") || path.startsWith("/ebk/")) { page(ex, "<html><head><title>" + path + "</title></head><body></body></html>"); return; }
                    send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The sign-in page: one link that hands the app this machine's user. */
    private String signInPage() throws IOException {
        String name = System.getProperty("user.name", "user");
        Map<String, String> user = new HashMap<>();
        user.put("userHash", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        user.put("userNo", String.valueOf(Math.abs(name.hashCode())));
        user.put("userId", name);
        user.put("userNm", name);
        user.put("siteNm", "local");
        StringBuilder link = new StringBuilder("ebsebook://open/login?");
        for (String k : new String[] {"userHash", "userNo", "userId", "userNm", "siteNm"})
            link.append(link.charAt(link.length() - 1) == '?' ? "" : "&").append(k).append('=').append(URLEncoder.encode(user.get(k), "UTF-8"));
        signedIn = user;
        return linkPage("Sign in", link.toString(), "Sign in as " + name);
    }

    private static String linkPage(String title, String link, String text) {
        return "<html><head><title>" + title + "</title></head><body><a href=\"" + link.replace("&", "&amp;") + "\">" + text + "</a></body></html>";
    }

    private void noticeCount(HttpExchange ex, Map<String, String> q) throws IOException {
        int notice = 0, answer = 0, correct = 0;
        for (Map.Entry<String, Date> n : notices.entrySet()) {
            String kind = n.getKey().substring(0, n.getKey().indexOf(':'));
            String since = q.getOrDefault(kind + "Tmstmp", "");
            if (stamp(n.getValue()).compareTo(since) <= 0) continue;
            if (kind.equals("notice")) notice++; else if (kind.equals("answer")) answer++; else correct++;
        }
        json(ex, OK, "", ",\"notice\":" + notice + ",\"answer\":" + answer + ",\"correct\":" + correct);
    }

    private static String kind(String path) { return path.startsWith("/ebook/annot") ? "annotation" : "bookmark"; }

    private static String key(String kind, Map<String, String> q) { return kind + ":" + q.get("cntntsType") + ":" + q.get("cntntsNo"); }

    private void check(HttpExchange ex, String kind, Map<String, String> q) throws IOException {
        Object[] f = files.get(key(kind, q));
        if (f == null) json(ex, NONE, "", ",\"updtDt\":\"\",\"seq\":\"\"");
        else json(ex, OK, "", ",\"updtDt\":\"" + f[1] + "\",\"seq\":\"" + f[2] + "\"");
    }

    private void download(HttpExchange ex, String kind, Map<String, String> q) throws IOException {
        Object[] f = files.get(key(kind, q));
        if (f == null) json(ex, NONE, "nothing stored", "");
        else send(ex, 200, "application/gzip-compressed", (byte[]) f[0]);
    }

    /** Keeps the multipart part named after the kind (Api.upload's dataKey) as the book's file. */
    private void upload(HttpExchange ex, String kind, Map<String, String> q, String type, byte[] body) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] data = null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=") && name.equals(kind)) data = value.getBytes(StandardCharsets.ISO_8859_1);
            else if (!headers.contains("filename=")) q.put(name, value);
        }
        if (data == null) { json(ex, REFUSED, "no " + kind + " file", ""); return; }
        String k = key(kind, q);
        Object[] old = files.get(k);
        int seq = old == null ? 1 : Integer.parseInt((String) old[2]) + 1;
        String updtDt = stamp(new Date());
        files.put(k, new Object[] {data, updtDt, String.valueOf(seq)});
        json(ex, OK, "", ",\"updtDt\":\"" + updtDt + "\",\"seq\":\"" + seq + "\"");
    }

    private static String stamp(Date d) { return new SimpleDateFormat("yyyyMMddHHmmss").format(d); }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String code, String message, String fields) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", ("{\"resultCode\":\"" + code + "\",\"resultMessage\":\"" + message + "\"" + fields + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
        ex.close();
    }
}
