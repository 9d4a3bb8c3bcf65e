/*
 * Guest checkout for the cart: collects a name, email and phone, then submits the cart with those
 * details to a remote checkout service. onCreate reads the cart items stored under the current
 * customer id, and loadCartDetails turns them into the request's branch, city, state, dates,
 * comma-joined equipment lists and a rounded price estimate. A tap on the checkout button runs
 * validateForm and, when it passes, submitCheckout. The reply goes through handleResponse to
 * either an error dialog or openThankYou, which starts the thank-you screen and empties the local
 * cart. Logged-in users use their account id and country; others use GUEST and the brand code.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.catalog.ui.CartThankyouActivity;
import com.lansara.hercmobileapp.catalog.ui.CatalogBaseFragment;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is custom screen for cart checkout when user is not logged in.
 */
public class GuestCheckoutFragment extends CatalogBaseFragment implements View.OnClickListener {

    private UserSession session = null;
    private HertzDINNextLTProBoldButton checkoutButton;
    private HertzDINNextLTProRegularEditText firstNameField;
    private HertzDINNextLTProRegularEditText lastNameField;
    private HertzDINNextLTProRegularEditText emailField;
    private HertzDINNextLTProRegularEditText phoneField;
    /**
     * Sent as JobsiteCountry; it is the session country when logged in and the brand code
     * otherwise.
     */
    private String countryCode = null;

    // Access to the local cart database
    private CartDbManager cartStore = null;
    /**
     * Read once in onCreate for the current customer id; the first item supplies branch, location,
     * dates and the thank-you details.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
    private String startDate = null;
    private String endDate = null;
    /**
     * Formats start and end dates as zero-padded year-month-day in the device's default time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // Variables declared for Cart checkout
    StringCallback responseListener;
    /**
     * Sum of rate times quantity over the rated items, rounded to a whole number; it is sent as
     * both totalPrice and estimatedPrice.
     */
    private long estimatedPrice = 0;
    /**
     * equipClass, equipCategory and quantity start null and grow into comma-separated lists with
     * one entry per rated item, in cart order.
     */
    private String equipClass = null;
    private String equipCategory = null;
    private String quantity = null;
    private String branchNumber = null;
    /**
     * city and state come from the first item's location; state stays null when the location has
     * no comma.
     */
    private String city;
    private String state;
    /**
     * Created in onCreate and used for every validation, error and response dialog.
     */
    DialogHelper commonUtils;


    /**
     * Builds the query from the form and the values loadCartDetails derived, then hands it to the
     * loader together with a JSON body. Name and email text are trimmed, and the text fields and
     * equipment values are URL-encoded through the helper, while dates, prices, state and country
     * are appended as they are.
     */
    private void submitCheckout() {

        JSONObject postParam = null;

        try {
            postParam = new JSONObject();
            // The body carries only this service name; the order data travels in the query string.
            postParam.put("POST_REQ", "Cartcheckoutservice");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        responseListener = new StringCallback() {
            @Override
            public void onResult(String response) {

                try {
                    // Show error dialog if the response is blank or null
                    if (response.equals(" ") || response == null) {
                        commonUtils.showDialog(getResources().getString(R.string.accountdashboard_errortitle),
                                getResources().getString(R.string.server_down),
                                getActivity());
                    }

                    // 701 and 700 map to the server-down and retry dialogs; any other reply is
                    // parsed as JSON and passed to handleResponse, and a parse failure is only
                    // printed.
                    if (response == "701" || response.equals("701")) {
                        commonUtils.showDialog(getResources().getString(R.string.error_title),
                                getResources().getString(R.string.server_down),
                                getActivity());
                    }

                    else if (response == "700" || response.equals("700")) {
                        commonUtils.showDialog(getResources().getString(R.string.error_title),
                                getResources().getString(R.string.connection_retry),
                                getActivity());
                    } else
                    {
                        JSONObject jsonResponse = new JSONObject(response);
                        handleResponse(jsonResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        String reqParam = "";
        reqParam = "?FirstName=" + commonUtils.urlEncode(firstNameField.getText().toString().trim()) +
                "&LastName=" + commonUtils.urlEncode(lastNameField.getText().toString().trim()) +
                "&EmailId=" + commonUtils.urlEncode(emailField.getText().toString().trim()) +
                "&contactNo=" + commonUtils.urlEncode(phoneField.getText().toString()) +
                "&totalPrice=" + estimatedPrice +
                "&startDate=" + startDate + "&endDate=" + endDate +
                "&equipCategory=" + commonUtils.urlEncode(equipCategory) +
                "&equipClass=" + commonUtils.urlEncode(equipClass) +
                "&equipQuantity=" + commonUtils.urlEncode(quantity) +
                "&estimatedPrice=" + estimatedPrice +
                "&branchNum=" + commonUtils.urlEncode(branchNumber) +
                "&city=" + commonUtils.urlEncode(city) +
                "&state=" + state +
                "&JobsiteCountry=" + countryCode +
                "&sourceID=Mobile";

        try {
            new HertzServiceLoader(postParam, "https://aemweb.example/c/web/servlets/services/app.guestCheckoutMobile.json" + reqParam, responseListener, getActivity());
        } catch (Exception e) {
            // A failure while creating the loader is only logged, so the user sees no dialog.
            AppLogger.debug("GuestCheckoutFragment", "Service" + e);
        }
    }

    /**
     * launches thank you activity with reservation details upon successfully
     * processing the cart submission response
     */
    private void openThankYou(String reserNo) {
        // The extra list has a fixed order: the reservation number, then the first item's
        // location, title and description when the cart has items, then a closing 0. An empty cart
        // gives [R123, 0]; a one-item cart gives [R123, location, title, description, 0]. reserNo
        // is null when the reply had no ReservationNumber.
        ArrayList<String> priceQuotesId = new ArrayList<String>();
        priceQuotesId.add(reserNo);

        if (cartItems != null && cartItems.size() > 0) {
            CartItem cartItem = cartItems.get(0);

            priceQuotesId.add(cartItem.getLocation());
            priceQuotesId.add(cartItem.getTitle());
            priceQuotesId.add(cartItem.getDescription());
        }

        priceQuotesId.add("0");

        Intent newAct = new Intent(getActivity(), CartThankyouActivity.class);
        newAct.putExtra("com.lansara.hercmobileapp.IS_GUEST_CHECKOUT", "true");
        newAct.putStringArrayListExtra("CARTSUBMISSION_DATA", priceQuotesId);
        startActivity(newAct);

        AppLogger.debug("GuestCheckoutFragment", "to finish the activity from GUESTCHECKOUT");

        ((HeaderCallbacks) getActivity()).onRefreshRequested();
        // Every local cart row is removed only after the item details above were copied into the
        // extra list; the value set next on the session is the marker text cartrequestsent.
        cartStore.deleteAll();
        AppSession.setEmailAddress("cartrequestsent");
    }

    /**
     * @return the customerId - same as the accountNumber for logged in users.
     * For guest users, it is "GUEST"
     */
    private String getCustomerId() {
        // Both the account id and GUEST pass through formatCustomerId, so the id used to read the
        // cart is in the helper's format in every case. It reads session, so onCreate must set
        // that first.
        String customerId;

        if (session.isLoggedIn()) {
            customerId = session.getAccountId();
        } else {
            // Set guest customer ID to "GUEST"
            customerId = "GUEST";
        }

        DialogHelper alertHelper = new DialogHelper();
        customerId = alertHelper.formatCustomerId(customerId);

        return customerId;
    }

    /**
     * derives the checkout details from the loaded cart items
     */
    private void loadCartDetails() {

        // This local shadows the city field; the field receives only the parsed city part below.
        String city = null;

        Calendar cal2 = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        // With no items nothing is derived: dates, branch, city, state and the lists stay null,
        // and estimatedPrice stays 0.
        if (cartItems != null && cartItems.size() > 0) {
            CartItem cartItem = cartItems.get(0);
            branchNumber = cartItem.getBranchNumber();

            city = cartItem.getLocation();

            int comma_position = -1;
            if (city != null) {
                comma_position = city.indexOf(",");
                // Expects "City, ST": "Austin, TX" gives city "Austin" and state "TX". A location
                // with no comma is taken whole as the city; fewer than two characters after ", " throws.
                if (comma_position < 0) {
                    this.city = city.trim();
                } else {
                    this.city = city.substring(0, comma_position).trim();
                    this.state = city.substring(comma_position + 2, comma_position + 4).trim();
                }
            }

            // grab the start and end date of the first cart item
            Long tempStartDate = cartItem.getStartMillis();
            Long tempEndDate = cartItem.getEndMillis();

            // Start and end come only from the first item, whatever the other items hold.
            cal2.setTimeInMillis(tempStartDate);
            endCal.setTimeInMillis(tempEndDate);

            startDate = dateFormat.format(cal2.getTime());
            this.endDate = dateFormat.format(endCal.getTime());
            AppLogger.debug("GuestCheckoutFragment", " date in PBF format = " + startDate + " &&enddate = " + endDate);

            double cartTotalRate = 0.0;
            double tempCartTotalRate = 0.0;

            for (CartItem item : cartItems) {
                // Only a rate string exactly equal to 0.00 is skipped; 0 or 0.0 would still be
                // counted.
                if (!item.getRate().equals("0.00")) { // skip items without a rate

                    // Fetch information about cart items
                    if (equipClass == null) {
                        equipClass = item.getEquipClass();
                    } else {
                        equipClass = equipClass + "," + item.getEquipClass();
                    }

                    if (equipCategory == null) {
                        equipCategory = item.getEquipCategory();
                    } else {
                        equipCategory = equipCategory + "," + item.getEquipCategory();
                    }
                    int quantityValue = item.getQuantity();

                    if (quantity == null) {
                        quantity = "" + quantityValue;
                    } else {
                        quantity = quantity + "," + quantityValue;
                    }

                    // Grab the total rate information from all cart items
                    tempCartTotalRate = Double.parseDouble(item.getRate());
                    // Example: rates 12.50 with quantity 2 and 3.25 with quantity 1, plus a third
                    // item at 0.00, give 25.00 + 3.25 = 28.25 and two-entry lists such as quantity
                    // 2,1.
                    cartTotalRate += (tempCartTotalRate * quantityValue);
                }

            }
            AppLogger.debug("GuestCheckoutFragment", "cart_total_rate in long = " + cartTotalRate);
            // Math.round rounds half up to a long, so 28.25 becomes 28 and 28.5 becomes 29.
            estimatedPrice = Math.round(cartTotalRate);
            AppLogger.debug("GuestCheckoutFragment", "  mEstimatedPrice in str = " + estimatedPrice);
        }
    }

    public void dismissKeyboard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            // The flag 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS; nothing happens when
            // no view has focus.
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 2);
        }
    }

    // handle response from Cart submission
    public void handleResponse(JSONObject jsonResponse) {
        // Replies without a Status Code key are ignored without any dialog.
        if (!jsonResponse.has("Status Code")) {
            return;
        }

        String statusCode = null;
        try {
            statusCode = jsonResponse.getString("Status Code");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Only the string 200 counts as success; a missing ReservationNumber still opens the
        // thank-you screen, with null as the first list entry.
        if (statusCode != null && statusCode.equals("200")) {
            String reservationNo = null;
            if (jsonResponse.has("ReservationNumber")) {
                try {
                    reservationNo = jsonResponse.getString("ReservationNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Launch thank you activity with metadata about the reservation
            openThankYou(reservationNo);

        } else {
            // On failure the server's Status Message is shown when present, otherwise this default
            // text.
            String statusMsg = "Cart Submission failed";

            if (jsonResponse.has("Status Message")) {
                try {
                    statusMsg = jsonResponse.getString("Status Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            commonUtils.showDialog("Error", statusMsg, getActivity());
        }

    }

    /**
     * Checks the fields in a fixed order (first name, last name, email, phone), stops at the first
     * problem and shows one dialog for it. Names must be letters and spaces only, the email must
     * match the platform email pattern, and the phone must hold exactly 10 digits once non-digits
     * are dropped. The host's onBackRequested is called first, whatever the outcome.
     */
    public boolean validateForm() {
        ((HeaderCallbacks) getActivity()).onBackRequested();
        boolean isValid = true;
        String firstnameStr = firstNameField.getText().toString().trim();
        String lastnameStr = lastNameField.getText().toString().trim();
        String emailStr = emailField.getText().toString().trim();
        String phonenoStr = phoneField.getText().toString().trim();

        if (firstnameStr.isEmpty()) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.firstname_validate), getActivity());
            isValid = false;
        } else if (!firstnameStr.matches("[a-zA-Z ]+")) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.name_validate), getActivity());
            isValid = false;
        } else if (lastnameStr.isEmpty()) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.lastname_validate), getActivity());
            isValid = false;
        } else if (!lastnameStr.matches("[a-zA-Z ]+")) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.name_validate), getActivity());
            isValid = false;
        } else if (emailStr.isEmpty()) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.email_validate), getActivity());
            isValid = false;
        } else if (!(Patterns.EMAIL_ADDRESS.matcher(emailStr).matches())) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.invalid_email), getActivity());
            // An invalid email is also cleared from the field.
            emailField.setText("");
            isValid = false;
        } else if (phonenoStr.isEmpty()) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_validate), getActivity());
            isValid = false;
        } else if ((phonenoStr.replaceAll("\\D", "")).length() > 10) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_digits), getActivity());
            isValid = false;
        } else if ((phonenoStr.replaceAll("\\D", "")).length() < 10) {
            commonUtils.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_validation), getActivity());
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // phoneField is bound in onCreateView, which runs before this callback. Done on the phone
        // keyboard only hides the keyboard and reports the action as handled; it does not submit.
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismissKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the checkout button is handled, and it submits only when validateForm passes.
            case R.id.guest_checkout:
                AppLogger.debug("GuestCheckoutFragment", "guest_checkout button click");

                if (validateForm()) {
                    AppLogger.debug("GuestCheckoutFragment", "guest_checkout button click, validate = true");

                    // submit checkout request
                    submitCheckout();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so the dialogs from validation and responses have a helper.
        commonUtils = new DialogHelper();

        Bundle bData = this.getArguments();
        if (bData != null) {
            String source = bData.getString("CART_GUESTCHECKOUT_PREVIOUS");
        }

        // Get user profile details when they're logged in
        // Else use the default brand code
        session = UserSession.getInstance(getActivity());

        // Chooses the JobsiteCountry value: the session country when logged in, otherwise the
        // brand code.
        if (session.isLoggedIn()) {
            countryCode = session.getCountry();
        } else {
            countryCode = AppUrls.BRAND_CODE;
        }

        // Get store ready to read local cart database
        cartStore = new CartDbManager();

        // Fetch cart details from database
        cartStore.openDatabase(getActivity().getBaseContext());
        // The cart is read once here, keyed by getCustomerId, and loadCartDetails derives every
        // request value from it before any view exists.
        cartItems = cartStore.getCartItems(null,getCustomerId());

        loadCartDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cart_guest_checkout, container,
                false);

        firstNameField = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.guest_firstname_edittext);
        lastNameField = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.guest_lastname_edittext);
        emailField = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.guest_emailID_edittext);
        phoneField = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.guest_phone_edittext);

        checkoutButton = (HertzDINNextLTProBoldButton) rootView.findViewById(R.id.guest_checkout);
        // The fragment handles its own clicks; onClick filters on this button's id.
        checkoutButton.setOnClickListener(this);

        return rootView;
    }
}
