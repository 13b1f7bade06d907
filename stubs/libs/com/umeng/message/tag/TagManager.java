// Stand-in for Umeng push (the umsdk push AAR): the served AAR fails the JVM bytecode verifier,
// so it cannot load under Robolectric. Written from the app's calls only.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The device's push tags, kept in memory by the PushAgent that owns it.
 */
public class TagManager implements ITagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    /** Result of a tag operation. */
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    /**
     * Adds the non-empty tags and answers at once; no tag given answers a failure.
     */
    public void addTags(TCallBack callBack, String... newTags) {
        boolean added = false;
        if (newTags != null) {
            for (String tag : newTags) {
                if (tag != null && !tag.isEmpty()) {
                    tags.add(tag);
                    added = true;
                }
            }
        }
        if (callBack != null) {
            callBack.onMessage(added, new ITagManager.Result(added ? "ok" : "fail", tags.size()));
        }
    }

    /** The tags held now (read-only copy). */
    public Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }
}
