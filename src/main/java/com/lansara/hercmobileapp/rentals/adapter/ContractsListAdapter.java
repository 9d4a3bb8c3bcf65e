/*
 * Binds a list of Contract objects to recycled list rows and wires each row's buttons to actions.
 * getView reuses the row's ContractViewHolder from the view tag, fills each text field with the
 * contract value or a fallback such as NA, shows or hides the extend and release buttons, sets the
 * status icons, and attaches new click listeners built with the row position. The extend, release
 * and details listeners open RentalsItemDetailsActivity with the contract as an extra. The e-mail
 * listener sends a signed request and reports the JSON reply in a toast. The call listener chains
 * an open-rentals request into a branch-details request and then opens the dialer; every listener
 * reads its contract from the shared contracts list at click time.
 */
package com.lansara.hercmobileapp.rentals.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.adobe.mobile.Analytics;

/**
 * Adapter for the contracts list, with per-contract actions to extend,
 * release items, e-mail the contract and call the branch.
 */
public class ContractsListAdapter extends BaseAdapter
{
    private LayoutInflater inflater		= null;
    /**
     * Scratch field reassigned on every getView call, so it only ever holds the contract of the
     * row most recently bound.
     */
    private Contract currentContract	= null;
    /**
     * Held weakly so the adapter does not keep the activity alive; once it is cleared, getView
     * stops attaching listeners.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The caller's list is stored as given, and listeners index into it by position when clicked,
     * so its order must stay in step with the displayed rows until the list is refreshed.
     */
    private ArrayList<Contract> contracts;
    /**
     * Holder of the row currently being bound; like currentContract it is overwritten on each
     * getView call.
     */
    private ContractViewHolder viewHolder;
    /**
     * Fetched once at construction and read by CallBranchClickListener for the ESP checks,
     * country, pickup location and analytics page map.
     */
    private UserSession session		= null;

    public ContractsListAdapter(Activity activity, ArrayList<Contract> contracts)
    {
        activityRef					= new WeakReference<Activity>(activity);
        this.contracts				= contracts;
        inflater					= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The session singleton is obtained through the weak reference right after it is set,
        // while the constructor parameter still holds the activity strongly.
        session						= UserSession.getInstance(activityRef.get());
    }

    @Override
    public int getCount()
    {
        // The row count follows the list size directly, so changes to the shared list show only
        // after the list view asks the adapter again, for example after notifyDataSetChanged.
        return contracts.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the Contract; code that needs the contract reads
        // the list by position, as the listeners do.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Child views are looked up only when a new row is inflated; a recycled row takes its
        // holder back from the tag set below.
        if (null == convertView)
        {
            viewHolder				= new ContractViewHolder();
            // Inflated with a null parent, so the root layout parameters are not resolved against
            // the list view.
            convertView				= inflater.inflate(R.layout.fragment_contracts_list_item, null);
            viewHolder.contractNo	= (HertzVitesseMediumTextView) convertView.findViewById(R.id.contractNo);
            viewHolder.startDate	= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.start_date_text_value);

            viewHolder.estReturn	= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.est_return_value);

            viewHolder.poValue		= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.po_value);

            viewHolder.jobName		= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.job_name_value);

            viewHolder.jobLocation	= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.job_loc_value);

            viewHolder.orderBy		= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.order_by_value);

            viewHolder.contractsCount	= (HertzVitesseMediumTextView) convertView.findViewById(R.id.contracts_count);

            viewHolder.extContract	= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.ext_contract);
            viewHolder.emailContract	= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.email_contract);
            viewHolder.callContract	= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.call_contract);
            viewHolder.relItems		= (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.rel_items);

            viewHolder.statusIcon	= (ImageView) convertView.findViewById(R.id.ivStatus);
            viewHolder.contractStatusIcon	= (ImageView) convertView.findViewById(R.id.ivContStatus);

            viewHolder.itemLayout	= (RelativeLayout) convertView.findViewById(R.id.item_layout);

            // The holder stored as the tag is what the else branch reads back when this view is
            // recycled for another position.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder				= (ContractViewHolder) convertView.getTag();
        }

        // New listeners are attached on every bind because a recycled row may now show a different
        // position; if the activity is gone, the row keeps whatever listeners it had before.
        if (null != activityRef.get())
        {
            viewHolder.extContract.setOnClickListener(new ExtendContractClickListener(position, activityRef.get()));
            viewHolder.itemLayout.setOnClickListener(new ContractDetailsClickListener(position, activityRef.get()));
            viewHolder.relItems.setOnClickListener(new ReleaseItemsClickListener(position, activityRef.get()));
            viewHolder.emailContract.setOnClickListener(new EmailContractClickListener(position, activityRef.get()));
            viewHolder.callContract.setOnClickListener(new CallBranchClickListener(position, activityRef.get()));
        }

        // With an empty list nothing is bound; otherwise position is expected to lie in 0 to size
        // minus 1, as the list view supplies it.
        if (contracts.size() > 0)
        {
            currentContract			= null;
            currentContract			= contracts.get(position);
            // Example: contract number 12345 shows as CONTRACT 12345, while a null or empty number
            // shows CONTRACT #.
            if ((null != currentContract.getContractNo()) && !currentContract.getContractNo().equalsIgnoreCase(""))
            {
                viewHolder.contractNo.setText("CONTRACT " + currentContract.getContractNo());
            }
            else
            {
                viewHolder.contractNo.setText("CONTRACT #");
            }

            // Dates go through the shared DateFormatter singleton, and the text is set back to
            // black because a recycled row may have been painted red for an overdue contract.
            if (null != currentContract.getEstReturn() && !currentContract.getEstReturn().equalsIgnoreCase(""))
            {
                String returnDate	= null;
                DateFormatter formatter	= DateFormatter.getInstance();
                returnDate			= formatter.formatDate(currentContract.getEstReturn());
                viewHolder.estReturn.setText(returnDate);//$NON-NLS-1$
                viewHolder.estReturn.setTextColor(0xff000000);
            }
            else
            {
                viewHolder.estReturn.setText("NA");//$NON-NLS-1$
            }

            // Each optional text field falls back to NA when null or empty, so a recycled row
            // never keeps the previous contract's text.
            if (null != currentContract.getPoValue() && !currentContract.getPoValue().equalsIgnoreCase(""))
            {
                viewHolder.poValue.setText(currentContract.getPoValue());
            }
            else
            {
                viewHolder.poValue.setText("NA");//$NON-NLS-1$
            }

            if (null != currentContract.getJobName() && !currentContract.getJobName().equalsIgnoreCase(""))
            {
                viewHolder.jobName.setText(currentContract.getJobName());
            }
            else
            {
                viewHolder.jobName.setText("NA");//$NON-NLS-1$
            }

            if (null != currentContract.getJobLocation() && !currentContract.getJobLocation().equalsIgnoreCase(""))
            {
                viewHolder.jobLocation.setText(currentContract.getJobLocation());
            }
            else
            {
                viewHolder.jobLocation.setText("NA");//$NON-NLS-1$
            }

            if (null != currentContract.getOrderBy() && !currentContract.getOrderBy().equalsIgnoreCase(""))
            {
                viewHolder.orderBy.setText(currentContract.getOrderBy());
            }
            else
            {
                viewHolder.orderBy.setText("NA");//$NON-NLS-1$
            }

            // The contracts count falls back to 0 rather than NA.
            if (null != currentContract.getContractsCount() && !currentContract.getContractsCount().equalsIgnoreCase(""))
            {
                viewHolder.contractsCount.setText(currentContract.getContractsCount());
            }
            else
            {
                viewHolder.contractsCount.setText("0");//$NON-NLS-1$
            }

            if (null != currentContract.getStartDate() && !currentContract.getStartDate().equalsIgnoreCase(""))
            {
                String startDate	= null;
                DateFormatter formatter = DateFormatter.getInstance();
                startDate			= formatter.formatDate(currentContract.getStartDate());

                viewHolder.startDate.setText(startDate);
                viewHolder.estReturn.setTextColor(0xff000000);
            }
            else
            {
                viewHolder.startDate.setText("NA");//$NON-NLS-1$
            }

            // When a contract does not allow them, the extend and release buttons are set to GONE,
            // which removes them from the layout instead of leaving empty space.
            boolean isExtnd 		= currentContract.isExtendable();
            boolean isRel			= currentContract.hasRelItems();

            if (isExtnd)
            {
                viewHolder.extContract.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.extContract.setVisibility(View.GONE);
            }

            if (isRel)
            {
                viewHolder.relItems.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.relItems.setVisibility(View.GONE);
            }

            //Show Email button always
            viewHolder.emailContract.setVisibility(View.VISIBLE);

            // The overdue check runs after the date fields, so its red return-date colour
            // overrides the black set above.
            boolean isOverDue		= currentContract.isOverdue();
            boolean isPickup		= currentContract.isPickup();

            if (isOverDue)
            {
                viewHolder.contractStatusIcon.setImageResource(R.drawable.acct_overdue);
                viewHolder.estReturn.setTextColor(0xffff0000);
            }
            else
            {
                // Resource 0 clears the image, so a recycled row does not keep another contract's
                // status icon.
                viewHolder.contractStatusIcon.setImageResource(0);
            }

            if (isPickup)
            {
                viewHolder.statusIcon.setImageResource(R.drawable.acct_pickup);
            }
            else
            {
                viewHolder.statusIcon.setImageResource(0);
            }

        }

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row needs no
     * further findViewById lookups.
     */
    public static class ContractViewHolder
    {
        private HertzVitesseMediumTextView  contractNo;
        private HertzGothamNarrowBookTxtView startDate;
        private HertzGothamNarrowBookTxtView estReturn;
        private HertzGothamNarrowBookTxtView poValue;
        private HertzGothamNarrowBookTxtView jobName;
        private HertzGothamNarrowBookTxtView jobLocation;
        private HertzGothamNarrowBookTxtView orderBy;
        private HertzVitesseMediumTextView 	contractsCount;
        private HertzGothamNarrowBookTxtView extContract;
        private HertzGothamNarrowBookTxtView relItems;
        private ImageView 					statusIcon;
        private ImageView					contractStatusIcon;
        private HertzGothamNarrowBookTxtView emailContract;
        private HertzGothamNarrowBookTxtView callContract;
        private RelativeLayout				itemLayout;
    }


    /**
     * Opens RentalsItemDetailsActivity on its extend screen with the clicked row's contract, then
     * records an analytics action.
     */
    private class ExtendContractClickListener implements View.OnClickListener
    {

        /**
         * Row position captured at bind time; the contract itself is read from the adapter's list
         * only when the click happens.
         */
        private int position;

        /**
         * Held strongly here, unlike the details, e-mail and call listeners, which keep only a
         * weak reference.
         */
        private Activity activity;

        private ExtendContractClickListener(int position, Activity activity)
        {
            this.position				= position;
            this.activity				= activity;
        }

        @Override
        public void onClick(View view)
        {
            Intent intent				= new Intent(activity, RentalsItemDetailsActivity.class);
            intent.putExtra("screen_name", "ExtendContracts");
            // The contract travels as an extra under ContractsObj, which compiles only because
            // Contract is Serializable or Parcelable.
            intent.putExtra("ContractsObj", contracts.get(position));
            // NEW_TASK combined with CLEAR_TOP: if the details activity is already in the task,
            // the activities above it are closed and it is brought to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            Analytics.trackAction("hercApp.dashboard.extContractStrt",
                    UserSession.getInstance(activity).getPageStatusMap("myaccount:dashboards::contracts"));

        }

    }

    /**
     * Same flow as the extend listener but for the release screen; it adds Launch_Rel and uses the
     * key ContractObj rather than ContractsObj.
     */
    private class ReleaseItemsClickListener implements View.OnClickListener
    {
        private int position;

        private Activity activity;

        private ReleaseItemsClickListener(int position, Activity activity)
        {
            this.position				= position;
            this.activity				= activity;
        }

        @Override
        public void onClick(View view)
        {
            Intent intent					= new Intent(activity, RentalsItemDetailsActivity.class);
            intent.putExtra("screen_name", "ReleaseItems");
            intent.putExtra("Launch_Rel", "FromAdapter");
            intent.putExtra("ContractObj", contracts.get(position));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            Analytics.trackAction("hercApp.dashboard.relItemsStrt",
                    UserSession.getInstance(activity).getPageStatusMap("myaccount:dashboards::contracts"));
        }
    }

    /**
     * Opens the contract detail screen when the whole row is tapped, and does nothing if the
     * activity has already been released.
     */
    private class ContractDetailsClickListener implements View.OnClickListener
    {

        private int position;

        private WeakReference<Activity> activityRef	= null;

        private ContractDetailsClickListener(int position, Activity activity)
        {
            this.position 			= position;
            this.activityRef		= new WeakReference<Activity>(activity);
        }

        @Override
        public void onClick(View view)
        {

            if(null == activityRef.get())
            {
                return;
            }

            // Each use calls activityRef.get() again after the null check above.
            Intent intent 	= new Intent(activityRef.get(), RentalsItemDetailsActivity.class);
            intent.putExtra("screen_name", "ContractDetailsFrag");
            intent.putExtra("ContractsObj", contracts.get(position));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityRef.get().startActivity(intent);
            Analytics.trackAction("hercApp.dashboard.contractView",
                    UserSession.getInstance(activityRef.get()).getPageStatusMap("myaccount:dashboards::contracts"));

        }

    }

    /**
     * Asks the e-mail service to send the clicked contract, then shows the outcome of the JSON
     * reply in a toast.
     */
    private class EmailContractClickListener implements View.OnClickListener
    {
        private int position				= 0;

        private WeakReference<Activity> activityRef	= null;

        /**
         * Query fragments appended after companyCode in this order; each begins with an ampersand
         * because companyCode opens the query string.
         */
        private String contractNumberParam 	= "&contractNumber=";
        private String contactEmailParam	= "&contactEmail=";
        private String contactFirstNameParam	= "&contactFirstName=";
        private String contactLastNameParam = "&contactLastName=";

        /**
         * Replaced on each click; it routes the service reply to showEmailResult.
         */
        private StringCallback callback;

        private EmailContractClickListener(int position, Activity activity)
        {
            this.position 			= position;
            this.activityRef		= new WeakReference<Activity>(activity);
        }

        @Override
        public void onClick(View view)
        {
            if(null == activityRef.get())
            {
                return;
            }

            DialogHelper dialogHelper	= new DialogHelper();

            UserSession mSession		= UserSession.getInstance(activityRef.get());

            // The company code sent to the service is the session's country value.
            String companyCode			= mSession.getCountry();

            String contractNumber		= contracts.get(position).getContractNo();

            // The contact first name, last name and e-mail are taken from the session's phone,
            // address and account id values, each passed through formatValue.
            String firstName			= dialogHelper.formatValue(mSession.getPhone());
            String lastName				= dialogHelper.formatValue(mSession.getAddress());

            String email				= dialogHelper.formatValue(mSession.getAccountId());

            // The signature is computed for this service name at click time and sent as the key
            // parameter, with the same name repeated as appid.
            String secureKey			= RequestSigner.signForNow("eMailRentalContractService");

            // The names and the e-mail address are URL-encoded above.
            String url 					= "https://api.equipmentco.example/EtrieveItRestService/"
                    + "eMailRentalContractService"
                    + "?companyCode=" + companyCode
                    + contractNumberParam + contractNumber
                    + contactEmailParam + email
                    + contactFirstNameParam + firstName
                    + contactLastNameParam + lastName
                    + "&appid=eMailRentalContractService"
                    + "&key=" + secureKey;

            callback					= new StringCallback()
            {
                @Override
                public void onResult(String result)
                {
                    showEmailResult(result);

                }
            };

            // The loader object is not stored; only the callback connects its reply back to this
            // listener.
            new HertzServiceLoader(null, url, callback, activityRef.get());

            Analytics.trackAction("hercApp.dashboard.emailContract",
                    UserSession.getInstance(activityRef.get()).getPageStatusMap("myaccount:dashboards::contracts"));

        }

        /**
         * A reply that is not JSON, or lacks isSuccess or returnMsg, throws JSONException, and
         * then no toast is shown.
         */
        private void showEmailResult(String result)
        {
            try
            {
                JSONObject responseObj	= new JSONObject(result);

                boolean success			= responseObj.getBoolean("isSuccess");
                String returnMsg		= responseObj.getString("returnMsg");

                Toast toast				= null;

                if(success)
                {
                    // The toast text depends only on isSuccess, and any false value gives the
                    // unavailable message.
                    toast				= Toast.makeText(activityRef.get(), "Email Sent Successfully", Toast.LENGTH_LONG);
                }
                else
                {
                    toast				= Toast.makeText(activityRef.get(), "Server is unavailable, please try again later", Toast.LENGTH_LONG);
                }

                toast.show();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the branch for the clicked contract and opens the phone dialer with its number, using
     * two chained requests: open rentals for the branch code, then branch details for the phone
     * list.
     */
    private class CallBranchClickListener implements View.OnClickListener
    {
        private int position				= 0;

        private WeakReference<Activity> activityRef	= null;

        /**
         * Shared by the branch-details callback for its error dialogs.
         */
        private DialogHelper utils			= new DialogHelper();
        /**
         * Holds the last Status_message received from a failed branch lookup.
         */
        private String errorMessage			= "";

        private StringCallback callback;

        private CallBranchClickListener(int position, Activity activity)
        {
            this.position 			= position;
            this.activityRef		= new WeakReference<Activity>(activity);

        }

        @Override
        public void onClick(View view)
        {


            if(null == activityRef.get())
            {
                return;
            }

            DialogHelper dialogHelper	= new DialogHelper();

            JSONObject params 			= new JSONObject();
            try
            {
                params.put("DeviceType", "android");
                params.put("Zipcode", dialogHelper.formatValue(contracts.get(position).getZipCode()));

                // Account is added only for logged-in ESP users, taken from the session pickup
                // location.
                if(session.isLoggedIn() && session.isEspUser())
                {
                    params.put("Account", session.getPickupLocation());
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            Analytics.trackAction("hercApp.dashboard.callBranch",
                    session.getPageStatusMap("myaccount:dashboards::contracts"));

            // Sent after the analytics action; the flow continues in the callback built in
            // requestOpenRentals.
            requestOpenRentals();
        }

        /**
         * Builds the open-rentals query from the session and the clicked contract; a successful
         * first item yields the branch code handed to requestBranchDetails.
         */
        public void requestOpenRentals()
        {
            callback	=  new StringCallback()
            {
                @Override
                public void onResult(String result)
                {

                    // A null or empty reply ends the flow without any message to the user.
                    if (result != null && !result.equals(""))
                    {
                        try
                        {
                            // A reply of exactly 700 or 701 also ends the flow before any JSON
                            // parsing.
                            if(result == "701" || result.equals("701") || result == "700" || result.equals("700"))
                            {
                                return;
                            }

                            JSONObject jsonObject	= new JSONObject(result);
                            JSONArray jsonArray		= jsonObject.getJSONArray("items");

                            // Only the first item is used; an empty items array or an isSuccess of
                            // false ends without a message.
                            if (jsonArray.length() > 0)
                            {
                                JSONObject innerObj		= jsonArray.getJSONObject(0);

                                if(innerObj.getBoolean("isSuccess"))
                                {
                                    String branchCode = innerObj.getString("branchCode");
                                    requestBranchDetails(branchCode);
                                }

                            }

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            };

            // ESP users query customerInfo with the pickup location as customer number; other
            // users query licenseInfo with the session state and duration as license state and
            // license number. When the needed values are missing, loginParams stays null.
            String loginParams		= null;
            if(session.isEspUser())
            {
                if(null != session.getPickupLocation() && !session.getPickupLocation().equalsIgnoreCase(""))
                {
                    loginParams		= "/customerInfo?companyCode="
                            + session.getCountry()
                            + "&customerNumber=" + session.getPickupLocation();
                }
            }
            else
            {
                if(null != session.getState() && null != session.getDuration())
                {
                    loginParams		= "/licenseInfo?companyCode="
                            + session.getCountry()
                            + "&licenseState=" + session.getState()
                            + "&licenseNumber=" + session.getDuration();
                }
            }

            // Stays null when the contract has no number.
            String contractNumber = null;
            if(null != contracts.get(position).getContractNo())
            {
                contractNumber		= "&contractNumber=" + contracts.get(position).getContractNo();
            }

            String signedKey	= RequestSigner
                    .signForCurrentTime("getOpenRentalsDetailsService");

            // signedKey is reused to hold the whole query tail; for an ESP user it becomes
            // /customerInfo?companyCode=…&customerNumber=…&appid=getOpenRentalsDetailsService&key=…,
            // and the contract number fragment follows it in the URL.
            signedKey			= loginParams + "&appid=getOpenRentalsDetailsService"+ "&key="  + signedKey;

            new HertzServiceLoader(null,
                    "https://api.equipmentco.example/EtrieveItRestService/getOpenRentalsDetailsService" + signedKey + contractNumber,
                    callback, activityRef.get());

        }

        /**
         * Looks up the branch by branch number and dials its first non-empty phone number, or
         * shows an error dialog instead.
         */
        public void requestBranchDetails(String branchCode)
        {
            StringCallback branchCallback	=  new StringCallback()
            {
                @Override
                public void onResult(String result)
                {

                    try
                    {
                        JSONObject jsonObject	= new JSONObject(result);
                        // JSONObject.get returns the value in its parsed type, so the comparison
                        // below matches only when Status is the string 200; a numeric 200 would be
                        // an Integer and take the error branch.
                        Object status			= jsonObject.get("Status");

                        if(status.equals("200"))
                        {
                            JSONArray phoneArray = jsonObject.getJSONArray("PHONE_NUMBERS");
                            String contactPhone	= "";

                            // Takes the first non-empty entry; for example, the array "", "123"
                            // dials 123.
                            for (int i = 0; i < phoneArray.length(); i++)
                            {
                                if (null != phoneArray.getString(i) && !phoneArray.getString(i).equalsIgnoreCase(""))
                                {
                                    contactPhone	= phoneArray.getString(i);
                                    break;
                                }

                            }

                            // An empty array, or one holding only empty strings, shows the
                            // contact-not-available message instead of dialing.
                            if (null == contactPhone || contactPhone.equalsIgnoreCase(""))
                            {
                                utils.showMessage("ERROR",
                                        activityRef.get()
                                                .getResources()
                                                .getString(R.string.contact_notavailable), activityRef.get());
                            }
                            else
                            {
                                // ACTION_DIAL only fills in the dialer, so placing the call is
                                // left to the user and no call permission is needed.
                                Intent intent	= new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + contactPhone));
                                activityRef.get().startActivity(intent);
                            }

                        }
                        else
                        {
                            // Any other status shows the server's Status_message; if that key is
                            // missing, JSONException is thrown and no dialog appears.
                            errorMessage = jsonObject.getString("Status_message");
                            utils.showMessage("ERROR", errorMessage, activityRef.get());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            JSONObject params = new JSONObject();

            try
            {
                // UserName is sent only when the session is logged in.
                if (session.isLoggedIn())
                {
                    params.put("UserName", session.getEmail());
                }

                String BranchNumber;

                // Branch numbers carry a company prefix: 9 for HG, 8 otherwise
                if (session.getCountry().equalsIgnoreCase("HG")) {
                    // Example: branch code 123 with country HG becomes 9123, and with any other
                    // country 8123.
                    BranchNumber = "9" + branchCode;
                } else {
                    BranchNumber = "8" + branchCode;
                }

                params.put("DeviceType", "android");
                params.put("BranchNumber", BranchNumber);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Unlike the other requests, this one passes params as the first loader argument,
            // where the others pass null.
            new HertzServiceLoader(params,
                    "https://web.equipmentco.example/c/aem/servlets/services/equipment.getBranchDetails.json",
                    branchCallback, activityRef.get());

        }

    }

}
