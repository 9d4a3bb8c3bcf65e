package com.lansara.hercmobileapp.solutions;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolutionsTest {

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

    static Fragment shown(Activity home) {
        Fragment last = null;
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("solutions")
                .getChildFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                last = fragment;
            }
        }
        return last;
    }

    static String header(Activity home) {
        return ((android.widget.TextView) home.findViewById(R.id.hertz_header)).getText().toString();
    }

    @Test
    public void explore() throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.solution_layout);
        Activity home = host.follow();
        System.out.println("SHOWN " + shown(home) + " header=" + header(home));
        System.out.println("GRID " + AppHost.rows(home, R.id.solgridView));
        AppHost.tapRow(home, R.id.solgridView, "CLIMATE CONTROL");
        System.out.println("SHOWN " + shown(home) + " header=" + header(home));
        System.out.println("SCREEN " + AppHost.texts(shown(home).getView()));
        AppHost.tap(home, R.id.sol_more_button);
        System.out.println("MORE " + AppHost.texts(shown(home).getView()));
        AppHost.tap(home, R.id.resourcesname_layout);
        System.out.println("RES " + AppHost.texts(home.findViewById(R.id.resource_listView)));
        ((LinearLayout) home.findViewById(R.id.resource_listView)).getChildAt(1).performClick();
        AppHost.settle();
        host.follow();
        System.out.println("SENT " + host.sentOut);
        AppHost.tap(home, R.id.call_layout);
        Activity call = host.follow();
        System.out.println("CALL " + call + " " + AppHost.texts(call.getWindow().getDecorView()));
        call.finish();
        host.back();
        ((LinearLayout) home.findViewById(R.id.suggestionlist)).getChildAt(0).performClick();
        AppHost.settle();
        System.out.println("SHOWN " + shown(home) + " header=" + header(home));
        System.out.println("SCREEN " + AppHost.texts(shown(home).getView()));
        AppHost.tap(home, R.id.homeheader_leftlayout);
        System.out.println("BACK SHOWN " + shown(home) + " header=" + header(home));
        AppHost.tap(home, R.id.homeheader_leftlayout);
        System.out.println("BACK SHOWN " + shown(home) + " header=" + header(home));
        AppHost.tap(home, R.id.homeheader_rightlayout);
        System.out.println("CART SHOWN " + shown(home) + " header=" + header(home) + " top=" + host.top());
        for (standin.ServiceStandIn.Call cl : host.service.calls()) if (!cl.service.equals("validateRequest")) System.out.println("CALLS " + cl.service + " " + cl.query + " " + cl.form);
    }
}
