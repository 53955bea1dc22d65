/*
 * Tests PayOrder for a single order of 128.50. Each test starts from the same PayOrder opened in
 * openPayOrder and reaches other screens from it. Payment with the app's own method goes through
 * the popup opened by payWindow. The bank card list is bound from PayBank and PayBankAdd. The
 * quick-pay path runs through UnionpayActivity. Results between activities are passed by hand with
 * receiveResult, and server.urls records every requested URL so tests can check that no password
 * or card number travels in one.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinaums.pppay.quickpay.service.QuickPayService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Pay, bank cards and UnionPay. */
public class PayTest extends AppTestBase {
    /**
     * Shared with every test; the first test replaces it with a second PayOrder for the deposit
     * case.
     */
    PayOrder pay;

    /** An order of one supplier, opened as PostOrder opens it after submitting. */
    @Before
    public void openPayOrder() {
        // The login is saved first so the pay screens can fetch the account's cards. The extras
        // match what an order submit passes.
        savedLogin("demo", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrder.class);
        intent.putExtra("orderSN", "5001");
        intent.putExtra("orderAmount", 128.5);
        intent.putExtra("platter", "0");
        pay = start(PayOrder.class, intent);
        assertEquals("订单编号：5001", text(pay, R.id.orderSN));
        assertEquals("￥128.50", text(pay, R.id.orderAmount));
    }

    private View payWindow() {
        // Choosing the app's own method and tapping next opens the pay popup; its content view is
        // returned for the checks.
        pay.findViewById(R.id.text_jph).performClick();
        pay.findViewById(R.id.next).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void jipeihaoPayIsAnsweredUnpaidThenOrdersOpen() throws Exception {
        final View window = payWindow();
        // The default card arrives asynchronously, so the test waits until the bank line ends with
        // its last four digits.
        waitUntil(() -> text(window, R.id.bank).endsWith("（4567）"));
        assertEquals("付款方式：中国建设银行（4567）", text(window, R.id.bank));
        assertEquals("128.50元", text(window, R.id.orderAmount));

        window.findViewById(R.id.next).performClick();
        // An empty password is rejected with a toast before anything is sent.
        assertEquals("请输入支付密码", toast());

        ((EditText) window.findViewById(R.id.paypwd)).setText("888888");
        window.findViewById(R.id.next).performClick();
        waitUntil(pay::isFinishing);
        // The server answers that the order is unpaid; the screen still finishes and opens the
        // order list on all orders.
        assertEquals("订单5001未支付：支付服务替身不扣款", toast());
        Intent orders = shadowOf(pay).getNextStartedActivity();
        assertEquals(UserOrder.class.getName(), orders.getComponent().getClassName());
        assertEquals("所有订单", orders.getStringExtra("title"));

        // a platter's deposit goes the same way; neither password is in a URL
        Intent platter = new Intent(pay.getIntent()).putExtra("subscription", 30.0);
        pay = start(PayOrder.class, platter);
        final View deposit = payWindow();
        waitUntil(() -> text(deposit, R.id.bank).endsWith("（4567）"));
        ((EditText) deposit.findViewById(R.id.paypwd)).setText("888888");
        deposit.findViewById(R.id.next).performClick();
        waitUntil(pay::isFinishing);
        assertEquals(PlatterOrderAcitivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // The URL list is the failure message, so a failing run shows what was requested.
        assertTrue(server.urls.toString(), server.urls.stream().noneMatch(url -> url.contains("paypwd")));
    }

    @Test
    public void bankCardIsBoundListedAndPicked() throws Exception {
        final View window = payWindow();
        window.findViewById(R.id.payway).performClick();
        final PayBank banks = (PayBank) next(pay);
        final ListView list = (ListView) banks.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("中国建设银行（4567）", text(list.getChildAt(0), R.id.bank));

        banks.findViewById(R.id.btn_add).performClick();
        final PayBankAdd add = (PayBankAdd) next(banks);
        ((EditText) add.findViewById(R.id.certId)).setText("420100199202025678");
        ((EditText) add.findViewById(R.id.cardNo)).setText("6225880012344321");
        ((EditText) add.findViewById(R.id.usrName)).setText("张三");
        ((EditText) add.findViewById(R.id.mobile)).setText("13800000001");
        add.findViewById(R.id.next).performClick();
        // The pay password is still empty at this point, so the form is incomplete.
        assertEquals("请输入完整信息", toast());

        ((EditText) add.findViewById(R.id.paypwd)).setText("666666");
        add.findViewById(R.id.bankNum).performClick();
        // clickOnItem(10) picks the eleventh entry of the bank dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        assertEquals("招商银行", text(add, R.id.bankNum));
        add.findViewById(R.id.next).performClick();
        waitUntil(add::isFinishing);

        // The add screen's result goes to the card list by hand, and the list reloads to two
        // cards.
        shadowOf(banks).receiveResult(new Intent(banks, PayBankAdd.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("招商银行（4321）", text(list.getChildAt(1), R.id.bank));

        // Picking a card finishes PayBank, and its result updates the payment method in the
        // still-open popup.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(banks.isFinishing());
        shadowOf(pay).receiveResult(new Intent(pay, PayBank.class), shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("付款方式：招商银行（4321）", text(window, R.id.bank));
        assertTrue(server.urls.stream().noneMatch(url -> url.contains("cardNo") || url.contains("paypwd")));

        // a list that fails to load closes the loading overlay and says so
        server.on("http://www.server.example/member/mgetBank.php", request -> {
            throw new IllegalStateException("down");
        });
        window.findViewById(R.id.payway).performClick();
        next(pay);
        waitUntil(() -> "获取银行卡失败".equals(toast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unionPayShowsTheUnpaidAnswer() throws Exception {
        pay.findViewById(R.id.text_uni).performClick();
        pay.findViewById(R.id.next).performClick();
        Intent payUni = shadowOf(pay).getNextStartedActivity();
        UnionpayActivity uni = start(UnionpayActivity.class, payUni);
        assertEquals("5001", text(uni, R.id.tv_merOrderID));
        assertEquals("￥128.50", text(uni, R.id.tv_amount));
        // the quick-pay app is not installed yet
        uni.findViewById(R.id.btn_order_pay).performClick();
        // Without a bound service, the callback line shows the failure text followed by the
        // not-connected reason.
        assertEquals(uni.getString(R.string.pay_fail) + "：支付服务未连接", text(uni, R.id.tv_callback));

        // Registering this component with bindService lets the next UnionpayActivity bind, so its
        // payment reaches the service and gets the unpaid answer.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.chinaums.pppay", QuickPayService.class.getName()), new QuickPayService());
        uni = start(UnionpayActivity.class, payUni);
        uni.findViewById(R.id.btn_order_pay).performClick();
        assertEquals(uni.getString(R.string.pay_fail) + "：订单5001未支付", text(uni, R.id.tv_callback));
    }
}
