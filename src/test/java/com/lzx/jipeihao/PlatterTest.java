/*
 * Tests the platter page, committing a platter order with invoice and coupon, commit failures, and
 * the platter order list, all against the test server's store. login stands in for a successful
 * UserLogin: it calls HttpBase.Login and can post the loginEvent on the default EventBus so open
 * pages react. buy handles the agreement dialog, started and peek read the started intents, and
 * the list helpers row, rows and filter work on PlatterOrderAcitivity. Expected amounts come from
 * the store's platter and order tables.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.model.PlatterCommit;
import com.lzx.jipeihao.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Platters, committing a platter order and the platter orders. */
public class PlatterTest extends AppTestBase {

    /** Home menu2 opens the platter page (no extras); waits for its tabs. */
    private PlatterActivity platter() throws Exception {
        // The page is started with a bare intent, as the home menu opens it, and counts as ready
        // once the tab strip has children.
        final PlatterActivity page = start(PlatterActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlatterActivity.class));
        waitUntil(() -> tabs(page).getChildCount() > 0);
        return page;
    }

    private static ViewGroup tabs(Activity page) {
        // The tabs view's first child holds one view per tab.
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
    }

    /** What UserLogin does on success: HttpBase.Login with the account, then (event) the loginEvent CartEvent. */
    private static void login(boolean event) throws Exception {
        // The password is passed hashed twice with getMD5Str, and the JSON carries the account
        // fields that HttpBase.Login takes.
        HttpBase.Login(RuntimeEnvironment.getApplication(), new JSONObject().put("userid", "1001").put("username", "demo")
                .put("mobile", "13800000001").put("token", "tk-demo"), HttpBase.getMD5Str(HttpBase.getMD5Str("123456")));
        if (event) {
            CartEvent login = new CartEvent();
            login.key = "loginEvent";
            // Posting is optional so tests can log in before a page exists (no event needed) or
            // while one is open.
            EventBus.getDefault().post(login);
        }
    }

    /** Buy on the page shown: the agreement dialog, ticked or not, then its OK. */
    private static void buy(PlatterActivity page, boolean tick) {
        page.findViewById(R.id.text_buy).performClick();
        // Tapping buy must show the agreement dialog; tapping content1 ticks it.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        if (tick)
            agreement.findViewById(R.id.content1).performClick();
        agreement.findViewById(R.id.ok).performClick();
        // OK always closes the dialog, ticked or not.
        assertFalse(agreement.isShowing());
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started, so a screen that did not open anything can be
        // checked for null.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void platterTabsLoginFollowQuantityAndAgreement() throws Exception {
        final PlatterActivity page = platter();
        // a tab per active platter: the one that ended in 2024 is left out
        assertEquals(2, tabs(page).getChildCount());
        assertEquals("越南巴沙鱼柳", ((TextView) tabs(page).getChildAt(0)).getText().toString());
        assertEquals("阿根廷红虾", ((TextView) tabs(page).getChildAt(1)).getText().toString());
        assertEquals("越南巴沙鱼柳", text(page, R.id.text_title));
        assertEquals("盘号：PP2026011", text(page, R.id.text_number));
        // The remaining time depends on the clock, so only its shape is checked.
        assertTrue(text(page, R.id.text_time).matches("剩余\\d+天\\d+时\\d+分\\d+秒"));
        assertEquals("已拼300件，待拼700件", text(page, R.id.text_num1));
        assertEquals("到货港口：广州港", text(page, R.id.text_city));
        assertEquals("交付日期：2036-08-01", text(page, R.id.text_deliverydate));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.adv_pager)).getAdapter().getCount());
        // a guest sees no price; price, follow and buy open the login
        assertEquals("登录可见", text(page, R.id.text_price));
        page.findViewById(R.id.text_follow).performClick();
        assertEquals(UserLogin.class.getName(), started(page));

        // an account that follows nothing yet: after login the button follows, and the follower gets an SMS
        server.store.table("follows").removeAll(server.store.where("follows", "memberName", "demo"));
        final View follow = page.findViewById(R.id.text_follow);
        // The guest's listener is kept so the wait below can see that the page bound a new one
        // after login.
        final View.OnClickListener guest = shadowOf(follow).getOnClickListener();
        login(true);
        waitUntil(() -> text(page, R.id.text_price).equals("￥28.5/件") && shadowOf(follow).getOnClickListener() != guest);
        // The SMS count is taken before the follow so exactly one new message can be expected.
        int sms = server.store.where("sms", "mobile", "13800000001").size();
        follow.performClick();
        waitUntil(() -> text(page, R.id.text_follow).equals("已关注"));
        assertEquals("提示：我们将以短信的方式，及时向您提供本批商品动态！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(sms + 1, server.store.where("sms", "mobile", "13800000001").size());

        // each tab shows the follows the server holds, after the follow too
        tabs(page).getChildAt(1).performClick();
        assertEquals("阿根廷红虾", text(page, R.id.text_title));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.adv_pager)).getAdapter().getCount());
        // The second tab's follow state comes from the server, and demo does not follow it.
        waitUntil(() -> text(page, R.id.text_follow).equals("关注"));
        tabs(page).getChildAt(0).performClick();
        waitUntil(() -> text(page, R.id.text_follow).equals("已关注"));
        follow.performClick();
        waitUntil(() -> text(page, R.id.text_follow).equals("关注"));
        // Unfollowing removes demo's only follow from the store.
        assertTrue(server.store.where("follows", "memberName", "demo").isEmpty());

        tabs(page).getChildAt(1).performClick();
        page.findViewById(R.id.text_price).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), details.getComponent().getClassName());
        // The price view opens the platter details as HTML in WebActivity.
        assertEquals("<p>阿根廷野生红虾，船冻，每盒2kg。</p>", details.getStringExtra("content"));

        // quantity from the minimum (20) in steps of rate (5), never below the minimum
        assertEquals("20", text(page, R.id.text_num));
        page.findViewById(R.id.text_dec).performClick();
        // Decreasing at the minimum keeps 20. Three increases then give 35, and one decrease gives
        // 30.
        assertEquals("20", text(page, R.id.text_num));
        page.findViewById(R.id.text_add).performClick();
        page.findViewById(R.id.text_add).performClick();
        page.findViewById(R.id.text_add).performClick();
        page.findViewById(R.id.text_dec).performClick();
        assertEquals("30", text(page, R.id.text_num));

        // mistake: OK without ticking the agreement only closes it
        buy(page, false);
        // Without the tick, nothing is started.
        assertNull(started(page));
        buy(page, true);
        Intent commit = shadowOf(page).getNextStartedActivity();
        assertEquals(PlatterCommitActivity.class.getName(), commit.getComponent().getClassName());
        PlatterCommit order = (PlatterCommit) commit.getSerializableExtra("platterCommit");
        assertEquals(30, order.amount);
        // The deposit of 576 is one fifth of the 2880 order total.
        assertEquals(2880.0, order.orderAmount, 0);
        assertEquals(576.0, order.paymentAmount, 0);
    }

    @Test
    public void commitWithInvoiceAndRemarkOpensPayForTheDeposit() throws Exception {
        // Logged in before the page opens, so the price is shown without any event.
        login(false);
        PlatterActivity page = platter();
        buy(page, true);
        final PlatterCommitActivity commit = (PlatterCommitActivity) next(page);
        assertEquals("越南巴沙鱼柳", text(commit, R.id.text1));
        assertEquals("港口：广州港", text(commit, R.id.text2));
        assertEquals("￥28.5/件", text(commit, R.id.text4));
        assertEquals("x50件", text(commit, R.id.text5));
        // The sum of 427.5 is three tenths of 50 × 28.5 = 1425.
        assertEquals("￥427.5", text(commit, R.id.sum));

        commit.findViewById(R.id.layout_invoice).performClick();
        InvoiceAcivity invoice = (InvoiceAcivity) next(commit);
        invoice.findViewById(R.id.text_know).performClick();
        Activity know = next(invoice);
        know.findViewById(R.id.back).performClick();
        assertTrue(know.isFinishing());
        ((TextView) invoice.findViewById(R.id.et1)).setText("武汉江城贸易有限公司");
        ((TextView) invoice.findViewById(R.id.et2)).setText("张三");
        ((TextView) invoice.findViewById(R.id.et3)).setText("13800000001");
        invoice.findViewById(R.id.text_province).performClick();
        // Index 2 in the province dialog and index 0 in the city dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        invoice.findViewById(R.id.text_city).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("湖北", text(invoice, R.id.text_province));
        assertEquals("武汉", text(invoice, R.id.text_city));
        // mistake: the street left empty
        invoice.findViewById(R.id.bt_ok).performClick();
        assertEquals("请填写完整信息", toast());
        assertFalse(invoice.isFinishing());
        ((TextView) invoice.findViewById(R.id.et4)).setText("江汉路8号");
        invoice.findViewById(R.id.text6).performClick();
        invoice.findViewById(R.id.bt_ok).performClick();
        assertTrue(invoice.isFinishing());
        Intent result = shadowOf(invoice).getResultIntent();
        // The invoice address joins province, city and street with no separator.
        assertEquals("湖北武汉江汉路8号", result.getStringExtra("address"));
        shadowOf(commit).receiveResult(invoice.getIntent(), shadowOf(invoice).getResultCode(), result);
        assertEquals("已开普通发票", text(commit, R.id.text_invoice));

        ((TextView) commit.findViewById(R.id.et)).setText("请在周末送货");
        commit.findViewById(R.id.bt_pay).performClick();
        // The order is created on the server before PayOrder starts, so the test polls for the
        // started intent.
        waitUntil(() -> shadowOf(commit).peekNextStartedActivity() != null);
        Intent pay = shadowOf(commit).getNextStartedActivity();
        assertEquals(PayOrder.class.getName(), pay.getComponent().getClassName());
        assertEquals(427.5, pay.getDoubleExtra("orderAmount", 0), 0);
        // Both the amount and the subscription to pay are the deposit sum.
        assertEquals(427.5, pay.getDoubleExtra("subscription", 0), 0);
        assertEquals("1", pay.getStringExtra("platter"));
        assertTrue(commit.isFinishing());
        // The stored order is found by the orderSN passed to PayOrder and must hold state 0, the
        // remark and the invoice content.
        JSONObject order = server.store.find("platterOrders", "orderSN", pay.getStringExtra("orderSN"));
        assertEquals(0, order.getInt("status"));
        assertEquals("请在周末送货", order.getString("remark"));
        assertEquals("明细", order.getString("invoiceContent"));
    }

    @Test
    public void loginWithNoPlattersShown() throws Exception {
        server.store.table("platters").clear();
        final PlatterActivity page = start(PlatterActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlatterActivity.class));
        waitUntil(() -> page.findViewById(R.id.none_hint).getVisibility() == View.VISIBLE);
        login(true);
        assertEquals("暂无新的期货拼盘活动！", text(page, R.id.none_hint));
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Event"))
            assertNull(log.msg, log.throwable);
    }

    @Test
    public void commitFailuresAndPayTappedTwiceWithACoupon() throws Exception {
        login(false);
        PlatterActivity page = platter();
        buy(page, true);
        final PlatterCommitActivity paid = (PlatterCommitActivity) next(page);
        // the platter coupon (100) taken, then pay tapped twice: each order takes it off once, and it is used once
        paid.findViewById(R.id.layout_coupon).performClick();
        // Result code 4 with number, password and amount hands the coupon to the commit screen.
        shadowOf(paid).receiveResult(shadowOf(paid).getNextStartedActivity(), 4,
                new Intent().putExtra("no", "C2001").putExtra("password", "830001").putExtra("amount", 100));
        waitUntil(() -> text(paid, R.id.text_coupon).equals("已使用100元优惠券"));
        int orders = server.store.table("platterOrders").size();
        // Two taps in a row each create an order of 1425 − 100 = 1325. The coupon is then refused
        // as used, which is reported by toast.
        paid.findViewById(R.id.bt_pay).performClick();
        paid.findViewById(R.id.bt_pay).performClick();
        waitUntil(() -> "优惠券已使用".equals(toast()));
        assertEquals(orders + 2, server.store.table("platterOrders").size());
        assertEquals(1325.0, server.store.table("platterOrders").get(orders).getDouble("orderAmount"), 0);
        assertEquals(1325.0, server.store.table("platterOrders").get(orders + 1).getDouble("orderAmount"), 0);

        buy(page, true);
        final PlatterCommitActivity commit = (PlatterCommitActivity) next(page);
        // the build fails: on a network error, with an error code, with a reply that is no JSON
        String build = "http://www.server.example:8090/DZLbdapp/jphPlatterOrder/addPlatterOrder.do";
        StubServer.Handler[] failures = {r -> { throw new Exception("down"); }, r -> StubServer.fail("拼盘不存在"), r -> "<html>"};
        for (StubServer.Handler failure : failures) {
            server.on(build, failure);
            // The toasts are reset so the wait sees this round's failure toast rather than the
            // previous one.
            ShadowToast.reset();
            commit.findViewById(R.id.bt_pay).performClick();
            waitUntil(() -> "提交失败".equals(toast()));
            // Each failure must also close the loading dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** The row views of the order list, laid out. */
    private static View row(PlatterOrderAcitivity list, int position) {
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // populateItems lays out the rows so getChildAt can return them.
        shadowOf(rows).populateItems();
        return rows.getChildAt(position);
    }

    private static int rows(PlatterOrderAcitivity list) {
        return ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /** The state filter popup under the title, then the given entry. */
    private static void filter(PlatterOrderAcitivity list, int position) {
        list.findViewById(R.id.title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView states = (ListView) popup.getContentView().findViewById(R.id.listView);
        // The entry is picked through the shadow's performItemClick; the popup must close
        // afterwards.
        shadowOf(states).performItemClick(position);
        assertFalse(popup.isShowing());
    }

    @Test
    public void platterOrdersFilterReceiveCancelAndPay() throws Exception {
        login(false);
        // as PayOrder and the personal centre open it
        Intent all = new Intent(RuntimeEnvironment.getApplication(), PlatterOrderAcitivity.class)
                .putExtra("type", "").putExtra("title", "所有拼盘订单");
        final PlatterOrderAcitivity list = start(PlatterOrderAcitivity.class, all);
        waitUntil(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter() != null);
        // Demo has three platter orders in the store.
        assertEquals(3, rows(list));
        assertEquals("订单编号：PO202612050003", text(row(list, 0), R.id.text_number));
        assertEquals("已付定金", text(row(list, 0), R.id.text_state));
        assertEquals("付尾款", text(row(list, 0), R.id.btn1));
        assertEquals("已生产", text(row(list, 1), R.id.text_state));
        assertEquals("待付款", text(row(list, 2), R.id.text_state));

        // confirm receipt of the produced order (trade_platter): it was invoiced
        row(list, 1).findViewById(R.id.btn1).performClick();
        // After receipt, the state shows as received with an invoice, and the button is hidden but
        // still takes its space.
        waitUntil(() -> text(row(list, 1), R.id.text_state).equals("已收货(已开票)"));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.btn1).getVisibility());

        filter(list, 1);
        assertEquals("待付款拼盘订单", text(list, R.id.title));
        waitUntil(() -> rows(list) == 1);
        assertEquals("盘号：PP2026011", text(row(list, 0), R.id.text2));
        row(list, 0).performClick();
        PlatterOrderInfo info = (PlatterOrderInfo) next(list);
        assertEquals("PO202612010001", text(info, R.id.status));
        assertEquals("等待买家付款", text(info, R.id.orderStauts));
        assertEquals("总价￥1425.0", text(info, R.id.shexes));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn1).getVisibility());
        assertEquals("支付定金", text(info, R.id.btn2));
        info.findViewById(R.id.btn2).performClick();
        Intent deposit = shadowOf(info).getNextStartedActivity();
        assertEquals(PayOrder.class.getName(), deposit.getComponent().getClassName());
        assertEquals(427.5, deposit.getDoubleExtra("orderAmount", 0), 0);
        // Paying the deposit starts PayOrder for 427.5 and finishes the order info screen.
        assertTrue(info.isFinishing());

        row(list, 0).findViewById(R.id.btn2).performClick();
        waitUntil(() -> list.findViewById(R.id.order_null).getVisibility() == View.VISIBLE);
        // Cancelling the only unpaid order empties this filter and stores state 5.
        assertEquals(5, server.store.find("platterOrders", "orderSN", "PO202612010001").getInt("status"));

        // the balance of the order whose deposit is paid
        filter(list, 3);
        // The list only becomes visible once this filter's orders have loaded.
        waitUntil(() -> list.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.btn1).performClick();
        Intent balance = shadowOf(list).getNextStartedActivity();
        assertEquals(PayOrder.class.getName(), balance.getComponent().getClassName());
        assertEquals(1197.0, balance.getDoubleExtra("orderAmount", 0), 0);
        assertEquals(513.0, balance.getDoubleExtra("paymentAmount", 0), 0);
        assertEquals("1", balance.getStringExtra("platter"));

        // no list in the reply for the next filter: the last filter's orders go
        server.on("http://www.server.example:8090/DZLbdapp/jphPlatterOrder/getPlatterOrder.do", r -> StubServer.ok().put("rsList", JSONObject.NULL));
        filter(list, 5);
        waitUntil(() -> list.findViewById(R.id.order_null).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.listview).getVisibility());
    }
}
