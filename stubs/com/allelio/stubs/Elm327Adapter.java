/*
 * STAND-IN for a device, not a real adapter: a plain Wi-Fi ELM327 (TCP) in front of a simulated
 * running car (CAN 11-bit 500 kbit/s, one engine ECU at 7E8). The app reaches it through its
 * Wi-Fi host/port settings set to 127.0.0.1 and the port given here.
 *
 * Each line ending in CR is one command (spaces and case ignored, LF ignored); an empty line
 * repeats the last command. The reply is the echo (until ATE0), the answer lines each ended by CR
 * (CR LF after ATL1), an empty line and the ">" prompt. AT commands: Z/WS (reset, version banner),
 * I, E0/1, L0/1, S0/1, H0/1, SPx/TPx, PC, DP, DPN, RV; any other AT -> OK. OBD requests (hex): modes
 * 01 (one or more PIDs), 02 (freeze frame), 03, 04, 07, 09, 0A; other hex -> NO DATA; anything
 * else -> "?". Values are computed from the time since start (a 60 s drive cycle).
 *
 * Run: java stubs/com/allelio/stubs/Elm327Adapter.java <port>   (port 0 = any free port)
 */
package com.allelio.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Elm327Adapter implements Closeable {

    public static final String VIN = "WVWZZZ1KZ8W000123";
    private static final String VERSION = "ELM327 v1.5";
    private static final int[] PIDS = {0x01, 0x03, 0x04, 0x05, 0x06, 0x07, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F,
        0x10, 0x11, 0x13, 0x14, 0x1C, 0x1F, 0x21, 0x2F, 0x31, 0x33, 0x42, 0x46, 0x51};
    private static final String[] STORED = {"P0301", "P0420"}, PENDING = {"P0171"}, PERMANENT = {"P0420"};

    private final ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();
    private final long t0 = System.currentTimeMillis();
    private boolean echo, linefeeds, spaces, headers, searching, cleared;
    private String protocol, last = "";

    private Elm327Adapter(ServerSocket server) {
        this.server = server;
        reset();
    }

    /** Listens on 127.0.0.1:port (0 = any free port, see port()); close() stops it. */
    public static Elm327Adapter start(int port) throws IOException {
        Elm327Adapter a = new Elm327Adapter(new ServerSocket(port, 5, InetAddress.getLoopbackAddress()));
        Thread t = new Thread(a::acceptLoop, "elm327-stand-in");
        t.setDaemon(true);
        t.start();
        return a;
    }

    public int port() { return server.getLocalPort(); }

    @Override
    public synchronized void close() throws IOException {
        server.close();
        for (Socket s : clients) s.close();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                synchronized (this) { clients.add(s); }
                Thread t = new Thread(() -> serve(s), "elm327-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) { }
    }

    private void serve(Socket s) {
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) >= 0; ) {
                if (c != '\r') { if (c != '\n') line.append((char) c); continue; }
                out.write(reply(line.toString()).getBytes(StandardCharsets.US_ASCII));
                out.flush();
                line.setLength(0);
            }
        } catch (IOException gone) { }
    }

    private synchronized String reply(String raw) {
        String cmd = raw.replace(" ", "").toUpperCase();
        if (cmd.isEmpty()) cmd = last; else last = cmd;
        String eol = linefeeds ? "\r\n" : "\r";
        StringBuilder out = new StringBuilder(echo ? raw + eol : "");
        if (!cmd.isEmpty()) for (String l : answer(cmd)) out.append(l).append(eol);
        return out.append(eol).append('>').toString();
    }

    private void reset() {
        echo = true; linefeeds = false; spaces = true; headers = false; protocol = "0"; searching = true;
    }

    private List<String> answer(String cmd) {
        if (cmd.startsWith("AT")) {
            String a = cmd.substring(2);
            if (a.equals("Z") || a.equals("WS")) { reset(); return List.of("", VERSION); }
            if (a.equals("I")) return List.of(VERSION);
            if (a.equals("RV")) return List.of(String.format(Locale.ROOT, "%.1fV", 14.1 + 0.1 * Math.sin(seconds())));
            if (a.equals("DPN")) return List.of((protocol.equals("0") ? "A" : "") + (protocol.equals("0") ? "6" : protocol));
            if (a.equals("DP")) return List.of((protocol.equals("0") ? "AUTO, " : "") + "ISO 15765-4 (CAN 11/500)");
            if (a.matches("(SP|TP)A?[0-9A-C]")) { protocol = a.substring(a.length() - 1); searching = true; }
            else if (a.equals("PC")) searching = true;
            else if (a.matches("[ELSH][01]")) {
                boolean on = a.charAt(1) == '1';
                switch (a.charAt(0)) { case 'E' -> echo = on; case 'L' -> linefeeds = on; case 'S' -> spaces = on; default -> headers = on; }
            }
            return List.of("OK");
        }
        if (!cmd.matches("([0-9A-F]{2})+[0-9A-F]?")) return List.of("?");
        if (!protocol.equals("0") && !protocol.equals("6")) return List.of("UNABLE TO CONNECT");
        int[] req = new int[cmd.length() / 2];   // an odd last digit is the ELM's response count
        for (int i = 0; i < req.length; i++) req[i] = Integer.parseInt(cmd.substring(2 * i, 2 * i + 2), 16);
        List<String> lines = new ArrayList<>();
        if (searching && protocol.equals("0")) lines.add("SEARCHING...");
        searching = false;
        int[] resp = obd(req);
        if (resp == null) lines.add("NO DATA"); else lines.addAll(frames(resp));
        return lines;
    }

    /** The simulated engine ECU: request bytes -> response bytes, or null for no answer. */
    private int[] obd(int[] req) {
        int mode = req[0];
        List<Integer> r = new ArrayList<>(List.of(mode + 0x40));
        switch (mode) {
            case 0x01 -> {
                for (int i = 1; i < req.length; i++) {
                    int[] d = pid(req[i], seconds());
                    if (d == null) continue;
                    r.add(req[i]);
                    for (int b : d) r.add(b);
                }
                if (r.size() == 1) return null;
            }
            case 0x02 -> {
                if (req.length < 2 || cleared) return null;
                int[] d = req[1] == 0x02 ? code(STORED[0]) : pid(req[1], 20.0);
                if (d == null) return null;
                r.add(req[1]);
                r.add(req.length > 2 ? req[2] : 0);
                for (int b : d) r.add(b);
            }
            case 0x03, 0x07, 0x0A -> {
                String[] codes = mode == 0x0A ? PERMANENT : cleared ? new String[0] : mode == 0x03 ? STORED : PENDING;
                r.add(codes.length);
                for (String c : codes) for (int b : code(c)) r.add(b);
            }
            case 0x04 -> cleared = true;
            case 0x09 -> {
                if (req.length < 2) return null;
                String text = req[1] == 0x02 ? VIN : req[1] == 0x04 ? "SIMCAL0000123456" : req[1] == 0x0A ? "ECM\0-EngineControl\0" : null;
                if (req[1] == 0x00) r.addAll(List.of(0x00, 0x50, 0x40, 0x00, 0x00));   // PIDs 02, 04, 0A
                else if (text == null) return null;
                else {
                    r.addAll(List.of(req[1], 0x01));
                    for (char ch : text.toCharArray()) r.add((int) ch);
                }
            }
            default -> { return null; }
        }
        return r.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Data bytes of a mode 01 PID at time t (s), or null when the car doesn't support it. */
    private int[] pid(int pid, double t) {
        if (pid % 0x20 == 0) {   // supported-PID bitmap of pid+1 .. pid+0x20
            long bits = 0;
            for (int p : PIDS) if (p > pid && p <= pid + 0x20) bits |= 1L << (pid + 0x20 - p);
            if (PIDS[PIDS.length - 1] > pid + 0x20) bits |= 1;
            if (pid > 0 && PIDS[PIDS.length - 1] <= pid) return null;
            return new int[] {(int) (bits >> 24) & 255, (int) (bits >> 16) & 255, (int) (bits >> 8) & 255, (int) bits & 255};
        }
        double u = t % 60;   // drive cycle: idle, accelerate, cruise, brake, idle
        double speed = u < 10 ? 0 : u < 25 ? (u - 10) * 80 / 15 : u < 45 ? 80 : u < 55 ? 80 - (u - 45) * 16 : 0;
        speed = Math.max(0, speed);
        double load = speed == 0 ? 22 : u < 25 ? 75 : u < 45 ? 38 : 12;
        int rpm = (int) (speed == 0 ? 780 + 20 * Math.sin(t) : 1100 + (speed % 30) * 60 + speed * 10);
        int coolant = (int) Math.min(90, 25 + t * 0.8);
        return switch (pid) {
            case 0x01 -> new int[] {cleared ? 0 : 0x80 | STORED.length, 0x07, 0x65, cleared ? 0x65 : 0x00};
            case 0x03 -> new int[] {0x02, 0x00};
            case 0x04, 0x11 -> new int[] {(int) (load * 255 / 100)};
            case 0x05 -> new int[] {coolant + 40};
            case 0x06 -> new int[] {128 + (int) (4 * Math.sin(t))};
            case 0x07 -> new int[] {133};
            case 0x0B -> new int[] {(int) (25 + load * 0.7)};
            case 0x0C -> two(rpm * 4);
            case 0x0D -> new int[] {(int) speed};
            case 0x0E -> new int[] {(int) ((12 + 64) * 2)};
            case 0x0F -> new int[] {25 + 40};
            case 0x10 -> two((int) (rpm * load / 20));
            case 0x13 -> new int[] {0x03};
            case 0x14 -> new int[] {(int) (90 + 70 * Math.sin(t * 3)), 0xFF};
            case 0x1C -> new int[] {0x06};
            case 0x1F -> two((int) t);
            case 0x21 -> two(cleared ? 0 : 42);
            case 0x2F -> new int[] {(int) ((62 - t / 600) * 255 / 100)};
            case 0x31 -> two(cleared ? (int) (t / 60) : 1234);
            case 0x33 -> new int[] {101};
            case 0x42 -> two((int) (14100 + 100 * Math.sin(t)));
            case 0x46 -> new int[] {18 + 40};
            case 0x51 -> new int[] {0x01};
            default -> null;
        };
    }

    /** Response bytes as the ELM prints them: one line, or ISO-TP frames (byte count, then "n:" lines). */
    private List<String> frames(int[] b) {
        List<String> lines = new ArrayList<>();
        if (b.length <= 7) {
            lines.add((headers ? "7E8" + (spaces ? " " : "") + hex(new int[] {b.length}, 0, 1) : "") + hex(b, 0, b.length));
            return lines;
        }
        if (!headers) lines.add(String.format("%03X", b.length));
        for (int i = 0, n = 0; i < b.length; n++) {
            int len = n == 0 ? 6 : 7;
            String pci = n == 0 ? String.format("10 %02X ", b.length) : String.format("%02X ", 0x20 | (n & 15));
            String head = headers ? "7E8 " + pci : String.format("%X: ", n & 15);
            lines.add((spaces ? head : head.replace(" ", "")) + hex(b, i, Math.min(b.length, i + len)));
            i += len;
        }
        return lines;
    }

    private String hex(int[] b, int from, int to) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < to; i++) s.append(String.format("%02X", b[i])).append(spaces ? " " : "");
        return s.toString();
    }

    private static int[] code(String c) {
        int n = Integer.parseInt(c.substring(1), 16);
        return new int[] {("PCBU".indexOf(c.charAt(0)) << 6) | (n >> 8), n & 255};
    }

    private static int[] two(int v) { return new int[] {(v >> 8) & 255, v & 255}; }

    private double seconds() { return (System.currentTimeMillis() - t0) / 1000.0; }

    public static void main(String[] args) throws Exception {
        Elm327Adapter a = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Elm327Adapter stand-in on 127.0.0.1:" + a.port());
        Thread.currentThread().join();
    }
}
