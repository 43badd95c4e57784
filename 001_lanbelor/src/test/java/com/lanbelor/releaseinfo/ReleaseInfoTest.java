package com.lanbelor.releaseinfo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.releaseinfo.hapifhirconsumer.AppReleaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ReleaseInfoTest {

    @Test
    void releaseInfoPrintsEveryValueWithT() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            AppReleaseInfo.main(new String[]{"-t"});
        } finally {
            System.setOut(old);
        }
        String text = out.toString("UTF-8");
        for (String value : new String[]{"Project: HapiFhirConsumer", "Version: TRUNK-SNAPSHOT", "Build number: 3128",
                "Build date: ", "Build timestamp: 2025-03-17T11:51:09Z", "Build host: build-host.example",
                "Company: Sample Software GmbH.", "Copyright: Sample Software GmbH.",
                "Mail: office@sample-software.example", "Home: http://www.sample-software.example"}) {
            assertTrue(text.contains(value), value);
        }
    }
}
