// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): Maven Central, the registry this project
// reaches, does not serve it in the API the app uses. Written from the app's calls only.
package com.lzf.easyfloat.interfaces;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.lzf.easyfloat.enums.SidePattern;

/**
 * Enter and exit animations of a float inside an activity; null means none.
 */
public interface OnFloatAnimator {
    Animator enterAnim(View view, ViewGroup parentView, SidePattern sidePattern);

    Animator exitAnim(View view, ViewGroup parentView, SidePattern sidePattern);
}
