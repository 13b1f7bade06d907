// Stand-in for Umeng push (the umsdk push AAR): the served AAR fails the JVM bytecode verifier,
// so it cannot load under Robolectric. Written from the app's calls only.
package com.umeng.message;

/**
 * Holds the callback type of the alias calls on PushAgent.
 */
public final class UTrack {

    private UTrack() {
    }

    /** Result of setAlias. */
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
