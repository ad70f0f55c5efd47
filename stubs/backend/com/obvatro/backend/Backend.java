/*
 * Back-end stand-in: the app's servers, which can't be had here, answered on this machine.
 * Two okhttp MockWebServers: one is the HTTP proxy every plain request goes through (the request
 * line carries the absolute URL), which refuses it, as the app speaks https only; the other takes
 * the CONNECT of https requests and speaks TLS with a certificate made here for the app's hosts.
 * Java's proxy settings point the app at them, so nothing is sent to the hosts or the fixed
 * address the code names. The hospital's data is kept in memory, seeded from hospital.json; each
 * answer is computed from the request and it.
 */
package com.obvatro.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class Backend {

    static final String[] HOSTS = {"doctor-portal.example", "service.example", "doctor.example",
            "api.doctorapp.example", "api.example", "api.clinic.example", "prescription-api.example",
            "api.clinic-app.example", "app.clinic.example", "qrcode-service.example", "images.example",
            "img.clinic.example", "203.0.113.10"};

    private static Backend running;

    public final Hospital hospital;
    /** Every request served, as "METHOD url", oldest first. */
    public final List<String> log = new ArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** The pages as registered at the start; each start puts them back over a test's on(). */
    private final Map<String, Endpoint> pages = new HashMap<>();
    private volatile long lastServed;
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private SSLContext trust;
    private File trustStore;

    private Backend() throws IOException {
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("hospital.json"), StandardCharsets.UTF_8)) {
            hospital = new Hospital(JsonParser.parseReader(reader).getAsJsonObject());
        }
        Accounts.register(this);
        Patients.register(this);
        Checks.register(this);
        Doctors.register(this);
        Drugs.register(this);
        Prescriptions.register(this);
        Consultations.register(this);
        pages.putAll(endpoints);
        Accounts.enrol(hospital);
    }

    /** Starts the stand-in once per JVM (once per Robolectric sandbox), or seeds it afresh, and points Java's proxies at it. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend();
            running.listen();
        } else {
            running.awaitQuiet();
            running.reset();
        }
        // Each Robolectric sandbox has its own Backend: the one starting now takes the proxies.
        running.point();
        return running;
    }

    /**
     * Waits until no request has been served for half a second (ten seconds at most), so that what
     * the screens of an earlier test still had on the way has arrived before the data is seeded
     * afresh and the next test begins.
     */
    private void awaitQuiet() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() - lastServed < 500 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void reset() throws IOException {
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("hospital.json"), StandardCharsets.UTF_8)) {
            hospital.seed(JsonParser.parseReader(reader).getAsJsonObject());
        }
        Accounts.enrol(hospital);
        endpoints.clear();
        endpoints.putAll(pages);
        synchronized (log) {
            log.clear();
        }
    }

    /** Answers the path with the endpoint, until the next start; gives the endpoint it replaces. */
    public Endpoint on(String path, Endpoint endpoint) {
        return endpoints.put(path, endpoint);
    }

    /** The page that answers the path, for a test that wraps it. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    private void listen() throws IOException {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).commonName("stand-in CA").build();
        HeldCertificate.Builder server = new HeldCertificate.Builder().signedBy(root).commonName("stand-in");
        for (String host : HOSTS) {
            server.addSubjectAlternativeName(host);
        }
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(server.build()).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();

        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return Backend.this.dispatch(request);
            }
        };
        http.setDispatcher(dispatcher);
        // The tunnel decides from peek() whether the CONNECT it reads is followed by TLS.
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return Backend.this.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        https.useHttps(serverCerts.sslSocketFactory(), true);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http.start(loopback, 0);
        https.start(loopback, 0);

        trust = clientCerts.sslContext();
        // OkHttp (the JSON API) takes its trust from the JDK's trust store: one that holds the CA made here.
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("stand-in", root.certificate());
            trustStore = File.createTempFile("stand-in", ".p12");
            trustStore.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustStore)) {
                store.store(out, "stand-in".toCharArray());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void point() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
        SSLContext.setDefault(trust);
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        lastServed = System.currentTimeMillis();
        Call call = new Call(request);
        synchronized (log) {
            log.add(call.method + " " + call.url);
        }
        // The app's data is personal and medical: as its servers should, the stand-in takes it over TLS only.
        if (call.url.startsWith("http://")) {
            return new MockResponse().setResponseCode(403).setBody("cleartext refused: " + call.url);
        }
        Endpoint endpoint = endpoints.get(call.path);
        if (endpoint == null) {
            return new MockResponse().setResponseCode(404).setBody("no such page: " + call.path);
        }
        try {
            Object answer;
            synchronized (hospital) {
                answer = endpoint.answer(call, hospital);
            }
            if (answer instanceof MockResponse) {
                return (MockResponse) answer;
            }
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(answer.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The requests served whose URL contains the given text. */
    public List<String> requests(String contains) {
        List<String> out = new ArrayList<>();
        synchronized (log) {
            for (String line : log) {
                if (line.contains(contains)) out.add(line);
            }
        }
        return out;
    }

    /** One page or method of the servers. */
    public interface Endpoint {
        Object answer(Call call, Hospital hospital);
    }

    /** The JSON API's envelope: code 0 is success. */
    public static JsonObject ok(Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("desc", "success");
        out.add("data", Hospital.GSON.toJsonTree(data));
        return out;
    }

    public static JsonObject fail(int code, String desc) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("desc", desc);
        return out;
    }

    /** The PHP API's envelope: the code that means success differs from page to page. */
    public static JsonObject php(int code, String message, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        if (data != null) out.add("data", Hospital.GSON.toJsonTree(data));
        return out;
    }
}
