/*
 * Shows the user's accounts in a list, filters them by account number as the user types, and hands
 * the chosen account to the host activity. onResume loads the list from the account service, but
 * only when UserSession reports an ESP user. The load callback builds the accounts list and also
 * saves two maps in UserSession, one of names and one of countries, both keyed by account number.
 * Text changes and the clear button rebuild the adapter over either all accounts or a matching
 * subset, and they reset filteredAccounts to that same list. A tap stores the picked account in
 * UserSession and then calls the host's onHeaderItemSelected with 1001.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.e.a.AccountListAdapter;
import com.lansara.hercmobileapp.accounts.model.AccountItem;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  Lists the user's accounts, with a search by account number, and lets the user switch to one.
 */
public class AccountSwitchFragment extends CatalogBaseFragment implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * Full list from the last load that returned data; null until then.
	 */
	private ArrayList<AccountItem> accounts;
	private HertzDINNextLTProRegularEditText searchField;
	private ImageView clearButton;
	private HertzGothamNarrowBookTxtView emptyView;
	private AccountListAdapter accountAdapter;
	private ListView searchList;
	/**
	 * Page that opened this screen, read from the SWITCHACCOUNT_PREVIOUS argument and passed back
	 * to the host unchanged when an account is picked.
	 */
	private String previousPage = null;
    private UserSession accountPrefs = null;
	private DialogHelper dialogHelper = null;
	/**
	 * The list behind the current adapter; onItemClick indexes it by row position, so it is
	 * replaced each time the adapter is.
	 */
	private ArrayList<AccountItem> filteredAccounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountPrefs = UserSession.getInstance(getActivity());
		 dialogHelper = new DialogHelper();
		 Bundle arguments = getArguments();
	        if (arguments != null) {
	        	previousPage = arguments.getString("SWITCHACCOUNT_PREVIOUS");
	        }

			// The analytics Config needs a context before onResume and onPause start and pause
			// lifecycle collection.
			Config.setContext(getActivity().getApplicationContext());
        	Config.setDebugLogging(Boolean.TRUE);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_catalog_search,
				viewGroup, false);
		searchField = (HertzDINNextLTProRegularEditText) result
				.findViewById(R.id.productSearch);
		searchField.setHint(R.string.str_hint_accounts);
		searchField.clearComposingText();
		searchField.addTextChangedListener(this);
		clearButton = (ImageView) result.findViewById(R.id.close_btn);
		clearButton.setOnClickListener(this);
		emptyView = (HertzGothamNarrowBookTxtView) result.findViewById(R.id.no_data);
		searchList = (ListView) result.findViewById(R.id.search_list);
		searchList.setVisibility(View.VISIBLE);
		searchList.setOnItemClickListener(this);
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only ESP users load accounts; for other users accounts stays null and the list has
		// nothing to show.
		if(accountPrefs.isEspUser()){
			fetchAccounts();
		}
		// Lifecycle collection here is paired with pauseCollectingLifecycleData in onPause;
		// trackState reports the page name with the status map that UserSession builds for it.
		Config.collectLifecycleData();
		Analytics.trackState("catalog:switchAccounts",
				UserSession.getInstance(getActivity())
						.getPageStatusMap("catalog:switchAccounts"));
		
	}
	
	@Override
    public void onPause(){
		super.onPause();
		Config.pauseCollectingLifecycleData();
    }

    /**
     * Sends the request through HertzServiceLoader and handles the reply in the callback. The
     * string "701" shows a server-down dialog and "700" a retry dialog. A reply containing "Status
     * Code" is parsed as JSON, and any other reply shows the server-down dialog.
     */
    private void fetchAccounts() {
        String url = "https://aemweb.equipco.example/c/mobile/servlets/myaccservices/app.getUserAccountInfo.json?";

        // Fills the account list from the response, or shows an error dialog.
        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String result) {
            	// Does nothing when there is no reply or the fragment is detached, because the
            	// handling below needs getActivity() and getResources().
            	if (result!=null && getActivity() != null) {
            		try {
            			if (result == "701"
            					|| result.equals("701")) {
            				dialogHelper.showDialog(
            						getResources().getString(
            								R.string.error_title),
            								getResources().getString(
            										R.string.server_down),
            										getActivity());
            			} else if (result == "700"
            					|| result
            					.equals("700")) {
            				dialogHelper.showDialog(
            						getResources().getString(
            								R.string.error_title),
            								getResources().getString(
            										R.string.connection_retry),
            										getActivity());
            			} else if (result.contains("Status Code")) {
            				JSONObject joData = new JSONObject(result);
            				String message = joData
            						.getString("Status Code");
            				// Success means code "200" and a Status Message that is either absent
            				// or contains "Success"; any other message with code 200 is shown in a
            				// dialog.
            				if (message.equals("200")) {
            					if (!joData
            							.has("Status Message")
            							|| joData
            							.getString(
            									"Status Message")
            									.contains("Success")) {

            						JSONArray data;
            						data = joData
            								.getJSONArray("Data");
            						if (data != null && data.length() > 0) {
            							// Both maps keep the response order. A repeated account
            							// number keeps one map entry holding the last value, while
            							// the accounts list keeps both items.
            							LinkedHashMap<String, String> pageParamsMap = new LinkedHashMap<String, String>();
            							LinkedHashMap<String, String> userParamsMap = new LinkedHashMap<String, String>();
            							accounts = new ArrayList<AccountItem>();

            							for (int i = 0; i < data.length(); i++) {
            								JSONObject accountObj = data
            										.getJSONObject(i);
            								String accountName = accountObj
            										.getString("AccountName");
            								String accountNumber = accountObj
            										.getString("AccountNumber");
            								AccountItem account = new AccountItem();
            								account.setAccountName(accountName);
            								account.setAccountNumber(accountNumber);
            								accounts.add(account);

            								pageParamsMap.put(accountNumber,
            										accountName);
            								// Every account gets the session's current country at
            								// load time; onItemClick reads it back to restore the
            								// country after a switch.
            								userParamsMap.put(
            										accountNumber,
            										accountPrefs
            										.getCountry());
            							}
            							accountPrefs
            							.setPageParams(pageParamsMap);
            							accountPrefs
            							.setUserParams(userParamsMap);
            						}
            						// When Data is empty, accounts keeps its earlier value, so a
            						// previous load can still be shown; with no earlier load the
            						// empty view appears.
            						if (accounts != null && accounts.size() > 0) {
            							emptyView.setVisibility(View.GONE);
            							searchList
            							.setVisibility(View.VISIBLE);
            							// Shares the same list instance with the adapter, so row
            							// positions index filteredAccounts directly.
            							filteredAccounts = accounts;
            							accountAdapter = new AccountListAdapter(
            									getActivity(),
            									accounts);
            							searchList
            							.setAdapter(accountAdapter);
            						} else {
            							searchList.setVisibility(View.GONE);
            							emptyView.setVisibility(View.VISIBLE);
            						}
            					} else {
            						dialogHelper
            						.showDialog(
            								getResources()
            								.getString(
            										R.string.serverissue_title),
            										joData.getString("Status Message"),
            										getActivity());
            					}
            				} else {
            					if (joData
            							.has("Status Message")) {
            						dialogHelper
            						.showDialog(
            								getResources()
            								.getString(
            										R.string.serverissue_title),
            										joData.getString("Status Message"),
            										getActivity());
            					} else {
            						dialogHelper.showDialog(getResources()
            								.getString(
            										R.string.serverissue_title),
            										getResources().getString(
            												R.string.alert_oops),
            												getActivity());
            					}
            				}
            			} else {
            				dialogHelper.showDialog(getResources().getString(
            						R.string.serverissue_title), getResources()
            						.getString(R.string.server_down), getActivity());
            			}
            		} catch (JSONException e) {
            			e.printStackTrace();
            		}
            	} else {
            		AppLogger.debug("Switch Account Response","no response");
            	}
            }
        };
        new HertzServiceLoader(null, url, callback, getActivity());
    }

	/**
	 * Case-sensitive substring match on the account number. For example, "12" matches both "40125"
	 * and "1200". A null or empty search gives an empty result, which shows the empty view.
	 */
	private void filterAccounts(String searchString) {
		filteredAccounts = new ArrayList<AccountItem>();
		filteredAccounts.clear();
		if (searchString != null
				&& !searchString.equalsIgnoreCase("")) {
			if (accounts != null
					&& accounts.size() > 0) {
				for (int i = 0; i < accounts.size(); i++) {
					if(accounts.get(i).getAccountNumber().contains(searchString)){
						filteredAccounts.add(accounts.get(i));
					}
				}

			}

		}
		if (filteredAccounts.size() > 0) {
			emptyView.setVisibility(View.GONE);
			searchList
					.setVisibility(View.VISIBLE);
			accountAdapter = new AccountListAdapter(
					getActivity(),
					this.filteredAccounts);
			searchList
					.setAdapter(accountAdapter);
		} else {
			searchList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
			
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// The list is hidden first, and each branch below either shows it again or leaves the
		// empty view in its place.
		searchList.setVisibility(View.GONE);

		try {
			// Text that is only whitespace counts as empty: the full list comes back and the clear
			// button is hidden.
			if (s.toString().trim().length() == 0) {
				clearButton.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				searchList.setVisibility(View.VISIBLE);
				filteredAccounts = accounts;
				accountAdapter = new AccountListAdapter(
						getActivity(), this.accounts);
				searchList.setAdapter(accountAdapter);
			} else {
				clearButton.setVisibility(View.VISIBLE);
				if (s.length() >= 1) {

					// The untrimmed text is matched, so spaces count. For example, " 12" does not
					// match "4012".
					filterAccounts(s.toString());
				} else {
					emptyView.setVisibility(View.GONE);
					searchList.setVisibility(View.VISIBLE);
					filteredAccounts = new ArrayList<AccountItem>();
					filteredAccounts.addAll(this.accounts);
					accountAdapter = new AccountListAdapter(
							getActivity(), this.accounts);
					searchList.setAdapter(accountAdapter);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		// setText("") fires onTextChanged, which resets the list. The lines after it reset the
		// list again so that a tap also works when the field is already empty.
		if (v.getId() == R.id.close_btn) {
			if (searchField.getText().toString().length() > 0) {
				searchField.setText("");
			}
			emptyView.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
			filteredAccounts = accounts;
			accountAdapter = new AccountListAdapter(
					getActivity(), accounts);
			searchList.setAdapter(accountAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The keyboard is hidden before control passes to the host activity.
		hideKeyboard(view);
		// The position indexes filteredAccounts, the list the adapter shows. The picked number
		// becomes the pickup location, and its country is looked up in the map saved at load time.
		accountPrefs.setPickupLocation(filteredAccounts.get(position).getAccountNumber());
		accountPrefs.setCountry(accountPrefs.getUserParams().get(accountPrefs.getPickupLocation()));
		((HeaderCallbacks) getActivity()).onHeaderItemSelected(
				1001, previousPage);
	}


	/**
	 * Uses the tapped view's window token to close the soft keyboard, and always returns true.
	 */
	public boolean hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		return true;
	}

}
