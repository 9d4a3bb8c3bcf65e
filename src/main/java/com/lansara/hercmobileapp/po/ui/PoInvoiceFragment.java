/*
 * Lists the invoices of one purchase order in an expandable list, either open or paid as chosen by
 * the IS_OPEN argument. onCreateView sets the shared header, then posts a JSON request: open
 * invoices from a fixed early start date to today, or paid invoices from six months back to today.
 * The response reaches the UI thread through InvoiceResponseCallback for open invoices, or through
 * an inline callback for paid ones. parseInvoices then turns each entry into an Invoice keyed by
 * contract number and sequence number, and showInvoices builds the adapter from those keys and the
 * map.
 */
package com.lansara.hercmobileapp.po.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.adapter.InvoiceListAdapter;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.model.Invoice;
import com.lansara.hercmobileapp.network.RequestLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PO Invoice Fragment
 */
public class PoInvoiceFragment extends BaseFragment {

	private ExpandableListView invoiceList;
	private List<Invoice> invoices;
	/**
	 * Keys in response order, each shaped "contractNum.contractSeqNum", for example "123.2". A
	 * repeated key is listed twice, while invoiceMap keeps only the later invoice.
	 */
	private List<String> invoiceKeys;
	private HashMap<String, Invoice> invoiceMap;
	private InvoiceListAdapter adapter;
	private HertzVitesseBoldTextView header;
	private HertzGothamNarrowBookTxtView noDataView;
	private HertzVitesseMediumTextView poNumberHeader;
	private String poNumber;
	private UserSession userSession;
	/**
	 * Read from IS_OPEN. It chooses the request and the header text and is passed to the adapter.
	 */
	boolean isOpen = true;
	private boolean isUpdated = false;

	/**
	 * Relies on invoiceKeys and invoiceMap having been filled by parseInvoices. Each call builds a
	 * new adapter that replaces the earlier list.
	 */
	private void showInvoices() {
		adapter = new InvoiceListAdapter(getActivity(), invoiceKeys, invoiceMap, isOpen);
		invoiceList.setAdapter(adapter);
		RequestLoader.getInstance().hideProgress();
	}

	/**
	 * Requests paid invoices over a window from six months back to today, with both ends written
	 * as yyyy-MM-dd.
	 */
	private void loadPaidInvoices() {
		JSONObject params = new JSONObject();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String fromDate, toDate;
		String date = formatter.format(c.getTime());
		toDate =date;
		// Calendar normalises out-of-range months. From March (month 2), 2 - 6 = -4 lands on
		// September of the year before. From 31 August (month 7), 7 - 6 = 1 gives 31 February,
		// which rolls forward into early March.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH)-6);
		date = formatter.format(c.getTime());
		fromDate=date;
		try {
			// poNum narrows the results to this PO. The source and timestamp values are fixed
			// text, not the current time.
			params.put("companyCode", AppUrls.BRAND_CODE);
			params.put("custNum", userSession.getPickupLocation());
			params.put("startDt", fromDate);
			params.put("endDt", toDate);
			params.put("poNum", poNumber);
			params.put("version", "V2");
			params.put("source", "CustomerReportsUI.qa");
			params.put("timestamp", "2020-07-21T16:29:06.602Z");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Does the same work as the InvoiceResponseCallback chain in one hop: it drops the
		// response if the fragment is detached, and otherwise parses it on the UI thread.
		StringCallback callback = new StringCallback() {
			@Override
			public void onResult(String response) {
				AppLogger.debug("On ResponseReceived>>>>>", response);
				android.app.Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parseInvoices(response);
					}
				});
			}
		};
		RequestLoader.getInstance()
				.sendRequest(getActivity(), "YOUR_API_KEY", "https://custmgr.example/custMgrService/getPaidInvoices", params, callback);
	}

	private void loadOpenInvoices() {
		JSONObject params = new JSONObject();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String fromDate, toDate;
		String date = formatter.format(c.getTime());
		toDate =date;
		// A fixed early start date fetches open invoices of any age, up to today.
		fromDate="1900-01-01";
		try {
			params.put("companyCode", AppUrls.BRAND_CODE);
			params.put("custNum", userSession.getPickupLocation());
			params.put("startDt", fromDate);
			params.put("endDt", toDate);
			params.put("poNum", poNumber);
			params.put("version", "V2");
			params.put("source", "CustomerReportsUI.dev");
			params.put("timestamp", "2020-04-13T13:57:37.799Z");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result goes through InvoiceResponseCallback, which holds this fragment and reaches
		// parseInvoices after two UI-thread posts.
		RequestLoader.getInstance()
				.sendRequest(getActivity(), "YOUR_API_KEY", "https://custmgr.example/custMgrService/getOpenInvoices", params, new InvoiceResponseCallback(this));
	}

	/**
	 * Rebuilds the list from the response. Each of "invoices" missing, an empty array, or a parse
	 * failure leaves the list it had before. The first two switch to the no-data view; a parse
	 * failure does so only when no list has been shown yet. All three hide the progress indicator.
	 */
	final void parseInvoices(String response) {
		try {
			JSONObject jsonObjectt = new JSONObject(response);
			if (jsonObjectt.has("invoices")) {
				// Visibility is set before the array length is known; an empty array reverses it
				// below.
				invoiceList.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				JSONArray jsonArray = jsonObjectt.getJSONArray("invoices");
				if (jsonArray.length() > 0) {
					invoiceList.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					// Fresh collections on each response, so showInvoices sees only the invoices
					// from this response.
					invoices = new ArrayList<Invoice>();
					invoiceKeys = new ArrayList<String>();
					invoiceMap = new HashMap<String, Invoice>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject forecast = jsonArray.getJSONObject(i);
						Invoice invoice = new Invoice();
						// Each field is copied only when its key is present; an absent key leaves
						// that Invoice field as it was created.
						if(forecast.has("location")) {
							invoice.setLocation(forecast.getString("location"));
						}
						if(forecast.has("contractNum")) {
							invoice.setContractNum(forecast.getString("contractNum"));
						}
						if(forecast.has("contractSeqNum")) {
							invoice.setContractSeqNum(forecast.getString("contractSeqNum"));
						}
						if(forecast.has("invoiceDt")) {
							invoice.setInvoiceDt(forecast.getString("invoiceDt"));
						}
						if(forecast.has("invoiceDueDt")) {
							invoice.setInvoiceDueDt(forecast.getString("invoiceDueDt"));
						}
						if(forecast.has("status")) {
							invoice.setStatus(forecast.getString("status"));
						}
						if(forecast.has("original")) {
							invoice.setOriginal(forecast.getString("original"));
						}
						if(forecast.has("balance")) {
							invoice.setBalance(forecast.getString("balance"));
						}
						if(forecast.has("poNum")) {
							invoice.setPoNum(forecast.getString("poNum"));
						}
						if(forecast.has("jobNum")) {
							invoice.setJobNum(forecast.getString("jobNum"));
						}
						if(forecast.has("jobLocation")) {
							invoice.setJobLocation(forecast.getString("jobLocation"));
						}
						if(forecast.has("orderedBy")) {
							invoice.setOrderedBy(forecast.getString("orderedBy"));
						}
						if(forecast.has("invoiceFromDt")) {
							invoice.setInvoiceFromDt(forecast.getString("invoiceFromDt"));
						}
						if(forecast.has("invoiceToDt")) {
							invoice.setInvoiceToDt(forecast.getString("invoiceToDt"));
						}
						invoices.add(invoice);
						// The key joins contract number and sequence number with a dot; contract
						// "123" with sequence "2" gives "123.2".
						String key = invoice.getContractNum() + "."+  invoice.getContractSeqNum();
						invoiceKeys.add(key);
						invoiceMap.put(key, invoice);
					}
					if (invoices != null && invoices.size() > 0)
						showInvoices();
				} else {
					invoiceList.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					RequestLoader.getInstance().hideProgress();
				}
			} else {
				invoiceList.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				RequestLoader.getInstance().hideProgress();
			}
		} catch (Exception je) {
			je.printStackTrace();
			if (adapter == null) {
				invoiceList.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
			RequestLoader.getInstance().hideProgress();
		}
	}

	/**
	 * userSession is set here, before onCreateView runs either loader, and both loaders read the
	 * pickup location from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = UserSession.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_po_view_invoice, container, false);
		header = getActivity().findViewById(R.id.hertz_header);
		invoiceList = (ExpandableListView) view.findViewById(R.id.invoice_list);
		// Removes the default expand and collapse arrow from group rows.
		invoiceList.setGroupIndicator(null);
		noDataView = view.findViewById(R.id.no_data);
		// Stays hidden until parseInvoices chooses between the list and the no-data view.
		noDataView.setVisibility(View.GONE);
		poNumber = getArguments().getString("PO_NUMBER");
		isOpen = getArguments().getBoolean("IS_OPEN");
		isUpdated = getArguments().getBoolean("IS_UPDATED");
		// Only sets the shared AppSession flag; this fragment does not clear it.
		if (isUpdated) {
			AppSession.enableFeatureF = true;
		}
		if (isOpen)
			header.setText(getResources().getString(R.string.po_open_invoice));
		else
			header.setText(getResources().getString(R.string.po_closed_invoice));
		poNumberHeader = view.findViewById(R.id.po_no_header);
		poNumberHeader.setText("PO #" + poNumber);
		// The request starts from onCreateView, so a view recreated when returning from the back
		// stack sends it again.
		if (isOpen)
			loadOpenInvoices();
		else 
			loadPaidInvoices();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
