/*
 * Shows the values of a ReleaseInfo subclass: as labelled lines on standard output (showText) or
 * in a window (showInfo).
 */
package com.lanbelor.releaseinfo;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class JReleaseInfoViewer {

    private final ReleaseInfo info;

    public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws Exception {
        // The subclass is created through its no-argument constructor. If there is none, or it
        // cannot be accessed, the reflective exception propagates out of this constructor.
        info = releaseInfoClass.getDeclaredConstructor().newInstance();
    }

    public void showText() {
        // print, not println, because text() already ends every line, including the last, with a
        // newline.
        System.out.print(text());
    }

    public void showInfo() {
        JTextArea area = new JTextArea(text());
        area.setEditable(false);
        JFrame frame = new JFrame(info.getProject());
        // Closing the window disposes only this frame and does not exit the JVM.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.add(area);
        // pack sizes the frame to the text area, which is as wide as the longest of the ten lines;
        // the null argument below centres it on the screen.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private String text() {
        // A null value shows as "null" after its label.
        return "Project: " + info.getProject() + "\n"
                + "Version: " + info.getVersion() + "\n"
                + "Build number: " + info.getBuildNumber() + "\n"
                + "Build date: " + info.getBuildDate() + "\n"
                + "Build timestamp: " + info.getBuildTimeStamp() + "\n"
                + "Build host: " + info.getBuildHost() + "\n"
                + "Company: " + info.getCompany() + "\n"
                + "Copyright: " + info.getCopyright() + "\n"
                + "Mail: " + info.getMail() + "\n"
                + "Home: " + info.getHome() + "\n";
    }
}
