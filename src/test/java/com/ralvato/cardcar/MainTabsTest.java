/*
 * Builds MainActivity from a bottom-tab list fetched through RetrofitClient's queryBottomIcon and
 * saved with PreferenceUtils. It then checks what the five slots show, which fragment each holds,
 * how their pages load and reload, and how back presses and new intents behave. open stores a
 * signed-in user and the list before building the activity, because the activity reads both during
 * setup. tab finds fragments by the tags "tab0" to "tab4", and web and findWeb reach the WebView
 * inside a fragment for its Robolectric shadow. The @After resets the static review flag so one
 * test's mode cannot leak into the next.
 */
package com.ralvato.cardcar;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvato.cardcar.config.ServerConfig;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.bixiakuan.fragment.BixiakuanFragment;
import com.ralvato.cardcar.ui.circle.fragment.CircleFragment;
import com.ralvato.cardcar.ui.home.fragment.HomeFragment;
import com.ralvato.cardcar.ui.loan.fragment.LoanFragment;
import com.ralvato.cardcar.ui.main.activity.MainActivity;
import com.ralvato.cardcar.ui.main.bean.BottomIconBean;
import com.ralvato.cardcar.ui.usercenter.fragment.UserCenterFragment;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.widget.tab.FragmentHostTabGroup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs from the saved config; switching, reloading, back and new intents. */
public class MainTabsTest extends AppTestCase {
    /**
     * Slot view ids in position order, so SLOTS[i] is the slot whose fragment has the tag "tab" +
     * i.
     */
    private static final int[] SLOTS = {R.id.ll_home, R.id.ll_product, R.id.ll_mid, R.id.ll_bbs, R.id.ll_me};

    @After
    public void leaveReviewMode() {
        ServerConfig.reviewMode = false;
    }

    @Test
    public void tabsPlacedSwitchedReloadedAndLeft() throws Exception {
        List<BottomIconBean> tabs = serverTabs();
        ActivityController<MainActivity> controller = open(tabs);
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());
        assertEquals("首页", label(main, R.id.ll_home, R.id.tv_loan));
        assertEquals("贷款", label(main, R.id.ll_product, R.id.tv_loan_product));
        assertEquals("圈子", label(main, R.id.ll_bbs, R.id.tv_strategy));
        assertEquals("我的", label(main, R.id.ll_me, R.id.tv_discovery));
        Class<?>[] kinds = {HomeFragment.class, LoanFragment.class, BixiakuanFragment.class, CircleFragment.class,
                UserCenterFragment.class};
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, main.findViewById(SLOTS[i]).getVisibility());
            assertEquals(kinds[i], tab(main, i).getClass());
            // Only the first tab is shown at start; the others are added hidden.
            assertEquals(i != 0, tab(main, i).isHidden());
            // Robolectric's network is a connected mobile one: no tab covers its page
            assertEquals(View.GONE, tab(main, i).getView().findViewById(R.id.ll_no_wifi).getVisibility());
            // linkUrl with the uid and phone that open stored, both as query parameters; the
            // trailing '&' lets more parameters follow.
            String page = tabs.get(i).linkUrl + "?accountId=10001&phoneNum=13800138000&";
            assertTrue(web(tab(main, i)).getLastLoadedUrl().startsWith(page));
            // online, the refresh text reloads the page
            findWeb(tab(main, i).getView()).loadUrl("about:blank");
            click(tab(main, i).getView().findViewById(R.id.tv_refresh));
            assertTrue(web(tab(main, i)).getLastLoadedUrl().startsWith(page));
        }

        View circleTab = ((ViewGroup) main.findViewById(R.id.ll_bbs)).getChildAt(0);
        // Selecting the circle slot shows its fragment, hides home, shows root_refresh and swaps
        // the slot's label for the refresh text.
        click(circleTab);
        assertFalse(tab(main, 3).isHidden());
        assertTrue(tab(main, 0).isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_refresh).getVisibility());
        assertEquals("刷新", label(main, R.id.ll_bbs, R.id.tv_strategy));
        ShadowWebView circle = web(tab(main, 3));
        // A second tap on the already selected circle slot reloads its page with tabNum=0 and
        // isAppRefresh=1 appended.
        click(circleTab);
        assertTrue(circle.getLastLoadedUrl().endsWith("&tabNum=0&isAppRefresh=1"));
        click(main.findViewById(R.id.root_refresh));
        // root_refresh reloads with a cid parameter, and the pattern also rejects any '#' in the
        // URL.
        assertTrue(circle.getLastLoadedUrl().matches("[^#]*&cid=[^&]*&isAppRefresh=1"));
        ShadowWebView home = web(tab(main, 0));
        // The first tap selects home and the second reloads it; leaving the circle tab restores
        // that slot's own label.
        click(((ViewGroup) main.findViewById(R.id.ll_home)).getChildAt(0));
        click(((ViewGroup) main.findViewById(R.id.ll_home)).getChildAt(0));
        assertTrue(home.getLastLoadedUrl().endsWith("&isAppRefresh=1"));
        assertEquals("圈子", label(main, R.id.ll_bbs, R.id.tv_strategy));

        // An intent with select 3 and tabNum 2 switches to the circle tab and reloads it with
        // tabNum=2, while an intent with no extras returns to tab 0.
        controller.newIntent(new Intent().putExtra("select", 3).putExtra("tabNum", 2));
        ShadowLooper.idleMainLooper();
        assertSame(tab(main, 3), current(main));
        assertTrue(circle.getLastLoadedUrl().endsWith("&tabNum=2&isAppRefresh=1"));
        controller.newIntent(new Intent());
        ShadowLooper.idleMainLooper();
        assertSame(tab(main, 0), current(main));

        // Two history entries let the first back press go back inside the home WebView instead of
        // leaving.
        home.pushEntryToHistory(home.getLastLoadedUrl());
        home.pushEntryToHistory("http://h5.example/html/news/1.html");
        main.onBackPressed();
        assertEquals(1, home.getGoBackInvocations());
        int toasts = ShadowToast.shownToastCount();
        // The second press shows the exit toast. The 2100 ms sleep outlasts its window, so the
        // third press only shows the toast again, counted as toasts + 2. The fourth press, inside
        // the new window, finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        main.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabPlacementAndHidingRules() throws Exception {
        List<BottomIconBean> tabs = serverTabs();
        // Positions count from 1: moving the first entry to 5 and the last to 1 swaps the labels
        // of ll_home and ll_me and makes "tab0" a UserCenterFragment.
        tabs.get(0).iconPosition = 5;
        tabs.get(4).iconPosition = 1;
        // state 2 on the second entry hides the product slot, while the first slot stays visible
        // and selected.
        tabs.get(1).state = 2;
        MainActivity main = open(tabs).get();
        assertEquals("首页", label(main, R.id.ll_me, R.id.tv_loan));
        assertEquals("我的", label(main, R.id.ll_home, R.id.tv_discovery));
        assertTrue(tab(main, 0) instanceof UserCenterFragment && tab(main, 4) instanceof HomeFragment);
        assertVisible(main, true, false, true, true, true);
        assertSame(tab(main, 0), current(main));

        // review mode: auditStatus "1" hides (Loan, Bixiakuan in the seed, Home here); state is not looked at
        ServerConfig.reviewMode = true;
        tabs = serverTabs();
        tabs.get(0).auditStatus = "1";
        // In review mode the circle slot stays visible despite state 2 and, as the first visible
        // slot, becomes the current tab.
        tabs.get(3).state = 2;
        main = open(tabs).get();
        assertVisible(main, false, false, false, true, true);
        assertSame(tab(main, 3), current(main));

        ServerConfig.reviewMode = false;
        // With every entry hidden, no slot is visible and the last slot's fragment ends up
        // current.
        for (BottomIconBean bean : tabs) {
            bean.state = 2;
        }
        main = open(tabs).get();
        assertVisible(main, false, false, false, false, false);
        assertSame(tab(main, 4), current(main));
    }

    /**
     * Fetches the tab list synchronously through the observable's toBlocking().first(), posting a
     * JSON body with an appType of "1". The returned beans are edited by tests before open.
     */
    static List<BottomIconBean> serverTabs() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"appType\":\"1\"}");
        return RetrofitClient.getApi().queryBottomIcon(body).toBlocking().first().getData();
    }

    static ActivityController<MainActivity> open(List<BottomIconBean> tabs) {
        PreferenceUtils.putString("uid", "10001");
        PreferenceUtils.putString("mobileNumber", "13800138000");
        PreferenceUtils.saveBottomIconList(tabs);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Expects five flags in SLOTS order; passing fewer throws ArrayIndexOutOfBoundsException.
     */
    private static void assertVisible(MainActivity main, boolean... shown) {
        for (int i = 0; i < 5; i++) {
            assertEquals(shown[i] ? View.VISIBLE : View.GONE, main.findViewById(SLOTS[i]).getVisibility());
        }
    }

    private static String label(MainActivity main, int slot, int label) {
        return ((TextView) main.findViewById(slot).findViewById(label)).getText().toString();
    }

    static Fragment tab(MainActivity main, int slot) {
        return main.getSupportFragmentManager().findFragmentByTag("tab" + slot);
    }

    private static Fragment current(MainActivity main) {
        return ((FragmentHostTabGroup) main.findViewById(R.id.main_tab_group)).getCurrentFragment();
    }

    static ShadowWebView web(Fragment fragment) {
        return shadowOf(findWeb(fragment.getView()));
    }

    /**
     * Depth-first search that returns the first WebView in the tree, the view itself included, or
     * null if there is none. Views that are not a ViewGroup end the loop at once.
     */
    static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWeb(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }
}
