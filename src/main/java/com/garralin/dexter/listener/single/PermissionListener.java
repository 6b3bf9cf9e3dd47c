package com.garralin.dexter.listener.single;

import com.garralin.dexter.PermissionToken;
import com.garralin.dexter.listener.PermissionDeniedResponse;
import com.garralin.dexter.listener.PermissionGrantedResponse;
import com.garralin.dexter.listener.PermissionRequest;

public interface PermissionListener {

  void onPermissionGranted(PermissionGrantedResponse response);

  void onPermissionDenied(PermissionDeniedResponse response);

  /**
   * Call continue or cancel on the token once the rationale has been handled.
   */
  void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token);
}
