package com.garralin.dexter.listener.multi;

import com.garralin.dexter.MultiplePermissionsReport;
import com.garralin.dexter.PermissionToken;
import com.garralin.dexter.listener.PermissionRequest;

import java.util.List;

public interface MultiplePermissionsListener {

  void onPermissionsChecked(MultiplePermissionsReport report);

  /**
   * Answer through the token, continue or cancel, after explaining the listed permissions.
   */
  void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token);
}
