package com.garralin.dexter.listener;

public final class PermissionGrantedResponse {

  private final String permissionName;

  public PermissionGrantedResponse(String permissionName) {
    this.permissionName = permissionName;
  }

  public String getPermissionName() {
    return permissionName;
  }
}
