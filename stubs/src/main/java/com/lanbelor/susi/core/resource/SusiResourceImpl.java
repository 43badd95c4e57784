/*
 * Stand-in for the host framework's resource base class. The host creates a resource by its
 * registered name, hands it its attributes and endpoints through configure, and so calls
 * afterInitCS.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SusiResourceImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> attributes = new HashMap<>();
    private transient Map<String, WSE> endpoints = new HashMap<>();

    public void configure(Map<String, String> attributes, Map<String, WSE> endpoints) throws CodeSystemException {
        this.attributes = new HashMap<>(attributes);
        this.endpoints = new HashMap<>(endpoints);
        afterInitCS();
    }

    public void afterInitCS() throws CodeSystemException {
    }

    public String getAttrVal(String key) {
        return attributes.get(key);
    }

    public String getAttrVal(String key, String defaultValue) {
        return attributes.getOrDefault(key, defaultValue);
    }

    public boolean getAttrValBool(String key, boolean defaultValue) {
        String value = attributes.get(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public Filter filter() {
        return new Filter();
    }

    public class Filter {

        public WSE wsEndoint(String name) {
            return endpoints.get(name);
        }
    }
}
