// Stand-in for the Hyphenate (Easemob) IM SDK: the SDK served by the registries needs
// Android native libraries that do not load on the JVM. Written from the app's calls only.
package com.hyphenate.chat;

/**
 * Options given to EMClient.init.
 */
public class EMOptions {
    private boolean autoLogin = true;

    /** Whether init restores the account logged in before (default true). */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
