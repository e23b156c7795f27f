/*
 * Turns Wi-Fi on, builds a configuration for an open or pre-shared-key network, adds it to get a
 * network id, then joins or leaves that id. connectWifi records the id it asks for, and
 * isWifiConnected later checks the live connection against it. The calls therefore go openWifi,
 * CreateWifiInfo, addNetwork, connectWifi, then polling isWifiConnected.
 */
package com.cyriria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Joins and leaves Wi-Fi networks through the phone's WifiManager.
 */
public class WifiAdmin
{
    private final WifiManager wifiManager;
    /** The network this instance last asked to join; -1 before any request. */
    private int requestedId = -1;

    public WifiAdmin(Context context)
    {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi()
    {
        // Only asks when Wi-Fi is off.
        if (!wifiManager.isWifiEnabled())
        {
            wifiManager.setWifiEnabled(true);
        }
    }

    /** type 1 is an open network, 3 a WPA/WPA2 network with a pre-shared key. */
    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type)
    {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration reads a quoted SSID and key as plain text, so MyHome is stored with
        // quotes around it.
        config.SSID = "\"" + ssid + "\"";
        if (type == 3)
        {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        else
        {
            // Any type but 3, 2 included, gives a network with no key management.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    public int addNetwork(WifiConfiguration config)
    {
        // A result of -1 from WifiManager means the network was not added.
        return wifiManager.addNetwork(config);
    }

    public boolean connectWifi(int netId)
    {
        // Recorded before enabling so isWifiConnected waits for this network; passing true to
        // enableNetwork turns the others off so the phone tries this one.
        requestedId = netId;
        return wifiManager.enableNetwork(netId, true);
    }

    public void disconnectWifi(int netId)
    {
        wifiManager.disableNetwork(netId);
        wifiManager.disconnect();
    }

    /**
     * Connected, with an address, to the network last asked for, or to any Wi-Fi before a
     * request.
     */
    public boolean isWifiConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = wifiManager.getConnectionInfo();
        // An address of 0 means none is assigned yet, so a link still getting its address counts
        // as not connected. requestedId stays set after disconnectWifi.
        return wifi != null && wifi.isConnected() && info != null && info.getIpAddress() != 0
                && (requestedId == -1 || info.getNetworkId() == requestedId);
    }
}
