/*
 * Describes a staged fluent builder. A Permission stage takes one name or several, and the
 * matching listener stage takes a single or a multiple listener. The DexterBuilder it returns
 * chains onSameThread and withErrorListener, and check() runs it.
 */
package com.karumi.dexter;

import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Collection;

public interface DexterBuilder {
  void check();

  DexterBuilder onSameThread();

  DexterBuilder withErrorListener(PermissionRequestErrorListener errorListener);

  interface Permission {
    SinglePermissionListener withPermission(String permissionName);

    MultiPermissionListener withPermissions(String... permissions);

    MultiPermissionListener withPermissions(Collection<String> permissions);
  }

  interface SinglePermissionListener {
    DexterBuilder withListener(PermissionListener listener);
  }

  interface MultiPermissionListener {
    DexterBuilder withListener(MultiplePermissionsListener listener);
  }

}
