/*
 * Starts up to three FHIR servers inside the JVM on first request (plain http, https, and https
 * that requires a client certificate) and reuses them for the rest of the run. The key stores the
 * servers and tests share are created once in a temp directory by running the JDK's keytool. Each
 * party gets a self-signed key pair for localhost, and its certificate goes into the other party's
 * trust store. sslConfig and endpoint turn those stores into the configuration objects the client
 * takes, and stdout captures what the servers print.
 */
package com.lanbelor.fhir.client;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.standin.fhirserver.FhirServerStandIn;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the FHIR server stand-in started in-process, JKS stores made with keytool, captured output. */
public class StandIn {

    /**
     * One password for every store and every key.
     */
    static final String PWD = "changeit";
    private static FhirServerStandIn http, https, mutualTls;
    private static Path stores;

    /**
     * synchronized, so concurrent callers start each server only once; later calls return the
     * running server's base URL.
     */
    static synchronized String http() throws Exception {
        if (http == null) {
            http = FhirServerStandIn.start(0, null, null, null, null);
        }
        return http.getBaseUrl();
    }

    static synchronized String https() throws Exception {
        if (https == null) {
            https = FhirServerStandIn.start(0, store("server.jks").toString(), PWD, null, null);
        }
        return https.getBaseUrl();
    }

    /** An https server that requires a client certificate from client.jks. */
    static synchronized String mutualTls() throws Exception {
        if (mutualTls == null) {
            mutualTls = FhirServerStandIn.start(0, store("server.jks").toString(), PWD, store("server-trust.jks").toString(), PWD);
        }
        return mutualTls.getBaseUrl();
    }

    /** server.jks, client.jks, client-trust.jks (trusts the server) or server-trust.jks (trusts the client). */
    static synchronized Path store(String name) throws Exception {
        if (stores == null) {
            Path dir = Files.createTempDirectory("stores");
            for (String who : new String[]{"server", "client"}) {
                // The SAN entry for localhost lets default hostname checks pass when the servers
                // are reached as localhost; the certificates are valid for 30 days.
                keytool(dir, "-genkeypair", "-alias", who, "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                        "-validity", "30", "-keystore", who + ".jks", "-storepass", PWD, "-keypass", PWD);
                keytool(dir, "-exportcert", "-alias", who, "-keystore", who + ".jks", "-storepass", PWD, "-file", who + ".cer");
                // The server's certificate goes into client-trust.jks, and the client's into
                // server-trust.jks.
                keytool(dir, "-importcert", "-noprompt", "-alias", who, "-file", who + ".cer",
                        "-keystore", (who.equals("server") ? "client" : "server") + "-trust.jks", "-storepass", PWD);
            }
            stores = dir;
        }
        return stores.resolve(name);
    }

    private static void keytool(Path dir, String... args) throws Exception {
        // Runs the keytool of the running JDK, so nothing depends on the PATH.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Output is read before waitFor, so a full pipe cannot stall the process. On a non-zero
        // exit that output becomes the exception message.
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException(output);
        }
    }

    static SSLConfig sslConfig(String keyStore, String trustStore) throws Exception {
        // A null key store name means no client certificate is sent; the protocol is always
        // TLSv1.2.
        return new SSLConfig("TLSv1.2", keyStore == null ? null : new SSLConfig.KeyStore(SSLConfig.read(store(keyStore)), PWD),
                new SSLConfig.TrustStore(SSLConfig.read(store(trustStore)), PWD));
    }

    static WSE endpoint(String url, SSLConfig sslConfig) {
        // A 5000 ms connect timeout, a 10000 ms socket timeout, and no connection properties.
        return new WSE(url, 5000, 10000, sslConfig, null);
    }

    public interface Call {
        void run() throws Exception;
    }

    /** What the call printed to standard output, where the stand-in prints each request it receives. */
    public static String stdout(Call call) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush pushes every print into the buffer before it is read. The finally block
        // restores the old stream even when the call throws.
        System.setOut(new PrintStream(out, true));
        try {
            call.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** An STL that keeps what it is given. */
    public static class RecordingSTL extends STL {
        public final List<String> lines = new ArrayList<>();

        @Override
        protected void write(String level, String msg) {
            // Level and message are joined by one space, for example "INFO fhir.log - request:
            // POST …".
            lines.add(level + " " + msg);
        }
    }
}
