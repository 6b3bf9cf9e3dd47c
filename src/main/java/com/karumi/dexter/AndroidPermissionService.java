/*
 * Wraps the support library's permission calls in an instance, so callers check, request and ask
 * about rationale through one object. The request and rationale methods accept a null Activity and
 * then do nothing or answer false.
 */
package com.karumi.dexter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

class AndroidPermissionService {

  AndroidPermissionService() {}

  /**
   * Returns PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED for the given
   * context.
   */
  int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
    return ContextCompat.checkSelfPermission(context, permission);
  }

  void requestPermissions(@Nullable Activity activity, @NonNull String[] permissions, int code) {
    if (activity != null) {
      ActivityCompat.requestPermissions(activity, permissions, code);
    }
  }

  boolean shouldShowRequestPermissionRationale(@Nullable Activity activity,
      @NonNull String permission) {
    if (activity == null) {
      return false;
    }

    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }
}
