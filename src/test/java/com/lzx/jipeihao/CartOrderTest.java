/*
 * Tests the cart, the order page, delivery addresses and coupons against the server's store,
 * logged in as demo from saved preferences. The cart list shows one group row per seller followed
 * by that seller's goods rows. rows and row find these rows by the text they show, and list waits
 * until a ListView has laid out the wanted number of rows. Screens that return a result are
 * started on their own here, so pickCoupon, finishEdit and the address pick hand the result back
 * with receiveResult. Some steps replace a server handler with server.on, so that a reply comes
 * without its data, and then check how the screens cope.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lzx.jipeihao.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Cart, addresses, submitting an order and coupons. */
@Config(qualifiers = "h800dp")
public class CartOrderTest extends AppTestBase {

    /** The screen's list once it shows this many rows. */
    ListView list(Activity screen, int rows) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // getChildCount counts only rows laid out on screen, so the class runs on an 800dp tall
        // screen to let the longest lists here fit and be counted.
        waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /** The cart's rows on screen: seller names and goods names. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), list.getChildAt(i).findViewById(R.id.childName) != null ? R.id.childName : R.id.group_name));
        return names;
    }

    static View row(ListView list, String name) {
        // indexOf gives -1 for a name that is not shown, and getChildAt(-1) gives null, so a
        // missing row fails on the next call made on it.
        return list.getChildAt(rows(list).indexOf(name));
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    JSONObject cartLine(String cartId) {
        // Reads the server's copy of a cart line; it is null once the line is deleted.
        return server.store.find("carts", "cartId", cartId);
    }

    /** The cart as the tab opens it, with the demo account's three lines. */
    CartActivity openCart() throws Exception {
        savedLogin("demo", "123456");
        CartActivity cart = start(CartActivity.class, null);
        // Five rows: the demo account's three lines under their two sellers.
        list(cart, 5);
        return cart;
    }

    @Test
    public void cartGroupsBySellerChecksCountsAndDeletes() throws Exception {
        savedLogin("demo", "123456");
        MainActivity main = start(MainActivity.class, null);
        // A visible badge shows the main screen has loaded the cart count before the cart tab is
        // opened.
        waitUntil(() -> main.findViewById(R.id.msg_text).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.text3).performClick();
        CartActivity cart = (CartActivity) next(main);
        ListView list = list(cart, 5);
        assertEquals("[江城粮油行, 五常大米, 武汉鲜品批发, 精品五花肉, 新鲜土豆]", rows(list).toString());
        // The sum is price times count: this line's two units make 118.00, or 59.00 each.
        assertEquals("￥118.00", text(row(list, "五常大米"), R.id.sum));

        // a row, then its seller's group, then all
        click(row(list, "新鲜土豆"), R.id.childCheck);
        waitUntil(() -> text(cart, R.id.cartNum).equals("1"));
        assertEquals("￥15.00", text(cart, R.id.price));
        click(row(list, "武汉鲜品批发"), R.id.group_check);
        waitUntil(() -> text(cart, R.id.cartNum).equals("2"));
        // Checking the group checks each of its goods: the 15.00 line plus the 162.50 line gives
        // 177.50.
        assertEquals("￥177.50", text(cart, R.id.price));
        assertTrue(((CheckBox) row(list, "精品五花肉").findViewById(R.id.childCheck)).isChecked());
        cart.findViewById(R.id.all_check).performClick();
        waitUntil(() -> text(cart, R.id.cartNum).equals("3"));
        // All three lines: 177.50 + 118.00 = 295.50.
        assertEquals("￥295.50", text(cart, R.id.price));

        // + and − are saved; − stops at the goods' minimum (2)
        click(row(list, "五常大米"), R.id.add);
        // The count is waited for in the store; the line's sum becomes 3 × 59.00 = 177.00 and the
        // total rises by 59.00 to 354.50.
        waitUntil(() -> cartLine("3001").getInt("buycount") == 3);
        assertEquals("￥177.00", text(row(list, "五常大米"), R.id.sum));
        assertEquals("￥354.50", text(cart, R.id.price));
        click(row(list, "五常大米"), R.id.dec);
        waitUntil(() -> cartLine("3001").getInt("buycount") == 2);
        click(row(list, "五常大米"), R.id.dec);
        // No wait is needed here: the refused step changes nothing, so the row still reads 2.
        assertEquals("2", text(row(list, "五常大米"), R.id.BuyNumber));

        // settle opens the order page with the checked goods
        cart.findViewById(R.id.save).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(PostOrder.class.getName(), order.getComponent().getClassName());
        // With the count back at two units, the order page gets the three checked lines as a JSON
        // array and 295.5 as goodsPrice.
        assertEquals(3, new JSONArray(order.getStringExtra("ProductList")).length());
        assertEquals(295.5, order.getDoubleExtra("goodsPrice", 0), 0.001);

        // mistake: nothing checked
        cart.findViewById(R.id.all_check).performClick();
        waitUntil(() -> text(cart, R.id.cartNum).equals("0"));
        cart.findViewById(R.id.save).performClick();
        assertEquals("未选中任何商品", toast());
        // No activity was started, so getNextStartedActivity returns null.
        assertEquals(null, shadowOf(cart).getNextStartedActivity());

        // edit mode deletes the checked row, the tab's badge follows; the seller's one row left checks its group
        cart.findViewById(R.id.edit).performClick();
        assertEquals("完成", text(cart, R.id.edit));
        click(row(list, "精品五花肉"), R.id.childCheck);
        cart.findViewById(R.id.delete).performClick();
        // Deleting the line lowers the main tab's badge from 3 to 2, so the wait covers both the
        // list and the badge.
        waitUntil(() -> list.getChildCount() == 4 && text(main, R.id.msg_text).equals("2"));
        assertEquals("[江城粮油行, 五常大米, 武汉鲜品批发, 新鲜土豆]", rows(list).toString());
        assertEquals(null, cartLine("3002"));
        assertEquals("0", text(cart, R.id.cartNum));
        assertEquals("￥0.00", text(cart, R.id.price));
        click(row(list, "新鲜土豆"), R.id.childCheck);
        // Once the seller has one line left, checking that line checks its group too.
        assertTrue(((CheckBox) row(list, "武汉鲜品批发").findViewById(R.id.group_check)).isChecked());

        // all deleted: the empty view
        cart.findViewById(R.id.all_check).performClick();
        cart.findViewById(R.id.delete).performClick();
        waitUntil(() -> cart.findViewById(R.id.cart_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.layout_settle).getVisibility());
    }

    /** Taps the order page's coupon entry, picks that row of the list it opens and hands it back. */
    void pickCoupon(PostOrder order, int row) throws Exception {
        order.findViewById(R.id.layout_coupon).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        UserPlatterCoupon coupons = start(UserPlatterCoupon.class, pick);
        ListView list = list(coupons, 2);
        list.performItemClick(list.getChildAt(row), row, row);
        // The picker's result does not reach the order page by itself here, so its result code and
        // intent are handed back with receiveResult.
        shadowOf(order).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    @Test
    public void orderFromCartUsesCouponAndOpensPayment() throws Exception {
        CartActivity cart = openCart();
        ListView list = list(cart, 5);
        // Checking the second seller's group selects its two lines, 177.50 in all.
        click(row(list, "武汉鲜品批发"), R.id.group_check);
        waitUntil(() -> text(cart, R.id.cartNum).equals("2"));
        cart.findViewById(R.id.save).performClick();
        PostOrder order = (PostOrder) next(cart);

        // goods under their supplier, totals, the default address
        waitUntil(() -> text(order, R.id.order_name).equals("收货人：张三"));
        // The order page shows the address as the field's hint rather than its text.
        assertEquals("收货地址：湖北省武汉市武昌区中山路100号", ((TextView) order.findViewById(R.id.order_address)).getHint().toString());
        // Three rows: the supplier's header and its two goods.
        ListView goods = list(order, 3);
        assertEquals("武汉鲜品批发", text(goods.getChildAt(0), R.id.shop_name));
        assertEquals("精品五花肉", text(goods.getChildAt(1), R.id.childName));
        assertEquals("￥162.50", text(goods.getChildAt(1), R.id.sum));
        assertEquals("￥177.50", text(order, R.id.price2));
        click(goods.getChildAt(2), R.id.add);
        // + on the 15.00 line raises the total to 192.50.
        assertEquals("￥192.50", text(order, R.id.price));

        // coupons of goods: 满500 is refused for 192.50, the other one is taken
        pickCoupon(order, 1);
        pickCoupon(order, 0);
        waitUntil(() -> text(order, R.id.coupon).equals("已使用"));
        assertEquals("-￥10", text(order, R.id.amount));
        // 192.50 − 10 = 182.50.
        assertEquals("￥182.50", text(order, R.id.price));

        // submit: the order is made, the coupon redeemed, the cart cleared, payment opened
        order.findViewById(R.id.save).performClick();
        waitUntil(order::isFinishing);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PayOrder.class.getName(), pay.getComponent().getClassName());
        // orderAmount carries the total after the coupon, 182.5, and orderSN finds the new order
        // in the store.
        assertEquals(182.5, pay.getDoubleExtra("orderAmount", 0), 0.001);
        JSONObject made = server.store.find("orders", "orderSN", pay.getStringExtra("orderSN"));
        assertEquals(1, made.getInt("orderStauts"));
        assertEquals("shop1", made.getString("seller"));
        // The second goods line's number is 2, from the + tap above.
        assertEquals(2, made.getJSONArray("goodList").getJSONObject(1).getInt("number"));
        assertEquals("1", server.store.find("coupons", "no", "C1001").getString("used"));
        // The cart reloads without the ordered lines, leaving the other seller's group and its
        // line.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("[江城粮油行, 五常大米]", rows(list).toString());
    }

    @Test
    public void cartCountsInACommaLocaleAndEachSupplierIsChargedItsOwnGoods() throws Exception {
        // prices written with a decimal comma: a second change of the selection still counts
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        CartActivity cart = openCart();
        ListView list = list(cart, 5);
        try {
            click(row(list, "新鲜土豆"), R.id.childCheck);
            click(row(list, "五常大米"), R.id.childCheck);
            waitUntil(() -> text(cart, R.id.cartNum).equals("2"));
            // 15.00 + 118.00 = 133.00, written as 133,00 under the German locale.
            assertEquals("￥133,00", text(cart, R.id.price));
        } finally {
            // Restoring the locale in finally keeps the German default out of the later steps,
            // even when an assertion fails.
            Locale.setDefault(locale);
        }

        // goods of two suppliers: one order each, for its own goods
        cart.findViewById(R.id.save).performClick();
        PostOrder order = (PostOrder) next(cart);
        waitUntil(() -> text(order, R.id.order_name).equals("收货人：张三"));
        order.findViewById(R.id.save).performClick();
        waitUntil(order::isFinishing);
        // With goods from two suppliers, the page opens the order list rather than payment.
        assertEquals(UserOrder.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        List<String> amounts = new ArrayList<>();
        // Only orders whose addTime is today's date are counted.
        for (JSONObject made : server.store.table("orders"))
            if (made.getString("addTime").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
                amounts.add(made.getString("seller") + " " + made.getString("orderAmount"));
        // Sorting fixes the order of the two entries; the amounts are the two lines' own sums,
        // 15.00 and 118.00.
        Collections.sort(amounts);
        assertEquals("[shop1 15.00, shop2 118.00]", amounts.toString());

        // an order reply without its id: no coupon redeemed, no payment opened
        waitUntil(() -> list.getChildCount() == 2);
        cart.findViewById(R.id.all_check).performClick();
        cart.findViewById(R.id.save).performClick();
        PostOrder failed = (PostOrder) next(cart);
        waitUntil(() -> text(failed, R.id.order_name).equals("收货人：张三"));
        pickCoupon(failed, 0);
        waitUntil(() -> text(failed, R.id.coupon).equals("已使用"));
        // server.on replaces the handler for this address, so the order request that follows gets
        // a bare ok reply.
        server.on("http://www.server.example:8090/DZLbdapp/jphOrderApp/getOrderInfo.do", r -> StubServer.ok());
        failed.findViewById(R.id.save).performClick();
        waitUntil(() -> "提交失败".equals(toast()));
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertEquals("0", server.store.find("coupons", "no", "C1001").getString("used"));

        // a cart reply without its carts leaves the cart as it was
        int[] asked = {0};
        // The cart endpoint now answers a bare ok, and the array counts how often it is asked.
        server.on("http://www.server.example:8090/DZLbdapp/dzCartTable/getCartList.do", r -> {
            asked[0]++;
            return StubServer.ok();
        });
        CartActivity broken = start(CartActivity.class, null);
        waitUntil(() -> asked[0] == 1);
        // The pause gives a late reply time to arrive, and the idle then runs it before the list
        // is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) broken.findViewById(R.id.listview)).getChildCount());
    }

    /** Taps a region field and picks the name in the dialog that opens. */
    static void pickRegion(Activity screen, int field, String name) {
        screen.findViewById(field).performClick();
        // Idling lets the dialog that the tap opened show, so its list can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        for (int i = 0; i < areas.getChildCount(); i++)
            if (text(areas.getChildAt(i), R.id.area_name).equals(name))
                areas.performItemClick(areas.getChildAt(i), i, i);
    }

    /** Saves or deletes on the edit screen, hands its result back to the list and waits for the reload. */
    void finishEdit(UserAddress addresses, Activity edit, int button, int rows) throws Exception {
        edit.findViewById(button).performClick();
        waitUntil(edit::isFinishing);
        // The edit screen's own start intent is passed back as the request, together with its
        // result code and data.
        shadowOf(addresses).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Waiting for the row count shows the list has reloaded after the result.
        list(addresses, rows);
    }

    @Test
    public void addressesAreAddedEditedDeletedAndPickedForAnOrder() throws Exception {
        savedLogin("demo", "123456");
        UserAddress addresses = start(UserAddress.class, new Intent(RuntimeEnvironment.getApplication(), UserAddress.class));
        ListView list = list(addresses, 2);
        assertEquals("收货人：张三", text(list.getChildAt(0), R.id.consignee));
        assertEquals("收货地址：湖北省武汉市武昌区中山路100号", text(list.getChildAt(0), R.id.address));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.address_default).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.address_default).getVisibility());
        // the default's row recycled for the other address shows no default mark
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(View.GONE, recycled.findViewById(R.id.address_default).getVisibility());

        // add: no region yet, then a bad mobile, then saved as the default
        addresses.findViewById(R.id.btn_add).performClick();
        UserAddressEdit edit = (UserAddressEdit) next(addresses);
        assertEquals("新增收货地址", text(edit, R.id.title));
        type(edit, R.id.address, "珞喻路1号");
        type(edit, R.id.consignee, "王五");
        type(edit, R.id.mobile, "1370000");
        edit.findViewById(R.id.btn_save).performClick();
        // This refusal and the next are toasts shown right on the tap, with no server reply.
        assertEquals("请选择省市区", toast());
        pickRegion(edit, R.id.area1, "湖北省");
        pickRegion(edit, R.id.area2, "武汉市");
        pickRegion(edit, R.id.area3, "洪山区");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("手机输入有误", toast());
        type(edit, R.id.mobile, "13700000003");
        // check makes the new address the default, so after saving, the mark moves from row 0 to
        // the new row 2.
        edit.findViewById(R.id.check).performClick();
        finishEdit(addresses, edit, R.id.btn_save, 3);
        assertEquals("收货地址：湖北省武汉市洪山区珞喻路1号", text(list.getChildAt(2), R.id.address));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.address_default).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.address_default).getVisibility());

        // edit the second one from its edit icon, delete the new one from its row
        click(list.getChildAt(1), R.id.address_edit);
        edit = (UserAddressEdit) next(addresses);
        // The edit screen opens filled with the address's saved fields.
        assertEquals("天河区", text(edit, R.id.area3));
        assertEquals("李四", text(edit, R.id.consignee));
        // a new province without a city leaves no county to pick
        pickRegion(edit, R.id.area1, "湖北省");
        pickRegion(edit, R.id.area3, "天河区");
        // area3 keeps its placeholder, and saving is refused until all three areas are picked
        // again.
        assertEquals("请选择区", text(edit, R.id.area3));
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择省市区", toast());
        pickRegion(edit, R.id.area1, "广东省");
        pickRegion(edit, R.id.area2, "广州市");
        pickRegion(edit, R.id.area3, "天河区");
        type(edit, R.id.consignee, "李小四");
        finishEdit(addresses, edit, R.id.btn_save, 3);
        // The reload may still show the old name at first, so the new name is waited for.
        waitUntil(() -> text(list.getChildAt(1), R.id.consignee).equals("收货人：李小四"));
        list.performItemClick(list.getChildAt(2), 2, 2);
        finishEdit(addresses, next(addresses), R.id.btn_del, 2);

        // from the order page the list hands back the tapped address
        CartActivity cart = openCart();
        cart.findViewById(R.id.all_check).performClick();
        cart.findViewById(R.id.save).performClick();
        PostOrder order = (PostOrder) next(cart);
        order.findViewById(R.id.layout_address).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        UserAddress picker = start(UserAddress.class, pick);
        list(picker, 2).performItemClick(list(picker, 2).getChildAt(1), 1, 1);
        // A tap finishes the picker at once, which this check confirms without waiting.
        assertTrue(picker.isFinishing());
        shadowOf(order).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("收货人：李小四", text(order, R.id.order_name));
        assertEquals("收获地址：广东省广州市天河区天河路8号", text(order, R.id.order_address));

        // an answer without the list still closes the loading overlay
        server.on("http://www.server.example:8090/DZLbdapp/appInterface/addressInfo.do", request -> StubServer.ok());
        start(UserAddress.class, new Intent(RuntimeEnvironment.getApplication(), UserAddress.class));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void couponsLeaveOutExpiredOnesAndAreHandedToAnOrderPage() throws Exception {
        savedLogin("demo", "123456");
        UserPlatterCoupon mine = start(UserPlatterCoupon.class, new Intent(RuntimeEnvironment.getApplication(), UserPlatterCoupon.class));
        ListView list = list(mine, 3);
        assertEquals("优惠券", text(mine, R.id.title));
        assertEquals("无门槛减10元", text(list.getChildAt(0), R.id.useGradeStr));
        assertEquals("使用期限：2099-12-31", text(list.getChildAt(0), R.id.useEndTime));
        assertEquals("满500减50元", text(list.getChildAt(1), R.id.useGradeStr));
        assertEquals("拼盘专享减100元", text(list.getChildAt(2), R.id.useGradeStr));

        // the platter order page asks for platter coupons and gets the tapped one back
        Intent platter = new Intent(RuntimeEnvironment.getApplication(), UserPlatterCoupon.class).putExtra("planRange", 1);
        UserPlatterCoupon picker = start(UserPlatterCoupon.class, platter);
        assertEquals("拼盘优惠券", text(picker, R.id.title));
        list(picker, 1).performItemClick(list(picker, 1).getChildAt(0), 0, 0);
        // A tap returns result code 4 with the coupon's no, password and amount.
        assertEquals(4, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("C2001", result.getStringExtra("no"));
        assertEquals("830001", result.getStringExtra("password"));
        assertEquals(100, result.getIntExtra("amount", 0));

        // none left: the hint shows
        for (JSONObject coupon : server.store.table("coupons"))
            coupon.put("used", "1");
        UserPlatterCoupon none = start(UserPlatterCoupon.class, platter);
        waitUntil(() -> none.findViewById(R.id.none_hint).getVisibility() == View.VISIBLE);
        assertEquals("暂无优惠券", text(none, R.id.none_hint));
        assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getChildCount());
    }
}
