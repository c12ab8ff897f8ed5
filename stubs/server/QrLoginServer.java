/*
 * Stand-in for a website's QR-login server (the real one is the website's own): a small HTTPS
 * server on 127.0.0.1, JDK only. It makes an RSA key pair and a login token at start, answers
 * GET /mpm/conn/{token} with the site's domain, mpmType (hex) and public key (PEM), and on
 * POST /mpm/conn/{token} decrypts the hex "data" header (RSA/PKCS#1) and prints what it received.
 * Its certificate (server.p12 beside this file) is signed by a CA made for it, whose certificate
 * is the app's res/raw/godaddy.
 *
 * Run: java stubs/server/QrLoginServer.java [port] [siteDomain] [mpmTypeHex]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class QrLoginServer {

    public static final String KEYSTORE = "stubs/server/server.p12";
    public static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    public final String siteDomain;
    public final int mpmType;
    public final String token;
    public final KeyPair keyPair;
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpsServer server;

    public QrLoginServer(int port, String siteDomain, int mpmType) throws Exception {
        this.siteDomain = siteDomain;
        this.mpmType = mpmType;
        byte[] random = new byte[12];
        new SecureRandom().nextBytes(random);
        this.token = HexFormat.of().formatHex(random);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/mpm/conn/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String qrText() {
        return "https://127.0.0.1:" + port() + "/?d=" + token;
    }

    public String deepLink() {
        return "mpm2023://login?u=" + URLEncoder.encode(qrText(), StandardCharsets.UTF_8);
    }

    public String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                        .encodeToString(keyPair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requested = exchange.getRequestURI().getPath().substring("/mpm/conn/".length());
        String body;
        if (!token.equals(requested)) {
            body = error("404", "Unknown login token");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            body = "{\"result\":true,\"data\":{\"siteDomain\":\"" + siteDomain + "\",\"mpmType\":\""
                    + Integer.toHexString(mpmType) + "\",\"publicKey\":\""
                    + publicKeyPem().replace("\n", "\\n") + "\"}}";
        } else {
            String data = exchange.getRequestHeaders().getFirst("data");
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                String plain = new String(cipher.doFinal(HexFormat.of().parseHex(data)), StandardCharsets.UTF_8);
                received.add(plain);
                System.out.println("Received credentials for " + siteDomain + ": " + plain);
                body = "{\"result\":true}";
            } catch (Exception | Error e) {
                body = error("400", "Cannot read the data header");
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String code, String msg) {
        return "{\"result\":false,\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        String domain = args.length > 1 ? args[1] : "example.com";
        int type = args.length > 2 ? Integer.parseInt(args[2], 16) : 3;
        QrLoginServer server = new QrLoginServer(port, domain, type);
        server.start();
        System.out.println("QR-login stand-in for " + domain + " on https://127.0.0.1:" + server.port());
        System.out.println("QR text:   " + server.qrText());
        System.out.println("Deep link: " + server.deepLink());
    }
}
