/*
 * Exercises the servicer's screens end to end under Robolectric. main logs in with the servicer
 * account and starts MainActivity with the intent that login produced; the tests then switch
 * bottom tabs, read list rows, tap rows and check the intents those taps start. The helpers wait
 * on asynchronous loads with AppTest.waitFor, change the emulated network through
 * ConnectivityManager shadows, and feed touch and scroll events to the pull-to-refresh and paged
 * lists. Some steps change process-wide state, the http.proxyPort system property and the network
 * info, and later steps in the same test depend on it.
 */
package com.pelvera.xiangli;

import static com.pelvera.xiangli.AccountTest.toast;
import static com.pelvera.xiangli.AccountTest.type;
import static com.pelvera.xiangli.AppTest.list;
import static com.pelvera.xiangli.AppTest.tap;
import static com.pelvera.xiangli.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvera.xiangli.servicer.MainActivity;
import com.pelvera.xiangli.servicer.detail.NoticeNewsDetailActivity;
import com.pelvera.xiangli.servicer.detail.QuestionnaireDetailActivity;
import com.pelvera.xiangli.servicer.fragment.MeFragment;
import com.pelvera.xiangli.servicer.fragment.MeetingFragment;
import com.pelvera.xiangli.servicer.fragment.NoticeFragment;
import com.pelvera.xiangli.servicer.fragment.TrainFragment;
import com.pelvera.xiangli.servicer.me.MarketListReportFragment;
import com.pelvera.xiangli.servicer.me.MyStoreActivity;
import com.pelvera.xiangli.servicer.meeting.MeetingAgendaFragment;
import com.pelvera.xiangli.servicer.meeting.MeetingDataFragment;
import com.pelvera.xiangli.servicer.meeting.MeetingDetailActivity;
import com.pelvera.xiangli.servicer.meeting.MeetingLeaderFragment;
import com.pelvera.xiangli.servicer.meeting.MeetingOutlineFragment;
import com.pelvera.xiangli.servicer.news.NewNewsFragment;
import com.pelvera.xiangli.servicer.news.NewsListFragment;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The servicer's jobs, each from servicer.MainActivity after logging in. */
@RunWith(RobolectricTestRunner.class)
public class ServicerTest {

    static MainActivity main() {
        // Each servicer test passes through a real login against the server before MainActivity
        // exists, so the account's data is already stored when the main screen starts.
        return AppTest.start(MainActivity.class, LoginActivityTest.logInAndWait("13800000001", "123456"));
    }

    static View tab(MainActivity main, int tabId, Class<? extends Fragment> fragment) {
        ((RadioGroup) main.findViewById(R.id.rg_main_bottom)).check(tabId);
        return AppTest.fragmentView(main, fragment);
    }

    static Activity open(Activity from, View view, int id) {
        view.findViewById(id).performClick();
        // Returns whatever activity from started after the click, as AppTest.next reports it.
        return AppTest.next(from);
    }

    static String url(View view, int webViewId) {
        WebView webView = (WebView) view.findViewById(webViewId);
        // The WebView is given its URL only after the page's data arrives, so this waits until the
        // shadow records a loaded URL before reading it.
        AppTest.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    static String shown(View view, int id) {
        // The detail fragments fill their text fields only after their own request returns, so
        // this waits for non-empty text before reading it.
        AppTest.waitFor(() -> ((TextView) view.findViewById(id)).getText().length() > 0);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile takes the given info and Wi-Fi is set to none, so passing null leaves no
        // connection of either type, and passing the info saved by mobile() restores the
        // connection.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** Pulls a pull-to-refresh list down from its top and lets go, as a finger does. */
    static void pull(View view) {
        // Every event shares one timestamp. The down is at y=10, then forty moves go from y=20 to
        // y=800 in 20-pixel steps, and the up at y=800 releases a 790-pixel drag.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    static NetworkInfo mobile() {
        // Tests call this before network(null) so they can put the same connection back later.
        return ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    /** Scrolls a list to its last row and lets go. */
    static void scrollToEnd(ListView list) {
        // Calls the list's registered scroll listener directly rather than scrolling the view.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // A first visible row of 0, with the visible count equal to the total count, reports every
        // row, the last one included, as on screen.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        // Then reports that the scroll has settled, as it would after a finger lets go.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Pages a list from its first page of {@code first} rows to its last, {@code all} rows in all: the
     * loading footer takes no tap, a page that fails is asked for again, and a second scroll while a page
     * loads asks for nothing more.
     */
    static ListView nextPage(Activity activity, View view, int first, int all) {
        ListView list = list(view, first);
        // Earlier starts are cleared so that tap's result reflects only the footer tap below.
        shadowOf(activity).clearNextStartedActivities();
        // Row first + 1 is the loading footer under the first page; with ten notices that is row
        // 11, and tapping it must start nothing.
        assertNull(tap(activity, list, first + 1));
        System.setProperty("http.proxyPort", "1"); // nothing listens there: the page fails
        scrollToEnd(list);
        // Waits until exactly one footer is attached after the failed load, before the next
        // scrolls ask for the page again.
        AppTest.waitFor(() -> list.getFooterViewsCount() == 1);
        AppTest.server();
        // Clears recorded toasts so the count asserted at the end covers only what the retry
        // scrolls produce.
        ShadowToast.reset();
        scrollToEnd(list);
        // This second scroll comes while the page from the first is still loading, so it must not
        // send another request.
        scrollToEnd(list);
        // The last-page toast confirms the retry reached the final page. For example, twelve
        // notices at ten per page give a second page of rows 11 and 12.
        toast("最后一页了");
        list(view, all);
        long end = System.currentTimeMillis() + 500; // time for the answer to a second request, were one sent
        AppTest.waitFor(() -> System.currentTimeMillis() > end);
        // Exactly one toast after the wait means the second scroll caused no second answer, and so
        // no duplicate last-page toast.
        assertEquals(1, ShadowToast.shownToastCount());
        return list;
    }

    @Test
    public void noticesPageRefreshAndOpen() {
        MainActivity main = main();
        View notices = tab(main, R.id.rb_main_bottom_notice, NoticeFragment.class);
        ListView list = list(notices, 10);
        // Row 1 holds notice 12, so the list runs newest first, and the first page of ten holds
        // notices 12 down to 3.
        assertEquals("通知12", text(list, 1, R.id.tv_item_noticelist_title));
        assertEquals("2026-01-12", text(list, 1, R.id.tv_item_noticelist_time));

        // Ten rows plus two more gives twelve, and row 12 is the oldest, notice 1.
        assertEquals("通知1", text(nextPage(main, notices, 10, 12), 12, R.id.tv_item_noticelist_title));

        pull(notices.findViewById(R.id.lv_news_list));
        // After the pull, refreshing replaces the twelve paged rows with the first page of ten
        // again.
        list = list(notices, 10);

        // In newest-first order, row 3 is notice 10, whose id, title and URL the detail intent
        // must carry.
        Intent detail = tap(main, list, 3);
        assertEquals(NoticeNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("110", detail.getStringExtra("notice_id"));
        assertEquals("通知10", detail.getStringExtra("title"));
        assertEquals("/involvenong/tzgg/110.jhtml", detail.getStringExtra("url"));
    }

    @Test
    public void noticesOfflineShowCacheOrRetryImage() {
        NetworkInfo mobile = mobile();
        // With neither mobile nor Wi-Fi connected, the notices tab shows the no-network image
        // instead of loading.
        network(null);
        MainActivity main = main();
        View notices = tab(main, R.id.rb_main_bottom_notice, NoticeFragment.class);
        View nonet = notices.findViewById(R.id.iv_producing_nonet);
        assertEquals(View.VISIBLE, nonet.getVisibility());

        network(mobile);
        // Tapping the image retries once the connection is back; the list then loads and the image
        // is hidden.
        nonet.performClick();
        list(notices, 10);
        assertEquals(View.GONE, nonet.getVisibility());

        network(null);
        // A new MainActivity started offline still shows notice 12 first. The rows can only come
        // from what the earlier online load kept, since no request can succeed now.
        MainActivity offline = AppTest.start(MainActivity.class, null);
        ListView cached = list(tab(offline, R.id.rb_main_bottom_notice, NoticeFragment.class), 10);
        assertEquals("通知12", text(cached, 1, R.id.tv_item_noticelist_title));
    }

    @Test
    public void bulletinShowsLatestPageAndOpensPastOnes() {
        MainActivity main = main();
        // The bulletin fragment shows the newest issue, 202, in a WebView. The list fragment holds
        // two issues, and its row 2 is the older issue, 201.
        assertTrue(url(AppTest.fragmentView(main, NewNewsFragment.class), R.id.webview)
                .endsWith("/involvenong/sjb/202.jhtml"));
        ListView list = list(AppTest.fragmentView(main, NewsListFragment.class), 2);
        Intent detail = tap(main, list, 2);
        assertEquals("201", detail.getStringExtra("notice_id"));
        assertEquals("手机报第1期", detail.getStringExtra("title"));

        // The detail screen takes its title from the intent and loads the page of the same issue,
        // 201.
        Activity page = AppTest.start(NoticeNewsDetailActivity.class, detail);
        assertEquals("手机报", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
        assertTrue(url(page.getWindow().getDecorView(), R.id.webview).endsWith("/involvenong/sjb/201.jhtml"));
    }

    @Test
    public void favouriteAddsToMyStoreAndRemoves() {
        MainActivity main = main();
        Intent detail = tap(main, list(tab(main, R.id.rb_main_bottom_notice, NoticeFragment.class), 10), 1);
        Activity page = AppTest.start(NoticeNewsDetailActivity.class, detail);
        View star = page.findViewById(R.id.top_title_store);
        // The detail page opened is row 1, notice 112. Starring it shows the success toast and
        // switches the star's background to the pressed drawable.
        star.performClick();
        toast("收藏成功");
        assertEquals(R.drawable.detail_store_down, shadowOf(star.getBackground()).getCreatedFromResId());

        View me = tab(main, R.id.rb_main_bottom_me, MeFragment.class);
        // MyStoreActivity is reached through the settings screen, from the Me tab.
        Activity setting = open(main, me, R.id.iv_me_fragment);
        Activity store = open(setting, setting.getWindow().getDecorView(), R.id.tv_setting_mystore);
        ListView favourites = list(store.getWindow().getDecorView(), 1);
        assertEquals("通知12", text(favourites, 1, R.id.tv_item_mystore_title));
        Intent again = tap(store, favourites, 1);
        assertEquals("112", again.getStringExtra("notice_id"));
        assertEquals("/involvenong/tzgg/112.jhtml", again.getStringExtra("url"));

        // The detail page is still alive, so tapping its star again removes the favourite. A new
        // store screen started afterwards then lists zero rows.
        star.performClick();
        toast("取消收藏成功");
        assertEquals(R.drawable.detail_store_up, shadowOf(star.getBackground()).getCreatedFromResId());
        list(AppTest.start(store.getClass(), null).getWindow().getDecorView(), 0);

        network(null);
        // Without a network, the tap only shows the network toast, and the star keeps its
        // unpressed drawable.
        star.performClick();
        assertEquals("您的网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.detail_store_up, shadowOf(star.getBackground()).getCreatedFromResId());
    }

    @Test
    public void favouritesPageOnScroll() {
        // sixteen favourites of a common member: a page of 15 and one more
        LoginActivityTest.logInAndWait("13900000002", "654321");
        // Counts successful answers only, so a failed save keeps the count below 16 and the store
        // screen is not opened until all sixteen are stored.
        AtomicInteger stored = new AtomicInteger();
        for (int i = 1; i <= 16; i++) {
            RequestParams params = new RequestParams();
            // The ids are the string "90" followed by i, so i=1 gives 901 and i=16 gives 9016.
            params.addQueryStringParameter("id", "90" + i);
            params.addQueryStringParameter("title", "收藏" + i);
            // Favourites are saved directly through the app's shared HttpUtils while the common
            // member is logged in, instead of through the detail screen's star.
            MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/involvenong/favorite.jhtml",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            stored.incrementAndGet();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });
        }
        AppTest.waitFor(() -> stored.get() == 16);
        MyStoreActivity store = AppTest.start(MyStoreActivity.class, null);
        // A page holds 15 rows, so the sixteen favourites give one full page and a second page of
        // one row.
        nextPage(store, store.getWindow().getDecorView(), 15, 16);
    }

    @Test
    public void meetingsShowStateAndDetailTabs() {
        MainActivity main = main();
        ListView list = list(tab(main, R.id.rb_main_bottom_meeting, MeetingFragment.class), 2);
        assertEquals("秋季工作会", text(list, 1, R.id.tv_item_meeting_title));
        // Rows 1 and 2 show different state texts, one for a meeting not yet held and one for a
        // meeting already held.
        assertEquals("未召开", text(list, 1, R.id.tv_item_meeting_state));
        assertEquals("已召开", text(list, 2, R.id.tv_item_meeting_state));
        assertEquals("2020-04-01", text(list, 2, R.id.tv_item_meeting_time));

        // Opening row 2 starts MeetingDetailActivity; its outline page fills each field only after
        // its request returns, which is why shown is used.
        MeetingDetailActivity detail = AppTest.start(MeetingDetailActivity.class, tap(main, list, 2));
        View outline = AppTest.fragmentView(detail, MeetingOutlineFragment.class);
        assertEquals("春季工作会", shown(outline, R.id.tv_fragment_outline_title));
        assertEquals("2020-04-01 09:30:00", shown(outline, R.id.tv_fragment_outline_time));
        assertEquals("县服务中心三楼", shown(outline, R.id.tv_fragment_outline_address));
        assertEquals("总结春耕", shown(outline, R.id.tv_fragment_outline_outline));
        assertEquals("0371-1234567", shown(outline, R.id.tv_fragment_outline_phone));
        ((ViewPager) detail.findViewById(R.id.viewpager_meeting_detail_fragment)).setCurrentItem(3);
        assertEquals("上午开幕", shown(AppTest.fragmentView(detail, MeetingAgendaFragment.class), R.id.tv_meeting_agenda));
        assertEquals("王县长", shown(AppTest.fragmentView(detail, MeetingLeaderFragment.class), R.id.tv_meeting_leader));
        assertEquals("春耕材料", shown(AppTest.fragmentView(detail, MeetingDataFragment.class), R.id.tv_meeting_data));
    }

    @Test
    public void trainingAndMeEntries() {
        MainActivity main = main();
        // The training tab is a WebView loading the training index page.
        assertTrue(url(tab(main, R.id.rb_main_bottom_train, TrainFragment.class), R.id.webview_common)
                .endsWith("/involvenong/train/index.jhtml"));
        View me = tab(main, R.id.rb_main_bottom_me, MeFragment.class);
        me.findViewById(R.id.tongzhi).performClick();
        assertEquals("此功能暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
        // The toasts are reset between the two entries so that the second assertion cannot pass on
        // the first entry's toast.
        ShadowToast.reset();
        me.findViewById(R.id.techan).performClick();
        assertEquals("此功能暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
        // entries and screens pair by index: each click must open the activity whose simple name
        // sits at the same position.
        int[] entries = {R.id.iv_me_fragment, R.id.qingshi, R.id.wenjuan, R.id.baogao, R.id.fankui};
        String[] screens = {"SettingActivity", "RequestActivity", "QuestionnaireActivity", "ReportActivity", "FeedBackActivity"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i], open(main, me, entries[i]).getClass().getSimpleName());
        }
    }

    @Test
    public void questionnairesListAndOpen() {
        MainActivity main = main();
        Activity questionnaires = open(main, tab(main, R.id.rb_main_bottom_me, MeFragment.class), R.id.wenjuan);
        // Pages from 15 rows to 16, and row 16 is the last questionnaire.
        ListView list = nextPage(questionnaires, questionnaires.getWindow().getDecorView(), 15, 16);
        assertEquals("问卷16", text(list, 16, R.id.tv_item_questionnaire_title));
        assertEquals("农资需求调查", text(list, 1, R.id.tv_item_questionnaire_title));
        Activity detail = AppTest.start(QuestionnaireDetailActivity.class, tap(questionnaires, list, 1));
        // Row 1 opens questionnaire 1, whose WebView loads that questionnaire's page.
        assertTrue(url(detail.getWindow().getDecorView(), R.id.webview).endsWith("/involvenong/wj/1.jhtml"));
    }

    @Test
    public void marketReportsByNode() {
        MainActivity main = main();
        Activity reports = open(main, tab(main, R.id.rb_main_bottom_me, MeFragment.class), R.id.baogao);
        ViewPager pager = (ViewPager) reports.findViewById(R.id.viewpager_report_content);
        String[] titles = {"蔬菜价格周报", "流通行业月报", "宏观经济季报"};
        // Each page of the report pager lists one report. Tapping its row starts an ACTION_VIEW
        // intent whose URL is built from the page index, so i=0 gives a file ending in 401.html
        // and i=2 one ending in 403.html.
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i);
            MarketListReportFragment page = (MarketListReportFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            AppTest.waitFor(() -> page.getView() != null);
            ListView list = list(page.getView(), 1);
            assertEquals(titles[i], text(list, 1, R.id.tv_item_noticelist_title));
            Intent view = tap(reports, list, 1);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://cif.mofcom.gov.cn/cif/html/40" + (i + 1) + ".html", view.getDataString());
        }
    }

    @Test
    public void requestAndFeedbackReachTheServer() {
        MainActivity main = main();
        View me = tab(main, R.id.rb_main_bottom_me, MeFragment.class);
        Activity request = open(main, me, R.id.qingshi);
        request.findViewById(R.id.et_request_send).performClick();
        // An empty title, and then an empty content, each stop the send with their own toast.
        assertEquals("请输入请示标题！", ShadowToast.getTextOfLatestToast());
        type(request, R.id.et_request_title, "申请农机");
        request.findViewById(R.id.et_request_send).performClick();
        assertEquals("请输入请示内容！", ShadowToast.getTextOfLatestToast());
        type(request, R.id.et_request_content, "需要两台插秧机");
        request.findViewById(R.id.et_request_send).performClick();
        toast("请示提交成功!");
        // The newest request the server recorded must carry the typed title and the logged-in
        // phone.
        Map<String, String> stored = AppTest.server().requests().get(AppTest.server().requests().size() - 1);
        assertEquals("申请农机", stored.get("qstitle"));
        assertEquals("13800000001", stored.get("qstel"));

        Activity feedback = open(main, me, R.id.fankui);
        feedback.findViewById(R.id.et_feedback_send).performClick();
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedback_content, "页面很好用");
        feedback.findViewById(R.id.et_feedback_send).performClick();
        toast("反馈提交成功!");
        // The same check holds for feedback: the newest stored entry has the typed content and the
        // logged-in phone.
        stored = AppTest.server().feedbacks().get(AppTest.server().feedbacks().size() - 1);
        assertEquals("页面很好用", stored.get("fbcontent"));
        assertEquals("13800000001", stored.get("fbtel"));
    }
}
