/*
 * Robolectric tests that walk the account screens end to end against a StubServer: login, sign-up,
 * forgotten password, change of mobile, and OTP entry by hand or from an incoming SMS. Robolectric
 * starts no activity itself, so each step clicks a button, takes the intent the activity asked to
 * start from its shadow and opens that screen with it; the OTP typed in is the last one the server
 * stored in its db. Helpers wait with TestSupport.waitFor until a started intent or a toast
 * appears, and several tests end by checking which credentials still log in or what the server
 * stored.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import Config.ConstValue;
import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Taken before every test; the tests read the server's db and fail its endpoints through
        // this field.
        server = TestSupport.server();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so views and click listeners exist before the test
        // touches them; a null intent opens the screen with no extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another, and returns that intent, checking its class. */
    private static Intent next(final Activity from, Class<?> expected) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued; getNextStartedActivity below removes it, so
                // successive calls take the started intents in order.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares the target class by name, so a flow that opens the wrong screen fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String waitForToast() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Counts every toast since the last reset, so a toast left from an earlier step
                // would end the wait early; callers reset first where that matters.
                return ShadowToast.shownToastCount() > 0;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Presses the positive button of the newest dialog; the preceding click must have shown an
     * AlertDialog.
     */
    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String lastOtp() throws Exception {
        JSONArray otps = server.db.getJSONArray("otps");
        // The newest OTP is the last entry; with none stored this throws.
        return otps.getJSONObject(otps.length() - 1).getString("otp");
    }

    /** Types the last OTP into ConfirmOtp, opened with that intent, and returns the screen it opens. */
    private Intent confirm(Intent intent, Class<?> expected) throws Exception {
        ConfirmOtp confirm = open(ConfirmOtp.class, intent);
        type(confirm, R.id.et_otp, lastOtp());
        confirm.findViewById(R.id.button_otp_submit).performClick();
        // The started screen's intent is returned unopened so the caller can check its extras
        // first.
        return next(confirm, expected);
    }

    /** Whether LoginActivity, with nobody logged in, gets the user in with that mobile and password. */
    private static boolean logsIn(String mobile, String password) throws Exception {
        // Clears the saved preferences so that no value saved by earlier steps takes part in this
        // attempt.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        // Without the reset, a toast from an earlier attempt would end the wait before this
        // attempt had finished.
        ShadowToast.reset();
        final LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.edit_mobile, mobile);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A successful login finishes the activity; a refused one shows a toast instead.
                return login.isFinishing() || ShadowToast.shownToastCount() > 0;
            }
        });
        return login.isFinishing();
    }

    /** LoginActivity's "Sign up" with that mobile and user type position. */
    private static LoginActivity signUp(String mobile, int userType) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.edit_mobile, mobile);
        ((Spinner) login.findViewById(R.id.sp_user_type)).setSelection(userType);
        // In these tests position 1 gives the user_code "2" asserted in the merchant sign-up.
        login.findViewById(R.id.btn_sign_up).performClick();
        return login;
    }

    @Test
    public void forgottenPasswordIsResetThroughAnOtp() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.btn_forgot).performClick();
        ForgotActivity forgot = open(ForgotActivity.class, next(login, ForgotActivity.class));
        type(forgot, R.id.editPhone, "98765 43210");
        forgot.findViewById(R.id.btn_request).performClick();
        // Answers the dialog the request button opens; the OTP screen starts only after it.
        clickYes();
        Intent otp = next(forgot, ConfirmOtp.class);
        assertEquals("forgot", otp.getStringExtra("flag"));

        EnterNewPassword reset = open(EnterNewPassword.class, confirm(otp, EnterNewPassword.class));
        type(reset, R.id.et_new_password, "Asha@2026");
        type(reset, R.id.et_confirm_password, "Asha@2026");
        reset.findViewById(R.id.bt_reset).performClick();
        clickYes();
        // Once the reset is confirmed, a second dialog follows; the wait compares dialog identity,
        // so it ends only when a new one is shown, whose yes button then leads to LoginActivity.
        final Dialog asked = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != asked;
            }
        });
        clickYes();
        next(reset, LoginActivity.class);

        // The password used before the reset is refused and the new one accepted.
        assertFalse(logsIn("9876543210", "asha1234"));
        assertTrue(logsIn("9876543210", "Asha@2026"));
    }

    @Test
    public void newMerchantSignsUpThroughAnOtpAndLogsIn() throws Exception {
        // Position 1 signs up a merchant; the OTP intent carries its user code.
        LoginActivity login = signUp("9811122233", 1);
        Intent otp = next(login, ConfirmOtp.class);
        assertEquals("register", otp.getStringExtra("flag"));
        assertEquals("2", otp.getStringExtra("user_code"));

        SignUpActivity signUp = open(SignUpActivity.class, confirm(otp, SignUpActivity.class));
        type(signUp, R.id.et_name, "Kiran Stores");
        type(signUp, R.id.et_email, "kiran@quaveto.test");
        type(signUp, R.id.et_password, "Meera#2026");
        type(signUp, R.id.et_confirm_password, "Meera#2026");
        // The referral code ends up as the user's referred_by on the server.
        type(signUp, R.id.et_refer_code, "ASHA2");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        next(signUp, LoginActivity.class);

        assertTrue(logsIn("9811122233", "Meera#2026"));
        assertEquals("2", server.user("mobile", "9811122233").getString("user_code"));
        assertEquals("ASHA2", server.user("mobile", "9811122233").getString("referred_by"));

        // The merchant's home finds its new store, which has no chats yet; clients see the store. The
        // started activities are one queue: next takes the home that logsIn's LoginActivity started.
        final MerchantActivity home = open(MerchantActivity.class, next(signUp, MerchantActivity.class));
        // The empty-chat-list view becomes visible once the home has found the new store with no
        // chats.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.rs_no_chat_list_found).getVisibility() == View.VISIBLE;
            }
        });
        // The session is switched to the seeded client before the stores screen opens, so the list
        // loads as a client sees it.
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        final RecyclerView stores = (RecyclerView) open(StoresActivity.class, null).findViewById(R.id.rv_stores);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter may be set before the rows arrive, so the wait checks both that it
                // exists and that it holds three stores.
                return stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3;
            }
        });
        RecyclerView.ViewHolder row = stores.getAdapter().createViewHolder(stores, 0);
        // A fresh holder is bound at position 2, the last of three, so its name is read without
        // relying on which rows are laid out.
        stores.getAdapter().bindViewHolder(row, 2);
        assertEquals("Kiran Stores", ((TextView) row.itemView.findViewById(R.id.tv_store_name)).getText().toString());
    }

    @Test
    public void changeOfMobileMovesTheAccountToTheNewNumber() throws Exception {
        // Starts from a saved client session instead of logging in through the form.
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.btn_change_mobile).performClick();
        ChangeMobileActivity change = open(ChangeMobileActivity.class, next(home, ChangeMobileActivity.class));
        type(change, R.id.et_new_mobile, "9811122233");
        change.findViewById(R.id.btn_send_otp).performClick();
        Intent otp = next(change, ConfirmOtp.class);
        assertEquals("change_mobile", otp.getStringExtra("flag"));
        // The intent carries the old number, the new one and the user code for the OTP screen.
        assertEquals("9876543210", otp.getStringExtra("mobile"));
        assertEquals("9811122233", otp.getStringExtra("cmobile"));
        assertEquals("1", otp.getStringExtra("user_code"));

        // A correct code opens MainActivity flagged change_number and finishes the old home.
        assertEquals("change_number", confirm(otp, MainActivity.class).getStringExtra("flag"));
        assertTrue(home.isFinishing());
        // The saved session now holds the new number.
        assertEquals("9811122233", home.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).getString("user_mobile", null));
        // The password is unchanged; only the number it is paired with has moved.
        assertFalse(logsIn("9876543210", "asha1234"));
        assertTrue(logsIn("9811122233", "asha1234"));
    }

    @Test
    public void anIncomingSmsFillsInTheCode() throws Exception {
        Intent otp = next(signUp("9811122233", 0), ConfirmOtp.class);
        ConfirmOtp confirm = open(ConfirmOtp.class, otp);
        // A broadcast shaped like a received SMS with one PDU that holds the current OTP among
        // other words.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("Your Quaveto code is " + lastOtp() + " for sign up")});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Lets the receiver run and the screen update before the field is read.
        TestSupport.settle();
        // Only the code is taken from the message text into the field.
        assertEquals(lastOtp(), ((EditText) confirm.findViewById(R.id.et_otp)).getText().toString());
        confirm.findViewById(R.id.button_otp_submit).performClick();
        next(confirm, SignUpActivity.class);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        ConfirmOtp confirm = open(ConfirmOtp.class, next(signUp("9811122233", 0), ConfirmOtp.class));
        // Picks a six-digit code that is certain to differ from the real one.
        type(confirm, R.id.et_otp, lastOtp().equals("000000") ? "111111" : "000000");
        confirm.findViewById(R.id.button_otp_submit).performClick();
        assertEquals("Wrong code", waitForToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void passwordsThatBreakTheRuleOrDifferAreRefused() throws Exception {
        // Opened with no intent extras, since only the form's checks are exercised.
        EnterNewPassword reset = open(EnterNewPassword.class, null);
        EditText password = (EditText) reset.findViewById(R.id.et_new_password);
        String rule = reset.getString(R.string.sign_up_enter_valid_password);
        for (String weak : new String[] {"Ab1@xyz", "abcdefgh1@", "Abcdefgh12"}) {
            // Clears the previous error so each check sees the error this attempt set.
            password.setError(null);
            type(reset, R.id.et_new_password, weak);
            type(reset, R.id.et_confirm_password, "Asha@2026");
            reset.findViewById(R.id.bt_reset).performClick();
            // The failing candidate is the assertion message, so a failure names it.
            assertEquals(weak, rule, String.valueOf(password.getError()));
        }
        // Now a password that passes the rule but differs from the confirmation, which gives the
        // mismatch toast and opens no dialog.
        type(reset, R.id.et_new_password, "Asha@2027");
        reset.findViewById(R.id.bt_reset).performClick();
        assertEquals(reset.getString(R.string.new_pwd_con_pwd_length_compare), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        SignUpActivity signUp = open(SignUpActivity.class, null);
        type(signUp, R.id.et_name, "Meera Shah");
        type(signUp, R.id.et_email, "meera@quaveto.test");
        // Sign-up applies the same password rule and shows it on its password field.
        type(signUp, R.id.et_password, "meera2026");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(rule, String.valueOf(((EditText) signUp.findViewById(R.id.et_password)).getError()));
    }

    @Test
    public void resetOfAnUnknownMobileAndSignUpOfARegisteredOneAreRefused() throws Exception {
        ForgotActivity forgot = open(ForgotActivity.class, null);
        type(forgot, R.id.editPhone, "9811122233");
        forgot.findViewById(R.id.btn_request).performClick();
        clickYes();
        // An unknown number is refused after the dialog, and no screen starts.
        assertEquals("No account with this mobile number", waitForToast());
        assertNull(shadowOf(forgot).getNextStartedActivity());

        ShadowToast.reset();
        LoginActivity login = signUp("9876543210", 0);
        assertEquals("This mobile number is already registered", waitForToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither refused request left an OTP in the server's store.
        assertEquals(0, server.db.getJSONArray("otps").length());
    }

    /** An SMS-DELIVER PDU from +918000000000 whose text (letters, digits, spaces) is in GSM 7-bit. */
    private static byte[] smsPdu(String text) {
        // Builds the bytes an SMS receiver expects: a fixed header whose last byte is the number
        // of characters, followed by the text packed seven bits per character.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x0C, (byte) 0x91, 0x19, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00, (byte) text.length()};
        pdu.write(head, 0, head.length);
        // bits counts the pending bits held in the low end of septets, which is never more than
        // seven after the inner loop.
        int bits = 0, septets = 0;
        for (char c : text.toCharArray()) {
            // Each character's seven bits go just above the pending ones.
            septets |= c << bits;
            // Every full byte is written low bits first and shifted out; for example after two
            // characters bits is 14, so one byte is written and 6 bits remain.
            for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8) {
                pdu.write(septets & 0xFF);
            }
        }
        // Leftover bits are flushed as a final byte; eight characters make 56 bits, exactly seven
        // bytes, so nothing is left then.
        if (bits > 0) {
            pdu.write(septets);
        }
        return pdu.toByteArray();
    }

    @Test
    public void aFailedOtpRequestIsToldToTheUser() throws Exception {
        // The stub is set to fail the OTP-generation endpoint, so this flow sees the request fail.
        server.fail(ConstValue.JSON_GENERATE_OTP);
        ForgotActivity forgot = open(ForgotActivity.class, null);
        type(forgot, R.id.editPhone, "9876543210");
        forgot.findViewById(R.id.btn_request).performClick();
        clickYes();
        // The user sees the generic error toast and stays on the screen.
        assertEquals(forgot.getString(R.string.something_went_wrong), waitForToast());
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
