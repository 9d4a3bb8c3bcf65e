/*
 * Hosts a child-fragment page stack inside R.id.solutions_ui_container and gives subclasses three
 * operations on it: showing a page, popping back from a page, and sharing the cart page as a PDF.
 * Pages enter the stack through showFragment. popToPreviousPage and popAndShareCart act only when
 * the child back stack holds at least one entry. Sharing depends on two things set by
 * SolutionsContainerFragment when it opens the cart: the cart page is registered under the tag
 * "solutioncartscreen", and its class matches the R.bool.isTabletRes flag.
 */
package com.lansara.hercmobileapp.solutions.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account2.AccountOnLaunchFragment;
import com.lansara.hercmobileapp.catalog.ui.CartHomeFragment;
import com.lansara.hercmobileapp.util.AppLogger;

import java.io.File;
import java.util.List;

public class SolutionsBaseFragment extends Fragment {

	/**
	 * Points a send intent at cart<id>.pdf in the app's external Downloads directory; for example,
	 * id 42 gives cart42.pdf. popAndShareCart calls this only after the cart page's export reports
	 * success.
	 */
	private void shareCartPdf(String currCartID) {
		File sharePdf = getActivity().getExternalFilesDir(
				Environment.DIRECTORY_DOWNLOADS);

		// mkdir creates only the last directory level, so the parent external files directory must
		// already exist.
		if (!sharePdf.exists()) {
			sharePdf.mkdir();
		}
		

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "Acme Equipment - Cart Reservation");
		
		String fileName = "cart" + currCartID + ".pdf";

		File file = new File(sharePdf, fileName);

		// The file is exposed as a content URI. Its authority is the package name plus
		// ".provider", which must match a FileProvider declared for the app.
		Uri uri = FileProvider.getUriForFile(getActivity(),
				getActivity().getPackageName() + ".provider",
				file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Grants the app chosen in the chooser read access to that content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setType("application/pdf");

		startActivity(Intent.createChooser(intent, "Share Cart"));

	}
	/**
	 * Replaces the current page in the container with fragment under tag, which is how later
	 * findFragmentByTag lookups find it. Only when storeFragmentBackStack is true can back undo
	 * the replacement.
	 */
	public void showFragment(Fragment fragment,
			boolean storeFragmentBackStack, String tag) {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.solutions_ui_container, fragment, tag);

		if (storeFragmentBackStack)
			transaction.addToBackStack(null);

		transaction.commit();
	}

	/*
	 * Shares the cart as a PDF when the cart screen is visible and
	 * its export succeeds.
	 */
	public void popAndShareCart(String catalogPageTag,String currCartId) {

		FragmentManager fm = getChildFragmentManager();
		AppLogger.debug("solutionsBaseFragment", "pop fragment: " + fm.getBackStackEntryCount());

		boolean isTabletRes =getResources().getBoolean(R.bool.isTabletRes);
		// With an empty back stack nothing is shared, so the cart page must have been shown with a
		// back stack entry.
		if (fm.getBackStackEntryCount() > 0) {

			List<Fragment> array = fm.getFragments();

			if (array == null || array.size() <= 0)
				return;
			FragmentTransaction transaction = fm
					.beginTransaction();

			Fragment cartfragment;
			cartfragment= fm.findFragmentByTag("solutioncartscreen");
			// Tablet and phone use different CartHomeFragment classes with differently named
			// export methods. This cast must match the class shown under "solutioncartscreen".
			// Casting a null lookup does not throw, so the null check after it still guards the
			// call.
			if(isTabletRes){
				com.lansara.hercmobileapp.catalog.ui.itemdetails.CartHomeFragment cartHomeFragment=(com.lansara.hercmobileapp.catalog.ui.itemdetails.CartHomeFragment)cartfragment;
				if (cartfragment != null && cartfragment.isVisible()) {
					AppLogger.debug("solutionsBaseFragment"," ENTER cartHome Tab Fragment SHARE");
					// The chooser opens only when the export returns true.
					if(cartHomeFragment.exportCartPdf()){
						shareCartPdf(currCartId);
					}

				}
			}else{
				CartHomeFragment cartHomeFragment=(CartHomeFragment)cartfragment;
				if (cartfragment != null && cartfragment.isVisible()) {
					AppLogger.debug("solutionsBaseFragment"," ENTER cartHomeFragment SHARE");
					if(cartHomeFragment.exportCartToPdf()){
						shareCartPdf(currCartId);
					}

				}
			}


			transaction.commit();


		}
	}
	/*
	 * Pops the current page off the child back stack, cancelling pending
	 * work of the page being left.
	 * Returns true if the back stack was not empty.
	 */
	public boolean popToPreviousPage(String catalogPageTag) {

		boolean isPop = false;
		FragmentManager fm = getChildFragmentManager();
		AppLogger.debug("solutionsBaseFragment", "pop fragment: " + fm.getBackStackEntryCount());


		// The method returns true as soon as the back stack has an entry, even when no fragments
		// are listed and nothing gets popped.
		if (fm.getBackStackEntryCount() > 0) {
			isPop = true;
			List<Fragment> array = fm.getFragments();

			if (array == null || array.size() <= 0)
				return isPop;

			AppLogger.debug("solutionsBaseFragment", "Enter headerIconListener ()  *** currPage== " + catalogPageTag);
			FragmentTransaction transaction = fm
					.beginTransaction();
			// catalogPageTag must be non-null, because switching on a null String throws
			// NullPointerException.
			switch (catalogPageTag) {

				case "solutiondetailsfragment":
					Fragment solDetailsFragment;
					SolutionDetailsFragment solDetail;
					solDetailsFragment = fm.findFragmentByTag(catalogPageTag);
					solDetail = (SolutionDetailsFragment) solDetailsFragment;
					if (solDetailsFragment != null && solDetailsFragment.isVisible()) {
						AppLogger.debug("solutionsBaseFragment"," ENTER cancel all solutionDetails requst");
						if(solDetail.imageLoader!=null)
							solDetail.imageLoader.cancelAll();
						// popBackStack only enqueues the pop. The remove added to the transaction
						// is committed below.
						fm.popBackStack();
						transaction.remove(solDetailsFragment);
					}
					break;

				case "cartreviewrequest":

					// When the account page opened from the cart is present, two entries are
					// popped, one for it and one for the review page; otherwise only one is
					// popped.
					AccountOnLaunchFragment cartfragment = (AccountOnLaunchFragment) fm.findFragmentByTag("AccountOnLaunchfromCart");

					if (cartfragment != null) {
						AppLogger.debug("solutionsBaseFragment"," ENTER cancel all accountOnLaunchFrag requst");
						fm.popBackStack();
						transaction.remove(cartfragment);
					}
					fm.popBackStack();
					break;


				default:
					fm.popBackStack();
					break;
			}

			transaction.commit();


		}
		return isPop;
	}

}
