/*
 * Robolectric tests for the common member's main screen after logging in as 13900000002. They
 * cover each bottom tab's page and title, the me tab's entries, that recreation leaves one visible
 * page, and the first back press. Fragment commits take effect asynchronously, so views are
 * fetched through AppTest.fragmentView, which waits until the fragment's view exists.
 */
package com.pelvera.xiangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvera.xiangli.commonuser.CommonMainActivity;
import com.pelvera.xiangli.commonuser.fragment.MeXiangqinFragment;
import com.pelvera.xiangli.commonuser.fragment.MessageFragment;
import com.pelvera.xiangli.commonuser.fragment.ServiceFragment;
import com.pelvera.xiangli.commonuser.fragment.XiangliFragment;
import com.pelvera.xiangli.commonuser.fragment.XiangqinFragment;
import com.pelvera.xiangli.commonuser.user.Usertrain;
import com.pelvera.xiangli.servicer.fragment.TrainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The common member's screens, from CommonMainActivity after logging in. */
@RunWith(RobolectricTestRunner.class)
public class CommonMemberTest {

    /**
     * Uses the password that the retrieval SMS in AccountTest reports for this number.
     */
    static CommonMainActivity main() {
        return AppTest.start(CommonMainActivity.class, LoginActivityTest.logInAndWait("13900000002", "654321"));
    }

    @Test
    public void eachTabShowsItsPageAndTitle() {
        CommonMainActivity main = main();
        // Four parallel arrays are read together by index. For i = 2, the meeting tab must show
        // ServiceFragment titled 服务站, whose web view ends at /involvenong/service/index.jhtml.
        int[] tabs = {R.id.rb_commonmain_bottom_notice, R.id.rb_commonmain_bottom_news,
                R.id.rb_commonmain_bottom_meeting, R.id.rb_commonmain_bottom_train};
        Class<?>[] fragments = {XiangliFragment.class, MessageFragment.class, ServiceFragment.class, XiangqinFragment.class};
        String[] titles = {"乡里", "消息", "服务站", "乡亲"};
        String[] pages = {"xiangli", "message", "service", "naibor"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioGroup) main.findViewById(R.id.rg_commonmain_bottom)).check(tabs[i]);
            View page = AppTest.fragmentView(main, fragments[i].asSubclass(Fragment.class));
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.top_title)).getText().toString());
            assertTrue(ServicerTest.url(page, R.id.webview_common).endsWith("/involvenong/" + pages[i] + "/index.jhtml"));
            // The page just selected must be visible, not merely added.
            assertEquals(View.VISIBLE, page.getVisibility());
        }
    }

    @Test
    public void meTabOpensSettingsReportsAndTraining() {
        CommonMainActivity main = main();
        ((RadioGroup) main.findViewById(R.id.rg_commonmain_bottom)).check(R.id.rb_commonmain_bottom_me);
        View me = AppTest.fragmentView(main, MeXiangqinFragment.class);
        assertEquals("我", ((TextView) main.findViewById(R.id.top_title)).getText().toString());
        // The settings and report screens are checked by simple class name only.
        assertEquals("SettingActivity", ServicerTest.open(main, me, R.id.iv_me_fragment).getClass().getSimpleName());
        assertEquals("ReportActivity", ServicerTest.open(main, me, R.id.baogao).getClass().getSimpleName());
        Activity train = ServicerTest.open(main, me, R.id.peixun);
        assertEquals(Usertrain.class, train.getClass());
        assertEquals("培训", ((TextView) train.findViewById(R.id.top_title)).getText().toString());
        // The training screen hosts TrainFragment, whose web view loads the training index.
        assertTrue(ServicerTest.url(AppTest.fragmentView((Usertrain) train, TrainFragment.class), R.id.webview_common)
                .endsWith("/involvenong/train/index.jhtml"));
        me.findViewById(R.id.techan).performClick();
        // This entry opens nothing and only shows a not-yet-available toast.
        assertEquals("此功能暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedScreenShowsOnePage() {
        ActivityController<CommonMainActivity> controller = Robolectric.buildActivity(CommonMainActivity.class,
                LoginActivityTest.logInAndWait("13900000002", "654321")).setup();
        ((RadioGroup) controller.get().findViewById(R.id.rg_commonmain_bottom)).check(R.id.rb_commonmain_bottom_news);
        // Recreation restores fragments from saved state, so a restored page and a newly added one
        // would both be counted below.
        CommonMainActivity again = controller.recreate().get();
        int shown = 0;
        for (Fragment fragment : again.getSupportFragmentManager().getFragments()) {
            // getFragments may hold null slots, which are skipped, and hidden fragments do not
            // count.
            shown += fragment != null && !fragment.isHidden() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void firstBackPressOnlyPrompts() {
        CommonMainActivity main = main();
        // Calls onKeyDown directly with a back key-down event instead of dispatching it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A single press leaves the screen running.
        assertFalse(main.isFinishing());
    }
}
