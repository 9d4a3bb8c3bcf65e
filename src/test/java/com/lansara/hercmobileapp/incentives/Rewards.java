/*
 * Drives the app from launch to the incentives screen and then works on whichever screen that
 * activity shows in front. open walks the welcome, sign-in and account screens and hands each new
 * activity over through host.follow(). The other helpers all go through front, so they act on the
 * fragment view added last to incentives_container. tap and tapItem wait on AppHost.settle before
 * returning. earn writes straight into the pointsLedger array of host.service.
 */
package com.lansara.hercmobileapp.incentives;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.incentives.swag.SwagItemView;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;

import java.util.List;

/** The way to the rewards screens and the taps on them, for the incentives tests. */
final class Rewards {

    private Rewards() {
    }

    /** Signs in as Pat through the sign-in screen and opens the rewards from the account dashboard's tile. */
    static IncentiveBaseActivity open(AppHost host) throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);
        // The screen reached after sign-in is used only to reach the account tile, so it is
        // followed and tapped in one step.
        AppHost.tap(host.follow(), R.id.account_layout);
        Activity dashboard = host.follow();
        // The dashboard opens with a dialog over it, which is closed before the incentives tile is
        // tapped.
        AppHost.dismissDialog();
        AppHost.tap(dashboard, R.id.incentives);
        return (IncentiveBaseActivity) host.follow();
    }

    /** The screen in front: the view of the fragment added last to incentives_container. */
    static View front(Activity rewards) {
        ViewGroup container = rewards.findViewById(R.id.incentives_container);
        // Fragments are stacked as children, so the last child is the one on top. An empty
        // container gives index -1, and getChildAt returns null for it.
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** The texts the screen in front shows. */
    static List<String> texts(Activity rewards) {
        return AppHost.texts(front(rewards));
    }

    /** Taps a view of the screen in front and lets the app answer. */
    static void tap(Activity rewards, int id) {
        front(rewards).findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Puts text into a field of the front screen without settling, so a later tap reads the field.
     * Focus is requested first, as it would be when a user types.
     */
    static void type(Activity rewards, int id, String text) {
        android.widget.TextView field = front(rewards).findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Taps the catalogue row that shows this title. */
    static void tapItem(Activity rewards, String title) {
        ViewGroup list = rewards.findViewById(R.id.incentives_list_itemholder);
        for (int i = 0; i < list.getChildCount(); i++) {
            SwagItemView row = (SwagItemView) list.getChildAt(i);
            // Rows are matched when any of their texts equals title, and the first match wins.
            if (AppHost.texts(row).contains(title)) {
                row.getChildAt(0).performClick();
                AppHost.settle();
                return;
            }
        }
        // If no row shows the title, the catalogue lacks the item and the test fails here.
        throw new AssertionError("no catalogue row " + title);
    }

    /** Adds points the user earned to the stand-in's ledger. */
    static void earn(AppHost host, int points) {
        // Each call appends a new rental entry for the signed-in test account. Two calls add two
        // entries rather than merging into one.
        host.service.data().withArray("pointsLedger").addObject()
                .put("Email", "pat.rivera@example.com").put("Kind", "rental").put("Contract", "C-50000").put("Points", points);
    }
}
