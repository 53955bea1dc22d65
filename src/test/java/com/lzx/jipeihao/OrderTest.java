/*
 * Tests the demo account's order list, filter popup, order detail and review screens against the
 * test server's order table. Several helpers share the work. orders opens the list as a logged-in
 * user. rows and row read laid-out rows. reloads performs an action and waits for a new adapter
 * with the expected row count. filter picks a state from the title popup. The tests run in
 * sequence on one list, so each step's expected counts follow from the state changes made before
 * it.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My orders, order detail and review: the demo account's orders 9001-9006 (orders.json). */
public class OrderTest extends AppTestBase {

    /** The order list as PayOrder and PostOrder open it. */
    private UserOrder orders(String type, String title) throws Exception {
        // The login is saved before the start so the list can request the account's orders. The
        // type and title extras pick which state is listed and what the title shows.
        savedLogin("demo", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOrder.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        UserOrder list = start(UserOrder.class, intent);
        waitUntil(() -> rows(list) > 0);
        return list;
    }

    private static int rows(Activity list) {
        ListView view = (ListView) list.findViewById(R.id.listview);
        // This returns 0 both when no adapter is set and when no child is laid out yet, so waiting
        // for more than 0 waits for rows that are actually on screen.
        return view.getAdapter() == null || view.getChildCount() == 0 ? 0 : view.getAdapter().getCount();
    }

    /** The row of that position, scrolled into view. */
    private static View row(Activity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.listview);
        // setSelection scrolls the list and idling the looper lays it out. The child index is
        // relative to the first visible row: position 5 with row 3 first visible is child 2.
        view.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    /** Does what changes the list and waits until it has loaded again with the given number of rows. */
    private void reloads(Activity list, Runnable action, int count) throws Exception {
        // The adapter is captured first because a reload can keep the same count. Under all
        // orders, a state change leaves 6 rows, so only a new adapter instance shows that the
        // reload happened.
        ListAdapter before = ((ListView) list.findViewById(R.id.listview)).getAdapter();
        action.run();
        waitUntil(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter() != before && rows(list) == count);
    }

    /** Taps the title and picks a state in the filter popup. */
    private void filter(UserOrder list, int position) {
        list.findViewById(R.id.title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView states = (ListView) popup.getContentView().findViewById(R.id.listView);
        // The popup must offer five states; the position passed in picks among them.
        assertEquals(5, states.getAdapter().getCount());
        states.performItemClick(states.getChildAt(position), position, position);
        // Picking a state must also dismiss the popup.
        assertTrue(!popup.isShowing());
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    @Test
    public void ordersFilterByStateAndEachButtonChangesTheOrder() throws Exception {
        // An empty type asks for orders in every state.
        UserOrder list = orders("", "所有订单");
        assertEquals(6, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        View first = row(list, 0); // 9006, under appeal
        assertEquals("武汉鲜品批发", text(first, R.id.item_orderlist_shopName));
        assertEquals("异常申诉", text(first, R.id.item_orderlist_state));
        assertEquals("\uffe530.00", text(first, R.id.item_orderlist_cost));
        assertEquals("新鲜土豆", text(first, R.id.childName));
        assertEquals("取消申诉", text(first, R.id.btn1));
        assertEquals(View.GONE, first.findViewById(R.id.btn2).getVisibility());

        // The row count stays at 6 because the order only changes state; reloads tells the reload
        // apart by the new adapter.
        reloads(list, () -> click(row(list, 0), R.id.btn1), 6); // withdraw the appeal: 10 -> 3
        assertEquals("等待买家确认", text(row(list, 0), R.id.item_orderlist_state));
        assertEquals("确认收货", text(row(list, 0), R.id.btn1));
        assertEquals("异常申诉", text(row(list, 0), R.id.btn2));

        reloads(list, () -> filter(list, 3), 3); // 待自提: 9006, 9003 and 9002 (appealed before: no appeal button)
        assertEquals("待自提订单", text(list, R.id.title));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.btn2).getVisibility());
        reloads(list, () -> click(row(list, 0), R.id.btn2), 2); // appeal 9006: 3 -> 10
        assertEquals("江城粮油行", text(row(list, 0), R.id.item_orderlist_shopName));
        reloads(list, () -> click(row(list, 0), R.id.btn1), 1); // 9003 received: 3 -> 4

        // a state without orders shows the empty hint
        filter(list, 2);
        // Not done with reloads, because nothing may be laid out and the adapter may not be
        // replaced; the empty hint is the signal instead.
        waitUntil(() -> list.findViewById(R.id.order_null).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));

        reloads(list, () -> filter(list, 4), 2); // 待评价: the received 9003 and 9001
        assertEquals(View.GONE, list.findViewById(R.id.order_null).getVisibility());
        assertEquals("交易成功", text(row(list, 0), R.id.item_orderlist_state));
        assertEquals("立即评价", text(row(list, 0), R.id.btn1));
        click(row(list, 0), R.id.btn1);
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(UserOrderComment.class.getName(), review.getComponent().getClassName());
        // The default of 0 makes a missing orderid fail this check.
        assertEquals(9003L, review.getLongExtra("orderid", 0));
        click(row(list, 1), R.id.item_orderlist_shopName);
        Intent shop = shadowOf(list).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("shop2", shop.getStringExtra("username"));
        assertEquals("江城粮油行", shop.getStringExtra("company"));

        reloads(list, () -> filter(list, 1), 2); // 待付款: 9005, 9004
        assertEquals("取消订单", text(row(list, 0), R.id.btn2));
        reloads(list, () -> click(row(list, 0), R.id.btn2), 1); // cancel 9005: 1 -> 8
        assertEquals("\uffe5162.50", text(row(list, 0), R.id.item_orderlist_cost));
        click(row(list, 0), R.id.btn1); // pay 9004
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(PayOrder.class.getName(), pay.getComponent().getClassName());
        assertEquals("201604289004", pay.getStringExtra("orderSN"));
        assertEquals(162.5, pay.getDoubleExtra("orderAmount", 0), 0.001);
        assertEquals("0", pay.getStringExtra("platter"));
        // Starting payment also finishes the order list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void cancellingTheLastOrderOfAStateShowsTheEmptyHint() throws Exception {
        UserOrder list = orders("1", "待付款订单");
        reloads(list, () -> click(row(list, 0), R.id.btn2), 1); // cancel 9005
        // The last cancel empties the list, so the wait is on the empty hint. The idle that
        // follows lets the ListView drop its old children before the count is read.
        click(row(list, 0), R.id.btn2); // cancel 9004: none left
        waitUntil(() -> list.findViewById(R.id.order_null).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) list.findViewById(R.id.listview)).getChildCount());
    }

    @Test
    public void orderDetailShowsTheOrderAndWithdrawsTheAppeal() throws Exception {
        UserOrder list = orders("", "所有订单");
        ListView goods = (ListView) row(list, 0).findViewById(R.id.item_orderlist_goodslist);
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        // peek leaves the intent queued so next can start the detail from it; the same intent is
        // reused later to send the result back to the list.
        Intent sent = shadowOf(list).peekNextStartedActivity();
        UserOrderDetail detail = (UserOrderDetail) next(list);
        assertEquals(9006L, sent.getLongExtra("orderid", 0));
        waitUntil(() -> text(detail, R.id.status).length() > 0);
        assertEquals("订单号：201605029006", text(detail, R.id.status));
        assertEquals("异常申诉", text(detail, R.id.orderStauts));
        assertEquals("应付总价￥30.00", text(detail, R.id.shexes));
        assertEquals("交易时间：2016-05-02 10:00:00", text(detail, R.id.addTime));
        assertEquals("收货人：张三", text(detail, R.id.consignee));
        assertEquals("共2件商品   ", text(detail, R.id.goods_size));
        assertEquals("新鲜土豆", text(detail, R.id.childName));
        assertEquals("￥15", text(detail, R.id.BuyPrice));
        assertEquals(View.GONE, detail.findViewById(R.id.btn1).getVisibility());
        assertEquals("取消申诉", text(detail, R.id.btn2));

        detail.findViewById(R.id.btn2).performClick(); // withdraw the appeal: 10 -> 3
        waitUntil(detail::isFinishing);
        // The detail's result is handed to the list by hand with receiveResult; the list then
        // reloads all six orders.
        reloads(list, () -> shadowOf(list).receiveResult(sent, shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent()), 6);
        assertEquals("等待买家确认", text(row(list, 0), R.id.item_orderlist_state));
        assertEquals("确认收货", text(row(list, 0), R.id.btn1));
    }

    @Test
    public void reviewNeedsStarsAndTextOnEveryLineThenClosesTheOrderForReview() throws Exception {
        UserOrder list = orders("4", "待评价订单");
        click(row(list, 0), R.id.btn1); // 9001: 五常大米 and 金龙鱼花生油
        Intent sent = shadowOf(list).peekNextStartedActivity();
        UserOrderComment comment = (UserOrderComment) next(list);
        ListView lines = (ListView) comment.findViewById(R.id.goodslist);
        waitUntil(() -> lines.getChildCount() == 2);
        assertEquals("订单号：201604209001", text(comment, R.id.ordersn));
        assertEquals("五常大米", text(lines.getChildAt(0), R.id.goods_name));
        assertEquals("5L/桶", text(lines.getChildAt(1), R.id.goods_spec));
        // the first row drawn once for the second line and then again for its own
        lines.getAdapter().getView(1, lines.getChildAt(0), lines);
        lines.getAdapter().getView(0, lines.getChildAt(0), lines);

        ((RatingBar) lines.getChildAt(0).findViewById(R.id.rbar)).setRating(5);
        ((EditText) lines.getChildAt(0).findViewById(R.id.item_message)).setText("米很香");
        ((RatingBar) lines.getChildAt(1).findViewById(R.id.rbar)).setRating(4);
        comment.findViewById(R.id.finish).performClick();
        // Every line that has stars also needs text, so the order must stay open here.
        assertEquals("请填写您的评论", toast()); // the second line has stars but no text
        assertTrue(!comment.isFinishing());

        ((EditText) lines.getChildAt(1).findViewById(R.id.item_message)).setText("油不错");
        comment.findViewById(R.id.finish).performClick();
        waitUntil(comment::isFinishing);
        // Result code 3 is the code the list is given below when the review is reported back.
        assertEquals(3, shadowOf(comment).getResultCode());
        JSONObject stored = server.store.find("comments", "sellerComment", "油不错");
        // The stored comment is found by the second line's text; the expected star value of 4 is
        // the rating set on that line.
        assertEquals("102", stored.getString("mallid"));
        assertEquals(4, stored.getInt("sellerStar"));

        // Only one order is left awaiting review, so the list reloads to a single row.
        reloads(list, () -> shadowOf(list).receiveResult(sent, 3, shadowOf(comment).getResultIntent()), 1);
        assertEquals("交易成功", text(row(list, 0), R.id.item_orderlist_state));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn1).getVisibility()); // no longer open for review
    }
}
