package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresActivityTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
    }

    private StoresActivity openStores() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_stores).performClick();
        return Robolectric.buildActivity(StoresActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void storesAreListedAndOpenWithAboutAndMenu() throws Exception {
        StoresActivity stores = openStores();
        final RecyclerView list = (RecyclerView) stores.findViewById(R.id.rv_stores);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        View row = list.getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fresh Mart", text(row, R.id.tv_store_name));
        assertEquals("Grocery", text(row, R.id.tv_store_type));
        assertEquals("9:00 AM", text(row, R.id.tv_opening_time));
        assertEquals("9:30 PM", text(row, R.id.tv_closing_time));
        assertEquals(View.GONE, stores.findViewById(R.id.tv_no_stores).getVisibility());

        row.findViewById(R.id.bt_visit_store).performClick();
        Intent visit = shadowOf(stores).getNextStartedActivity();
        final VisitStoreActivity store = Robolectric.buildActivity(VisitStoreActivity.class, visit).setup().get();
        final ImageView image = (ImageView) store.findViewById(R.id.iv_image);
        // The stub back end's placeholder picture, not the loading one.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
                return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) == 0xFF66BB6A;
            }
        });
        assertEquals("Fresh Mart", text(store.getWindow().getDecorView(), R.id.tv_store_name));
        assertEquals("12 MG Road", text(store.getWindow().getDecorView(), R.id.tv_store_address));
        assertEquals("Karnataka 560001", text(store.getWindow().getDecorView(), R.id.tv_store_state));
        assertEquals("ravi@quaveto.test", text(store.getWindow().getDecorView(), R.id.tv_store_email));

        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        assertEquals("Menu", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);
        final GridView menu = (GridView) store.findViewById(R.id.gv_menu);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu.getChildCount() == 3;
            }
        });
        assertEquals("Vegetables", text(menu.getChildAt(0), R.id.txtTitle));
        assertEquals("Dairy", text(menu.getChildAt(2), R.id.txtTitle));
    }

    @Test
    public void anEmptyStoreListSaysSo() throws Exception {
        server.db.put("stores", new JSONArray());
        final StoresActivity stores = openStores();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stores.findViewById(R.id.tv_no_stores).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ((RecyclerView) stores.findViewById(R.id.rv_stores)).getAdapter().getItemCount());
    }
}
