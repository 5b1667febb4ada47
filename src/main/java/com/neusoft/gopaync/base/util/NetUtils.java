/*
 * Finds the device's IPv4 address from its network interfaces and caches it in the "device_info"
 * preferences, which NetworkUtils also uses under a different key. saveIpAddress refreshes the
 * cache. getIpAddress reads it and only looks at the interfaces when nothing was saved.
 */
package com.neusoft.gopaync.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 本机 IP 地址，支付下单时上送。
 */
public class NetUtils {

    private static final String PREF_FILE = "device_info";
    private static final String PREF_IP = "ip_address";

    /**
     * 读取本机当前的 IPv4 地址并保存。
     */
    public static void saveIpAddress(Context context) {
        String ip = getLocalIpAddress();
        // When no address is found, the previously saved value is kept rather than cleared.
        if (ip != null) {
            getPreferences(context).edit().putString(PREF_IP, ip).commit();
        }
    }

    /**
     * 本机 IPv4 地址：优先取 saveIpAddress 保存的值，没有时现取；都取不到时返回 "127.0.0.1"。
     */
    public static String getIpAddress(Context context) {
        // A saved address is returned as stored, even if the network has changed since
        // saveIpAddress last ran.
        String ip = getPreferences(context).getString(PREF_IP, null);
        if (ip == null) {
            ip = getLocalIpAddress();
        }
        return ip != null ? ip : "127.0.0.1";
    }

    /**
     * 第一个处于启用状态的网卡上的非回环 IPv4 地址，没有时返回 null。
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface nif : Collections.list(interfaces)) {
                // Interfaces that are down or loopback are skipped. The first IPv4 address of the
                // first remaining interface, in enumeration order, wins, and IPv6 addresses are
                // ignored.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e(NetUtils.class, e.getMessage());
        }
        return null;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
