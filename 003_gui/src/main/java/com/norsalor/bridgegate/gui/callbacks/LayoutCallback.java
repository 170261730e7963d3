package com.norsalor.bridgegate.gui.callbacks;

/**
 * Lays out again whatever holds a composite whose size changed (see BridgeGateComposite.layout).
 */
public interface LayoutCallback {

    /**
     * This takes no arguments, so the implementation must already hold what it lays out.
     */
    void layout();
}
