/*
 * STAND-IN, not the real service: a small local replacement for the online VIN decoder that
 * com.allelio.app.obd.CarIdent.online calls. Written from the app's side (the request it sends,
 * the keys it reads); the answer is decoded from the VIN itself with stubs/data/vin.tsv (path
 * relative to the working directory).
 *
 *   GET .../DecodeVinValuesExtended/<vin>?format=json  ->  {"Results":[{"VIN":..,"Make":..,"Model":..,"ModelYear":..,...}]}
 * Make from the WMI (VIN characters 1-3), ModelYear from character 10, Model and engine/body
 * fields from the first data row whose VDS pattern (characters 4-9) and years fit. Every key the
 * app reads is present; unknown values are "".
 *
 * Run: java stubs/com/allelio/stubs/VinDecoder.java <port>   (port 0 = any free port)
 */
package com.allelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VinDecoder {

    private static final String[] KEYS = {"VIN", "Make", "Model", "Series", "Trim", "ModelYear",
        "ElectrificationLevel", "FuelTypePrimary", "DisplacementCC", "DisplacementL", "EngineCylinders",
        "EngineConfiguration", "EngineModel", "EngineHP", "EngineKW", "TransmissionStyle",
        "TransmissionSpeeds", "BodyClass", "DriveType"};
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";

    /** Starts the server on 127.0.0.1; stop it with stop(0), the bound port is getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/data/vin.tsv")))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> answer(ex, rows));
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex, List<String[]> rows) throws IOException {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/DecodeVinValuesExtended/");
        if (at < 0) { send(ex, 404, "{}"); return; }
        String vin = path.substring(at + 25).replace("/", "").trim().toUpperCase();
        Map<String, String> v = new LinkedHashMap<>();
        for (String k : KEYS) v.put(k, "");
        v.put("VIN", vin);
        if (vin.length() == 17) {
            String wmi = "";
            for (String[] r : rows)   // the longest matching WMI prefix wins
                if (r[0].equals("wmi") && vin.startsWith(r[1]) && r[1].length() > wmi.length()) { wmi = r[1]; v.put("Make", r[2]); }
            int year = modelYear(vin);
            if (year > 0) v.put("ModelYear", String.valueOf(year));
            for (String[] r : rows) {
                if (!r[0].equals("model") || !r[1].equals(wmi) || !fits(r[2], vin.substring(3, 9)) || !inYears(r[3], year)) continue;
                v.put("Model", r[4]);
                for (int i = 5; i < r.length; i++) v.put(r[i].substring(0, r[i].indexOf('=')), r[i].substring(r[i].indexOf('=') + 1));
                break;
            }
        }
        List<String> kv = new ArrayList<>();
        for (Map.Entry<String, String> e : v.entrySet()) kv.add(str(e.getKey()) + ":" + str(e.getValue()));
        send(ex, 200, "{\"Results\":[{" + String.join(",", kv) + "}]}");
    }

    /** Character 10 gives a year in two 30-year cycles; North-American VINs pick the later one by a letter at 7, others the later one unless it is in the future. */
    private static int modelYear(String vin) {
        int i = YEAR_CODES.indexOf(vin.charAt(9));
        if (i < 0) return 0;
        boolean later = "12345".indexOf(vin.charAt(0)) >= 0 ? Character.isLetter(vin.charAt(6))
            : 2010 + i <= Year.now().getValue() + 1;
        return later ? 2010 + i : 1980 + i;
    }

    private static boolean fits(String pattern, String vds) {
        for (int i = 0; i < pattern.length(); i++)
            if (pattern.charAt(i) != '*' && pattern.charAt(i) != vds.charAt(i)) return false;
        return true;
    }

    private static boolean inYears(String col, int year) {
        if (col.equals("*")) return true;
        String[] p = col.split("-");
        return year >= Integer.parseInt(p[0]) && year <= Integer.parseInt(p[p.length - 1]);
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
        System.out.println("VinDecoder stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
