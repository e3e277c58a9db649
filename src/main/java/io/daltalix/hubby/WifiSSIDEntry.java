/*
 * Immutable record of one scanned wifi network: its SSID, signal strength, whether it is secured
 * and whether it is the connected one. Lists of these reach SetupWifiCallback.wifiListResult.
 */
package io.daltalix.hubby;

public class WifiSSIDEntry {
    private final int mRSSI;
    private final String mSSID;
    private final boolean mConnected;
    private final boolean mSecure;

    public WifiSSIDEntry(String ssid, int rssi, boolean secure, boolean connected) {
        mSSID = ssid;
        mRSSI = rssi;
        mSecure = secure;
        mConnected = connected;
    }

    public int getRSSI() {
        return mRSSI;
    }
    public final String getSSID() {
        return mSSID;
    }
    public boolean isConnected() {
        return mConnected;
    }
    public boolean isSecure() { return mSecure; }
}
