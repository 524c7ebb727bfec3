/*
 * A plain stand-in for the recitation audio server (hosts q1..q10 serving Audio/Script and
 * Audio/Translation), which can't be had here: an HTTPS server on loopback that serves a folder.
 */
package audioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * GET /<path> answers the bytes of <root>/<path> (the query string is ignored), 404 for a missing
 * file and 403 for a path outside the root.
 */
public class AudioServer {
    private final HttpsServer server;

    private AudioServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * keystore is a PKCS12 file (tools/audio-server-certs.sh makes one) whose key and store share
     * password.
     */
    public static AudioServer start(File root, int port, File keystore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt becomes the first security provider during each test, and the
        // JDK's TLS classes fail to initialise if that happens first; making an engine now
        // initialises them while the JDK providers still lead (for example in a @BeforeClass).
        ssl.createSSLEngine();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Path base = root.toPath().toAbsolutePath().normalize();
        server.createContext("/", exchange -> serve(base, exchange));
        server.start();
        return new AudioServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root)) {
            exchange.sendResponseHeaders(403, -1);
        } else if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String name = file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
                    : name.endsWith(".xml") ? "text/xml" : "application/octet-stream");
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
        exchange.close();
    }

    /**
     * Arguments: root folder, port, and optionally keystore file and password (defaults:
     * target/audio-server/server.p12 and qurantv). Serves until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        File keystore = new File(args.length > 2 ? args[2] : "target/audio-server/server.p12");
        char[] password = (args.length > 3 ? args[3] : "qurantv").toCharArray();
        start(new File(args[0]), Integer.parseInt(args[1]), keystore, password);
        System.out.println("Serving " + args[0] + " on https port " + args[1]);
    }
}
