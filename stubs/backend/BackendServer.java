package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's servers (the ad, game and "add" hosts and the TorvaNix API), on
 * 127.0.0.1 port 80; runs map the code's *.example hosts here with -Djdk.net.hosts.file.
 * A request whose path names a file in the data folder gets that file; every other request
 * is recorded as "host path body" and answered {"status":1}.
 */
public class BackendServer {

    private final HttpServer server;
    private final File dataDir;
    private final List<String> recorded = new ArrayList<String>();

    public BackendServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        File file = dataDir == null ? null : new File(dataDir, path);
        byte[] answer;
        if (file != null && file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
        } else {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (recorded) {
                recorded.add(exchange.getRequestHeaders().getFirst("Host") + " " + path + " " + body);
                recorded.notifyAll();
            }
            answer = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    private static byte[] readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** What was recorded so far, oldest first. */
    public List<String> recorded() {
        synchronized (recorded) {
            return new ArrayList<String>(recorded);
        }
    }

    /** Waits up to timeoutMs for a recorded request that contains the given text. */
    public String await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (recorded) {
            while (true) {
                for (String r : recorded) {
                    if (r.contains(text)) {
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                recorded.wait(left);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }
}
