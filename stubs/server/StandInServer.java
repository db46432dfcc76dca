// Stand-in for the app's web services: remote config, translate (Apertium) and vision (tesseract), on a loopback JDK HttpServer.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";

    // The app's two-letter codes and the three-letter names that some Apertium modes use.
    static final Map<String, String> ISO3 = Map.of("en", "eng", "es", "spa", "fr", "fra");

    // Apertium marks unknown words with "*"; "#" and "@" mark generation and transfer errors.
    static final Pattern UNKNOWN = Pattern.compile("(?<![\\p{L}\\p{N}])\\*(?=[\\p{L}\\p{N}])");
    static final Pattern MARKS = Pattern.compile("(?<![\\p{L}\\p{N}])[*#@](?=[\\p{L}\\p{N}])");

    static final Pattern CONTENT = Pattern.compile("\"content\"\\s*:\\s*\"([^\"]*)\"");

    static int port;
    static List<String> modes = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String p = System.getProperty("standin.port");
        if (p == null) p = System.getenv("STANDIN_PORT");
        port = p == null || p.trim().isEmpty() ? 8765 : Integer.parseInt(p.trim());

        Process list = new ProcessBuilder("apertium", "-l").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(list.getInputStream(), UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.trim().isEmpty()) modes.add(line.trim());
            }
        }
        list.waitFor();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                int status;
                try {
                    status = route(ex);
                } catch (Exception e) {
                    status = send(ex, 500, TEXT, String.valueOf(e));
                }
                System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("standin server on http://127.0.0.1:" + port);
    }

    static int route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/config") && method.equals("GET")) return config(ex);
        if (path.equals("/translate") && method.equals("GET")) return translate(ex);
        if (path.equals("/vision") && method.equals("POST")) return vision(ex);
        return send(ex, 404, TEXT, "not found");
    }

    static int config(HttpExchange ex) throws IOException {
        Properties props = new Properties();
        Path file = Paths.get(System.getProperty("standin.config", "stubs/server/remote-config.properties"));
        try (Reader r = Files.newBufferedReader(file, UTF_8)) {
            props.load(r);
        }
        String base = "http://127.0.0.1:" + port;
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            if (sb.length() > 1) sb.append(",");
            sb.append(quote(key)).append(":").append(quote(props.getProperty(key).replace("${base}", base)));
        }
        return send(ex, 200, JSON, sb.append("}").toString());
    }

    static int translate(HttpExchange ex) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                query.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        String sl = query.get("sl");
        String tl = query.get("tl");
        String q = query.get("q");
        if (sl == null || tl == null || q == null) return send(ex, 400, TEXT, "sl, tl and q are required");

        String trans;
        if (sl.equals(tl)) {
            trans = q;
        } else {
            List<String> candidates = pairs(sl, tl);
            if (candidates.isEmpty()) return send(ex, 400, TEXT, "no Apertium pair installed for " + sl + " -> " + tl);
            trans = MARKS.matcher(fewestUnknown(candidates, q)[1]).replaceAll("").trim();
        }
        return send(ex, 200, JSON, "{\"sentences\":[{\"trans\":" + quote(trans) + "}]}");
    }

    // Installed two-language modes from sl into tl; "auto" tries every source, and a null tl every target.
    static List<String> pairs(String sl, String tl) {
        List<String> candidates = new ArrayList<>();
        for (String mode : modes) {
            String[] parts = mode.split("-");
            if (parts.length == 2 && (tl == null || matches(parts[1], tl)) && (sl.equals("auto") || matches(parts[0], sl))) {
                candidates.add(mode);
            }
        }
        return candidates;
    }

    // Runs text through each mode and returns {mode, output} for the one with the fewest unknown words.
    static String[] fewestUnknown(List<String> candidates, String text) throws Exception {
        String[] best = null;
        int bestUnknown = Integer.MAX_VALUE;
        for (String mode : candidates) {
            String out = apertium(mode, text);
            int unknown = 0;
            Matcher m = UNKNOWN.matcher(out);
            while (m.find()) unknown++;
            if (unknown < bestUnknown) {
                best = new String[] {mode, out};
                bestUnknown = unknown;
            }
        }
        return best;
    }

    static String appCode(String modePart) {
        for (String code : ISO3.keySet()) {
            if (matches(modePart, code)) return code;
        }
        return modePart;
    }

    static boolean matches(String modePart, String code) {
        return modePart.equals(code) || modePart.equals(ISO3.get(code));
    }

    static String apertium(String mode, String text) throws Exception {
        Process proc = new ProcessBuilder("apertium", mode).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (Writer w = new OutputStreamWriter(proc.getOutputStream(), UTF_8)) {
            w.write(text);
        }
        String out = new String(proc.getInputStream().readAllBytes(), UTF_8);
        if (proc.waitFor() != 0) throw new IOException("apertium " + mode + " failed");
        return out;
    }

    static int vision(HttpExchange ex) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Matcher m = CONTENT.matcher(body);
        // Only the first "content" string is read; other requests and any asked-for features are
        // ignored, and the answer is always text detection.
        if (!m.find()) return send(ex, 400, TEXT, "no requests[0].image.content");
        byte[] image;
        try {
            image = Base64.getDecoder().decode(m.group(1).replace("\\/", "/").replaceAll("\\s+", ""));
        } catch (IllegalArgumentException e) {
            return send(ex, 400, TEXT, "image content is not base64");
        }

        Path file = Files.createTempFile("standin-vision", ".jpg");
        String tsv;
        try {
            Files.write(file, image);
            ProcessBuilder pb = new ProcessBuilder("tesseract", file.toString(), "stdout", "tsv");
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process proc = pb.start();
            tsv = new String(proc.getInputStream().readAllBytes(), UTF_8);
            if (proc.waitFor() != 0) return send(ex, 400, TEXT, "tesseract could not read the image");
        } finally {
            Files.deleteIfExists(file);
        }

        // TSV columns: level page block par line word left top width height conf text; level 5 is a word.
        StringBuilder words = new StringBuilder();
        StringBuilder all = new StringBuilder();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
        for (String line : tsv.split("\n")) {
            String[] c = line.split("\t", -1);
            if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) continue;
            String text = c[11].trim();
            int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
            int right = left + Integer.parseInt(c[8]), bottom = top + Integer.parseInt(c[9]);
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, right);
            maxY = Math.max(maxY, bottom);
            if (all.length() > 0) all.append(" ");
            all.append(text);
            words.append(",").append(annotation(text, left, top, right, bottom));
        }

        if (all.length() == 0) return send(ex, 200, JSON, "{\"responses\":[{\"textAnnotations\":[]}]}");
        // The picture's language is the source whose modes leave the fewest of its words unknown.
        String[] best = fewestUnknown(pairs("auto", null), all.toString());
        String language = best == null ? "und" : appCode(best[0].split("-")[0]);
        String json = "{\"responses\":[{\"textAnnotations\":["
            + annotation(all.toString(), minX, minY, maxX, maxY) + words
            + "],\"fullTextAnnotation\":{\"text\":" + quote(all.toString())
            + ",\"pages\":[{\"property\":{\"detectedLanguages\":[{\"languageCode\":" + quote(language) + "}]}}]}}]}";
        return send(ex, 200, JSON, json);
    }

    // Vertices in the order top-left, top-right, bottom-right, bottom-left.
    static String annotation(String text, int left, int top, int right, int bottom) {
        return "{\"description\":" + quote(text) + ",\"boundingPoly\":{\"vertices\":["
            + "{\"x\":" + left + ",\"y\":" + top + "},"
            + "{\"x\":" + right + ",\"y\":" + top + "},"
            + "{\"x\":" + right + ",\"y\":" + bottom + "},"
            + "{\"x\":" + left + ",\"y\":" + bottom + "}]}}";
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append("\"").toString();
    }

    static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return status;
    }
}
