/*
 * Wraps a MultiplePermissionsListener so that each callback goes to a Thread as a Runnable instead
 * of running on the caller's thread. The arguments are captured as final locals, and the wrapped
 * listener receives them whenever the Thread runs the action.
 */
package com.karumi.dexter;

import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

final class MultiplePermissionListenerThreadDecorator implements MultiplePermissionsListener {

  private final MultiplePermissionsListener listener;
  private final Thread thread;

  MultiplePermissionListenerThreadDecorator(MultiplePermissionsListener listener, Thread thread) {
    this.thread = thread;
    this.listener = listener;
  }

  @Override
  public void onPermissionsChecked(final MultiplePermissionsReport report) {
    // When the listener runs depends on the Thread implementation. This method can return before
    // it does.
    thread.execute(new Runnable() {
      @Override
      public void run() {
        listener.onPermissionsChecked(report);
      }
    });
  }

  @Override
  public void onPermissionRationaleShouldBeShown(final List<PermissionRequest> permissions,
      final PermissionToken token) {
    // The token object reaches the wrapped listener unchanged.
    thread.execute(new Runnable() {
      @Override
      public void run() {
        listener.onPermissionRationaleShouldBeShown(permissions, token);
      }
    });
  }
}
