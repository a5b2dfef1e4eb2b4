package com.pelvera.xiangli;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void formRefusesEmptyPhoneAndShortPassword() {
        LoginActivity activity = (LoginActivity) AppTest.launch();
        EditText phone = (EditText) activity.findViewById(R.id.et_login_phone);
        EditText password = (EditText) activity.findViewById(R.id.et_login_password);

        activity.findViewById(R.id.et_login_login).performClick();
        assertEquals("请输入用户名...", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000001");
        password.setText("12345");
        activity.findViewById(R.id.et_login_login).performClick();
        assertEquals("密码至少6位!", ShadowToast.getTextOfLatestToast());
    }
}
