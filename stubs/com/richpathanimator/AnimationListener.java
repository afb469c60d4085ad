// Stand-in for the RichPathAnimator library, written for this app.
package com.richpathanimator;

/** Told when a whole chain of path animations starts and when all of it has run. */
public interface AnimationListener {
    void onStart();

    void onStop();
}
