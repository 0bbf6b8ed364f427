// Stand-in for the app's pack server (audio-api.example): pack and loop feeds, banners, images and
// pack zips, served on 127.0.0.1 for an app whose HTTP proxy setting points here.
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackServer {

    // id | name | desc | genre | priceUsd | commingSoon | new | type  (feed order = table order)
    static final String[] PACKS = {
        "s1|Deep House Kit|Warm deep house drums and bass|House|0|0|1|1",
        "s2|Techno Tools|Driving techno kicks and bass|Techno|0|0|1|1",
        "s3|Garage Groove|Shuffled house drums|House|0|0|0|1",
        "s4|Warehouse|Dark techno one-shots|Techno|0|0|0|1",
        "s5|Sunset House|Mellow house sounds|House|0|0|0|1",
        "s6|Minimal Steps|Minimal techno drums|Techno|0|0|0|1",
        "s7|Disco Cuts|Disco house drums and bass|House|0|0|0|1",
        "s8|Acid Lines|Acid techno bass|Techno|0|0|0|1",
        "s9|Piano House|House drums with piano bass|House|0|0|0|1",
        "s10|Industrial|Hard techno hits|Techno|0|0|0|1",
        "s11|Chicago Jack|Classic house drums|House|0|0|0|1",
        "s12|Detroit Drive|Classic techno sounds|Techno|0|0|0|1",
        "s13|Premium House|Paid house kit|House|1.99|0|1|1",
        "s14|Future Techno|Coming soon|Techno|0|1|1|1",
        "s15|Future House|Coming soon|House|0|1|1|1",
        "l1|House Loops|House drum and keys loops|House|0|0|1|2",
        "l2|Boom Bap|Hip hop beat loops|Hip Hop|0|0|0|2",
        "l3|Club Loops|House club loops|House|0|0|0|2",
        "l4|Trap Loops|Coming soon|Hip Hop|0|1|1|2",
    };
    static final String HOST = "http://audio-api.example";
    static final File CACHE = new File(System.getProperty("java.io.tmpdir"), "packserver");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Pack server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PackServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            Map<String, String> q = query(uri.getRawQuery());
            if (path.equals("/_api/api_v2.php") && "list".equals(q.get("action"))) {
                send(ex, 200, "application/json", list(1, q).getBytes("UTF-8"));
            } else if (path.equals("/api2/api.php") && q.containsKey("loops") && q.containsKey("list")) {
                send(ex, 200, "application/json", list(2, q).getBytes("UTF-8"));
            } else if (path.equals("/api2/api.php") && q.containsKey("banners")) {
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < 3; i++) {
                    sb.append(i > 0 ? "," : "").append("{\"type\":").append(i)
                            .append(",\"imageUrl\":\"" + HOST + "/images/banner").append(i + 1).append(".png\"}");
                }
                send(ex, 200, "application/json", sb.append("]").toString().getBytes("UTF-8"));
            } else if (path.equals("/_api/api_v2.php") && "download".equals(q.get("action"))) {
                String[] p = find(q.get("id"));
                if (p == null) {
                    send(ex, 404, "text/plain", "no such pack".getBytes());
                } else if (Double.parseDouble(p[4]) > 0 || Integer.parseInt(p[5]) > 0) {
                    send(ex, 403, "text/plain", "not free".getBytes());
                } else {
                    send(ex, 200, "application/zip", zip(packFolder(p)));
                }
            } else if (path.startsWith("/images/") || (path.equals("/_api/api_v2.php") && q.containsKey("image_small"))) {
                send(ex, 200, "image/png", Files.readAllBytes(image().toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                q.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
            }
        }
        return q;
    }

    static String[] find(String id) {
        for (String row : PACKS) {
            String[] p = row.split("\\|");
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    static String list(int type, Map<String, String> q) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < PACKS.length; i++) {
            String[] p = PACKS[i].split("\\|");
            if (Integer.parseInt(p[7]) == type) {
                items.add("{\"id\":" + str(p[0]) + ",\"name\":" + str(p[1]) + ",\"desc\":" + str(p[2])
                        + ",\"genre\":" + str(p[3]) + ",\"packagePath\":\"\",\"downloaded\":0,\"priceUsd\":"
                        + Double.parseDouble(p[4]) + ",\"soundcloud\":\"\",\"image\":" + str(HOST + "/images/" + p[0] + ".png")
                        + ",\"image_small\":" + str(HOST + "/images/" + p[0] + ".png") + ",\"inAppID\":\"\",\"position\":"
                        + (i + 1) + ",\"commingSoon\":" + p[5] + ",\"new\":" + p[6] + ",\"type\":" + p[7] + "}");
            }
        }
        int from = Math.min(items.size(), q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0);
        int to = q.containsKey("limit") ? Math.min(items.size(), from + Integer.parseInt(q.get("limit"))) : items.size();
        return "[" + String.join(",", items.subList(from, to)) + "]";
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The pack's folder, made with ffmpeg on first use: two parts of two tones each. */
    static synchronized File packFolder(String[] p) throws IOException, InterruptedException {
        File dir = new File(CACHE, p[0]);
        if (dir.isDirectory()) {
            return dir;
        }
        File tmp = new File(CACHE, p[0] + ".tmp");
        boolean samples = p[7].equals("1");
        String[] parts = samples ? new String[] {"Drums", "Bass"} : new String[] {"Beat", "Melody"};
        int freq = 220;
        for (String part : parts) {
            new File(tmp, part).mkdirs();
            for (int n = 1; n <= 2; n++, freq += 110) {
                File f = new File(tmp, part + "/" + part + n);
                if (samples) {
                    ffmpeg("sine=frequency=" + freq + ":duration=1", "-c:a", "libvorbis", f + ".ogg");
                } else {
                    ffmpeg("sine=frequency=" + freq + ":duration=2", f + ".wav");
                }
                ffmpeg("color=c=blue:s=64x16", "-frames:v", "1", f + ".png");
            }
        }
        if (!tmp.renameTo(dir)) {
            throw new IOException("cannot rename " + tmp);
        }
        return dir;
    }

    static synchronized File image() throws IOException, InterruptedException {
        File f = new File(CACHE, "image.png");
        if (!f.exists()) {
            CACHE.mkdirs();
            ffmpeg("color=c=orange:s=128x128", "-frames:v", "1", f.getPath());
        }
        return f;
    }

    static void ffmpeg(String source, String... out) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source));
        cmd.addAll(List.of(out));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        if (proc.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + cmd);
        }
    }

    static byte[] zip(File dir) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (File part : dir.listFiles()) {
                for (File f : part.listFiles()) {
                    zos.putNextEntry(new ZipEntry(part.getName() + "/" + f.getName()));
                    zos.write(Files.readAllBytes(f.toPath()));
                    zos.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }
}
