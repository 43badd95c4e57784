/*
 * Stand-in for the host framework's SSL configuration side.
 */
package com.lanbelor.config.interfaces.security;

public enum SSLConfigType {
    Client
}
