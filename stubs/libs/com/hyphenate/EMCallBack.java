// Stand-in for the Hyphenate (Easemob) IM SDK: the SDK served by the registries needs
// Android native libraries that do not load on the JVM. Written from the app's calls only.
package com.hyphenate;

/**
 * Result of an IM client call.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
