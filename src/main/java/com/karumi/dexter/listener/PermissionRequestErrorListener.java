/*
 * Callback that receives one DexterError value per reported error.
 */
package com.karumi.dexter.listener;

public interface PermissionRequestErrorListener {
  void onError(DexterError error);
}
