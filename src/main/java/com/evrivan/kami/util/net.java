package com.evrivan.kami.util;

/**
 * Hands results from Java to the game. The bodies are in libgame (C++).
 */
public class net {
    public static native void verifyPurchase(String orderid);

    public static native void Relogin();
}
