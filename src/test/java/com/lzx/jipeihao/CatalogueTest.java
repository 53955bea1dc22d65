/*
 * Drives the catalogue screens through Robolectric against the server fixture inherited from
 * AppTestBase. It covers the area tree that sets HttpBase.areaid, the search screen with its
 * stored history and fixed suggestions, the paged and sortable ProductList, and the category tab
 * of MainActivity. Each test starts from an activity, clicks views and follows the started intents
 * into the next screen. The helpers row and results read list rows through the adapter and wait
 * for a page to arrive, so assertions run only after the asynchronous load has filled the list.
 * HttpBase.areaid is static, so the area a test picks stays set in the process.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lzx.jipeihao.http.HttpBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Area, search, product list and the category tab. */
public class CatalogueTest extends AppTestBase {

    /**
     * Inflates the row afresh through the adapter with no convert view, so its text can be read at
     * any position, including rows not laid out on screen.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** ProductList as the screen before opened it, once its first page is in. */
    private ListView results(Activity list, final int rows) throws Exception {
        final ListView view = (ListView) list.findViewById(R.id.listview);
        // The adapter is null before the first answer, so it is checked before its count; waiting
        // for an exact count tells a next page (10 then 11) apart from the page before it.
        waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return view;
    }

    @Test
    public void areaPickedInTheTreeShowsOnTheHomeLabel() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // 武汉 is the label before any area is picked.
        assertEquals("武汉", text(main, R.id.area));
        main.findViewById(R.id.area).performClick();
        Activity area = next(main);
        ListView tree = (ListView) area.findViewById(R.id.listview);
        // The tree starts with five collapsed provinces.
        assertEquals(5, tree.getCount());
        assertEquals("北京", text(tree.getAdapter().getView(0, null, tree), R.id.contentName));

        // a province (id up to 31) only opens and closes: 湖北 shows its five cities, a second tap hides them
        shadowOf(tree).clickFirstItemContainingText("湖北");
        assertEquals(10, tree.getCount());
        assertEquals("十堰", text(tree.getAdapter().getView(5, null, tree), R.id.contentName));
        assertFalse(area.isFinishing());
        shadowOf(tree).clickFirstItemContainingText("湖北");
        assertEquals(5, tree.getCount());
        // Expanding and collapsing a province leaves HttpBase.areaid at its starting 200.
        assertEquals("200", HttpBase.areaid);

        shadowOf(tree).clickFirstItemContainingText("广东");
        shadowOf(tree).clickFirstItemContainingText("深圳");
        // Picking a city, unlike a province, finishes the area screen and sets areaid to that
        // city: 231 for 深圳.
        assertTrue(area.isFinishing());
        assertEquals("231", HttpBase.areaid);
        // The label is checked only after a pause and resume of the home screen, because the test
        // expects the new area to appear on resume.
        home.pause().resume();
        assertEquals("深圳", text(main, R.id.area));
    }

    @Test
    public void searchOpensTheListKeepsFourNewestWordsAndClears() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.title).performClick();
        // The search screen is built from the intent the title click started, and its controller
        // is kept so it can be paused and resumed later to refresh the history grid.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SearchActivity search = controller.get();
        GridView history = (GridView) search.findViewById(R.id.gridview);
        // Nothing is stored yet, so the history grid has no adapter.
        assertNull(history.getAdapter());

        EditText box = (EditText) search.findViewById(R.id.search);
        Intent intent = null;
        for (String word : new String[]{"猪蹄", "牛腩", "巴沙鱼", "鱼", "牛腩"}) {
            box.setText(word);
            search.findViewById(R.id.done).performClick();
            intent = shadowOf(search).getNextStartedActivity();
            // Each search wraps the word in wildcards for both the title and productname fields.
            assertEquals("title:*" + word + "* productname:*" + word + "*", intent.getStringExtra("word"));
        }
        // 牛腩 searched again (already in the history) is not stored twice; 鱼 is, though 巴沙鱼 ends with it
        assertEquals("鱼,巴沙鱼,牛腩,猪蹄,", search.getSharedPreferences("search_name", Context.MODE_PRIVATE).getString("product_history", ""));

        // The last intent is the repeated 牛腩 search, so the list opened from it is titled and
        // filled with 牛腩.
        Activity list = start(ProductList.class, intent);
        assertEquals("牛腩", text(list, R.id.title));
        assertEquals("牛腩", row(results(list, 1), 0, R.id.title));

        box.setText("鸡胸肉");
        search.findViewById(R.id.done).performClick();
        // Pausing and resuming makes the screen load the history into the grid again.
        controller.pause().resume();
        Adapter shown = history.getAdapter();
        // With 鸡胸肉 in front of 鱼,巴沙鱼,牛腩,猪蹄 the grid holds four words, newest first, so 牛腩 is at
        // index 3 and 猪蹄 is not shown.
        assertEquals(4, shown.getCount());
        assertEquals("鸡胸肉", shown.getItem(0));
        assertEquals("牛腩", shown.getItem(3));

        // a fixed suggestion opens its search
        GridView hot = (GridView) search.findViewById(R.id.gridview2);
        // populateItems lays out the suggestion grid so performItemClick has a child view at
        // position 2.
        shadowOf(hot).populateItems();
        shadowOf(hot).performItemClick(2);
        list = next(search);
        assertEquals("巴沙鱼鳍", text(list, R.id.title));
        assertEquals("巴沙鱼鳍", row(results(list, 1), 0, R.id.title));

        search.findViewById(R.id.del).performClick();
        assertNull(history.getAdapter());
        // The default "x" is returned only for a missing key, so getting "" shows the key is kept
        // but emptied.
        assertEquals("", search.getSharedPreferences("search_name", Context.MODE_PRIVATE).getString("product_history", "x"));
    }

    @Test
    public void productListSortsPagesAndOpensDetail() throws Exception {
        savedLogin("demo", "123456");
        MainActivity main = start(MainActivity.class, null);
        final View banner = main.findViewById(R.id.img1);
        // The banner gets its click listener only after its data has loaded, so the test waits for
        // the listener before clicking.
        waitUntil(banner::hasOnClickListeners);
        banner.performClick();
        final Activity list = next(main);
        assertEquals("巴沙鱼市场", text(list, R.id.title));

        // eleven 巴沙鱼 goods: the first page of ten, dearest first, from page 0
        ListView rows = results(list, 10);
        assertEquals("越南巴沙鱼柳 冰衣10%", row(rows, 0, R.id.title));
        assertEquals("￥168", row(rows, 0, R.id.price));
        assertEquals("/箱", row(rows, 0, R.id.unit));
        assertEquals("起批量：2箱", row(rows, 0, R.id.minimum));
        // msg_text turns visible only after its value has loaded.
        waitUntil(() -> list.findViewById(R.id.msg_text).getVisibility() == View.VISIBLE);
        assertEquals("3", text(list, R.id.msg_text));

        // scrolled to the end: the next page
        rows.setSelection(9);
        // populateItems lays out the rows so the last visible position is really 9; the idle
        // scroll state then makes the list ask for its next page, adding the eleventh row.
        shadowOf(rows).populateItems();
        assertEquals(9, rows.getLastVisiblePosition());
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        results(list, 11);
        assertEquals("巴沙鱼皮", row(rows, 10, R.id.title));

        // sort popup: cheapest first, from page 0 again
        list.findViewById(R.id.sort1).performClick();
        // The sort choices sit in the latest popup window, reached through the application's
        // shadow.
        ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        assertEquals(3, sorts.getCount());
        // Position 1 is the cheapest-first sort: the label changes and the list reloads from page
        // 0, so its count is back to 10.
        sorts.performItemClick(null, 1, 1);
        assertEquals("价格从低到高", text(list, R.id.text1));
        rows = results(list, 10);
        assertEquals("巴沙鱼皮", row(rows, 0, R.id.title));
        assertEquals("￥60", row(rows, 0, R.id.price));

        // the second tab reloads with the same sort
        Adapter before = rows.getAdapter();
        list.findViewById(R.id.sort2).performClick();
        // A new adapter shows that sort2 reloaded the list instead of keeping the old rows.
        assertNotSame(before, rows.getAdapter());
        results(list, 10);
        assertEquals("巴沙鱼皮", row(rows, 0, R.id.title));

        // Row 1 after the sort is goods 115, passed to the detail by id and by name.
        shadowOf(rows).performItemClick(1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("115", detail.getStringExtra("goodsId"));
        assertEquals("巴沙鱼鳍", detail.getStringExtra("goodsName"));

        // 21 goods: each page asked once, however often scrolling stops at the end
        server.store.table("goods").add(new JSONObject(server.store.find("goods", "itemid", "120").toString()).put("itemid", "121"));
        // The Solr range title:[* TO *] matches every goods with a title, so all of them are
        // paged.
        Activity all = start(ProductList.class, new Intent().putExtra("word", "title:[* TO *]"));
        ListView pages = results(all, 10);
        GoodsTest.stopAtTheEnd(pages);
        // The second stop must not ask for page two again: the count reaches 20, not 30, and a
        // third stop adds the last row.
        GoodsTest.stopAtTheEnd(pages);
        results(all, 20);
        GoodsTest.stopAtTheEnd(pages);
        results(all, 21);

        // a search that finds nothing (from the category tab's box) shows the sorry view
        main.findViewById(R.id.text2).performClick();
        ((EditText) main.findViewById(R.id.search)).setText("榴莲");
        main.findViewById(R.id.done).performClick();
        final Activity none = next(main);
        waitUntil(() -> none.findViewById(R.id.sorry).getVisibility() == View.VISIBLE);
        // With no results the sort bar is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.sort).getVisibility());
        assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getCount());

        // the first page fails: the loading overlay closes
        server.on("http://www.server.example:8100/solr/collection1/select", request -> {
            throw new IllegalStateException("down");
        });
        start(ProductList.class, new Intent().putExtra("word", "title:*鱼*"));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryTabSwitchesPanelsAndOpensLists() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.text2).performClick();
        // Idling the main looper lets the fragment transaction run, so the fragment can be found
        // by its tag.
        shadowOf(main.getMainLooper()).idle();
        Fragment category = main.getSupportFragmentManager().findFragmentByTag("CategoryFragment");
        View tab = category.getView();

        tab.findViewById(R.id.menu2).performClick();
        // menu1 and menu2 switch between two panels, with one visible at a time.
        assertEquals(View.GONE, tab.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout2).getVisibility());
        tab.findViewById(R.id.menu1).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout2).getVisibility());

        tab.findViewById(R.id.menu3).performClick();
        // menu3 hides the first panel and also opens a list of its own, titled 好划算 with three
        // goods.
        assertEquals(View.GONE, tab.findViewById(R.id.layout1).getVisibility());
        Activity list = next(main);
        assertEquals("好划算", text(list, R.id.title));
        ListView rows = results(list, 3);
        assertEquals("巴沙鱼鳍", row(rows, 0, R.id.title));

        // every button opens the list named on it
        for (int n = 1; n <= 33; n++) {
            // The 33 buttons are found by their resource names type1 to type33 instead of by
            // fields of R.id.
            Button button = (Button) tab.findViewById(main.getResources().getIdentifier("type" + n, "id", main.getPackageName()));
            button.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            String word = button.getText().toString();
            assertEquals(word, intent.getStringExtra("title"));
            assertEquals("title:*" + word + "* productname:*" + word + "*", intent.getStringExtra("word"));
            // Only the third button's list is opened and checked, where a single result, 巴沙鱼段, is
            // expected.
            if (n == 3)
                assertEquals("巴沙鱼段", row(results(start(ProductList.class, intent), 1), 0, R.id.title));
        }

        // an empty search box opens nothing
        tab.findViewById(R.id.done).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // back hides the category fragment; the looper is idled so the transaction runs before the
        // home fragment is checked.
        tab.findViewById(R.id.back).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(category.isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isVisible());
    }
}
