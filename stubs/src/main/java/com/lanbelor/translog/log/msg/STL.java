/*
 * Stand-in for the host framework's transaction logger: each message goes to standard error with
 * its level.
 */
package com.lanbelor.translog.log.msg;

public class STL {

    public void trace(String msg) {
        write("TRACE", msg);
    }

    public void info(String msg) {
        write("INFO", msg);
    }

    public void error(String msg) {
        write("ERROR", msg);
    }

    public void warn(String msg, Throwable throwable) {
        write("WARN", msg + " - " + throwable);
    }

    protected void write(String level, String msg) {
        System.err.println(level + " " + msg);
    }
}
