// Stand-in for Umeng push (the umsdk push AAR): the served AAR fails the JVM bytecode verifier,
// so it cannot load under Robolectric. Written from the app's calls only.
package com.umeng.message;

/**
 * Result of PushAgent.register.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
