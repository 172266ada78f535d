/*
 * Holds one mutable static client option, showKeybindHUD, which starts true.
 */
package com.example.xianxia_cultivation.client;

public final class ClientConfig {

    public static boolean showKeybindHUD = true;

    private ClientConfig() {
    }
}
