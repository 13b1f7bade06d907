// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): Maven Central, the registry this project
// reaches, does not serve it in the API the app uses. Written from the app's calls only.
package com.lzf.easyfloat.enums;

/**
 * When a float is shown. Only app-wide floats (an overlay window) are made here.
 */
public enum ShowPattern {
    /** Shown in and out of the app until hidden or dismissed. */
    ALL_TIME
}
