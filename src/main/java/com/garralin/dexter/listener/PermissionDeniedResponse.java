package com.garralin.dexter.listener;

public final class PermissionDeniedResponse {

  private final String permissionName;

  public PermissionDeniedResponse(String permissionName) {
    this.permissionName = permissionName;
  }

  public String getPermissionName() {
    return permissionName;
  }
}
