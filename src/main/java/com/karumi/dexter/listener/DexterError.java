/*
 * The two error kinds passed to PermissionRequestErrorListener.onError.
 */
package com.karumi.dexter.listener;

public enum DexterError {

  REQUEST_ONGOING,
  NO_PERMISSIONS_REQUESTED
}
