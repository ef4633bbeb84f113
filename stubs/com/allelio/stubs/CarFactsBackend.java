/*
 * STAND-IN, not the real service: a small local replacement for the car-facts backend that
 * com.allelio.app.obd.CarFacts calls. Written from the app's side (the requests it sends, the
 * CarFactsData/CarHit JSON it decodes); the answers come from stubs/data/cars.tsv (path relative
 * to the working directory).
 *
 *   GET .../car?make=&model=&year=&l=&region=   facts of the data rows for region, make, model
 *       (year 0/absent = all years), texts in l or else "en"; an unknown car gives empty facts
 *   GET .../car/search?region=&q=               {"results":[{make,model}]}: every word of q in "make model"
 *   GET .../car/makes?region=                   {"makes":[...]}
 *   GET .../car/models?region=&make=            {"models":[...]}
 *
 * Run: java stubs/com/allelio/stubs/CarFactsBackend.java <port>   (port 0 = any free port)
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class CarFactsBackend {

    /** Starts the server on 127.0.0.1; stop it with stop(0), the bound port is getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/data/cars.tsv")))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> answer(ex, rows));
        server.start();
        return server;
    }

    // Row columns: kind, region, make, model, years, lang, then key=<JSON value> fields.
    private static void answer(HttpExchange ex, List<String[]> rows) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8).trim());
        }
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        String region = q.getOrDefault("region", "");
        List<String[]> cars = rows.stream().filter(r -> r[0].equals("car") && match(r[1], region)).toList();
        if (path.endsWith("/car/makes")) {
            send(ex, 200, "{\"makes\":" + strings(cars.stream().map(r -> r[2])) + "}");
        } else if (path.endsWith("/car/models")) {
            String make = q.getOrDefault("make", "");
            send(ex, 200, "{\"models\":" + strings(cars.stream().filter(r -> r[2].equalsIgnoreCase(make)).map(r -> r[3])) + "}");
        } else if (path.endsWith("/car/search")) {
            String[] words = q.getOrDefault("q", "").toLowerCase().split("\\s+");
            String hits = cars.stream()
                .filter(r -> Arrays.stream(words).allMatch(w -> (r[2] + " " + r[3]).toLowerCase().contains(w)))
                .map(r -> "{\"make\":" + str(r[2]) + ",\"model\":" + str(r[3]) + "}").distinct()
                .collect(Collectors.joining(","));
            send(ex, 200, "{\"results\":[" + hits + "]}");
        } else if (path.endsWith("/car")) {
            send(ex, 200, facts(rows, cars, q, region));
        } else {
            send(ex, 404, "{}");
        }
    }

    private static String facts(List<String[]> rows, List<String[]> cars, Map<String, String> q, String region) {
        String make = q.getOrDefault("make", ""), model = q.getOrDefault("model", ""), lang = q.getOrDefault("l", "en");
        int year = Integer.parseInt(q.getOrDefault("year", "0"));
        String[] car = cars.stream().filter(r -> r[2].equalsIgnoreCase(make) && r[3].equalsIgnoreCase(model))
            .findFirst().orElse(null);
        if (car == null) return "{\"make\":" + str(make) + ",\"model\":" + str(model) + ",\"year\":" + year + "}";
        List<String[]> mine = rows.stream().filter(r -> match(r[1], region) && match(r[2], make)
            && match(r[3], model) && inYears(r[4], year)).toList();
        String[] mot = mine.stream().filter(r -> r[0].equals("mot")).reduce((a, b) -> b).orElse(null);
        String motJson = mot == null ? "null" : obj(mot,
            ",\"engines\":" + list(mine, "engine", lang, mot[4]) + ",\"sections\":" + list(mine, "section", lang, mot[4])
            + ",\"defects\":" + list(mine, "defect", lang, mot[4]));
        String sources = rows.stream().filter(r -> r[0].equals("source") && match(r[1], region))
            .map(r -> str(r[2]) + ":" + obj(r, "")).collect(Collectors.joining(","));
        int[] span = span(car[4]);
        String pending = field(car, "pending");
        return "{\"make\":" + str(car[2]) + ",\"model\":" + str(car[3]) + ",\"year\":" + year
            + ",\"years\":" + IntStream.rangeClosed(span[0], span[1]).boxed().toList().toString().replace(" ", "")
            + ",\"mot\":" + motJson + ",\"specs\":" + list(mine, "spec", lang, null)
            + ",\"recalls\":" + list(mine, "recall", lang, null) + ",\"tsb\":" + list(mine, "tsb", lang, null)
            + ",\"complaints\":" + list(mine, "complaint", lang, null) + ",\"sources\":{" + sources + "}"
            + ",\"pending\":" + (pending == null ? "0" : pending) + "}";
    }

    /** Rows of one kind (of one years column if given) in lang, or in "en" when none is in lang. */
    private static String list(List<String[]> mine, String kind, String lang, String years) {
        List<String[]> rs = mine.stream().filter(r -> r[0].equals(kind) && (years == null || r[4].equals(years))).toList();
        String l = rs.stream().anyMatch(r -> r[5].equals(lang)) ? lang : "en";
        return rs.stream().filter(r -> r[5].equals(l) || r[5].equals("*"))
            .map(r -> obj(r, "")).collect(Collectors.joining(",", "[", "]"));
    }

    private static String obj(String[] r, String extra) {
        List<String> kv = new ArrayList<>();
        for (int i = 6; i < r.length; i++) {
            int e = r[i].indexOf('=');
            kv.add(str(r[i].substring(0, e)) + ":" + r[i].substring(e + 1));
        }
        if (!r[5].equals("*")) kv.add("\"lang\":" + str(r[5]));
        return "{" + String.join(",", kv) + extra + "}";
    }

    private static String field(String[] r, String key) {
        for (int i = 6; i < r.length; i++) if (r[i].startsWith(key + "=")) return r[i].substring(key.length() + 1);
        return null;
    }

    private static boolean match(String col, String v) { return col.equals("*") || col.equalsIgnoreCase(v); }

    private static int[] span(String col) {
        String[] p = col.split("-");
        return new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[p.length - 1])};
    }

    private static boolean inYears(String col, int year) {
        if (year == 0 || col.equals("*")) return true;
        int[] s = span(col);
        return year >= s[0] && year <= s[1];
    }

    private static String strings(java.util.stream.Stream<String> s) {
        return s.distinct().sorted().map(CarFactsBackend::str).collect(Collectors.joining(",", "[", "]"));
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
        System.out.println("CarFactsBackend stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
