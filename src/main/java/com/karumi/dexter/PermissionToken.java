/*
 * Passed to rationale callbacks so the listener can cancel or continue.
 */
package com.karumi.dexter;

public interface PermissionToken {
  void cancelPermissionRequest();
  void continuePermissionRequest();
}
