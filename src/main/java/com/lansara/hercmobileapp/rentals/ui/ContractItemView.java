/*
 * Builds one row for a released or picked-up rental item from a ReleaseItem and asks a location
 * service whether that item has telematics data. The constructor inflates the row, fills it from
 * the item and fires requestTelematics. The network callback is posted to the UI thread, where
 * handleTelematicsResponse shows the map container only for a status-200 "Records found" payload
 * that carries both coordinates. Tapping the map image opens a confirmation dialog. Its Continue
 * button calls openTelematicsPage, which opens a page only when UserSession yields a token.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.m.b.ReleaseItem;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.RequestLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AlertHelper;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowMediumTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractItemView extends LinearLayout implements View.OnClickListener {
    private final String tag = ContractItemView.class.getName();
    /**
     * The item is read in the constructor and read again later by openTelematicsPage for its
     * equipment id.
     */
    ReleaseItem contract;
    Activity activity;
    LayoutInflater inflater;
    View itemView;
    HertzGothamNarrowMediumTextView itemName, itemCount, releaseTime, pickupId;
    HertzGothamNarrowBookTxtView equipId;
    HertzDINNextLTProBoldTxtView perDayAmount, perWeekAmount, perMonthAmount;

    LinearLayout mapContainer;
    ImageView mapImage;
    /**
     * Set by onClick before the dialog's Continue listener can run, so that listener can dismiss
     * the dialog it belongs to.
     */
    Dialog dialog = null;
    AlertHelper alertHelper;
    /**
     * Filled only from a telematics payload that has both coordinates; stays null otherwise.
     */
    String latitude;
    /**
     * Source of the token that openTelematicsPage appends to the page URL.
     */
    private UserSession tokenStore;


    public ContractItemView(Activity activity, ReleaseItem contract) {
        super(activity);
        this.activity = activity;
        this.contract = contract;
        alertHelper = new AlertHelper();
        tokenStore = UserSession.getInstance(activity);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root and then added through addView below, so this inflate call
        // does not apply the layout root's own layout parameters.
        itemView = inflater.inflate(R.layout.fragment_contracts_details_list_item, null);

        itemName = itemView.findViewById(R.id.item_name);
        itemCount = itemView.findViewById(R.id.item_count);
        equipId = itemView.findViewById(R.id.equip_id);
        releaseTime = itemView.findViewById(R.id.release_time);
        pickupId = itemView.findViewById(R.id.pickup_id);
        perDayAmount = itemView.findViewById(R.id.perDayAmt);
        perWeekAmount = itemView.findViewById(R.id.perWeekAmt);
        perMonthAmount = itemView.findViewById(R.id.perMonAmt);
        ImageView status = itemView.findViewById(R.id.ivstatus);
        LinearLayout releasetimeLayout = itemView.findViewById(R.id.release_layout);
        LinearLayout pickIDLayout = itemView.findViewById(R.id.pick_layout);
        LinearLayout llRates = itemView.findViewById(R.id.llrates);
        mapContainer =(  LinearLayout)itemView.findViewById(R.id.map_view_container);
        mapImage = itemView.findViewById(R.id.mapImageView);
        mapImage.setOnClickListener(this);
        View viewDivider = itemView.findViewById(R.id.view_divider2);

        itemName.setText(contract.getItemName());
        itemCount.setText(contract.getItemCount());
        String equipNo = "Equip # " + contract.getEquipmentId();
        equipId.setText(equipNo);
        // A pickup id of "0" selects the rate view; any other value shows release time and pickup
        // id instead, so the two groups are never visible together. getPickupId must not return
        // null here.
        if (contract.getPickupId().equalsIgnoreCase("0")) {
            releasetimeLayout.setVisibility(GONE);
            pickIDLayout.setVisibility(GONE);
            viewDivider.setVisibility(GONE);
            llRates.setVisibility(VISIBLE);
            // With a day rate of 45 this gives "$45 / "; the monthly text ends in " /" with no
            // trailing space.
            String perDayAmtVal = "$" + contract.getDayRate() + " / ";
            String perWeekAmtVal = "$" + contract.getWeekRate() + " / ";
            String perMonthAmtVal = "$" + contract.getMonthRate() + " /";
            perDayAmount.setText(perDayAmtVal);
            perWeekAmount.setText(perWeekAmtVal);
            perMonthAmount.setText(perMonthAmtVal);
        } else {
            llRates.setVisibility(GONE);
            releasetimeLayout.setVisibility(VISIBLE);
            pickIDLayout.setVisibility(VISIBLE);
            viewDivider.setVisibility(VISIBLE);
            releaseTime.setText(contract.getReleaseTime());
            pickupId.setText(contract.getPickupId());


        }

        // Resource id 0 leaves the status icon empty for items that are not pickups.
        if (contract.isPickup()) {
            status.setImageResource(R.drawable.acct_pickup);
        } else {
            status.setImageResource(0);
        }
        addView(itemView);
        // The request starts while the row is still being built, so the map container can change
        // after the row is already on screen.
        requestTelematics(contract);
    }

    //Requesting Telematics Data
    private void requestTelematics(ReleaseItem reservation) {
        // Request body: the item's equipment id under "equipmentIC" and the brand code under
        // "division".
        JSONObject jobj = new JSONObject();
        try {

            jobj.put("equipmentIC", reservation.getEquipmentId());
            jobj.put("division", AppUrls.BRAND_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = AppUrls.LOCATION_API_URL;
        String telematicsKey = activity.getResources().getString(R.string.telematics_release_key);
        RequestLoader.getInstance().postRequest(activity, telematicsKey, URL, jobj, new StringCallback() {
            @Override
            public void onResult(final String response) {

                AppLogger.error("On ResponseReceived>>>>>", response);
                // The callback is not assumed to run on the UI thread, and
                // handleTelematicsResponse changes view visibility, so the call is posted with
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleTelematicsResponse(response);
                    }
                });
            }
        });

    }

    //Opens the telematics page with the user's token, if there is one
    public void openTelematicsPage() {
        // Without a non-empty token nothing is opened and the user gets no message.
        String tokenValue = alertHelper.getToken(tokenStore);
        String procontrolURL = AppUrls.PROCONTROL_URL;
        if (!TextUtils.isEmpty(tokenValue)) {
            // The parameters are appended straight after PROCONTROL_URL, and no separator is added
            // here; with token "abc" and equipment id "123" the tail is "token=abc&eIC=123".
            procontrolURL += "token=" + tokenValue + "&eIC=" + contract.getEquipmentId();
            alertHelper.openUrl(procontrolURL, activity);

        }

    }


    //Telematics Http Response
    public void handleTelematicsResponse(String responseStr) {
        try {
            AppLogger.warn(tag + "Http Response Error>>>", responseStr);
            // The progress indicator is dismissed before parsing, so it closes even when the
            // response cannot be parsed.
            RequestLoader.getInstance().dismissProgress();
            JSONObject jsonObj = new JSONObject(responseStr);
            // Because of toString, a numeric 200 and a string "200" both pass.
            if (jsonObj.has("status") && jsonObj.get("status").toString().equals("200")) {
                //Status field is available and it's 200 i.e. SUCCESS...
                if (jsonObj.has("message") && jsonObj.get("message").toString().equals("Records found")) {

                    //Checking the API response
                    try {
                        // getJSONObject throws when "payload" is missing or is not an object; the
                        // inner catch then hides the map.
                        JSONObject payloadObj = jsonObj.getJSONObject("payload");
                        //Check the latitude and longitude record and set the map container to Visible
                        if (payloadObj.has("latitude") && payloadObj.has("longitude")) {


                            // Both coordinates must be present before the map container is made
                            // visible.
                            latitude = payloadObj.get("latitude").toString();
                            payloadObj.get("longitude").toString();
                            AppLogger.warn("Latitude>>", latitude);

                            mapContainer.setVisibility(VISIBLE);
                            AppLogger.warn(tag + "Http Response Error>>>", "VISIBLE");

                        } else {
                            // When a coordinate is missing, the container's visibility is left as
                            // it was, unlike the failure branches, which set INVISIBLE.
                            AppLogger.warn(tag + "Http Response Error>>>", "INVISIBLE");

                        }
                    } catch (Exception e) {
                        AppLogger.warn(tag + "JSON Array Exception", e.getMessage());
                        AppLogger.warn(tag + "Http Response Error>>>", "INVISIBLE1");

                        // INVISIBLE rather than GONE is used here and in the other failure
                        // branches, so the hidden map still keeps its space in the row.
                        mapContainer.setVisibility(INVISIBLE);

                    }
                } else {
                    AppLogger.warn(tag + "Http Response Error>>>", "INVISIBLE2");
                    AppLogger.warn(tag, "No Records Found");

                    mapContainer.setVisibility(INVISIBLE);

                }
            } else {
                AppLogger.warn(tag + "Http Response Error>>>", "INVISIBLE3");
                AppLogger.warn(tag, "Status Not 200");

                mapContainer.setVisibility(INVISIBLE);

            }
        } catch (JSONException except) {
            AppLogger.warn(tag + "Http Response Error>>>", "INVISIBLE4");

            AppLogger.warn(tag + "Telematics JSON Exception", except.getMessage());

            // Malformed JSON hides the map in the same way as a non-200 status or a missing
            // message.
            mapContainer.setVisibility(INVISIBLE);

        } catch (Exception ex) {
            AppLogger.warn(tag + "Exception", ex.getMessage());
            AppLogger.warn(tag + "Http Response Error>>>", "INVISIBLE5");

            mapContainer.setVisibility(INVISIBLE);

        }

    }


    //Telematics popup, Continue opens the telematics page
    @Override
    public void onClick(View v) {
        // Only the map image registers this listener, in the constructor.
        if (v.getId() == R.id.mapImageView) {
            dialog = this.alertHelper.showDialog(activity.getResources().getString(R.string.telematics_title),
                    activity.getResources().getString(R.string.telematics_message), "Continue", getContext(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The page is opened first and the dialog is dismissed after; dialog
                            // is the field assigned just above.
                            openTelematicsPage();
                            dialog.dismiss();
                        }
                    });

        }
    }
}
