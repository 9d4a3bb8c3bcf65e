/*
 * Shows the account landing screen with create-account, sign-in and, when reached from a cart,
 * guest-checkout buttons, and routes each choice onward. The value returned by
 * AppSession.getEmailAddress() acts as a mode marker. When it equals "AccountOnLaunchfromCart",
 * login screens are started for a result through the host activity and the guest button is shown.
 * Otherwise login starts normally and the guest button is hidden. previousScreen, read from the
 * fragment arguments in onCreate, picks whether cart flows return to the catalog cart or the
 * solutions cart. onResume ends the cart flow by asking the host activity to switch to the catalog
 * once UserSession reports a login.
 */
package com.lansara.hercmobileapp.account2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.catalog.ui.CatalogContainerFragment;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.solutions.ui.SolutionsContainerFragment;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

public class AccountOnLaunchFragment extends BaseAccountFragment implements View.OnClickListener {

    private HertzDINNextLTProMediumTxtView introduction;
    private HertzGothamNarrowBookTxtView infoText;
    private HertzDINNextLTProBoldButton createAccountButton, signInButton;
    private HertzDINNextLTProBoldButton guestCheckoutButton;
    /**
     * Defaults to "account", and onCreate replaces it with the ACCOUNT_ONLAUNCH_PREVIOUS argument
     * whenever arguments exist, which can leave it null. Any value other than
     * "solutioncartscreen", null included, sends cart flows to "cartmainscreen".
     */
    private String previousScreen = "account";
    /**
     * HTML rendered into infoText, not into introduction; onCreateView rewrites the number in it
     * before rendering.
     */
    private String introText = "Start with<b> <font color=\"#000000\">2000</font></b>pts just by signing up";
    /**
     * Session singleton whose login state onResume reads to decide whether a cart-originated visit
     * is finished.
     */
    private UserSession accountStore;



    /**
     * Gives the introduction view equal margins on all four sides from R.dimen.paragraph_margin,
     * truncated to whole pixels by the int cast. The layout-params cast requires its parent to be
     * a RelativeLayout. Only onResume calls this, and only outside the cart flow, where the guest
     * button is gone.
     */
    private void adjustIntroMargins() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) introduction.getLayoutParams();

        int margin = (int) getResources().getDimension(R.dimen.paragraph_margin);

        params.setMargins(margin, margin, margin, margin);
        introduction.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        AppLogger.warn("AccountOnLaunchFragment", "inside onClick,befoere setting adapter  = " + AppSession.getEmailAddress());
        Intent intent;

        switch (view.getId()) {
            case R.id.createNewAccount: //User wants to create new account

                // LOGIN_TYPE tells the login screen which entry point was used: 101 here for
                // account creation, 102 in the sign-in case below. LOGIN_PREVIOUSSCREEN tells it
                // where to return afterwards.
                intent = new Intent(getActivity(), LoginHomeActivity.class);
                intent.putExtra("LOGIN_TYPE", 101);

                //checking if flow is from cart CreateAcc click
                if (AppSession.getEmailAddress().equals("AccountOnLaunchfromCart")) {
                    //when from cart , navigate to previous screen
                    if (!"solutioncartscreen".equals(previousScreen)) {
                        intent.putExtra("LOGIN_PREVIOUSSCREEN", "cartmainscreen");
                    } else{
                        intent.putExtra("LOGIN_PREVIOUSSCREEN", "solutioncartscreen");
                    }

                    // Started from the host activity, so the result for request code 1004 reaches
                    // the activity's onActivityResult rather than this fragment's. The break skips
                    // the plain "account" launch below.
                    getActivity().startActivityForResult(intent, 1004);
                    break;

                }
                // Outside the cart flow the login screen is launched without expecting a result
                // and is told to return to the account screen.
                intent.putExtra("LOGIN_PREVIOUSSCREEN", "account");
                startActivity(intent);

                break;

            case R.id.acctSignIn: //User wants to sign in

                AppLogger.warn("AccountOnLaunchFragment", "inside onClick,  acctSignIn action  ");
                intent = new Intent(getActivity(), LoginHomeActivity.class);
                intent.putExtra("LOGIN_TYPE", 102);
                //checking if flow is from cart SignIn click
                if (AppSession.getEmailAddress().equals("AccountOnLaunchfromCart")) {
                    //when from cart , navigate to previous screen
                    if (!"solutioncartscreen".equals(previousScreen)) {
                        intent.putExtra("LOGIN_PREVIOUSSCREEN", "cartmainscreen");
                    } else{
                        intent.putExtra("LOGIN_PREVIOUSSCREEN", "solutioncartscreen");
                    }
                    getActivity().startActivityForResult(intent, 1004);
                }else{
                    intent.putExtra("LOGIN_PREVIOUSSCREEN", "account");
                    startActivity(intent);
                }
                break;

            case R.id.acctguestCheckout: //User wants to guest sign in

                AppLogger.warn("AccountOnLaunchFragment", "inside onClick,  acctguestCheckout action  ");
                // Guest checkout acts only in the cart flow; elsewhere the button is hidden and a
                // click does nothing. The parent fragment is cast to the container that matches
                // previousScreen, so this fragment must sit inside a CatalogContainerFragment for
                // the catalog cart or a SolutionsContainerFragment for the solutions cart.
                if (AppSession.getEmailAddress().equals("AccountOnLaunchfromCart")) {
                    //when from cart , navigate to previous screen
                    if (!"solutioncartscreen".equals(previousScreen)) {
                        ((CatalogContainerFragment) getParentFragment()).navigateToCatalogScreens("guestcheckoutfromcart", null, "cartmainscreen");
                    }else{
                        ((SolutionsContainerFragment) getParentFragment()).navigateTo("guestcheckoutfromcart", null, "solutioncartscreen");
                    }

                }
                break;

            default:
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountStore = UserSession.getInstance(getActivity());

        //Getting args for staling this fragment
        Bundle args = getArguments();
        if(args != null) {
            previousScreen = args.getString("ACCOUNT_ONLAUNCH_PREVIOUS");

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_on_launch, container, false);
        introduction = view.findViewById(R.id.acct_introduction);
        HertzGothamNarrowBookTxtView info1 = view.findViewById(R.id.acct_info1);
        HertzGothamNarrowBookTxtView info2 = view.findViewById(R.id.acct_info2);
        HertzGothamNarrowBookTxtView info3 = view.findViewById(R.id.acct_info3);
        infoText = view.findViewById(R.id.acct_info4);

        // Replaces the 2000 figure with "200 " before rendering, so the text reads "Start with 200
        // pts just by signing up" with the number in bold black. After the first run no "2000"
        // remains, so creating the view again leaves the text unchanged.
        introText = introText.replace("2000", "200 ");
        infoText.setText(Html.fromHtml(introText));

        createAccountButton = view.findViewById(R.id.createNewAccount);
        createAccountButton.setOnClickListener(this);
        signInButton = view.findViewById(R.id.acctSignIn);
        signInButton.setOnClickListener(this);

        // The guest button gets no listener here unless the cart flow is active; onResume also
        // sets it. The null checks allow layouts that lack the button.
        guestCheckoutButton  = view.findViewById(R.id.acctguestCheckout);
        AppLogger.debug("AccountOnLaunchFragment"," :)))current module = " + AppSession.getEmailAddress());
       if(AppSession.getEmailAddress().equals("AccountOnLaunchfromCart")){

           if(guestCheckoutButton != null) {
               guestCheckoutButton.setVisibility(View.VISIBLE);
               //Setting OnClick Listener
               guestCheckoutButton.setOnClickListener(this);
           }
       }

        return view;

    }

    @Override
    public void onResume(){
        super.onResume();
        AppLogger.debug("AccountOnLaunchFragment"," :))) onresume  current module = " + AppSession.getEmailAddress());
        // Checked on every resume, so returning from the login screen re-evaluates the flow. A
        // completed login in the cart flow hands control to the host activity with item 1001 and
        // "catalog", which requires the activity to implement HeaderCallbacks.
        if(AppSession.getEmailAddress().equals("AccountOnLaunchfromCart")){
            //need to check when login success ,to close this screen, and navigate to appropriate screens
            if(accountStore.isLoggedIn()){
                HeaderCallbacks callback = ((HeaderCallbacks) getActivity());
                callback.onHeaderItemSelected(1001, "catalog");
            } else {
               if(guestCheckoutButton != null) {
                   guestCheckoutButton.setOnClickListener(this);
                   guestCheckoutButton.setVisibility(View.VISIBLE);
               }


            }
        }else{
            //making guest check out invisible and adjust the margins

            if(guestCheckoutButton != null) {
                // Outside the cart flow the guest button is removed from the layout and the
                // introduction margins are reset.
                guestCheckoutButton.setVisibility(View.GONE);
            }
            adjustIntroMargins();
        }
    }
}
