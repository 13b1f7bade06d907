// Stand-in for the Hyphenate (Easemob) IM SDK: the SDK served by the registries needs
// Android native libraries that do not load on the JVM. Written from the app's calls only.
package com.hyphenate.chat;

/**
 * Chat groups of the logged-in account.
 */
public class EMGroupManager {

    /** Loads stored groups into memory; the stand-in stores no groups, so there are none. */
    public void loadAllGroups() {
    }
}
