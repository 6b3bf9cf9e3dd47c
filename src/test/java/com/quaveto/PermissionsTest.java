package com.quaveto;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.garralin.dexter.Dexter;
import com.garralin.dexter.DexterActivity;
import com.garralin.dexter.MultiplePermissionsReport;
import com.garralin.dexter.PermissionToken;
import com.garralin.dexter.listener.DexterError;
import com.garralin.dexter.listener.PermissionDeniedResponse;
import com.garralin.dexter.listener.PermissionGrantedResponse;
import com.garralin.dexter.listener.PermissionRequest;
import com.garralin.dexter.listener.PermissionRequestErrorListener;
import com.garralin.dexter.listener.multi.MultiplePermissionsListener;
import com.garralin.dexter.listener.single.PermissionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String SMS = Manifest.permission.RECEIVE_SMS;

    /** Keeps whatever Dexter hands its listeners. */
    static class Recorder implements MultiplePermissionsListener, PermissionListener, PermissionRequestErrorListener {
        List<String> granted = new ArrayList<String>(), denied = new ArrayList<String>();
        List<PermissionRequest> rationale;
        PermissionToken token;
        List<DexterError> errors = new ArrayList<DexterError>();

        public void onPermissionsChecked(MultiplePermissionsReport report) {
            for (PermissionGrantedResponse r : report.getGrantedPermissionResponses()) onPermissionGranted(r);
            for (PermissionDeniedResponse r : report.getDeniedPermissionResponses()) onPermissionDenied(r);
        }
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            this.rationale = permissions;
            this.token = token;
        }
        public void onPermissionGranted(PermissionGrantedResponse response) { granted.add(response.getPermissionName()); }
        public void onPermissionDenied(PermissionDeniedResponse response) { denied.add(response.getPermissionName()); }
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) { }
        public void onError(DexterError error) { errors.add(error); }
    }

    Activity host;
    Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the request activity the last check started from the given activity. */
    private DexterActivity requestOf(Activity from) {
        return Robolectric.buildActivity(DexterActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void answer(DexterActivity ask, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void firstLaunchAsksOnceForTheAppsPermissions() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DexterActivity ask = requestOf(login);
        assertArrayEquals(new String[]{CONTACTS, STORAGE, SMS}, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        answer(ask, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertTrue(ask.isFinishing());
        assertFalse(new PrefManager(login).isFirstTimeLaunch());

        shadowOf(ask).getNextStartedActivity(); // the system's permission dialog
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void reportListsGrantedAndDeniedAskingOnlyWhatIsMissing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        Dexter.withActivity(host).withPermissions(CONTACTS, STORAGE, SMS).withListener((MultiplePermissionsListener) recorder).check();
        DexterActivity ask = requestOf(host);
        assertArrayEquals(new String[]{STORAGE, SMS}, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        answer(ask, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals(Arrays.asList(CONTACTS, STORAGE), recorder.granted);
        assertEquals(Arrays.asList(SMS), recorder.denied);
    }

    @Test
    public void grantedPermissionIsReportedWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS);
        Dexter.withActivity(host).withPermission(SMS).withListener((PermissionListener) recorder).check();
        assertEquals(Arrays.asList(SMS), recorder.granted);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void rationaleTokenContinuesOrCancels() {
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, true);
        Dexter.withActivity(host).withPermissions(CONTACTS, SMS).withListener((MultiplePermissionsListener) recorder).check();
        DexterActivity ask = requestOf(host);
        assertEquals(1, recorder.rationale.size());
        assertEquals(CONTACTS, recorder.rationale.get(0).getName());
        assertNull(shadowOf(ask).getLastRequestedPermission());
        recorder.token.continuePermissionRequest();
        answer(ask, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(Arrays.asList(CONTACTS, SMS), recorder.granted);

        Dexter.withActivity(host).withPermissions(CONTACTS).withListener((MultiplePermissionsListener) recorder).check();
        DexterActivity second = requestOf(host);
        recorder.token.cancelPermissionRequest();
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertTrue(second.isFinishing());
        assertEquals(Arrays.asList(CONTACTS), recorder.denied);
    }

    @Test
    public void ongoingOrEmptyCheckGoesToTheErrorListener() {
        Dexter.withActivity(host).withPermissions(CONTACTS).withListener((MultiplePermissionsListener) recorder).check();
        Dexter.withActivity(host).withPermissions(SMS).withListener((MultiplePermissionsListener) recorder).withErrorListener(recorder).check();
        Dexter.withActivity(host).withPermissions().withListener((MultiplePermissionsListener) recorder).withErrorListener(recorder).check();
        assertEquals(Arrays.asList(DexterError.REQUEST_ONGOING, DexterError.NO_PERMISSIONS_REQUESTED), recorder.errors);
        assertTrue(recorder.granted.isEmpty() && recorder.denied.isEmpty());
    }
}
