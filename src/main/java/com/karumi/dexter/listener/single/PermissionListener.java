/*
 * Single-permission callback: a grant and a denial arrive in separate methods, and the rationale
 * method receives the request with a token to continue or cancel.
 */
package com.karumi.dexter.listener.single;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;

public interface PermissionListener {

  void onPermissionGranted(PermissionGrantedResponse response);

  void onPermissionDenied(PermissionDeniedResponse response);

  void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token);
}
