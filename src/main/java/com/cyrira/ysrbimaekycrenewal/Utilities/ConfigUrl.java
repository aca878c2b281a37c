package com.cyrira.ysrbimaekycrenewal.Utilities;

public class ConfigUrl {
    /**
     * The web service's base address: the system property base.url, else the server on this machine.
     */
    public static final String BaseUrl = System.getProperty("base.url", "http://localhost:8080/");
    public static final String Key = "eKYC-Search-2223";
    public static final String SearchByRicecard_Wea_new2223 = BaseUrl + "SearchByRicecard_Wea_new2223";
    public static final String SearchByRicecard_Wea_new2223_wea = BaseUrl + "SearchByRicecard_Wea_new2223_wea";
}
