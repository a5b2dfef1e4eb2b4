package com.pelvera.xiangli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the app the way a launcher does, with the stand-in server (started once, from the tests' data
 * file) reached through the JVM's proxy setting.
 */
public class AppTest {
    private static StandInServer server;

    /**
     * The server is started only once. The proxy properties are set on every call, so requests
     * from each test go through it.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port, which port() reports.
                server = StandInServer.start(Paths.get("src/test/resources/server-data.json"), 0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // http.proxyHost applies to plain http URLs, which is what the app requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Resolves the launcher activity this package declares, the same way a home screen would.
     */
    public static Activity launch() {
        server();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        try {
            return start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The recorded intent is passed on, so its extras reach the new screen.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        server();
        // setup() runs create, start and resume, so the views exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the first fragment of that type, nested ones included, once it is there. */
    public static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        waitFor(() -> find(activity.getSupportFragmentManager(), type) != null
                && find(activity.getSupportFragmentManager(), type).getView() != null);
        return find(activity.getSupportFragmentManager(), type).getView();
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        // getFragments() may be null or hold null slots. Both cases are skipped.
        for (Fragment fragment : manager.getFragments() == null ? Collections.<Fragment>emptyList() : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            // The child manager is searched only for fragments still attached to a host.
            Fragment nested = fragment == null || fragment.getHost() == null ? null : find(fragment.getChildFragmentManager(), type);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /** A fragment's pull-to-refresh list, once it holds that many items. */
    public static ListView list(View fragmentView, int items) {
        ListView list = ((PullToRefreshListView) fragmentView.findViewById(R.id.lv_news_list)).getRefreshableView();
        // The adapter count includes header and footer rows. For example, one header plus 10
        // reports gives 11, which is counted as 10.
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == items);
        return list;
    }

    /** The text a list row shows in the given view; position counts the pull-to-refresh header. */
    public static String text(ListView list, int position, int id) {
        // Builds a fresh row (no convertView) instead of reading one already on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a list row and returns what the tap started; as on a screen, a row that is not enabled takes no tap. */
    public static Intent tap(Activity activity, ListView list, int position) {
        // A disabled row does nothing here. If nothing was started, the result is null.
        if (list.getAdapter().isEnabled(position)) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        // Gives up after 10 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs queued main-thread work, such as posted request callbacks, before each
                // check.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
