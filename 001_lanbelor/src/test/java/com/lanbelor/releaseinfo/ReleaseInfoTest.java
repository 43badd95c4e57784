/*
 * Runs the release-info main method with "-t" and captures what it prints to standard output. The
 * test then checks that each labelled value appears in that output. The build date is checked only
 * by its label because its value is not fixed.
 */
package com.lanbelor.releaseinfo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.fhir.client.StandIn;
import com.lanbelor.releaseinfo.hapifhirconsumer.AppReleaseInfo;

import org.junit.jupiter.api.Test;

class ReleaseInfoTest {

    @Test
    void releaseInfoPrintsEveryValueWithT() throws Exception {
        String text = StandIn.stdout(() -> AppReleaseInfo.main(new String[]{"-t"}));
        for (String value : new String[]{"Project: HapiFhirConsumer", "Version: TRUNK-SNAPSHOT", "Build number: 3128",
                "Build date: ", "Build timestamp: 2025-03-17T11:51:09Z", "Build host: build-host.example",
                "Company: Sample Software GmbH.", "Copyright: Sample Software GmbH.",
                "Mail: office@sample-software.example", "Home: http://www.sample-software.example"}) {
            assertTrue(text.contains(value), value);
        }
    }
}
