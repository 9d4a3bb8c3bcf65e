/*
 * Shows one purchase order's details: the screen reads the PO number and start date from
 * AppSession after an update or from its arguments, binds the summary views, then sends a
 * PO-details request and a linked-contracts request side by side. The details response is parsed
 * into poInfo and passed to populateSummary. That method picks one of two summary layouts, sets
 * the indicator icon and rebuilds the tabs, which load child fragments into the frame below. Both
 * responses land in fields (poInfo, linkedContracts) that the popup menu later passes to the
 * update and import screens. Those screens replace this one in po_frag_container and go on the
 * back stack.
 */
package com.lansara.hercmobileapp.po.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.model.BranchDetails;
import com.lansara.hercmobileapp.model.ContractItem;
import com.lansara.hercmobileapp.model.FilterOptions;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.solutions.ui.CallDialogActivity;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;
import com.lansara.hercmobileapp.m.b.TextRowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoDetailFragment extends BaseFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Handler for the PO-details request; replaced each time loadPoDetails runs.
     */
    StringCallback poDetailsCallback;
    /**
     * Handler for the contracts request, and also reused by importPo for the import request, so it
     * holds whichever of the two was started last.
     */
    StringCallback contractsCallback;

    /**
     * poNumber is the PO shown and used in every request; startDate is the search start date sent
     * with the details request and converted for the import screen.
     */
    private String poNumber, startDate;
    private ImageView syncIcon;
    private HertzDINNextLTProBoldTxtView poAmountView, unbilledView, invoiceUnpaidView, invoicePaidView, poBalanceView;
    private HertzGothamNarrowBookTxtView unbilledLabel, invoiceUnpaidLabel,invoicePaidLabel, poBalanceLabel;
    /**
     * Null until a contracts response reports at least one linked contract; update_po passes its
     * label only if it has arrived by then.
     */
    private FilterOptions linkedContracts;
    /**
     * Null until a details response with a non-empty poDetails object is parsed; importPo and the
     * update screen both read it.
     */
    private BranchDetails poInfo;
    TabLayout tabLayout;
    private DialogHelper utils;
    private UserSession userProfile;
    /**
     * Starts empty; filled from the PO_LIST argument and handed to the update screen only when it
     * has entries.
     */
    private ArrayList<BranchDetails> poList = new ArrayList<>();
    /**
     * Set once the screen is rebuilt after an update, and forwarded to every screen opened from
     * here.
     */
    private boolean isUpdated=false;
    /**
     * When true, the rules format list is also passed on to the update and import screens.
     */
    private boolean isPoRules=false;
    private ArrayList<String> poRulesFormat = new ArrayList<>();
    /**
     * True after the local summary layout is shown and false after the financial one; it picks
     * which popup menu is inflated.
     */
    private boolean hasInvoices=false;
    private LinearLayout itemsLayout;
    /**
     * One of "InRM", "NotInRM" or "InLocal"; sets the sync icon and is passed to the
     * linked-contracts and changes screens.
     */
    private String indicatorState="InLocal";
    private HertzVitesseBoldTextView headerText;
    /**
     * Holds whichever dialog was shown last, so each dismiss listener closes the right one.
     */
    Dialog dialog = null;
    private View.OnClickListener importClickListener;
    private View.OnClickListener cancelClickListener;

    /**
     * Fills the five summary rows from a parsed PO, reusing BranchDetails fields as parsePoDetails
     * stored them. A non-empty distance is the financial summary's remaining amount, and it
     * selects the financial layout; otherwise the local layout is used.
     */
    private void populateSummary(BranchDetails po) {

        tabLayout.setVisibility(View.VISIBLE);
        itemsLayout.setVisibility(View.VISIBLE);
        // The empty-string check also makes charAt(0) below safe.
        if(po.getDistance()!=null && !po.getDistance().equalsIgnoreCase("")) {
            unbilledLabel.setText("Unbilled On Rent ");
            invoiceUnpaidLabel.setText("Invoiced UnPaid ");
            invoicePaidLabel.setText("Invoiced Paid ");
            poBalanceLabel.setText("PO Amount Remaining");

            // Financial layout: name is the PO amount, email the unbilled, fax the unpaid, hours
            // the paid and distance the remaining balance.
            poAmountView.setText(DialogHelper.formatAmount(po.getName()));
            unbilledView.setText(DialogHelper.formatAmount(po.getEmail()));
            invoiceUnpaidView.setText(DialogHelper.formatAmount(po.getFax()));
            invoicePaidView.setText(DialogHelper.formatAmount(po.getHours()));
            poBalanceView.setText(DialogHelper.formatAmount(po.getDistance()));

            // A balance such as "-120.00" starts with '-', so it is drawn in orange-red; any other
            // value is drawn in black.
            String distance=po.getDistance();
            String colorCode="";
            char c=distance.charAt(0);
            if(c=='-'){
                colorCode="#ff3c00";
            }else{
                colorCode="#000000";
            }
            poBalanceView.setTextColor(Color.parseColor(colorCode));
            indicatorState="InRM";
            syncIcon.setVisibility(View.GONE);

            // Passing false gives two tabs, contracts and invoices, and hasInvoices false picks
            // the full popup menu.
            setupTabs(false);
            hasInvoices=false;
        }else{

            // Local layout reuses the same four rows with new labels: address is the remaining
            // amount, city the type, phone the status and state the start date.
            unbilledLabel.setText("PO Amount Remaining");
            invoiceUnpaidLabel.setText("Type");
            invoicePaidLabel.setText("Status");
            poBalanceLabel.setText("Start Date");

            poAmountView.setText(DialogHelper.formatAmount(po.getName()));
            if(po.getAddress()!=null && !po.getAddress().equalsIgnoreCase("")) {
                unbilledView.setText(DialogHelper.formatAmount(po.getAddress()));
            }else{
                unbilledView.setText("Not Available");
            }
            // The type picker's placeholder text counts as no type, so it shows blank.
            if("Select Type (Optional)".equalsIgnoreCase(po.getCity())){
                invoiceUnpaidView.setText("");
            }else{
                invoiceUnpaidView.setText(po.getCity());
            }

            invoicePaidView.setText(po.getPhone());
            poBalanceView.setText(formatDate(po.getState()));
            // pickup holds the noLongerAvailInRm flag; when set, the not-linked icon replaces the
            // sync icon.
            if(po.isPickup()){
                indicatorState="NotInRM";
                syncIcon.setImageResource(R.drawable.rm_not_linked_icon);
            }else{
                indicatorState="InLocal";
                syncIcon.setImageResource(R.drawable.po_sync);
            }
            syncIcon.setVisibility(View.VISIBLE);
            hasInvoices=true;

            // Passing true gives only the contracts tab.
            setupTabs(true);
        }
    }

    /**
     * Requests the contracts linked to this PO and parses them only when the reply has a positive
     * linkedContractsCount; nothing on screen changes here, the data is kept for the menu and
     * update screen.
     */
    private void loadContracts(){
        contractsCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Replies equal to "701" or "700" are ignored, as is any reply without a
                    // "status" key; JSON errors are printed and dropped.
                    if (!(result == "701") && !result.equals("701") && !(result == "700") && !result.equals("700")) {
                        if (result.contains("status")) {
                            JSONObject jsonContracts=new JSONObject(result);
                            if (jsonContracts.has("linkedContractsCount") && jsonContracts.getInt("linkedContractsCount") > 0) {
                                parseLinkedContracts(jsonContracts);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // The token is built from the customer number and PO number, the same pair that goes into
        // the query.
        String token=DialogHelper.createPoToolToken(userProfile.getPickupLocation(), poNumber);
        String url = "https://mobile.example/c/mobile/servlets/poservices/svc.getContractsDataNew.json?companyCode="
                +AppUrls.COUNTRY_CODE+"&customerNumber=" + (userProfile.getPickupLocation())+ "&poNumber="+utils.formatPoNumber(poNumber)+"&poToolToken="+token;
        // The loader sends the request and delivers the reply text to the callback.
        new HertzServiceLoader(null, url, contractsCallback, getActivity());
    }

    /**
     * Requests the PO record and its financial summary for poNumber and startDate; a usable reply
     * goes to parsePoDetails, which fills the summary.
     */
    private void loadPoDetails(){
        poDetailsCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (!(result == "701") && !result.equals("701") && !(result == "700") && !result.equals("700")) {
                        if (result.contains("poDetails")) {
                            JSONObject jsonPoDetails=new JSONObject(result);
                            // An empty poDetails object is treated as no result, so the summary
                            // stays as laid out in onCreateView.
                            if (jsonPoDetails.has("poDetails") && (jsonPoDetails.getJSONObject("poDetails")).length() > 0) {
                                AppLogger.error("PO financial Summary", "" + jsonPoDetails.toString());
                                parsePoDetails(jsonPoDetails);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Same token and customer number as the contracts request; only the endpoint and the added
        // startDate differ.
        String token=DialogHelper.createPoToolToken(userProfile.getPickupLocation(), poNumber);
        String url = "https://mobile.example/c/mobile/servlets/poservices/svc.searchPo.json?companyCode="
                +AppUrls.COUNTRY_CODE+"&customerNumber=" + (userProfile.getPickupLocation())+ "&poNumber="+utils.formatPoNumber(poNumber)+"&startDate="+startDate+
                "&poToolToken="+token;
        new HertzServiceLoader(null, url, poDetailsCallback, getActivity());
    }

    /**
     * Converts a date from MM-dd-yyyy to MM/dd/yyyy, so dashes become slashes for the same day. A
     * value that does not parse is printed and returned unchanged.
     */
    private String formatDate(String unformatted){
        SimpleDateFormat sdf=new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat sdf1=new SimpleDateFormat("MM/dd/yyyy");
        Date mydate;
        String startDate=unformatted;
        try {
            mydate = sdf.parse(unformatted);
            startDate=sdf1.format(mydate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  startDate;
    }

    /**
     * Builds linkedContracts from a contracts reply: label, count, page count, per-page contract
     * numbers and contract rows. Any exception is printed and leaves linkedContracts as far as it
     * was built.
     */
    private void parseLinkedContracts(JSONObject jsonLinkedContracts){
        try {
            if (jsonLinkedContracts.has("linkedContractsCount") && jsonLinkedContracts.getInt("linkedContractsCount") > 0) {

                //if contracts exist
                linkedContracts = new FilterOptions();

                if(jsonLinkedContracts.has("appendedLinkedContracts")) {
                    String appendedContracts = jsonLinkedContracts.getString("appendedLinkedContracts");
                    // A trailing comma is dropped, so "A,B," becomes "A,B"; a list without one is
                    // kept as is.
                    if (appendedContracts != null && appendedContracts.length() > 0 && appendedContracts.charAt(appendedContracts.length() - 1) == ',') {
                        appendedContracts = appendedContracts.substring(0, (appendedContracts.length() - 1));
                    }
                    linkedContracts.setLabel(appendedContracts);
                }
                if(jsonLinkedContracts.has("linkedContractsCount"))linkedContracts.setLimit((int)(jsonLinkedContracts.getInt("linkedContractsCount")));
                if(jsonLinkedContracts.has("totalPages"))linkedContracts.setPage(jsonLinkedContracts.getInt("totalPages"));
                if(jsonLinkedContracts.has("fullContractsList")) {
                    JSONObject params = jsonLinkedContracts.getJSONObject("fullContractsList");
                    // Pages are read as keys "page1" through "pageN" for N = totalPages; with
                    // totalPages 2 the map can hold "page1" and "page2", and a missing page key is
                    // skipped.
                    if (jsonLinkedContracts.getInt("totalPages") > 0) {
                        HashMap<String, String[]> paramsMap = new HashMap<String, String[]>();
                        for (int i = 1; i <= jsonLinkedContracts.getInt("totalPages"); i++) {
                            if (params.has("page" + i)) {
                                JSONArray pageData = params.getJSONArray("page" + i);
                                String[] contractArr = new String[pageData.length()];
                                for (int j = 0; j < contractArr.length; j++) {
                                    // Each entry is cast to String, so a non-string element throws
                                    // and ends parsing through the outer catch.
                                    contractArr[j] = (String) pageData.get(j);
                                }
                                paramsMap.put("page" + i, contractArr);
                            }
                        }
                        // An empty map is not stored, so params stays unset rather than empty.
                        if (paramsMap.size() != 0) linkedContracts.setParams(paramsMap);
                    }
                }
                // Each contract row copies only the keys present; absent ones stay unset on the
                // ContractItem.
                if(jsonLinkedContracts.has("linkedContracts")) {
                    JSONArray contractsArr = jsonLinkedContracts.getJSONArray("linkedContracts");
                    ContractItem item;
                    ArrayList<ContractItem> contractsList = new ArrayList<>();
                    for (int cCount = 0; cCount < contractsArr.length(); cCount++) {
                        JSONObject contract = contractsArr.getJSONObject(cCount);
                        item = new ContractItem();
                        if (contract.has("contractNumber")) item.setContractNumber(contract.getString("contractNumber"));
                        if (contract.has("poNumber")) item.setPoNumber(contract.getString("poNumber"));
                        if (contract.has("Billed")) item.setBilled(contract.getString("Billed"));
                        if (contract.has("Estimated")) item.setEstimated(contract.getString("Estimated"));
                        if (contract.has("Total")) item.setTotal(contract.getString("Total"));

                        contractsList.add(item);
                    }
                    linkedContracts.setItems(contractsList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the tab strip: contracts always, invoices only when invoicesInSummary is false. The
     * selection listener is registered before the tabs are added and the first tab is selected, so
     * the contracts child fragment is loaded on each rebuild.
     */
    private void setupTabs(boolean invoicesInSummary) {

        // A rebuild (after an import) replaces the listener of the earlier build.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 loads the linked-contracts list and position 1 the invoices screen;
                // both get the PO number, and invoices also gets the updated flag.
                Fragment fragment = null;
                Bundle args;
                switch (tab.getPosition()) {
                    case 0:
                        fragment = new LinkedContractsFragment();
                        args=new Bundle();
                        if(linkedContracts!=null && linkedContracts.getLabel()!=null && !linkedContracts.getLabel().isEmpty()){
                        }
                        args.putString("PO_NUMBER",poNumber);
                        fragment.setArguments(args);
                        break;
                    case 1:
                        fragment = new PoNavigationFragment();
                        args=new Bundle();
                        args.putString("PO_NUMBER",poNumber);
                        args.putBoolean("IS_UPDATED",isUpdated);
                        fragment.setArguments(args);
                        break;
                }
                // The child fragment manager keeps tab content inside this fragment's frame and
                // off the parent back stack.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.simpleFrameLayout, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View tabViewHdr = inflater.inflate(R.layout.po_detail_tab_view_hdr,null);

        HertzDINNextLTProMediumTxtView tabTitle = tabViewHdr.findViewById(R.id.tab_view);
        tabTitle.setText("Check the functionality");
        // Old tabs are removed so a second populateSummary call, such as after an import, does not
        // duplicate them.
        if(tabLayout.getTabCount()>0){
            tabLayout.removeAllTabs();
        }
        TabLayout.Tab firstTab = tabLayout.newTab();
        String customTabText="View Contracts";
        TextRowLayout tabContracts = new TextRowLayout(getActivity(),customTabText,false);
        firstTab.setCustomView(tabContracts);
        tabLayout.addTab(firstTab);

        // The invoices tab exists only in the financial layout, which is why view_invoices checks
        // that tab 1 exists.
        if(!invoicesInSummary){
            TabLayout.Tab secondTab = tabLayout.newTab();
            customTabText="View Invoices";
            TextRowLayout tabInvoices = new TextRowLayout(getActivity(),customTabText,false);
            secondTab.setCustomView(tabInvoices);
            tabLayout.addTab(secondTab);
        }
        tabLayout.getTabAt(0).select();

        // The tab strip's first child is its tab container; when it is a LinearLayout, a 2-by-1
        // grey drawable with padding 5 is set as the divider between tabs.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.po_tool_grey));
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(5);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }
    }

    /**
     * Opens the popup for the menu button; this fragment handles the chosen item in
     * onMenuItemClick.
     */
    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // This fragment implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        // hasInvoices is true in the local layout, which gets the no-invoices menu; the financial
        // layout gets the full menu.
        if(hasInvoices)
            popup.inflate(R.menu.menu_financial_summary_no_invoices);
        else
            popup.inflate(R.menu.menu_financial_summary);
        popup.show();
    }

    /**
     * The user session and helper are created here because every request method needs the customer
     * number and PO formatting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userProfile=UserSession.getInstance(getActivity());
        utils=new DialogHelper();
    }

    /**
     * Inflates the detail layout, picks where the PO number comes from, sets the initial icon,
     * then starts both requests. Arguments must be present on both paths, since the indicator
     * state is always read from them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_po_detail, container, false);

        // The header belongs to the activity, not this layout, so it is looked up on the activity.
        headerText=getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.po_header));

        AppSession.enableFeatureH=false;
        // When the flag is set, the PO identity comes from AppSession instead of the arguments;
        // the flag is cleared below so that happens once.
        if(AppSession.enableFeatureF){
            if(poList!=null && poList.size()>0){
                // List entries holding the old PO number are renamed to the session's number so
                // the update screen sees the new one; on a fresh instance the list is empty and
                // the loop does nothing.
                for(BranchDetails b:poList){
                    if(b.getBranchCode().equals(poNumber)){// PO number is already present in list
                        if(!poNumber.equals(AppSession.getSessionId())){
                            b.setBranchCode(AppSession.getSessionId());
                        }
                    }
                }
            }
            poNumber=AppSession.getSessionId();
            startDate=AppSession.getBranchCode();
            AppSession.enableFeatureF=false;
            isUpdated=true;
        }else{
            poNumber = getArguments().getString("PO_NUMBER");
            startDate = getArguments().getString("START_DATE");
            poList=getArguments().getParcelableArrayList("PO_LIST");
            isPoRules=getArguments().getBoolean("IS_PO_RULES");
            poRulesFormat=getArguments().getStringArrayList("PO_RULES_FORMAT");
        }
        // Sets the icon until the details response arrives; populateSummary may then change it.
        indicatorState=getArguments().getString("INDICATOR_STATE");//InRM,NotInRM,InLocal

        HertzVitesseMediumTextView title = view.findViewById(R.id.reqNo);
        title.setText("PO #" + poNumber);

        itemsLayout=view.findViewById(R.id.items_layout);
        poAmountView = view.findViewById(R.id.po_amount_value);
        unbilledView = view.findViewById(R.id.unbilled_value);
        invoiceUnpaidView = view.findViewById(R.id.invoice_unpaid_value);
        invoicePaidView = view.findViewById(R.id.invoice_paid_value);
        poBalanceView = view.findViewById(R.id.est_po_balance_value);
        syncIcon=view.findViewById(R.id.sync_icon);

        HertzGothamNarrowBookTxtView poAmountTxt = view.findViewById(R.id.po_amount_txt);
        unbilledLabel = view.findViewById(R.id.unbilled_text);
        invoiceUnpaidLabel= view.findViewById(R.id.invoice_unpaid_text);
        invoicePaidLabel= view.findViewById(R.id.invoice_paid_text);
        poBalanceLabel= view.findViewById(R.id.est_po_balance_text);
        FrameLayout simpleFrameLayout=(FrameLayout) view.findViewById(R.id.simpleFrameLayout);
        this.tabLayout=(TabLayout) view.findViewById(R.id.simpleTabLayout);

        // "InRM" hides the icon, "NotInRM" shows the not-linked icon, and any other value shows
        // the sync icon.
        if(indicatorState.equalsIgnoreCase("InRM")){
            syncIcon.setVisibility(View.GONE);
        }else if(indicatorState.equalsIgnoreCase("NotInRM")){
            syncIcon.setVisibility(View.VISIBLE);
            syncIcon.setImageResource(R.drawable.rm_not_linked_icon);
        }else{
            syncIcon.setVisibility(View.VISIBLE);
            syncIcon.setImageResource(R.drawable.po_sync);
        }

        Resources res = getActivity().getResources();
        ImageView button = (ImageView) view.findViewById(R.id.menu_btn);
        // The menu icon is tinted yellow with SRC_ATOP, keeping its shape and replacing its
        // colour.
        int color = res.getColor(R.color.yellow);
        button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        button.setOnClickListener(this);
        // Both requests run at once and may answer in either order; only the details reply drives
        // the summary.
        loadPoDetails();
        loadContracts();
        return view;
    }

    /**
     * Handles the popup choices. Screen changes replace po_frag_container in the parent manager
     * and go on the back stack, so Back returns here. Handled items return true and any other
     * returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Fragment poNavigationfragment;
        Bundle args;
        FragmentTransaction ft;
        switch (menuItem.getItemId()) {
            // The call screen opens only if an activity resolves the intent; otherwise the item is
            // still consumed.
            case R.id.call_us:
                Intent intent = new Intent(getActivity(), CallDialogActivity.class);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    intent.putExtra("DIAL_PHONENO", "888-555-0142");
                    startActivity(intent);
                }
                return true;
            case R.id.import_po:

                importPo();
                return true;
            // The linking screen gets the PO number, updated flag and indicator state.
            case R.id.link_contracts:
                poNavigationfragment=new LinkContractsFragment();
                args=new Bundle();
                args.putString("PO_NUMBER",poNumber);
                args.putBoolean("IS_UPDATED",isUpdated);
                args.putString("INDICATOR_STATE",indicatorState);
                poNavigationfragment.setArguments(args);
                ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.po_frag_container, poNavigationfragment, null);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            // The update screen needs the parsed PO, the search start date and, if present, the
            // rules format, the contract label and the PO list. Fields still empty because a reply
            // has not arrived are left out or passed as null.
            case R.id.update_po:
                poNavigationfragment=new POUpdateFragment();
                args=new Bundle();
                args.putParcelable("PO_INFO",poInfo);
                args.putBoolean("IS_UPDATED",isUpdated);
                args.putBoolean("IS_PO_RULES",isPoRules);
                args.putString("SEARCHED_START_DATE",startDate);
                if(isPoRules) {
                    args.putStringArrayList("PO_RULES_FORMAT", poRulesFormat);
                }
                if(linkedContracts!=null && linkedContracts.getLabel()!=null){
                    args.putString("APPENDED_CONTRACTS", linkedContracts.getLabel());
                }
                if(poList!=null && poList.size()>0){
                    args.putParcelableArrayList("PO_LIST",poList);
                }
                poNavigationfragment.setArguments(args);

                poNavigationfragment.setArguments(args);
                ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.po_frag_container, poNavigationfragment, null);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            // Both view items only switch tabs; the null checks cover the one-tab local layout.
            case R.id.view_contracts:
                if(tabLayout.getTabAt(0)!=null) tabLayout.getTabAt(0).select();
                return true;
            case R.id.view_invoices:
                if(tabLayout.getTabAt(1)!=null) tabLayout.getTabAt(1).select();
                return true;
            // The changes screen gets the same three arguments as the linking screen.
            case R.id.view_po_changes:
                poNavigationfragment=new PoChangesFragment();
                args=new Bundle();
                args.putString("PO_NUMBER",poNumber);
                args.putBoolean("IS_UPDATED",isUpdated);
                args.putString("INDICATOR_STATE",indicatorState);
                poNavigationfragment.setArguments(args);
                ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.po_frag_container, poNavigationfragment, null);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The shared header is set again on resume because other screens in the container can change
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.headerText= (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.po_header));
    }

    /**
     * Opens the import screen with the PO number, rules flag and start date. The start date is
     * converted from MM-dd-yyyy to MM/dd/yyyy, and when it does not parse START_DATE is left out.
     */
    private void openPoRulesFragment(){
        POImportFragment poImport=new POImportFragment();
        Bundle args = new Bundle();
        args.putString("PO_NUMBER",poNumber);
        SimpleDateFormat sdf=new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat sdf1=new SimpleDateFormat("MM/dd/yyyy");
        Date mydate;
        try {
            mydate = sdf.parse(startDate);
            String reformatted = sdf1.format(mydate);
            args.putString("START_DATE",reformatted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        args.putBoolean("IS_PO_RULES",isPoRules);
        if(isPoRules) {
            args.putStringArrayList("PO_RULES_FORMAT", poRulesFormat);
        }

        poImport.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.po_frag_container, poImport, null);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Copies the poDetails and financialSummary objects into a new poInfo. It offers an import
     * dialog when isSyncNeeded is true, then fills the summary. A missing or empty poDetails
     * object leaves poInfo and the screen unchanged.
     */
    public void parsePoDetails(JSONObject jsonPoDetails) {
        try{
            JSONObject poDetails = jsonPoDetails.getJSONObject("poDetails");
            if(poDetails.length()>0){
                // Only keys that are present are copied, so a missing key leaves its BranchDetails
                // field unset; populateSummary then treats a missing remaining amount as "Not
                // Available".
                poInfo = new BranchDetails();
                if (poDetails.has("poNum")) poInfo.setBranchCode(poDetails.getString("poNum"));
                if (poDetails.has("poAmount")) poInfo.setName(poDetails.getString("poAmount"));
                if (poDetails.has("poAmountRemaining")) poInfo.setAddress(poDetails.getString("poAmountRemaining"));
                if (poDetails.has("type")) poInfo.setCity(poDetails.getString("type"));
                if (poDetails.has("startDate")) poInfo.setState(poDetails.getString("startDate"));
                if(poDetails.has("createdDate")){
                    poInfo.setZip(poDetails.getString("createdDate"));
                }
                if(poDetails.has("poStatus")) poInfo.setPhone(poDetails.getString("poStatus"));
                if(poDetails.has("endDate")) poInfo.setLatitude(poDetails.getString("endDate"));
                if(poDetails.has("pcamOnly")) poInfo.setCountry(poDetails.getString("pcamOnly"));
                if(poDetails.has("noLongerAvailInRm")) poInfo.setPickup(poDetails.getBoolean("noLongerAvailInRm"));
                // Filling distance from financialSummary is what switches populateSummary to the
                // financial layout.
                if(jsonPoDetails.has("financialSummary")){
                    JSONObject financialSummary=jsonPoDetails.getJSONObject("financialSummary");
                    if(financialSummary.length()>0){
                        if(financialSummary.has("paid"))poInfo.setHours(financialSummary.getString("paid"));
                        if(financialSummary.has("unpaid"))poInfo.setFax(financialSummary.getString("unpaid"));
                        if(financialSummary.has("unbilled"))poInfo.setEmail(financialSummary.getString("unbilled"));
                        if(financialSummary.has("poAmountRemaining"))poInfo.setDistance(financialSummary.getString("poAmountRemaining"));//Meaning financialSummary in RM
                    }
                }
                // The prompt is shown alongside the summary, not in place of it; choosing Import
                // closes it and opens the import screen.
                if(jsonPoDetails.has("isSyncNeeded") && jsonPoDetails.getBoolean("isSyncNeeded")) {

                    importClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View dialogView) {
                            try {
                                // Both listeners act through the dialog field, which is assigned
                                // the confirm dialog just below before either can be clicked.
                                if (dialog != null) {
                                    dialog.dismiss();
                                    openPoRulesFragment();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };

                    cancelClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View dialogView) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    String message="Please import the record and manage in the PO Management Tool";
                    dialog = utils.showConfirmDialog("Record Found", message,"Import", getActivity(), importClickListener,cancelClickListener);

                }

                // Runs whether or not the import prompt was shown.
                populateSummary(poInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends an import request for this PO using poInfo's start date, so the details reply must
     * already be parsed. A "Status" of "200" reloads both details and contracts; any other status
     * shows the contact message.
     */
    private void importPo(){
        contractsCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (!(result == "701") && !result.equals("701") && !(result == "700") && !result.equals("700")) {
                        // This check uses a capital-S "Status" key, unlike the contracts reply's
                        // "status"; replies without it are ignored.
                        if (result.contains("Status")) {
                            JSONObject jsonResult=new JSONObject(result);
                            if (jsonResult.has("Status")) {
                                if (jsonResult.getString("Status").equalsIgnoreCase("200")) {
                                    //Update UI
                                    loadPoDetails();
                                    loadContracts();
                                } else {

                                    // The local listener shadows the field of the same name and
                                    // only closes the message dialog.
                                    View.OnClickListener cancelClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View dialogView) {
                                            try {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    };
                                    String message="\n This PO is not in our internal system. Please contact your account representative or 800-555-0100 to add internally so you can import/sync and enjoy additional features of this tool. Please allow 1 business day for processing.";
                                    dialog=utils.showMessageDialog(message, getActivity(), cancelClickListener);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // The user's email is URL-encoded before it is added to the query; the other values are
        // added as they are.
        String token=DialogHelper.createPoToolToken(userProfile.getPickupLocation(), poNumber);
        String url = "https://mobile.example/c/mobile/servlets/poservices/svc.importAvailablePo.json?country="
                +AppUrls.COUNTRY_CODE+"&customerNumber=" + (userProfile.getPickupLocation())+ "&startDate="+poInfo.getState()+"&user="+DialogHelper.urlEncode(userProfile.getEmail())+
                "&poNumber="+utils.formatPoNumber(poNumber)+"&poToolToken="+token;
        new HertzServiceLoader(null, url, contractsCallback, getActivity());
    }

}
