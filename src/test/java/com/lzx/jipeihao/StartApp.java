/*
 * A smoke test that starts whichever activity the package's launch intent names. It waits for that
 * screen's carousel to be filled, then prints the visible text of the whole window and the number
 * of carousel images.
 */
package com.lzx.jipeihao;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the server stand-in and the launcher activity under Robolectric, then what
 * the first screen shows. Run with mvn test -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name from the intent, so the test follows whatever the
        // manifest declares.
        final Activity first = start((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        waitUntil(() -> {
            ViewPager pager = (ViewPager) first.findViewById(R.id.adv_pager);
            // A screen without adv_pager counts as ready at once. Otherwise the wait lasts until
            // an adapter has been set on the pager.
            return pager == null || pager.getAdapter() != null;
        });
        StringBuilder screen = new StringBuilder("=== " + first.getClass().getSimpleName() + " shows:\n");
        show(first.getWindow().getDecorView(), screen);
        ViewPager pager = (ViewPager) first.findViewById(R.id.adv_pager);
        if (pager != null)
            screen.append("\ncarousel: ").append(pager.getAdapter().getCount()).append(" images from the server\n");
        System.out.println(screen);
        // The header alone makes the length positive, so this passes whenever the steps above
        // finish without throwing.
        assertTrue(screen.length() > 0);
    }

    /**
     * Walks the tree depth-first in child order and appends each non-empty TextView text as
     * "[text] ". Buttons and edit fields count too, since they are TextView subclasses. A view
     * that is not VISIBLE is skipped together with all its descendants. For example, a layout
     * holding a visible "登录" and a gone label adds only "[登录] ".
     */
    private static void show(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            screen.append("[").append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(((ViewGroup) view).getChildAt(i), screen);
    }
}
