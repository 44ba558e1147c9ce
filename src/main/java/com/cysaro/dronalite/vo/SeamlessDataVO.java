/*
 * Groups four network-related strings (IP address, SSID, port number and proxy address) behind
 * plain getters and setters with no validation.
 */
package com.cysaro.dronalite.vo;

public class SeamlessDataVO {

    /**
     * The port is held as a string, so no numeric range check happens here; all four fields
     * default to empty strings rather than null.
     */
    private String ipAddress = "", SSID = "", portNO = "", proxyAddress = "";

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public String getPortNO() {
        return portNO;
    }

    public void setPortNO(String portNO) {
        this.portNO = portNO;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

}
