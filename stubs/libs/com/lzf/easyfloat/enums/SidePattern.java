// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): Maven Central, the registry this project
// reaches, does not serve it in the API the app uses. Written from the app's calls only.
package com.lzf.easyfloat.enums;

/**
 * Where a dragged float settles.
 */
public enum SidePattern {
    /** Stays where the drag ends. */
    DEFAULT,
    /** Moves to the nearer of the left and right screen edges when the drag ends. */
    RESULT_HORIZONTAL
}
