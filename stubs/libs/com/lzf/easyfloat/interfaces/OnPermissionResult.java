// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): Maven Central, the registry this project
// reaches, does not serve it in the API the app uses. Written from the app's calls only.
package com.lzf.easyfloat.interfaces;

/**
 * Answer to PermissionUtils.requestPermission.
 */
public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
