/*
 * Holds fixed build metadata in static fields and returns each value through an override of a
 * ReleaseInfo getter, so callers that work with the base type get this application's values. The
 * main method passes this class to a JReleaseInfoViewer, which shows the info, or shows it as text
 * when the first argument is exactly -t.
 */
package com.lanbelor.releaseinfo.hl7fhirclient;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every getter returns a static field that nothing here reassigns, so all instances report the
 * same values.
 */
public class AppReleaseInfo extends ReleaseInfo {
    // build timestamp in long format, can be used to create a Date()
    private static Date buildDate = new Date(1742212689905L);
    @Override
    public Date getBuildDate() { return buildDate; }

    private static String project = "HL7FhirClient";
    @Override
    public String getProject() { return project; }

    /**
     * Stored as text apart from buildDate, and neither is derived from the other, so changing one
     * leaves the other unchanged.
     */
    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override
    public String getBuildTimeStamp() { return buildTimeStamp; }

    private static String copyright = "Sample Vendor GmbH.";
    @Override
    public String getCopyright() { return copyright; }

    private static String mail = "office@sample-vendor.example";
    @Override
    public String getMail() { return mail; }

    private static String version = "TRUNK-SNAPSHOT";
    @Override
    public String getVersion() { return version; }

    private static String company = "Sample Vendor GmbH.";
    @Override
    public String getCompany() { return company; }

    private static String buildHost = "build-host.example 203.0.113.187";
    @Override
    public String getBuildHost() { return buildHost; }

    private static String buildNumber = "3128";
    @Override
    public String getBuildNumber() { return buildNumber; }

    private static String home = "http://www.sample-vendor.example";
    @Override
    public String getHome() { return home; }

    /**
     * Shows the build info, as text when the first argument is -t.
     *
     * @param args command line
     * @throws Exception if the viewer fails
     */
    public static void main(String[] args) throws Exception {
        // The length check must come first, since with no arguments args[0] would throw; a first
        // argument such as "-T" or "t" does not match and takes the info branch.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            // Both branches give the viewer the class object, not an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
