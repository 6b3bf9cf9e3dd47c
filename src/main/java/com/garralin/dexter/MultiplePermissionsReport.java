package com.garralin.dexter;

import com.garralin.dexter.listener.PermissionDeniedResponse;
import com.garralin.dexter.listener.PermissionGrantedResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one check: each permission asked for is either granted or denied.
 */
public final class MultiplePermissionsReport {

  private final List<PermissionGrantedResponse> granted = new ArrayList<PermissionGrantedResponse>();
  private final List<PermissionDeniedResponse> denied = new ArrayList<PermissionDeniedResponse>();

  MultiplePermissionsReport() {}

  public List<PermissionGrantedResponse> getGrantedPermissionResponses() {
    return granted;
  }

  public List<PermissionDeniedResponse> getDeniedPermissionResponses() {
    return denied;
  }

  void add(String permission, boolean isGranted) {
    if (isGranted) {
      granted.add(new PermissionGrantedResponse(permission));
    } else {
      denied.add(new PermissionDeniedResponse(permission));
    }
  }
}
