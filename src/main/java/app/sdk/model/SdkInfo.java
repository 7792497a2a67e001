/*
 * Serializable SDK descriptor holding a version number and a name, which toString joins into one
 * label.
 */
package app.sdk.model;

import java.io.Serializable;

public class SdkInfo implements Serializable {

    public Number version = 1;
    /**
     * The dotted literal splits into three parts, so the length check fails and the fallback
     * literal becomes the name.
     */
    public String name = "sdk.acme.acmevitals".split("\\.").length >= 4 ? "sdk.acme.acmevitals".split("\\.")[3] : "AcmeVitals-Android";

    @Override
    public String toString() {
        return "Acmesdk-acme(" + version + ") - " + name;
    }

}
