/*
 * Covers the goods screens against the inherited server fixture: the paged cuisine list and its
 * practice page, the product detail for a guest and for a logged-in account, its comments, the
 * shop page and the favourites list. Tests change rows in the server's store tables or install
 * failing handlers with server.on, then start a screen, wait for its asynchronous answer and check
 * views, started intents and the store. Screens are entered by intents like the one detail builds,
 * and started checks that a click opened the expected class. stopAtTheEnd is static and
 * package-visible, so CatalogueTest pages ProductList the same way.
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
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Cuisine list, product detail, product comments, shop and favourites. */
public class GoodsTest extends AppTestBase {

    /** A product row opens the detail this way (goodsName and goodsId). */
    private static Intent detail(String goodsId, String goodsName) {
        // Carries the two extras ProductDetail is started with, so a test can open a detail
        // directly.
        return new Intent(RuntimeEnvironment.getApplication(), ProductDetail.class)
                .putExtra("goodsName", goodsName).putExtra("goodsId", goodsId);
    }

    /** The next activity the screen started, checked to be of the given class. */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A click that started nothing gives a null intent, which throws here, so the test fails
        // either way.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The titles of the rows on screen, joined with commas. */
    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        // Only rows laid out as children are read, so the result reflects what is on screen, not
        // the adapter's whole count.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.append(i > 0 ? "," : "").append(text(list.getChildAt(i), R.id.title));
        return titles.toString();
    }

    @Test
    public void cuisineListOpensPracticeAndPurchase() throws Exception {
        final ProductStyle style = start(ProductStyle.class, new Intent());
        final ListView list = (ListView) style.findViewById(R.id.listview);
        // The cuisine table starts with three articles, the first of them 红烧肉.
        waitUntil(() -> titles(list).equals("红烧肉,酸辣土豆丝,扬州炒饭"));
        View row = list.getChildAt(0);
        assertEquals("毛利率：55%", text(row, R.id.spec));
        assertEquals("适用餐饮类型：中餐、快餐", text(row, R.id.yield));
        assertEquals("￥38", text(row, R.id.price));

        // The add button on a row opens the detail of that dish's goods, 103.
        row.findViewById(R.id.add).performClick();
        assertEquals("103", started(style, ProductDetail.class).getStringExtra("goodsId"));

        // A click elsewhere on the row opens the practice page with the recipe's material and
        // methods.
        row.performClick();
        Activity practice = next(style);
        assertEquals("红烧肉", text(practice, R.id.title));
        assertTrue(text(practice, R.id.material).startsWith("五花肉500克"));
        assertTrue(text(practice, R.id.methods).startsWith("五花肉切块焯水"));
        practice.findViewById(R.id.bt_purchase).performClick();
        Intent purchase = started(practice, ProductDetail.class);
        assertEquals("103", purchase.getStringExtra("goodsId"));
        assertEquals("红烧肉", purchase.getStringExtra("goodsName"));

        // 21 articles: each page asked once, however often scrolling stops at the end
        for (int i = 0; i < 18; i++)
            server.store.table("cuisines").add(new JSONObject(server.store.table("cuisines").get(0).toString()));
        ProductStyle paged = start(ProductStyle.class, new Intent());
        ListView pages = (ListView) paged.findViewById(R.id.listview);
        waitUntil(() -> pages.getCount() == 10);
        stopAtTheEnd(pages);
        // The second stop must not ask for page two again: the count reaches 20, then 21 after a
        // third stop.
        stopAtTheEnd(pages);
        waitUntil(() -> pages.getCount() == 20);
        stopAtTheEnd(pages);
        waitUntil(() -> pages.getCount() == 21);

        // no articles at all: the "sorry" view
        server.store.table("cuisines").clear();
        final ProductStyle empty = start(ProductStyle.class, new Intent());
        waitUntil(() -> empty.findViewById(R.id.sorry).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) empty.findViewById(R.id.listview)).getCount());

        // the server refuses the list: the loading overlay closes
        server.on("http://www.server.example:8090/DZLbdapp/jphArticle21/getCuisineMap.do", request -> StubServer.fail("系统繁忙"));
        start(ProductStyle.class, new Intent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Scrolls the list to its last row and lets it stop there. */
    static void stopAtTheEnd(ListView list) {
        // Selecting the last row moves the list to the end; populateItems then lays out rows so
        // the last visible position is that row.
        list.setSelection(list.getCount() - 1);
        shadowOf(list).populateItems();
        // Reporting the idle scroll state is what makes the list's scroll listener ask for its
        // next page once the end is visible.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void guestSeesLoginPromptAndBuyAsksForLogin() throws Exception {
        final ProductDetail detail = start(ProductDetail.class, detail("101", "五常大米"));
        // The price view is empty until the detail has loaded.
        waitUntil(() -> text(detail, R.id.price).length() > 0);
        // A guest sees 登录可见 in place of a price.
        assertEquals("登录可见", text(detail, R.id.price));
        assertEquals("五常大米", text(detail, R.id.title));
        assertEquals("起批量：2袋", text(detail, R.id.minimum));
        assertEquals("收藏", text(detail, R.id.collect));
        detail.findViewById(R.id.city).performClick();
        // Item 1 of the city dialog is 广州 here; choosing it still shows no price to a guest.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("广州", text(detail, R.id.city));
        assertEquals("登录可见", text(detail, R.id.price));
        detail.findViewById(R.id.btn_buy).performClick();
        // Buying as a guest opens the login screen.
        started(detail, UserLogin.class);

        // logged in from the page: the detail is loaded again for the account, which has it as a favourite
        savedLogin("demo", "123456");
        // A CartEvent keyed loginEvent on the default EventBus is how the open detail hears of the
        // login and loads itself again.
        CartEvent login = new CartEvent();
        login.key = "loginEvent";
        EventBus.getDefault().post(login);
        waitUntil(() -> text(detail, R.id.collect).equals("已收藏"));
        assertEquals("￥59.00", text(detail, R.id.price));

        // goods with no price yet: the page shows the rest
        server.store.find("goods", "itemid", "102").put("prices", new JSONArray());
        ProductDetail unpriced = start(ProductDetail.class, detail("102", "金龙鱼花生油"));
        // Waiting for franchise and then idling the main looper lets the updates posted by the
        // load run before the views are read.
        waitUntil(() -> unpriced.franchise != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("金龙鱼花生油", text(unpriced, R.id.title));
        assertEquals("起批量：1桶", text(unpriced, R.id.minimum));
    }

    @Test
    public void loggedInPriceCityMinimumCartFavouriteShopMoreComments() throws Exception {
        savedLogin("demo", "123456");
        // areaid and areaname are static, so setting them before the start makes the detail open
        // on 广州's price.
        HttpBase.areaid = "230";
        HttpBase.areaname = "广州";
        final ProductDetail detail = start(ProductDetail.class, detail("101", "五常大米"));
        // the chosen city's price; getUserInfo has answered with the franchise area
        waitUntil(() -> text(detail, R.id.price).startsWith("￥") && detail.franchise != null);
        assertEquals("￥62.00", text(detail, R.id.price));
        assertEquals("/袋", text(detail, R.id.unit));
        assertEquals("广州", text(detail, R.id.city));
        assertEquals("有货", text(detail, R.id.goods));
        assertEquals("库存：500", text(detail, R.id.amount));
        assertEquals("起批量：2袋", text(detail, R.id.minimum));
        assertEquals("已收藏", text(detail, R.id.collect));

        // 武汉 is the franchise area: its minimum is the area's 5
        detail.findViewById(R.id.city).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("￥59.00", text(detail, R.id.price));
        assertEquals("武汉", text(detail, R.id.city));
        assertEquals("起批量：5袋", text(detail, R.id.minimum));
        // dec at the area's minimum of 5 leaves 5, so the count cannot drop below the minimum; add
        // then makes it 6.
        detail.findViewById(R.id.dec).performClick();
        assertEquals("5", text(detail, R.id.num));
        detail.findViewById(R.id.add).performClick();
        assertEquals("6", text(detail, R.id.num));

        // added to the demo's line of goods 101 (2 already there)
        detail.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> "添加成功".equals(toast()));
        // The 6 chosen join the 2 already in the cart line: 2 + 6 = 8.
        assertEquals(8, server.store.find("carts", "goodsInfoId", "101").getInt("buycount"));

        detail.findViewById(R.id.btn_buy).performClick();
        Intent order = started(detail, PostOrder.class);
        // Buying passes the total: 6 × 59.00 = 354.0.
        assertEquals(354.0, order.getDoubleExtra("goodsPrice", 0), 0.001);

        // one too many: more than the stock
        for (int i = 0; i < 495; i++)
            detail.findViewById(R.id.add).performClick();
        detail.findViewById(R.id.btn_add).performClick();
        assertEquals("库存不足", toast());
        assertEquals(8, server.store.find("carts", "goodsInfoId", "101").getInt("buycount"));

        // another city's price is a cart line of its own
        detail.findViewById(R.id.city).performClick();
        // Item 0 is a city other than 武汉, so the add makes a second cart row for goods 101 while
        // the first keeps 8.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        detail.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> server.store.where("carts", "goodsInfoId", "101").size() == 2);
        assertEquals(8, server.store.find("carts", "goodsInfoId", "101").getInt("buycount"));

        // Goods 101 starts as a favourite, so this click removes it from the store's favourites.
        detail.findViewById(R.id.collect).performClick();
        waitUntil(() -> text(detail, R.id.collect).equals("收藏"));
        assertNull(server.store.find("favourites", "itemid", "101"));

        detail.findViewById(R.id.shop).performClick();
        Intent shop = started(detail, ShopActivity.class);
        // The shop intent carries the seller's user name and company.
        assertEquals("shop2", shop.getStringExtra("username"));
        assertEquals("江城粮油行", shop.getStringExtra("company"));

        detail.findViewById(R.id.more).performClick();
        WebView web = (WebView) next(detail).findViewById(R.id.webview);
        // The more page loads the goods' HTML description as data into a WebView.
        assertEquals("<p>五常大米，产地直供。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        detail.findViewById(R.id.comment).performClick();
        assertEquals("101", started(detail, ProductComment.class).getStringExtra("goodsId"));
    }

    @Test
    public void commentsOfTheGoodsAreCountedAndListed() throws Exception {
        final ProductDetail detail = start(ProductDetail.class, detail("101", "五常大米"));
        waitUntil(() -> text(detail, R.id.title).length() > 0);
        detail.findViewById(R.id.comment).performClick();
        final Activity comments = next(detail);
        final ListView list = (ListView) comments.findViewById(R.id.listview);
        // Two comments are listed, and the header shows their count in brackets.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("商品评价（2）", text(comments, R.id.comment));
        View row = list.getChildAt(1);
        assertEquals("wangwu", text(row, R.id.buyer));
        assertEquals("包装有点破，米没问题。", text(row, R.id.buyerComment));
        assertEquals("2026-11-20 16:40:00", text(row, R.id.commTimeStr));
        // The rating bar shows the comment's score, 4 for the second row.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rbar)).getRating(), 0);

        // the server refuses the comments: the loading overlay closes
        server.on("http://www.server.example:8090/DZLbdapp/jphComment/getCommList.do", request -> StubServer.fail("系统繁忙"));
        detail.findViewById(R.id.comment).performClick();
        next(detail);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopShowsItsImageAndThreeTabs() throws Exception {
        final ProductDetail detail = start(ProductDetail.class, detail("103", "精品五花肉"));
        // The company view fills only once the detail of goods 103 has loaded, so the shop button
        // is pressed after that.
        waitUntil(() -> text(detail, R.id.company).length() > 0);
        detail.findViewById(R.id.shop).performClick();
        final Activity shop = next(detail);
        assertEquals("武汉鲜品批发", text(shop, R.id.company));
        final SimpleDraweeView thumb = (SimpleDraweeView) shop.findViewById(R.id.thumb);
        final ListView list = (ListView) shop.findViewById(R.id.listview2);
        // The thumb and the list load separately, so both are waited for together.
        waitUntil(() -> thumb.hasController() && titles(list).startsWith("鲜活草鱼,鸡胸肉"));
        assertTrue(thumb.getController().toString().contains("shop1.png"));

        shop.findViewById(R.id.type2).performClick();
        // Each tab lists different goods of the same shop.
        waitUntil(() -> titles(list).equals("精品五花肉,越南巴沙鱼柳 冰衣10%"));
        // The chosen tab's text turns blue.
        assertEquals(shop.getResources().getColor(R.color.blue), ((TextView) shop.findViewById(R.id.type2)).getCurrentTextColor());
        shop.findViewById(R.id.type3).performClick();
        waitUntil(() -> titles(list).startsWith("精品五花肉,新鲜土豆"));

        // Row 1 of the third tab is goods 104.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("104", started(shop, ProductDetail.class).getStringExtra("goodsId"));
    }

    @Test
    public void favouritesListedOpenedAndRemovedUntilNone() throws Exception {
        savedLogin("demo", "123456");
        final ProductFavorite favourites = start(ProductFavorite.class, new Intent());
        final ListView list = (ListView) favourites.findViewById(R.id.listview);
        waitUntil(() -> titles(list).equals("五常大米,精品五花肉"));
        assertEquals("商品收藏", text(favourites, R.id.title));
        assertEquals("规格：10kg/袋", text(list.getChildAt(0), R.id.spec));

        // Row 1 is 精品五花肉, goods 103.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("103", started(favourites, ProductDetail.class).getStringExtra("goodsId"));

        // Each del removes its own row; once both are gone the sorry view appears and the count is
        // 0.
        list.getChildAt(0).findViewById(R.id.del).performClick();
        waitUntil(() -> titles(list).equals("精品五花肉"));
        list.getChildAt(0).findViewById(R.id.del).performClick();
        waitUntil(() -> favourites.findViewById(R.id.sorry).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
    }
}
