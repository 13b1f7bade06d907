// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): Maven Central, the registry this project
// reaches, does not serve it in the API the app uses. Written from the app's calls only.
package com.lzf.easyfloat.interfaces;

import android.view.View;

/**
 * Called with the float's view once its layout is inflated, to set it up.
 */
public interface OnInvokeView {
    void invoke(View view);
}
