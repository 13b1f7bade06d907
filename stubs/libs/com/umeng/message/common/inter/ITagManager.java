// Stand-in for Umeng push (the umsdk push AAR): the served AAR fails the JVM bytecode verifier,
// so it cannot load under Robolectric. Written from the app's calls only.
package com.umeng.message.common.inter;

/**
 * Tag operations; only its result type is used.
 */
public interface ITagManager {

    /** Outcome of a tag operation: status "ok" or "fail", and the tags now held. */
    class Result {
        public String status;
        public int count;

        public Result(String status, int count) {
            this.status = status;
            this.count = count;
        }
    }
}
