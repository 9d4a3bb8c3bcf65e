package com.lansara.hercmobileapp.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account2.AccountDashboardTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void explore() throws Exception {
        host.service.data().with("favouriteItems").withArray("pat.rivera@example.com").add("300-2040").add("310-0100").add("640-0120");
        Activity welcome = AccountDashboardTest.signIn(host, "pat.rivera@example.com", "Rental2024");
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        AppHost.tapRow(home, R.id.catloggridView, "Aerial");
        AppHost.tapRow(home, R.id.subcategory_list, "Boom Lifts");
        AppHost.tapRow(home, R.id.subcategory_list, "Articulating Boom Lift");
        AppHost.tap(home, R.id.cart_loc_icon);
        AppHost.type(home, R.id.catalog_location_zipcode, "34104");
        AppHost.settle();
        AppHost.tap(home, R.id.catalog_searched_location);
        System.out.println("SCREEN " + AppHost.texts(home.getWindow().getDecorView()));
        AppHost.tap(welcome, R.id.account_layout);
        Activity account = host.follow();
        AppHost.tap(account, R.id.favourites_layout);
        Activity favourites = host.follow();
        System.out.println("FAV " + favourites + " " + AppHost.texts(favourites.getWindow().getDecorView()));
        System.out.println("DIALOG " + AppHost.dialogTexts());
        System.out.println("ROWS " + AppHost.rows(favourites, R.id.favorite_list));
        android.widget.ListView list = favourites.findViewById(R.id.favorite_list);
        for (int p = 0; p < list.getAdapter().getCount(); p++) System.out.println("ROW " + AppHost.texts(list.getAdapter().getView(p, null, list)));
        AppHost.tap(favourites, R.id.fav_select_all);
        System.out.println("AFTER SELECT ALL " + ((android.widget.TextView) favourites.findViewById(R.id.fav_select_all)).getText());
        AppHost.tap(favourites, R.id.fav_add_to_cart);
        System.out.println("DIALOG2 " + AppHost.dialogTexts());
        System.out.println("COUNT " + com.lansara.hercmobileapp.util.AppSession.getCartItemCount());
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("CART01.db").getPath(), null, 0);
        android.database.Cursor c = db.rawQuery("select * from HertzCartTable", null);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder(); for (int k = 0; k < c.getColumnCount(); k++) b.append(c.getColumnName(k)).append('=').append(c.getString(k)).append(' '); System.out.println("DB " + b); }
        c.close();
        System.out.println("KEY " + com.lansara.hercmobileapp.util.DialogHelper.encodeUserId("pat.rivera@example.com"));
        for (standin.ServiceStandIn.Call cl : host.service.calls()) if (!cl.service.endsWith(".png") && !cl.service.equals("validateRequest")) System.out.println("CALL " + cl.service + " " + cl.query + " " + cl.form);
    }
}
