/*
 * Drives the first launch under Robolectric: the login screen starts a permission-request
 * activity, and its single request must name exactly the three permissions below, compared as sets
 * so their order does not matter. The test answers with one permission denied and the rest
 * granted. It then expects the request activity to finish and PrefManager to no longer report a
 * first launch. A second login screen built afterwards must start nothing, so the request is made
 * once per install rather than on every launch.
 */
package com.quaveto;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import adapters.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String SMS = Manifest.permission.RECEIVE_SMS;

    @Test
    public void firstLaunchAsksOnceForTheAppsPermissions() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric records started activities without launching them, so the intent the login
        // screen started is fed by hand into a new DexterActivity.
        DexterActivity ask = Robolectric.buildActivity(DexterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(new HashSet<String>(Arrays.asList(CONTACTS, STORAGE, SMS)), new HashSet<String>(Arrays.asList(request.requestedPermissions)));
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Storage is denied and the other two granted, so the assertions below must hold for a
            // partial grant, not only when everything is allowed.
            results[i] = STORAGE.equals(request.requestedPermissions[i]) ? PERMISSION_DENIED : PERMISSION_GRANTED;
        }
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(ask.isFinishing());
        assertFalse(new PrefManager(login).isFirstTimeLaunch());

        shadowOf(ask).getNextStartedActivity(); // the system's permission dialog
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Null means the second login screen started no activity at all, because the first-launch
        // flag was cleared by the answer above.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
