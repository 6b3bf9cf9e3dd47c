/*
 * Drives the login screen and the home's logout through Robolectric, against the stub server that
 * setUp fetches before each test. A successful client login, a refused password and refused mobile
 * input all start through typeAndLogin, which types into the two fields and taps the button. Tests
 * that depend on the server's answer then wait on a condition before asserting on the next started
 * activity, the toasts and the MAIN_PREF preferences. The logout test seeds a logged-in session
 * itself and works from the home screen instead.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import Config.ConstValue;
import util.ObjectSerializer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept here, unlike in MerchantTest, which holds it to seed
        // data and fail endpoints.
        TestSupport.server();
    }

    /**
     * Returns as soon as the click is made, so any caller that depends on the server's answer has
     * to wait on its own condition afterwards.
     */
    private LoginActivity typeAndLogin(String mobile, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void seededClientLogsInToTheClientHome() throws Exception {
        // The typed number carries a country code, a space and a dash, yet user_mobile below must
        // read 9876543210, so what login stores is the bare ten digits.
        final LoginActivity login = typeAndLogin("+91 98765-43210", "asha1234");
        // The login screen finishing is the sign that the answer has been handled; asserting
        // before then would find no started activity and no saved preferences.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        assertEquals("2", prefs.getString("userid", null));
        assertEquals("1", prefs.getString("user_code", null));
        assertEquals("9876543210", prefs.getString("user_mobile", null));
        assertEquals("2025-03-14", prefs.getString("user_reg_date", null));
        // site_settings is saved as a serialized map whose key is the text of a string resource
        // rather than a literal, so the lookup has to go through getString.
        HashMap<?, ?> site = (HashMap<?, ?>) ObjectSerializer.deserialize(prefs.getString("site_settings", null));
        assertEquals("30", site.get(login.getString(R.string.placeorderactivity_delivery_charge)));

        // A second start goes to the home at once.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No typing or waiting happens here: the preferences saved by the first login are enough
        // for the new login screen to start the home during setup.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysAndShowsTheServersMessage() throws Exception {
        final LoginActivity login = typeAndLogin("9876543210", "wrong");
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The toast shows the message text from the server's reply, and a refused login must
        // neither start another screen nor save a userid.
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(login.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).getString("userid", null));
    }

    @Test
    public void emptyOrMalformedMobileIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = typeAndLogin("", "asha1234");
        EditText mobile = (EditText) login.findViewById(R.id.edit_mobile);
        // An empty mobile is flagged on the field itself as an error, not with a toast.
        assertEquals(login.getString(R.string.edittext_enter_phone_error), mobile.getError().toString());

        // A ten-digit number starting with 6 gets past the empty check but is refused with a
        // toast, and the field is cleared.
        mobile.setText("6876543210");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.dialog_enter_number_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", mobile.getText().toString());
        // settle lets pending work run, so the count of exactly one toast shows that nothing else,
        // such as a reply to a request, followed the refusal.
        TestSupport.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutClearsThePrefsAndReturnsToLogin() throws Exception {
        // Sets up a logged-in client directly, plus a non-empty cart on the next line, so logout
        // has both preference files to empty.
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstValue.CART_PREF, Context.MODE_PRIVATE).edit().putString("cart_list", "x").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(home.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(home.getSharedPreferences(ConstValue.CART_PREF, Context.MODE_PRIVATE).getAll().isEmpty());
        // The static MainActivity.activity still refers to this home after logout.
        assertEquals(home, MainActivity.activity);
    }
}
