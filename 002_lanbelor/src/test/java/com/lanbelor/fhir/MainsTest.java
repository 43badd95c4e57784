/*
 * Runs several main methods and checks what they print. stdout swaps System.out for an in-memory
 * stream while a main runs, then restores it. withFile first writes a file at the path a main
 * reads, runs the main through stdout, and then removes the file along with any folders it had to
 * create.
 */
package com.lanbelor.fhir;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.fhir.creator.r4.FeedBundleCreator;
import com.lanbelor.fhir.creator.r4.datatype.SubscriptionCreator;
import com.lanbelor.fhir.creator.r4.datatype.SubscriptionFormat;
import com.lanbelor.releaseinfo.hl7fhirclient.AppReleaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class MainsTest {

    /**
     * Unlike Runnable, this lets the lambdas passed in throw checked exceptions.
     */
    interface Main {
        void run() throws Exception;
    }

    static String stdout(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, and the encoding matches the decoding when the captured text is
        // returned.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run();
        } finally {
            // Restored in finally so that a failing main does not leave standard output redirected
            // for later tests.
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    /** Runs a main that reads the fixed path written in its code, with the given content there. */
    static String withFile(String path, String content, Main main) throws Exception {
        Path file = Paths.get(path);
        // The top folder is the root plus the first path element, for example "/Users" for the
        // paths used below.
        Path top = file.getRoot().resolve(file.getName(0));
        // Remembers whether the top folder existed before, so that only a tree this method created
        // is removed afterwards.
        boolean created = !Files.exists(top);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
        try {
            return stdout(main);
        } finally {
            Files.delete(file);
            if (created) {
                // Reverse order deletes children before their parents. Results of the individual
                // deletes are ignored.
                Files.walk(top).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test
    void releaseInfoPrintsEveryValueWithT() throws Exception {
        String text = stdout(() -> AppReleaseInfo.main(new String[]{"-t"}));
        for (String value : new String[]{"HL7FhirClient", "TRUNK-SNAPSHOT", "3128", "2025-03-17T11:51:09Z",
                "Sample Vendor GmbH.", "office@sample-vendor.example", "build-host.example", "http://www.sample-vendor.example"}) {
            assertTrue(text.contains(value), value);
        }
    }

    @Test
    void subscriptionMainPrintsXml() throws Exception {
        String xml = stdout(() -> SubscriptionCreator.main(new String[0]));
        assertTrue(xml.contains("<criteria value=\"Patient?_id=123\">"), xml);
    }

    @Test
    void fileConversionsPrintTheOtherEncoding() throws Exception {
        // The main reads this JSON patient and prints it as XML.
        String xml = withFile("/Users/exampleuser/tmp/fhir.json",
                "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Doe\"}]}", () -> FeedBundleCreator.main(new String[0]));
        assertTrue(xml.contains("<family value=\"Doe\">"), xml);
        // This main reads an XML bundle and prints it as JSON.
        String json = withFile("/Users/sampleuser/tmp/bundle.xml",
                "<Bundle xmlns=\"http://hl7.org/fhir\"><type value=\"collection\"/></Bundle>", () -> SubscriptionFormat.main(new String[0]));
        assertTrue(json.contains("\"type\":\"collection\""), json);
    }
}
