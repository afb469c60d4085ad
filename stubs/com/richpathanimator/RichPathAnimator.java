// Stand-in for the RichPathAnimator library, written for this app.
package com.richpathanimator;

import com.richpath.RichPath;

/** Entry point: starts a chain of path animations. */
public class RichPathAnimator {
    /** Starts a chain whose first step animates these paths. */
    public static AnimationBuilder animate(RichPath... paths) {
        return new AnimationBuilder(paths);
    }
}
