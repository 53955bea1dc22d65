/*
 * Drives the login, registration, password reset and phone binding screens through Robolectric and
 * checks them against the server's store. Each test starts an activity, types into its fields and
 * taps its buttons, then reaches the following screen with next, which starts the activity the
 * last one launched. Checks made on the screen itself are asserted right after a tap. Replies from
 * the server come on other threads, so those steps wait with waitUntil, and reads of the store go
 * through locked. smsCode gets the verification code the server recorded, so a test can type it
 * back.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.lzx.jipeihao.http.HttpBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** Login, register, forgotten password and binding a phone. */
public class AccountTest extends AppTestBase {

    static void click(Activity a, int id) {
        // performClick runs the view's click listener at once, on the calling thread.
        a.findViewById(id).performClick();
    }

    /** Reads the stand-in's store under its lock (its handlers run on other threads). */
    static <T> T locked(Object store, Callable<T> read) throws Exception {
        synchronized (store) {
            return read.call();
        }
    }

    /** The code that the SMS stand-in sent last to mobile, once it is there. */
    String smsCode(final String mobile) throws Exception {
        // A one-element array lets the lambda hand the code out, since a local captured by a
        // lambda must be effectively final.
        final String[] code = {null};
        waitUntil(() -> locked(server.store, () -> {
            List<JSONObject> sms = server.store.where("sms", "mobile", mobile);
            // Takes the newest message for that number, so a second request for the same number
            // yields the latest code; a missing or empty code counts as not there yet.
            code[0] = sms.isEmpty() ? null : sms.get(sms.size() - 1).optString("code", null);
            return code[0] != null && !code[0].isEmpty();
        }));
        return code[0];
    }

    /** The personal tab of the main screen: guest or the saved login. */
    static View personal(MainActivity main) {
        // Idling the main looper lets the tab switch and its fragment transaction run before the
        // fragment is looked up by its tag.
        click(main, R.id.text4);
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
    }

    @Test
    public void loginChecksFieldsThenLogsInAndThePersonalCentreFollows() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        final View personal = personal(main);
        assertEquals(View.VISIBLE, personal.findViewById(R.id.layout1).getVisibility());
        personal.findViewById(R.id.next).performClick();
        final Activity login = next(main);

        // With both fields empty the tap is refused on the screen itself, so the notice is
        // asserted without waiting.
        click(login, R.id.next);
        assertEquals("请输入您的账户名", text(login, R.id.notice));
        type(login, R.id.username, "demo");
        type(login, R.id.password, "123");
        // A three-character password brings up the password notice, again at once, with no server
        // reply.
        click(login, R.id.next);
        assertEquals("请输入您的密码", text(login, R.id.notice));
        type(login, R.id.password, "654321");
        click(login, R.id.next);
        // A six-character password that is wrong is checked by the server, so its notice is waited
        // for.
        waitUntil(() -> text(login, R.id.notice).equals("账号或密码错误"));

        // After imgv2 the password field masks its text, and imgv1 empties the user name field.
        click(login, R.id.imgv2);
        assertTrue(((EditText) login.findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.imgv1);
        assertEquals("", text(login, R.id.username));
        type(login, R.id.username, "demo");
        type(login, R.id.password, "123456");
        click(login, R.id.next);
        // A good login closes the screen, sets HttpBase.islogin and saves the user name in the
        // default preferences.
        waitUntil(login::isFinishing);
        assertTrue(HttpBase.islogin);
        assertEquals("demo", PreferenceManager.getDefaultSharedPreferences(login).getString("username", ""));

        // loginEvent: the personal centre shows the account from getUserInfo
        waitUntil(() -> text(personal, R.id.Mobile).equals("13800000001"));
        assertEquals("demo", text(personal, R.id.name));
    }

    @Test
    public void registerWithTheSmsCodeGetsACouponAndLogsIn() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        personal(main).findViewById(R.id.register).performClick();
        final Activity register = next(main);
        type(register, R.id.mobile, "1381234");
        click(register, R.id.next);
        // A seven-digit number is refused on the tap, with no wait.
        assertEquals("手机号错误，请再次确认", text(register, R.id.notice));
        type(register, R.id.mobile, "13800000001");
        click(register, R.id.next);
        // A number already in the store is refused by the server, so this step waits.
        waitUntil(() -> text(register, R.id.notice).equals("该手机号已注册"));
        type(register, R.id.mobile, "13812345678");
        click(register, R.id.next);
        // A new number closes the first screen and opens the second, where the code and password
        // are entered.
        waitUntil(register::isFinishing);

        final Activity register2 = next(register);
        click(register2, R.id.getcode);
        type(register2, R.id.usercode, smsCode("13812345678"));
        type(register2, R.id.password, "secret1");
        type(register2, R.id.password2, "secret1");
        click(register2, R.id.next);
        waitUntil(register2::isFinishing);
        assertEquals("13812345678", HttpBase.username);
        // achieveJ: the registration coupon is granted
        waitUntil(() -> locked(server.store, () -> server.store.where("coupons", "username", "13812345678").size() == 1));
        assertEquals("789176853156594", server.store.find("coupons", "username", "13812345678").getString("activityId"));

        // After registering, the login screen opens with the new number already filled in.
        final Activity login = next(register2);
        assertEquals("13812345678", text(login, R.id.username));
        type(login, R.id.password, "secret1");
        click(login, R.id.next);
        waitUntil(login::isFinishing);
        assertTrue(HttpBase.islogin);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Activity login = start(UserLogin.class, null);
        click(login, R.id.forget);
        final Activity forget = next(login);
        type(forget, R.id.username, "13812345678");
        click(forget, R.id.getcode);
        // For a number with no account the server's notice is waited for.
        waitUntil(() -> text(forget, R.id.notice).equals("账户不存在"));
        type(forget, R.id.username, "13800000001");
        click(forget, R.id.getcode);
        String code = smsCode("13800000001");
        // The notice masks the middle of the number: 13800000001 keeps its first three and last
        // four digits, giving 138****0001.
        assertEquals("请输入电话号码138****0001收到的验证码", text(forget, R.id.notice));
        // Appending a digit makes a code that cannot match the one sent.
        type(forget, R.id.usercode, code + "9");
        click(forget, R.id.next);
        waitUntil(() -> text(forget, R.id.notice).equals("验证码错误"));
        type(forget, R.id.usercode, code);
        click(forget, R.id.next);
        waitUntil(forget::isFinishing);

        final Activity reset = next(forget);
        // Both password checks on the reset screen run on the tap: "abc" is shorter than six
        // characters, then two different entries are refused.
        type(reset, R.id.password, "abc");
        click(reset, R.id.next);
        assertEquals("密码应为6-16位字母、数字或符号组成", text(reset, R.id.notice2));
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.password2, "newpass2");
        click(reset, R.id.next);
        assertEquals("两次密码不一致，请重新输入", text(reset, R.id.notice3));
        type(reset, R.id.password2, "newpass1");
        click(reset, R.id.next);
        waitUntil(reset::isFinishing);
        assertEquals("新密码设置成功", toast());

        // The number that was reset belongs to demo, so logging in as demo with the new password
        // shows the change reached the store.
        final Activity again = start(UserLogin.class, null);
        type(again, R.id.username, "demo");
        type(again, R.id.password, "newpass1");
        click(again, R.id.next);
        waitUntil(again::isFinishing);
        assertTrue(HttpBase.islogin);
    }

    @Test
    public void bindPhoneMovesTheAccountToTheNewNumber() throws Exception {
        // Starts as if demo had logged in on an earlier run, so the main screen logs in from the
        // saved preferences.
        savedLogin("demo", "123456");
        MainActivity main = start(MainActivity.class, null);
        View personal = personal(main);
        // Waits until both HttpBase.mobile and the personal tab carry the account's number, so the
        // bind screen starts from it.
        waitUntil(() -> "13800000001".equals(HttpBase.mobile) && text(personal, R.id.Mobile).equals("13800000001"));
        personal.findViewById(R.id.mobile).performClick();

        final Activity bind = next(main);
        // The first bind screen confirms the current number with a code sent to it.
        click(bind, R.id.getcode);
        String code = smsCode("13800000001");
        type(bind, R.id.usercode, code + "9");
        click(bind, R.id.next);
        waitUntil(() -> text(bind, R.id.text1).equals("验证码错误"));
        type(bind, R.id.usercode, code);
        click(bind, R.id.next);
        waitUntil(bind::isFinishing);

        final Activity bind2 = next(bind);
        type(bind2, R.id.mobile, "13900000000");
        click(bind2, R.id.next);
        // The server refuses 13900000000 as blacklisted, while another number moves on to the next
        // screen.
        waitUntil(() -> text(bind2, R.id.notice).equals("该号码已被列入黑名单"));
        type(bind2, R.id.mobile, "13700000009");
        click(bind2, R.id.next);
        waitUntil(bind2::isFinishing);

        final Activity bind3 = next(bind2);
        click(bind3, R.id.getcode);
        // The last screen checks a code sent to the new number; after it, the store's record for
        // demo holds that number.
        type(bind3, R.id.usercode, smsCode("13700000009"));
        click(bind3, R.id.next);
        waitUntil(bind3::isFinishing);
        assertEquals("13700000009", server.store.user("demo").getString("mobile"));
    }
}
