/*
 * Tests the personal centre tab, profile editing, password change, messages, feedback and the two
 * settings screens for the saved demo account. It reuses AccountTest's click, locked and personal
 * helpers. loggedIn waits until the re-login has filled HttpBase.mobile and the tab's mobile
 * field, and most tests start with it. Server effects are checked in server.store after the
 * matching UI step has finished.
 */
package com.lzx.jipeihao;

import static com.lzx.jipeihao.AccountTest.click;
import static com.lzx.jipeihao.AccountTest.locked;
import static com.lzx.jipeihao.AccountTest.personal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lzx.jipeihao.http.HttpBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Personal centre, profile and password, messages, settings and settings 2. */
public class PersonalCentreTest extends AppTestBase {

    /** The saved demo login on the main screen, personal tab shown once the re-login is in. */
    View loggedIn(MainActivity main) throws Exception {
        // Both the static HttpBase.mobile and the shown field must match, so the re-login has
        // finished and the tab has been redrawn.
        final View personal = personal(main);
        waitUntil(() -> "13800000001".equals(HttpBase.mobile) && text(personal, R.id.Mobile).equals("13800000001"));
        return personal;
    }

    static String opened(Activity from) {
        // This consumes the next started intent, so consecutive calls each see a different start.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void personalCentreShowsOrderCountsAndOpensEveryScreen() throws Exception {
        // One more pending-payment order is added. The expected badge is then counted from all of
        // demo's stored orders with state 1, so fixture changes don't break the test: two stored
        // plus this one gives 3.
        server.store.table("orders").add(new JSONObject().put("orderId", "99001").put("buyer", "demo")
                .put("orderStauts", 1).put("commentType", 0));
        int waitPay = 0;
        for (JSONObject order : server.store.where("orders", "buyer", "demo"))
            waitPay += order.getInt("orderStauts") == 1 ? 1 : 0;
        savedLogin("demo", "123456");
        MainActivity main = start(MainActivity.class, null);
        final View personal = loggedIn(main);
        waitUntil(() -> personal.findViewById(R.id.num1).getVisibility() == View.VISIBLE
                && personal.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(waitPay), text(personal, R.id.num1));
        assertEquals("demo", text(personal, R.id.name));

        personal.findViewById(R.id.item2).performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(UserOrder.class.getName(), orders.getComponent().getClassName());
        assertEquals("2", orders.getStringExtra("type"));
        assertEquals("待发货订单", orders.getStringExtra("title"));
        // Pairs of view id and the activity its click must open, checked in order. Since opened
        // consumes each intent, no entry sees an earlier one.
        Object[][] entries = {{R.id.platter_order, PlatterOrderAcitivity.class}, {R.id.address, UserAddress.class},
                {R.id.coupon, UserPlatterCoupon.class}, {R.id.bank, PayBank.class}, {R.id.info, UserModify.class},
                {R.id.mobile, UserBinding.class}, {R.id.setup, SetupActivity.class}, {R.id.more, SetupActivity2.class},
                {R.id.msg, UserMessage.class}};
        // Every entry is clicked and must open exactly its listed class.
        for (Object[] entry : entries) {
            personal.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), opened(main));
        }
    }

    @Test
    public void profileEditsAreSavedAndPasswordChangeLogsOut() throws Exception {
        savedLogin("demo", "123456");
        final Activity modify = start(UserModify.class, null);
        // The profile loads asynchronously; the username field is the sign that it has arrived.
        waitUntil(() -> text(modify, R.id.username).equals("demo"));
        assertEquals("demo@mail.example", text(modify, R.id.email));
        assertEquals("张三", text(modify, R.id.truename));

        click(modify, R.id.layout3);
        Intent editIntent = shadowOf(modify).getNextStartedActivity();
        Activity edit = start(UserEdit.class, editIntent);
        // A tap on edit before anything is typed must leave the screen open.
        click(edit, R.id.edit);
        assertFalse(edit.isFinishing());
        type(edit, R.id.editText, "new@mail.example");
        click(edit, R.id.edit);
        assertTrue(edit.isFinishing());
        shadowOf(modify).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("new@mail.example", text(modify, R.id.email));
        // The save reaches the store asynchronously, so the store is polled, read through
        // AccountTest.locked.
        waitUntil(() -> locked(server.store, () -> server.store.user("demo").getString("email").equals("new@mail.example")));
        click(modify, R.id.female);
        waitUntil(() -> locked(server.store, () -> server.store.user("demo").getString("gender").equals("2")));

        click(modify, R.id.layout8);
        final Activity password = next(modify);
        type(password, R.id.password, "123456");
        type(password, R.id.password2, "abcdef");
        type(password, R.id.password3, "abcdeg");
        click(password, R.id.next);
        // The mismatch is reported in the notice field, and the screen stays open.
        assertEquals("两次新密码不一致", text(password, R.id.notice));
        type(password, R.id.password3, "abcdef");
        click(password, R.id.next);
        waitUntil(password::isFinishing);
        // A successful change logs the user out and opens the login.
        assertFalse(HttpBase.islogin);
        assertEquals(UserLogin.class.getName(), opened(password));
        // The store keeps the new password hashed twice with HttpBase.getMD5Str.
        assertEquals(HttpBase.getMD5Str(HttpBase.getMD5Str("abcdef")), server.store.user("demo").getString("password"));
    }

    @Test
    public void messagesArePagedFromTheSmsRecords() throws Exception {
        savedLogin("demo", "123456");
        MainActivity main = start(MainActivity.class, null);
        loggedIn(main).findViewById(R.id.msg).performClick();
        Activity messages = next(main);
        final ListView list = (ListView) messages.findViewById(R.id.listview);
        // The first page holds ten messages.
        waitUntil(() -> list.getCount() == 10);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("吉配号", text(first, R.id.supplierName));
        assertEquals("您的拼盘订单已生产，请支付尾款件", text(first, R.id.SMScontent));

        list.setSelection(9);
        shadowOf(messages.getMainLooper()).idle();
        // The scroll listener is called by hand with the idle state while the last row is
        // selected; this asks for the next page, which brings the count to twelve.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getCount() == 12);
        assertEquals("武汉鲜品批发", text(list.getAdapter().getView(11, null, list), R.id.supplierName));
    }

    @Test
    public void settingsKeepNoticeSendFeedbackAndLogOut() throws Exception {
        savedLogin("demo", "123456");
        MainActivity main = start(MainActivity.class, null);
        final View personal = loggedIn(main);
        personal.findViewById(R.id.setup).performClick();
        final Activity setup = next(main);
        // Opening settings checks for a newer version, reported by toast.
        waitUntil(() -> "发现新版本1.1".equals(toast()));
        click(setup, R.id.notice);
        // The notice switch is saved and read back through HttpBase.getSetup.
        assertTrue(HttpBase.getSetup(setup, "notice"));

        click(setup, R.id.feedback);
        final Activity feedback = next(setup);
        click(feedback, R.id.next);
        assertEquals("请填写反馈内容", toast());
        type(feedback, R.id.content, "希望增加夜间配送");
        click(feedback, R.id.next);
        waitUntil(feedback::isFinishing);
        assertEquals("反馈成功", toast());
        assertEquals("希望增加夜间配送", server.store.find("feedback", "username", "demo").getString("descs"));

        click(setup, R.id.exit);
        // The exit is confirmed with the dialog's positive button; idling lets the logout spread
        // to the main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
        assertFalse(HttpBase.islogin);
        assertEquals("", HttpBase.token);
        // Logging out clears the login state and the token and removes the saved password.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(setup).contains("password"));
        // cancelEvent: the personal centre offers login again
        assertEquals(View.VISIBLE, personal.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void settings2KeepsAddressAndClearsCacheAfterConfirm() throws Exception {
        savedLogin("demo", "123456");
        MainActivity main = start(MainActivity.class, null);
        personal(main).findViewById(R.id.more).performClick();
        Activity setup = next(main);
        click(setup, R.id.notice);
        // This settings screen's notice view saves the address setting rather than notice.
        assertTrue(HttpBase.getSetup(setup, "address"));
        click(setup, R.id.layout2);
        // layout2 opens a confirm panel. Answering no only hides it; answering ok hides it and
        // clears the cache.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.layout3).getVisibility());
        click(setup, R.id.no);
        assertEquals(View.GONE, setup.findViewById(R.id.layout3).getVisibility());
        click(setup, R.id.layout2);
        click(setup, R.id.ok);
        assertEquals(View.GONE, setup.findViewById(R.id.layout3).getVisibility());
        assertEquals("清除成功", toast());
    }
}
