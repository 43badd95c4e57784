/*
 * Declares an abstract, serializable contract for build and release metadata; subclasses supply
 * every value, since the class holds no state of its own.
 */
package com.lanbelor.releaseinfo;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract class for providing information about this release (e.g. buildDate, project,...).
 */
public abstract class ReleaseInfo implements Serializable {


    /**
     * Fixed so serialized subclass instances stay readable; changing it breaks deserialization of
     * previously stored forms.
     */
    private static final long serialVersionUID = -4349113956287036621L;




    public abstract Date getBuildDate();




    public abstract String getProject();




    /**
     * Returned as text, separately from the Date build date; nothing here ties the two together or
     * fixes a format.
     */
    public abstract String getBuildTimeStamp();



    public abstract String getCopyright();



    public abstract String getMail();



    public abstract String getVersion();



    public abstract String getCompany();



    public abstract String getBuildHost();



    public abstract String getBuildNumber();



    public abstract String getHome();

}
