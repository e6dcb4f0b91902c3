/*
 * Callback pair that an implementer uses to react when connectivity is gained or lost.
 */
package com.meltadex.pixabayapp.util;

public interface ConnectivityListener {
    void onConnect();
    void onDisconnect();
}
