package com.rennenia.applib.a4u;

/**
 * An ad unit of the A4U config: network ("AM" AdMob, "VM" the custom network), format ("BN" banner,
 * "IN" interstitial), unit id and load timeout
 */
public class A4UAd {

    public String network;
    public String format;
    public String unitId;
    public long timeout;

    public A4UAd(String network, String format, String unitId, long timeout) {
        this.network = network;
        this.format = format;
        this.unitId = unitId;
        this.timeout = timeout;
    }
}
