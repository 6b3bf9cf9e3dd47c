package com.garralin.dexter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.garralin.dexter.listener.DexterError;
import com.garralin.dexter.listener.EmptyPermissionRequestErrorListener;
import com.garralin.dexter.listener.PermissionRequest;
import com.garralin.dexter.listener.PermissionRequestErrorListener;
import com.garralin.dexter.listener.multi.MultiplePermissionsListener;
import com.garralin.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The entry: Dexter.withActivity(activity).withPermissions(...).withListener(...).check(). What is
 * granted already is reported at once; the rest is asked for through DexterActivity. One check runs
 * at a time in an application; another one meanwhile gets REQUEST_ONGOING.
 */
public final class Dexter implements DexterBuilder, DexterBuilder.Permission,
    DexterBuilder.SinglePermissionListener, DexterBuilder.MultiPermissionListener {

  private static final int REQUEST_CODE = 42;
  private static final Map<Context, Dexter> ongoing = new WeakHashMap<Context, Dexter>();

  private final Activity activity;
  private final AndroidPermissionService service = new AndroidPermissionService();
  private final MultiplePermissionsReport report = new MultiplePermissionsReport();
  private final List<String> pending = new ArrayList<String>();
  private Collection<String> permissions;
  private MultiplePermissionsListener listener;
  private PermissionRequestErrorListener errorListener = new EmptyPermissionRequestErrorListener();
  private boolean onSameThread;
  private LooperThread thread;
  private Activity requestActivity;

  private Dexter(Activity activity) {
    this.activity = activity;
  }

  public static DexterBuilder.Permission withActivity(Activity activity) {
    return new Dexter(activity);
  }

  @Override public SinglePermissionListener withPermission(String permissionName) {
    permissions = Arrays.asList(permissionName);
    return this;
  }

  @Override public MultiPermissionListener withPermissions(String... permissions) {
    return withPermissions(Arrays.asList(permissions));
  }

  @Override public MultiPermissionListener withPermissions(Collection<String> permissions) {
    this.permissions = permissions;
    return this;
  }

  @Override public DexterBuilder withListener(final PermissionListener listener) {
    this.listener = new MultiplePermissionsListener() {
      @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.getGrantedPermissionResponses().isEmpty()) {
          listener.onPermissionDenied(report.getDeniedPermissionResponses().get(0));
        } else {
          listener.onPermissionGranted(report.getGrantedPermissionResponses().get(0));
        }
      }

      @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
          PermissionToken token) {
        listener.onPermissionRationaleShouldBeShown(permissions.get(0), token);
      }
    };
    return this;
  }

  @Override public DexterBuilder withListener(MultiplePermissionsListener listener) {
    this.listener = listener;
    return this;
  }

  @Override public DexterBuilder onSameThread() {
    onSameThread = true;
    return this;
  }

  @Override public DexterBuilder withErrorListener(PermissionRequestErrorListener errorListener) {
    this.errorListener = errorListener;
    return this;
  }

  @Override public void check() {
    if (permissions.isEmpty()) {
      errorListener.onError(DexterError.NO_PERMISSIONS_REQUESTED);
      return;
    }
    synchronized (ongoing) {
      if (ongoing.containsKey(activity.getApplicationContext())) {
        errorListener.onError(DexterError.REQUEST_ONGOING);
        return;
      }
      ongoing.put(activity.getApplicationContext(), this);
    }
    thread = onSameThread ? LooperThread.same() : LooperThread.main();
    listener = new MultiplePermissionListenerThreadDecorator(listener, thread);
    for (String permission : permissions) {
      if (service.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
        report.add(permission, true);
      } else {
        pending.add(permission);
      }
    }
    if (pending.isEmpty()) {
      finish();
    } else {
      activity.startActivity(new IntentProvider().get(activity, DexterActivity.class));
    }
    thread.loop();
  }

  static Dexter running(Context context) {
    synchronized (ongoing) {
      return ongoing.get(context.getApplicationContext());
    }
  }

  /**
   * Where the system advises a rationale, the listener gets it with a token; otherwise asks at once.
   */
  void onActivityReady(Activity requestActivity) {
    this.requestActivity = requestActivity;
    List<PermissionRequest> rationale = new ArrayList<PermissionRequest>();
    for (String permission : pending) {
      if (service.shouldShowRequestPermissionRationale(requestActivity, permission)) {
        rationale.add(new PermissionRequest(permission));
      }
    }
    if (rationale.isEmpty()) {
      ask();
    } else {
      listener.onPermissionRationaleShouldBeShown(rationale, new PermissionToken() {
        @Override public void cancelPermissionRequest() {
          onPermissionsResult(new String[0], new int[0]);
        }

        @Override public void continuePermissionRequest() {
          ask();
        }
      });
    }
  }

  private void ask() {
    service.requestPermissions(requestActivity, pending.toArray(new String[pending.size()]),
        REQUEST_CODE);
  }

  /**
   * A pending permission missing from the answer (an interrupted or cancelled request) is denied.
   */
  void onPermissionsResult(String[] permissions, int[] grantResults) {
    List<String> answered = Arrays.asList(permissions);
    for (String permission : pending) {
      int i = answered.indexOf(permission);
      report.add(permission, i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED);
    }
    finish();
  }

  private void finish() {
    synchronized (ongoing) {
      ongoing.remove(activity.getApplicationContext());
    }
    if (requestActivity != null) {
      requestActivity.finish();
    }
    listener.onPermissionsChecked(report);
    thread.quit();
  }
}
