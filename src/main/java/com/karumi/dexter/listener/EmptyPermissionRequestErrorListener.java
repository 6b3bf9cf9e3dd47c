/*
 * No-op error listener that ignores every reported DexterError.
 */
package com.karumi.dexter.listener;

public class EmptyPermissionRequestErrorListener implements PermissionRequestErrorListener {
  @Override public void onError(DexterError error) {
  }
}
