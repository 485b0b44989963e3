package app.editor.core.utils.ext

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import app.media.Analytics
import pub.devrel.easypermissions.EasyPermissions

/**
 * True only if every listed permission is granted.
 */
fun hasPermissions(context: Context, vararg perms: String): Boolean =
    EasyPermissions.hasPermissions(context, *perms)

/**
 * The answer arrives in onRequestPermissionsResult with requestCode, and must be passed on to
 * handlePermissionResult.
 */
fun askPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) =
    EasyPermissions.requestPermissions(activity, rationale, requestCode, *perms)

/**
 * Forwards a permission result to EasyPermissions, which calls the receivers' granted or denied
 * callbacks with the same request code.
 */
fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, vararg receivers: Any) =
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, *receivers)

fun showToast(context: Context, @StringRes resId: Int) = Analytics.showToast(context, resId)
