// Stand-in for ArcGIS Runtime: takes the license call; no key exists and nothing is unlocked.
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {

    private static String license;

    private ArcGISRuntimeEnvironment() {
    }

    /** Remembers the string it was given; the stand-in has no licensed features to unlock. */
    public static void setLicense(String licenseKey) {
        license = licenseKey;
    }
}
