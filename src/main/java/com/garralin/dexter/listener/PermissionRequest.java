package com.garralin.dexter.listener;

/**
 * A permission the system advises explaining before it is asked for.
 */
public final class PermissionRequest {

  private final String name;

  public PermissionRequest(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
