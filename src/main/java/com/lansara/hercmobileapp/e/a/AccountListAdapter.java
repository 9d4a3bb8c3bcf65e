/*
 * Backs a ListView from an ArrayList of AccountItem held by reference, so changes to that list
 * appear once notifyDataSetChanged runs. getView recycles rows. The first time, it inflates
 * account_list_item and caches its two text views in a ViewHolder stored as the view's tag. Later
 * calls read the holder back from the tag instead of searching the view again.
 */
package com.lansara.hercmobileapp.e.a;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.accounts.model.AccountItem;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;

/**
 * List of the user's accounts on the account switch screen: the account number with the account
 * name under it.
 */
public class AccountListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<AccountItem> accounts;

    public static class ViewHolder {
        private HertzVitesseMediumTextView numberView;
        private HertzGothamNarrowBookTxtView nameView;
    }

    public AccountListAdapter(Activity activity, ArrayList<AccountItem> list) {
        this.accounts = list;
        // Looks up the inflater service by its name string, which is the value of
        // Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    public int getCount() {
        // The list passed to the constructor must be non-null; otherwise this call throws.
        return this.accounts.size();
    }

    public Object getItem(int n) {
        return this.accounts.get(n);
    }

    /**
     * Uses the position as the id, so an id follows the row's position rather than the account.
     */
    public long getItemId(int n) {
        return n;
    }

    public View getView(int n, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.account_list_item, viewGroup, false);
            holder.numberView = view.findViewById(R.id.account_item_number);
            holder.nameView = view.findViewById(R.id.account_item_name);
            view.setTag(holder);
        } else {
            // Only views this adapter inflated carry a ViewHolder tag, so the cast holds for
            // recycled rows.
            holder = (ViewHolder) view.getTag();
        }
        AccountItem account = this.accounts.get(n);
        // For example, number "12345" shows as "Account 12345". A null number shows as "Account
        // null", because string concatenation prints null.
        holder.numberView.setText("Account " + account.getAccountNumber());
        holder.nameView.setText(account.getAccountName());
        return view;
    }
}
