/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field, and provides a main entry point that passes this class to JReleaseInfoViewer. Nothing
 * reassigns these fields after class initialization, so each getter returns the same shared value
 * on every call.
 */
package com.lanbelor.releaseinfo.hapifhirconsumer;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Built from a millisecond count since the epoch; the same mutable Date instance is returned to
   * every caller, so a change made by one caller is seen by the others.
   */
  private static Date buildDate = new Date(1742212701039L);
  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "HapiFhirConsumer";
    @Override
    public String getProject() {
        return project;
    }

    /**
     * Stored separately from buildDate; neither getter derives its value from the other.
     */
    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override
    public String getBuildTimeStamp() {
      return buildTimeStamp;
    }

  private static String copyright = "Sample Software GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

  private static String mail = "office@sample-software.example";
  @Override
  public String getMail() {
    return mail;
  }

	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}

  private static String company = "Sample Software GmbH.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    @Override
    public String getBuildHost() {
      return buildHost;
    }

    private static String buildNumber = "3128";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.sample-software.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String args[]) throws Exception{
      // Text mode is chosen only when the first argument is exactly "-t". With no arguments the
      // length check short-circuits before args[0] is read, so an empty array goes to showInfo, as
      // does any other first argument such as "-T".
      if(args.length!=0 && args[0].equals("-t")) {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showText();
      } else {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showInfo();
      }
    }

}
