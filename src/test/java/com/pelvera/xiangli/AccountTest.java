/*
 * Robolectric tests that drive the account screens through real clicks and typed text against the
 * local server from AppTest, reading the SMS messages it records for each phone. Replies arrive on
 * other threads, so every check that depends on the server goes through AppTest.waitFor. Checks
 * made before any request, such as the number format check, assert at once.
 */
package com.pelvera.xiangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelvera.xiangli.commonuser.CommonMainActivity;
import com.pelvera.xiangli.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Registration, password retrieval and password change, each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits for the newest toast to have this exact text; an older toast with the same text
     * already satisfies it.
     */
    static void toast(String text) {
        AppTest.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until the server has recorded at least count messages for the phone, then returns the
     * newest one.
     */
    static String lastSms(String phone, int count) {
        AppTest.waitFor(() -> AppTest.server().sms(phone).size() >= count);
        List<String> sms = AppTest.server().sms(phone);
        return sms.get(sms.size() - 1);
    }

    @Test
    public void registerWithSmsPasswordLogsIn() {
        Activity login = AppTest.launch();
        login.findViewById(R.id.et_login_regist).performClick();
        final Activity regist = AppTest.next(login);

        type(regist, R.id.et_regist_phone, "23600000005");
        regist.findViewById(R.id.et_regist_getcode).performClick();
        // The number is rejected without a request, so the toast is asserted at once.
        assertEquals("您输入的不是手机号！", ShadowToast.getTextOfLatestToast());

        type(regist, R.id.et_regist_phone, "13600000005");
        regist.findViewById(R.id.et_regist_getcode).performClick();
        toast("短信密码发送成功！");
        EditText getcode = (EditText) regist.findViewById(R.id.et_regist_getcode);
        // After sending, the code button is disabled and shows a countdown that ends in seconds.
        assertFalse(getcode.isEnabled());
        assertTrue(getcode.getText().toString().endsWith("秒"));

        String sms = lastSms("13600000005", 1);
        // The password is the last six characters of the SMS text.
        type(regist, R.id.et_regist_password, sms.substring(sms.length() - 6));
        regist.findViewById(R.id.et_regist_regist).performClick();
        AppTest.waitFor(() -> regist.isFinishing());
        assertEquals(CommonMainActivity.class.getName(),
                shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        // Registering finishes the login screen as well as this one.
        assertTrue(login.isFinishing());

        // The already registered number 13800000001 is tried on the finishing screen and must get
        // the duplicate-number toast.
        type(regist, R.id.et_regist_phone, "13800000001");
        regist.findViewById(R.id.et_regist_regist).performClick();
        toast("该手机号已注册，请直接登录！");
    }

    @Test
    public void retrievedPasswordArrivesBySms() {
        Activity login = AppTest.launch();
        login.findViewById(R.id.et_login_rememberpw).performClick();
        final Activity find = AppTest.next(login);

        type(find, R.id.et_findpw_phone, "13500000000");
        find.findViewById(R.id.et_findpw_getcode).performClick();
        toast("该手机号码不是已注册手机号，不能接收短信密码！");

        type(find, R.id.et_findpw_phone, "13900000002");
        find.findViewById(R.id.et_findpw_getcode).performClick();
        toast("短信密码发送成功！");
        String code = lastSms("13900000002", 1);
        // The retrieval code is the last four characters of the SMS.
        code = code.substring(code.length() - 4);

        // A code that is surely wrong: one more than the real one, wrapped to four digits, so 0123
        // becomes 0124 and 9999 becomes 0000.
        type(find, R.id.et_findpw_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        find.findViewById(R.id.et_findpw_confirm).performClick();
        toast("密码不正确！");

        // the code belongs to the phone that asked for it
        type(find, R.id.et_findpw_phone, "13800000001");
        type(find, R.id.et_findpw_code, code);
        // Clears the last toast, because the expected text matches the one just shown and toast()
        // would otherwise pass at once.
        ShadowToast.reset();
        find.findViewById(R.id.et_findpw_confirm).performClick();
        toast("密码不正确！");

        type(find, R.id.et_findpw_phone, "13900000002");
        // The valid code is still in its field, so only the phone needs resetting.
        find.findViewById(R.id.et_findpw_confirm).performClick();
        AppTest.waitFor(() -> find.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        // The second SMS to that phone carries the password, which CommonMemberTest later logs in
        // with.
        assertEquals("您的密码为654321", lastSms("13900000002", 2));
    }

    @Test
    public void changedPasswordLogsIn() {
        // the login opens the common member's main screen: me tab, settings, change password
        Activity main = AppTest.start(CommonMainActivity.class, LoginActivityTest.logInAndWait("13700000009", "111111"));
        ((RadioGroup) main.findViewById(R.id.rg_commonmain_bottom)).check(R.id.rb_commonmain_bottom_me);
        AppTest.waitFor(() -> main.findViewById(R.id.iv_me_fragment) != null);
        main.findViewById(R.id.iv_me_fragment).performClick();
        Activity setting = AppTest.next(main);
        setting.findViewById(R.id.tv_setting_username).performClick();
        final Activity revise = AppTest.next(setting);

        type(revise, R.id.et_revisepw_old_pw, "000000");
        type(revise, R.id.et_revisepw_new_pw, "222222");
        type(revise, R.id.et_revisepw_new_pw_confirm, "222222");
        revise.findViewById(R.id.et_revisepw_submit).performClick();
        // The wrong old password is refused even though both new fields match.
        toast("原密码错误！");

        type(revise, R.id.et_revisepw_old_pw, "111111");
        revise.findViewById(R.id.et_revisepw_submit).performClick();
        AppTest.waitFor(() -> revise.isFinishing());
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        // A successful change also stores the new password locally.
        assertEquals("222222", PreferencesUtils.getStringPreference(revise, "password", ""));

        // Login now uses 222222, the new password.
        LoginActivityTest.logInAndWait("13700000009", "222222");
    }
}
