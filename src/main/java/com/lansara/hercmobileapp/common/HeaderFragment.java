/*
 * Builds the app's shared top bar: it inflates a layout with a tappable header bar, left and right
 * button areas, a logo or title, and a cart count badge. The string returned by
 * AppSession.getEmailAddress() acts as a screen key in updateHeaderImages. That key picks the
 * icons, title, background and clickability, and some screens take their title from the text
 * argument or from the stored selectedItem. Taps are not handled here: the header bar and the left
 * and right areas forward them to the host activity through HeaderCallbacks, so the host must
 * implement that interface. onCreate reads the initial title and the user session, onCreateView
 * binds the views and applies the first layout, and onDetach drops the image references.
 */
package com.lansara.hercmobileapp.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;

public class HeaderFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout headerLayout = null;
	private LinearLayout leftLayout = null;
	private FrameLayout rightLayout = null;
    /**
     * Read in the "account" case to choose the right-hand icon, and set in onCreate, so onCreate
     * must run before any updateHeaderImages call reaches that case.
     */
    UserSession session = null;

	private ImageView leftImage;
	private ImageView rightImage;
	private TextView cartCountText;
	private ImageView logoImage;
	private TextView titleText;
	/**
	 * Title kept between updates. It is seeded from the HDR_SELECTEDITEM argument and overwritten
	 * only by the cases that remember a given text, while other cases use it as a fallback title.
	 */
	private String selectedItem ="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {

			// Bundle.getString returns null when the key is absent, so the empty default can be
			// replaced by null here.
			selectedItem = args.getString("HDR_SELECTEDITEM");
		}
		session = UserSession.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppLogger.debug("HeaderFragment", "inside onCreateView()");
		// This value must be non-null, because equals below and the switch in updateHeaderImages
		// throw NullPointerException on null.
		String emailAddr = AppSession.getEmailAddress();
		View view;
		view = inflater.inflate(R.layout.fragment_header, container, false);

		leftLayout = (LinearLayout) view
				.findViewById(R.id.homeheader_leftlayout);
		rightLayout = (FrameLayout) view
				.findViewById(R.id.homeheader_rightlayout);

		headerLayout = (LinearLayout) view.findViewById(R.id.llheader);
		// Registered before updateHeaderImages runs. Setting a listener makes the view clickable,
		// and updateHeaderImages then resets clickability per screen, enabling taps only for
		// solutions, account, locations, locationlist and catalog. The cast is unguarded, so a
		// host without HeaderCallbacks throws ClassCastException on a tap.
		headerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HeaderCallbacks) getActivity())
						.launchScreen("LAUNCH_HOME");
			}
		});
		
		leftImage = (ImageView) view.findViewById(R.id.header_leftimage);
		rightImage = (ImageView) view.findViewById(R.id.header_rightimage);
		
		cartCountText = (TextView) view.findViewById(R.id.header_cartcount);
		
		logoImage = (ImageView) view.findViewById(R.id.hertz_imgheader);
		titleText = (TextView) view.findViewById(R.id.hertz_header);

		/* Update left and right of the header */
		updateHeaderImages(selectedItem);

		leftLayout.setOnClickListener(this);
		// On the "catalogsearch" screen the right area gets no listener. The catalogsearchlistnew,
		// catalogdetails and catalogdetalfromSol cases add it back later when
		// AppSession.getAuthToken() equals "catalogsearch".
		if (emailAddr.equals("catalogsearch"))
			AppLogger.debug("HeaderFragment",
					" Not adding listener for SEARCH OPTION");
		else
			rightLayout.setOnClickListener(this);

		return view;
	}

	/***
	 * Updates header images and title for the active module; text is used as
	 * the title on some screens
	 ***/

	public void updateHeaderImages(String text) {

		if (leftImage == null & rightImage == null) {

			AppLogger.debug("HeaderFragment",
					"reloading the class as img objects are null");

			new HeaderFragment();

		} else {

			AppLogger.debug("HeaderFragment", "updateHeaderImages, mSelectedItem=  "+text);

			// Each call first resets the shared state (bar not clickable, badge hidden, logo
			// hidden, title shown), and the cases then override it. The background is not reset,
			// so it keeps the drawable a previous call set unless the new case sets one. header
			// stays null in cases that never assign it, which leaves the title empty.
			String header = null;
			headerLayout.setClickable(false);
			cartCountText.setVisibility(View.INVISIBLE);
			logoImage.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			String emailAddr = AppSession.getEmailAddress();
			
			AppLogger.debug("HeaderFragment", "Before switch img are not null,  activeModule=  "+emailAddr);
			switch (emailAddr) {

			case "solutions":
				headerLayout.setClickable(true);
				leftImage.setImageDrawable(null);

				rightImage.setImageResource(R.drawable.cart);

				logoImage.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);

				/* update cart count */
				if (AppSession.getCartItemCount() > 0) {
					// The badge shows only a positive count: a count of 3 displays "3", while 0
					// leaves it hidden from the reset above.
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText(AppSession.getCartItemCount() + "");
				}
				break;

			// Unlike the cases that default to an empty title, this one falls back to the stored
			// title. A call with "Drills" stores and shows it, and a later call with null shows
			// "Drills" again.
			case "Suggested Items":
				leftImage.setImageResource(R.drawable.search_close_btn);

				rightImage.setImageResource(R.drawable.cart);

				/* update cart count */
				if (AppSession.getCartItemCount() > 0) {
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText("" + AppSession.getCartItemCount());
				}
				/* a given title is remembered for later updates */
				if (text != null)
					selectedItem = text;
				header = selectedItem;
				break;

			case "account":
				headerLayout.setClickable(true);

				logoImage.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				// Logged-in users get a logout button on the right and others get an info icon;
				// the left menu button is the same in both branches.
				if(session.isLoggedIn()){
				leftImage.setImageResource(R.drawable.menu_btn);
				rightImage.setImageResource(R.drawable.logout_btn);}
				else{
			    leftImage.setImageResource(R.drawable.menu_btn);
			    rightImage.setImageResource(R.drawable.ic_info_icon_black);
			    }

				break;

			// The title text is set, but it stays hidden because this case shows the logo and
			// hides the title view.
			case "AccountOnLaunchfromCart":
				leftImage.setImageResource(R.drawable.back_btn);

				headerLayout.setBackgroundResource(R.drawable.actionbar_bg_left);
				logoImage.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);

				rightImage.setImageDrawable(null);
				header = "GUEST CHECKOUT";
				break;
			case "solutiondetailsfragment":
				leftImage.setImageResource(R.drawable.back_btn);
				rightImage.setImageResource(R.drawable.cart);

				/* update cart count */
				if (AppSession.getCartItemCount() > 0) {
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText("" + AppSession.getCartItemCount());
				}

				// A null text gives an empty title here, and nothing is stored.
				header = (text != null) ? (text) : ("");
				break;

			case "catalogsearch":
				header = "SEARCH";
				headerLayout.setBackgroundResource(R.drawable.actionbar_bg_left);

				leftImage.setImageResource(R.drawable.search_cancel);

				rightImage.setImageDrawable(null);

				break;

			case "switchUserAccount":
				header = "SWITCH ACCOUNT";

				leftImage.setImageResource(R.drawable.search_cancel);
				headerLayout.setBackgroundResource(R.drawable.actionbar_bg_left);

				rightImage.setImageDrawable(null);
				break;

			case "locations":

				headerLayout.setClickable(true);

				logoImage.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);

				leftImage.setImageResource(R.drawable.search);

				rightImage.setImageResource(R.drawable.listview_btn);

				break;

			case "locationlist":

				headerLayout.setClickable(true);
				logoImage.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);

				leftImage.setImageResource(R.drawable.search);

				rightImage.setImageResource(R.drawable.mapview_btn);

				break;

			case "settingsterms":
				header = "TERMS";

				leftImage.setImageResource(R.drawable.back_btn);

				headerLayout.setBackgroundResource(R.drawable.actionbar_bg_left);
				rightImage.setImageDrawable(null);

				break;

			case "locationdetail":

				leftImage.setImageResource(R.drawable.back_btn);
				rightImage.setImageResource(R.drawable.upload_icon);

				header = (text != null) ? (text) : ("");
				break;

			case "catalog":
				headerLayout.setClickable(true);

				logoImage.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);

				leftImage.setImageResource(R.drawable.search);

				rightImage.setImageResource(R.drawable.cart);

				/* update cart count */
				if (AppSession.getCartItemCount() > 0) {
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText(AppSession.getCartItemCount() + "");
				}

				break;

			case "subcategoryslist":
			case "eqipmentcategoryslist":
			case "searcheqipmentcategoryslist":

				leftImage.setImageResource(R.drawable.back_btn);

				rightImage.setImageResource(R.drawable.cart);

				/* update cart count */
				if (AppSession.getCartItemCount() > 0) {
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText("" + AppSession.getCartItemCount());
				}

				header = (text != null) ? (text) : ("");

				break;

			case "catalogsearchlistnew":

				/* changing the header bar when coming from catalog search */
				if (AppSession.getAuthToken().equals("catalogsearch")) {

					// The plain background and the right listener are restored only when the auth
					// token string equals "catalogsearch", adding back what onCreateView skipped
					// for that screen.
					headerLayout
							.setBackgroundResource(R.drawable.actionbar_bg);

					rightLayout.setOnClickListener(this);

				}
				leftImage.setImageResource(R.drawable.back_btn);

				rightImage.setImageResource(R.drawable.cart);

				/* update cart count */
				if (AppSession.getCartItemCount() > 0) {
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText("" + AppSession.getCartItemCount());
				}

				// Falls back to selectedItem without overwriting it. For example, a stored "Pumps"
				// shows when text is null, but a given text is not kept for later calls.
				header = (text != null) ? (text) : (selectedItem);

				break;

			case "catalogdetails":
			case "catalogdetalfromSol":
				leftImage.setImageResource(R.drawable.back_btn);

				/* changing the header bar when coming from catalog search */
				if (AppSession.getAuthToken().equals("catalogsearch")) {

					headerLayout
							.setBackgroundResource(R.drawable.actionbar_bg);

					rightLayout.setOnClickListener(this);

				}

				rightImage.setImageResource(R.drawable.cart);

				/* update cart count */
				if (AppSession.getCartItemCount() > 0) {
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText("" + AppSession.getCartItemCount());
				}

				/* a given title is remembered for later updates */
				if (text != null)
					selectedItem = text;
				header = selectedItem;

				break;
				
			case "cartmainscreen":				
				
				header = "REQUEST CART";
				
				leftImage.setImageResource(R.drawable.back_btn);					
				headerLayout.setBackgroundResource(R.drawable.actionbar_bg);				
				
				rightImage.setImageResource(R.drawable.upload_icon);
				
								
				break;
			case "cartreviewrequest":				
				
				header = "REVIEW REQUEST";
				
				leftImage.setImageResource(R.drawable.back_btn);					
				headerLayout.setBackgroundResource(R.drawable.actionbar_bg_left);				
				
				rightImage.setImageDrawable(null);
												
				break;
				
			case "solutioncartscreen":	
				header = "REQUEST CART";				
				
				leftImage.setImageResource(R.drawable.back_btn);					
				headerLayout.setBackgroundResource(R.drawable.actionbar_bg);								
				
				rightImage.setImageResource(R.drawable.upload_icon);
								
				break;
				
			case "guestcheckoutfromcart":
				header = "GUEST CHECKOUT";
				
				leftImage.setImageResource(R.drawable.back_btn);					
				headerLayout.setBackgroundResource(R.drawable.actionbar_bg_left);				
				
				rightImage.setImageDrawable(null);
				break;
			case "locationstatemap":
				leftImage.setImageResource(R.drawable.back_btn);
				rightImage.setImageResource(R.drawable.listview_btn);
				header = (text != null) ? (text) : (selectedItem);
				break;  
                case "locationstatelist":
				leftImage.setImageResource(R.drawable.back_btn);
				rightImage.setImageResource(R.drawable.mapview_btn);
				header = (text != null) ? (text) : (selectedItem);
				
				break;
			case "cataloglocationsearch":
				headerLayout.setBackgroundResource(R.drawable.actionbar_bg_left);
				leftImage.setImageResource(R.drawable.search_cancel);
				rightImage.setImageDrawable(null);
				// The title comes from a string resource, which needs the fragment attached to a
				// context.
				header = getResources().getString(R.string.search_loc_catalog);
				break;

			// Unmatched keys keep the reset state and leave the icons from the previous call in
			// place.
			default:
				break;
			}
			titleText.setText(header);

		}
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {

		AppLogger.debug("HeaderFragment", "inside onClick");

		int selectedId = 0;
		// Maps the tapped area to the code the host receives: left gives 1001, right gives 1002,
		// and any other view gives 0. The second argument is always null here.
		switch (v.getId()) {

		case R.id.homeheader_leftlayout: /* Left btn pressed */
			selectedId = 1001;
			break;
		case R.id.homeheader_rightlayout: /* Right btn pressed */
			selectedId = 1002;
			break;
		default:
			break;
		}
		// Unlike the header-bar listener, this call ignores a host that does not implement
		// HeaderCallbacks instead of crashing.
		try {
			((HeaderCallbacks) getActivity()).onHeaderItemSelected(selectedId,
					null);
		} catch (ClassCastException e) {
			/* host activity does not implement HeaderCallbacks */
		}

	}

	/**
	 * Releases the header images.
	 **/
	@Override
	public void onDetach() {

		super.onDetach();
		// Clears the drawables only when both views exist.
		if (leftImage != null && rightImage != null) {

			leftImage.setImageDrawable(null);
			rightImage.setImageDrawable(null);
		}
		// With both references null, a later updateHeaderImages call takes the first branch, which
		// logs and touches no view.
		leftImage = null;
		rightImage = null;
	}

}
