/*
 * Builds WifiConfiguration objects for a hotspot. generateSsid returns a random name with a
 * four-digit suffix. createConfig ignores its ssid and password arguments and chooses its values
 * from bit flags. The result always has a non-blank SSID and is either a WPA-PSK network with a
 * fixed key or an open network with key management NONE.
 */
package com.elvino.hotspot.utils;

import java.util.Random;

import kotlin.text.StringsKt;

/**
 * 热点配置工具类
 *
 * 提供 Wi-Fi 热点配置的创建和管理功能
 */
public final class HotspotUtils {

    /**
     * 生成热点名称
     *
     * 以 "AndroidShare_" 为前缀，附加一个随机的四位数字。
     *
     * @return 生成的热点名称
     */
    public static final String generateSsid() {
        // nextInt(9000) yields 0 to 8999, and adding 1000 gives 1000 to 9999, so the suffix always
        // has four digits; for example, 0 becomes AndroidShare_1000. A new Random is created on
        // each call.
        return "AndroidShare_" + (new Random().nextInt(9000) + 1000);
    }

    /**
     * 创建 Wi-Fi 热点配置
     *
     * 创建 Wi-Fi 热点配置，支持开放网络和安全网络。
     *
     * @param ssid 热点名称（不使用，SSID 由 flags 决定）
     * @param password 热点密码（不使用，密码由 flags 决定）
     * @param flags 配置标志位：第 1 位生成随机 SSID，第 2 位使用默认密码
     * @return 创建的 Wi-Fi 配置
     */
    public static android.net.wifi.WifiConfiguration createConfig(String ssid, String password, int flags) {
        // 处理 SSID
        final String finalSsid;
        // Bit value 1 asks for a random SSID. With flags 3 both bits are set, giving a random SSID
        // and the fixed key; with flags 0 the result is an open network.
        if ((flags & 1) != 0) {
            finalSsid = generateSsid();
        } else {
            // A null here falls through to the blank check below, which also calls generateSsid,
            // so the SSID is random whether or not bit 1 is set.
            finalSsid = null;
        }

        // 处理密码
        final String finalPassword;
        // Bit value 2 selects the fixed key; when this bit is clear the configuration is built as
        // an open network.
        if ((flags & 2) != 0) {
            finalPassword = "12345678"; // 默认密码
        } else {
            finalPassword = null;
        }

        // 确保 SSID 不为空
        String validSsid = finalSsid != null && !StringsKt.isBlank(finalSsid) ? finalSsid : generateSsid();

        // 创建基础配置对象
        android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();

        // 清理所有安全设置
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // 设置基础配置
        config.SSID = validSsid;
        config.priority = 40;

        // 配置安全设置
        if (finalPassword != null && !StringsKt.isBlank(finalPassword)) {
            // 安全网络配置
            config.preSharedKey = finalPassword;

            // 设置认证算法
            config.allowedAuthAlgorithms.set(android.net.wifi.WifiConfiguration.AuthAlgorithm.OPEN);

            // 设置密钥管理方式
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK);

            // 设置加密方式
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.CCMP);
            // The group-cipher BitSet marks every permitted cipher rather than one choice, so
            // CCMP, TKIP and both WEP sizes are all allowed together.
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.WEP40);

            // 设置成对密钥加密
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.TKIP);

            // 设置协议支持
            config.allowedProtocols.set(android.net.wifi.WifiConfiguration.Protocol.RSN);
            // Setting both RSN (WPA2) and WPA allows either protocol on the secured network.
            config.allowedProtocols.set(android.net.wifi.WifiConfiguration.Protocol.WPA);

            // 设置状态为启用
            config.status = android.net.wifi.WifiConfiguration.Status.ENABLED;
        } else {
            // 开放网络配置
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
        }

        // A new object is built on every call, so callers can change it without affecting other
        // results.
        return config;
    }
}
