/*
 * Stores a single first-launch flag in the app-private shared-preferences file named by PREF_NAME.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences pref;
    @SuppressLint("CommitPrefEdits")
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE; // shared pref mode
    private static final String PREF_NAME = "quaveto";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One Editor is created here and reused by every setFirstTimeLaunch call.
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true when the key was never written, so a fresh install reports a first
        // launch until setFirstTimeLaunch(false) runs.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
