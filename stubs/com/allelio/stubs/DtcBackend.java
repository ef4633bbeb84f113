/*
 * STAND-IN, not the real service: a small local replacement for the DTC-details backend that
 * com.allelio.app.obd.DtcOnline calls. Written from the app's side (the request it sends, the JSON
 * it parses); the answers come from stubs/data/dtc.tsv (path relative to the working directory).
 *
 *   GET <any path>?c=P0301,P0420&b=Volkswagen&l=de
 *   c: up to 20 codes (more are ignored); b: brand, optional; l: language (default en).
 * Per code: the generic entry and, with b, the brand's entry, each in language l or else in "en"
 * (its "lang" then says "en"). Codes without any entry are left out of "codes".
 *
 * Run: java stubs/com/allelio/stubs/DtcBackend.java <port>   (port 0 = any free port)
 */
package com.allelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DtcBackend {

    /** Starts the server on 127.0.0.1; stop it with stop(0), the bound port is getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        Map<String, String[]> sources = new HashMap<>();
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/data/dtc.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f[0].equals("source")) sources.put(f[1], f); else rows.add(f);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> answer(ex, rows, sources));
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex, List<String[]> rows, Map<String, String[]> sources) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        String c = q.get("c");
        if (c == null) { send(ex, 400, "{\"error\":\"missing c\"}"); return; }
        String brand = q.getOrDefault("b", "");
        String lang = q.getOrDefault("l", "en");
        Set<String> usedSources = new LinkedHashSet<>();
        StringBuilder codes = new StringBuilder();
        for (String code : Arrays.stream(c.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .distinct().limit(20).toList()) {
            List<String> entries = new ArrayList<>();
            for (String scope : brand.isEmpty() ? List.of("*") : List.of(brand, "*")) {
                String[] row = pick(rows, code, scope, lang);
                if (row == null) row = pick(rows, code, scope, "en");
                if (row == null) continue;
                usedSources.add(row[5]);
                entries.add(entry(row, scope.equals("*") ? "" : brand));
            }
            if (entries.isEmpty()) continue;
            if (codes.length() > 0) codes.append(',');
            codes.append(str(code)).append(":{\"entries\":[").append(String.join(",", entries)).append("]}");
        }
        StringBuilder src = new StringBuilder();
        for (String key : usedSources) {
            String[] s = sources.get(key);
            if (s == null) continue;
            if (src.length() > 0) src.append(',');
            src.append(str(key)).append(":{\"name\":").append(str(s[2])).append(",\"license\":").append(str(s[3])).append('}');
        }
        send(ex, 200, "{\"sources\":{" + src + "},\"codes\":{" + codes + "}}");
    }

    /** Row for code, scope ("*" = generic, else a brand matching one of the row's "|" names) and language. */
    private static String[] pick(List<String[]> rows, String code, String scope, String lang) {
        for (String[] r : rows) {
            boolean scoped = scope.equals("*") ? r[1].equals("*")
                : Arrays.stream(r[1].split("\\|")).anyMatch(scope::equalsIgnoreCase);
            if (r[0].equalsIgnoreCase(code) && scoped && r[2].equals(lang)) return r;
        }
        return null;
    }

    // Row: code, scope, lang, title, descr, src, causes (text:likelihood|...), symptoms (a|b),
    // limp (0/1), cost (lo-hi), auto (0/1)
    private static String entry(String[] r, String scope) {
        List<String> causes = new ArrayList<>(), symptoms = new ArrayList<>();
        for (String cause : r[6].isEmpty() ? new String[0] : r[6].split("\\|")) {
            String[] tp = cause.split(":", 2);
            causes.add("{\"t\":" + str(tp[0]) + ",\"p\":" + str(tp.length > 1 ? tp[1] : "") + "}");
        }
        for (String s : r[7].isEmpty() ? new String[0] : r[7].split("\\|")) symptoms.add(str(s));
        String cost = r[9].isEmpty() ? "" : String.join(",", r[9].split("-"));
        return "{\"scope\":" + str(scope) + ",\"title\":" + str(r[3]) + ",\"descr\":" + str(r[4])
            + ",\"src\":" + str(r[5]) + ",\"lang\":" + str(r[2])
            + ",\"causes\":[" + String.join(",", causes) + "],\"symptoms\":[" + String.join(",", symptoms) + "]"
            + ",\"flags\":{\"limp_mode_possible\":" + r[8].equals("1") + "}"
            + ",\"repair\":{\"estimated_cost_eur\":[" + cost + "]},\"auto\":" + r[10].equals("1") + "}";
    }

    private static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("DtcBackend stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
