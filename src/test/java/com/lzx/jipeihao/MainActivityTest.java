/*
 * Drives MainActivity under Robolectric in two runs. In the first, a saved demo login is replayed
 * and the test checks the home badges, the banner pager, the tab switches and a recreation. In the
 * second, a guest taps the cart tab and is sent to login, then checks the two-press back exit. Any
 * check that depends on a server reply first polls with waitUntil, because the replies land after
 * start returns.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lzx.jipeihao.http.HttpBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start and the home screen. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void savedLoginIsSentAgainAndHomeFillsFromTheServer() throws Exception {
        // The credentials are saved before the activity starts, so MainActivity finds them on
        // launch and logs in again; the token asserted below comes from that re-login.
        savedLogin("demo", "123456");
        final MainActivity main = start(MainActivity.class, null);

        // the cart badge counts the demo account's three cart lines, the update badge shows version 1.1 is newer
        waitUntil(() -> main.findViewById(R.id.msg_text).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.msg_text1).getVisibility() == View.VISIBLE);
        assertEquals("3", text(main, R.id.msg_text));
        assertEquals("1", text(main, R.id.msg_text1));
        assertEquals("tk-demo", HttpBase.token);

        final ViewPager pager = (ViewPager) main.findViewById(R.id.adv_pager);
        waitUntil(() -> pager.getAdapter() != null);
        // The banner pager is only checked once its adapter exists, and it must hold four pages.
        assertEquals(4, pager.getAdapter().getCount());
        // the banners open their lists once getList has answered
        main.findViewById(R.id.img3).performClick();
        // getNextStartedActivity removes the intent it returns, so each click here is checked
        // against its own started activity.
        assertEquals("hotsale:*1*", shadowOf(main).getNextStartedActivity().getStringExtra("word"));

        main.findViewById(R.id.text2).performClick();
        // Idling the main looper lets the fragment transaction commit before visibility is read.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("CategoryFragment").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isVisible());

        main.findViewById(R.id.text3).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // recreated (the device turned): still three tabs, home alone shown
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        shadowOf(main.getMainLooper()).idle();
        int tabs = 0, shown = 0;
        for (Fragment tab : turned.get().getSupportFragmentManager().getFragments())
            if (tab != null) {
                tabs++;
                shown += tab.isVisible() ? 1 : 0;
            }
        // Recreation must neither add a second set of tabs nor show more than the home tab.
        assertEquals(3, tabs);
        assertEquals(1, shown);
    }

    @Test
    public void guestCartTabOpensLoginAndBackTwiceExits() throws Exception {
        // No savedLogin here, so the activity starts as a guest.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.text3).performClick();
        assertEquals(UserLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint and keeps the activity; the press right
        // after it finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
