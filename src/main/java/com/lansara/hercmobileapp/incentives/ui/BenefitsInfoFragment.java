/*
 * Shows the upgrade thresholds of the three badge tiers as styled text and sends the header's back
 * tap to the hosting activity. The host is cast in onCreate, so this fragment only works inside an
 * IncentiveBaseActivity. The views are bound and filled in onCreateView.
 */
package com.lansara.hercmobileapp.incentives.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;

public class BenefitsInfoFragment extends Fragment {

    View rootView;
    IncentiveBaseActivity activity;
    ImageView backButton;

    HertzDINNextLTProMediumTxtView sledgePoints;
    HertzDINNextLTProMediumTxtView jackPoints;
    HertzDINNextLTProMediumTxtView wreckingBallPoints;

    /**
     * Already formatted with thousands separators, because they go into the HTML text unchanged.
     */
    private String sledgeThreshold   = "5,000";
    private String jackThreshold     = "10,000";
    private String wreckingBallThreshold = "20,000";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (IncentiveBaseActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_incentives_info, container, false);

        sledgePoints = (HertzDINNextLTProMediumTxtView)rootView.findViewById(R.id.incentv_sledge_hammer_points);

        // Html.fromHtml turns the markup into spans: the threshold is bold, the threshold and
        // "pts" take the first font color, and " to upgrade" takes the second. For this row it
        // reads "Earn 5,000pts to upgrade".
        sledgePoints.setText(Html.fromHtml("Earn <font color=\"#ffc20f\"><b>"+sledgeThreshold+"</b>pts</font><font color=\"#ffffff\"> to upgrade</font>"));

        jackPoints = (HertzDINNextLTProMediumTxtView)rootView.findViewById(R.id.incentv_jack_hammer_points);

        jackPoints.setText(Html.fromHtml("Earn <font color=\"#ffc20f\"><b>"+jackThreshold+"</b>pts</font><font color=\"#ffffff\"> to upgrade</font>"));

        wreckingBallPoints = (HertzDINNextLTProMediumTxtView)rootView.findViewById(R.id.incentv_wreckingball_points);

        wreckingBallPoints.setText(Html.fromHtml("Earn <font color=\"#ffc20f\"><b>"+wreckingBallThreshold+"</b>pts</font><font color=\"#ffffff\"> to upgrade</font>"));

       backButton=(ImageView) rootView.findViewById(R.id.header_leftimage);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the tap to the activity, so it behaves like the system back key and
                    // pops the fragment back stack.
                    activity.onBackPressed();
                }
            });

        return rootView;
    }
}
