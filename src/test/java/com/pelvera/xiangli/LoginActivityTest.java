/*
 * Drives the login screen under Robolectric. logIn launches the app, fills the phone and password
 * fields and clicks the login button. logInAndWait then waits for that activity to finish and
 * returns the intent it started. The tests cover the form's validation toasts, which main screen
 * each account opens, the preferences stored on success, and the toast shown for a wrong password.
 */
package com.pelvera.xiangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelvera.xiangli.commonuser.CommonMainActivity;
import com.pelvera.xiangli.servicer.MainActivity;
import com.pelvera.xiangli.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Fills the login form of a freshly launched app and taps log in. */
    static Activity logIn(String phone, String password) {
        Activity activity = AppTest.launch();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.et_login_login).performClick();
        return activity;
    }

    /** Logs in and waits for the screen that the login opens. */
    static Intent logInAndWait(String phone, String password) {
        final Activity activity = logIn(phone, password);
        // The login answer arrives asynchronously, and the activity finishes only after it has
        // opened the next screen, so reading the next started activity before this wait would find
        // none.
        AppTest.waitFor(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void formRefusesEmptyPhoneAndShortPassword() {
        logIn("", "");
        assertEquals("请输入用户名...", ShadowToast.getTextOfLatestToast());

        // Five characters is under the six-character minimum, so this case is refused in the form
        // before any request.
        logIn("13800000001", "12345");
        assertEquals("密码至少6位!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servicerOpensMainAndIsStored() {
        Intent next = logInAndWait("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A fresh launch reads the same preferences that the login wrote, which shows they persist
        // beyond the login activity.
        Activity app = AppTest.launch();
        assertTrue(PreferencesUtils.getBooleanPreference(app, "islogin", false));
        assertEquals("13800000001", PreferencesUtils.getStringPreference(app, "username", ""));
        assertEquals("123456", PreferencesUtils.getStringPreference(app, "password", ""));
    }

    @Test
    public void commonMemberOpensCommonMain() {
        Intent next = logInAndWait("13900000002", "654321");
        assertEquals(CommonMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordFails() {
        logIn("13800000001", "999999");
        // This polls instead of asserting at once, because the failure toast appears only after
        // the server's answer comes back.
        AppTest.waitFor(() -> "登录失败，稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
