package com.lansara.hercmobileapp.catalog;

import android.app.Activity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartScratchTest {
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
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024", "Aerial", "Scissor Lifts", "Electric Scissor Lift");
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        AppHost.later(1500);
        System.out.println("ROWS " + ItemScreen.cartRows("pat.rivera@example.com"));
        AppHost.tap(home, R.id.homeheader_rightlayout);
        System.out.println("SHOWN " + CatalogBrowseTest.shown(home));
        System.out.println("SCREEN " + ItemScreen.screen(home));
        AppHost.tap(home, R.id.cart_next_btn);
        System.out.println("SHOWN " + CatalogBrowseTest.shown(home));
        System.out.println("SCREEN " + ItemScreen.screen(home));
        System.out.println("DIALOG " + AppHost.dialogTexts());
        AppHost.choose(home, R.id.reviewcart_select_jobsite_input, "Naples Medical Center");
        ((android.widget.CheckBox) home.findViewById(R.id.reviewcart_terms_checkBox)).setChecked(true);
        AppHost.tap(home, R.id.reviewcart_confirmation_button);
        System.out.println("DIALOG " + AppHost.dialogTexts());
        Activity thanks = host.follow();
        System.out.println("THANKS " + thanks + " " + ItemScreen.screen(thanks));
        for (standin.ServiceStandIn.Call c : host.service.calls()) System.out.println("CALL " + c.method + " " + c.path + " " + c.query + " " + c.form);
        System.out.println("DATA " + host.service.data().get("reservationRequests") + host.service.data().get("approvalRequests"));
    }
}
