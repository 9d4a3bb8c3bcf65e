/*
 * Provides shared fragment operations for catalog screens that keep their content in a child
 * FragmentManager inside R.id.catalog_ui_container. showFragment swaps screens into that
 * container. popFragmentForPage backs out of the current page and cancels image loads for list
 * screens. popAndShare exports the visible cart to a PDF and passes it to shareCartPdf. Pages are
 * found by the tags given to showFragment, so the tags used here must match those used when the
 * screens were added. escapeQuotes prepares text for SQL string literals.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account2.AccountOnLaunchFragment;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.util.AppLogger;

import java.io.File;
import java.util.List;

/**
 * Catalog base fragment has set of common functions for catalog fragments
 * it operates on the child fragment stack
 */

public class CatalogBaseFragment extends Fragment {

    /**
     * Replaces whatever occupies catalog_ui_container with details under the given tag. With
     * addToStack an unnamed back-stack entry is recorded, which popFragmentForPage can later pop.
     * commit() is asynchronous, so the new fragment cannot be found by tag until the transaction
     * runs.
     */
    public void showFragment(final Fragment details, boolean addToStack, String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.catalog_ui_container , details, tag);
        if (addToStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    //escapeQuotes method used to if apostrophe contains in DB query string,'Replaces' single apostrophe with double apostrophe
    public String escapeQuotes(String query){
        // Doubling each apostrophe keeps it inside a SQL string literal, e.g. men's gloves becomes
        // men''s gloves. A null query throws at contains.
        if(query.contains("'")){
            query = query.replaceAll("'", "''");
        }
        return query;
    }

    //Popping the fragment for tablet and phone based on the option
    public boolean popFragmentForPage(String currPage) {
        // The method returns true whenever the back stack has any entry, whether or not the named
        // page was found or visible.
        FragmentManager fragmentManager = getChildFragmentManager();
        AppLogger.debug("CatalogBaseFragment","pop fragment: "+fragmentManager.getBackStackEntryCount());
        boolean foundFrag = false;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            foundFrag = true;
            List<Fragment> fraglist = fragmentManager.getFragments();
            if (fraglist != null && fraglist.size() > 0) {
                AppLogger.debug("CatalogBaseFragment", "Enter headerIconListener ()  *** fraglist.size()== " + fraglist.size());
                AppLogger.debug("CatalogBaseFragment", "Enter headerIconListener ()  *** currPage== " + currPage);
                // This transaction collects the removal of the matched fragment and is committed
                // after the switch, even when nothing was added to it.
                FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Each list page is popped only if its tagged fragment is visible, and its
            // PhotoImageLoader's pending requests are cancelled before the pop. Every cast assumes
            // the tag belongs to that fragment class, and currPage must be non-null for the
            // switch.
            switch (currPage) {
                case "subcategoryslist":
                    SubCategoryListFragment2 fragment2 =(SubCategoryListFragment2) fragmentManager.findFragmentByTag("subcategoryslist");
                    Fragment fragment=fragment2;
                    if (fragment != null && fragment.isVisible()) {
                        AppLogger.debug("CatalogBaseFragment", " ENTER cancel all sublistfrag requst");
                        PhotoImageLoader photoImgLoader  =fragment2.imageLoader;
                        //Cancel old image request
                        if (photoImgLoader != null) {
                            photoImgLoader.cancelAll();
                        }
                        // popBackStack is asynchronous; the remove queued in the shared
                        // transaction also takes the fragment out.
                        fragmentManager.popBackStack();
                        transaction.remove(fragment);
                    }
                    break;

                case "eqipmentcategoryslist":
                    SubCategoryListFragment fragment1 =(SubCategoryListFragment) fragmentManager.findFragmentByTag("eqipmentcategoryslist");
                    fragment=fragment1;
                    if (fragment != null && fragment.isVisible()) {
                        AppLogger.debug("CatalogBaseFragment", " ENTER cancel all equiplist requst");
                        PhotoImageLoader photoImgLoader  =fragment1.imageLoader;
                        //Cancel old image request
                        if (photoImgLoader != null) {
                            photoImgLoader.cancelAll();
                        }
                        fragmentManager.popBackStack();
                        transaction.remove(fragment);
                    }
                    break;

                case "catalogsearchlistnew":


                    SearchListFragment searchListFragment=(SearchListFragment) fragmentManager.findFragmentByTag("catalogsearchlistnew");
                    fragment=searchListFragment;
                    if (fragment != null && fragment.isVisible()) {
                        AppLogger.debug("CatalogBaseFragment", " ENTER cancel all requst");
                        PhotoImageLoader photoImgLoader  =searchListFragment.imageLoader;
                        //Cancel old image request
                        if (photoImgLoader != null) {
                            photoImgLoader.cancelAll();
                        }

                        fragmentManager.popBackStack();
                        transaction.remove(fragment);
                    }
                    break;
                case "searcheqipmentcategoryslist":

                    SearchListFragment2 fragment3 = (SearchListFragment2) fragmentManager.findFragmentByTag("searcheqipmentcategoryslist");
                    fragment=fragment3;
                    if (fragment != null && fragment.isVisible()) {
                        AppLogger.debug("CatalogBaseFragment", " ENTER cancel all equiplist requst");
                        PhotoImageLoader photoImgLoader  =fragment3.imageLoader;
                        //Cancel old image request
                        if (photoImgLoader != null) {
                            photoImgLoader.cancelAll();
                        }
                        fragmentManager.popBackStack();
                        transaction.remove(fragment);
                    }
                    break;

                case "cartreviewrequest":
                    // This tag is the same "AccountOnLaunchfromCart" string that
                    // AccountOnLaunchFragment compares against the AppSession marker. If that
                    // fragment exists, visible or not, the stack is popped twice: once for it and
                    // once more below. Otherwise it is popped once.
                    AccountOnLaunchFragment acctFragment =(AccountOnLaunchFragment) fragmentManager.findFragmentByTag("AccountOnLaunchfromCart");
                    fragment=acctFragment;
                    if (fragment != null) {
                        AppLogger.debug("CatalogBaseFragment", " ENTER cancel all accountOnLaunchFrag requst");
                        fragmentManager.popBackStack();
                        transaction.remove(fragment);
                    }
                    fragmentManager.popBackStack();
                    break;



                case "Suggested Items":
                    SuggestionsFragment suggestFragment=(SuggestionsFragment) fragmentManager.findFragmentByTag("Suggested Items");
                    fragment=suggestFragment;
                    if (fragment != null && fragment.isVisible()) {
                        fragmentManager.popBackStack();
                        transaction.remove(fragment);
                    }
                    break;

                // Detail pages and any page not listed take a single plain pop, with no loader to
                // cancel.
                case "catalogdetails":
                    fragmentManager.popBackStack();
                    break;
                default:
                    fragmentManager.popBackStack();
                    break;
            }//end of switch

            transaction.commit();
            }
        }

        return foundFrag;
    }


    /*
    * shares the cart pdf through a chooser
     */
    private void shareCartPdf(String id) {
        // Uses the app-specific Downloads directory on external storage and creates it if absent.
        // The PDF must already be there; popAndShare calls this only after a successful export.
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        //if the storage directory does not exists
        if (!dir.exists()) {
            dir.mkdir();
        }
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        // Add the attachment by specifying a reference to our custom ContentProvider
        // and the specific file of interest
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Herc Rentals - Cart Reservation");
        // The file name is built from the id, e.g. id 42 gives cart42.pdf.
        final String pdfid  = "cart" + id + ".pdf";
        File attachment = new File(dir, pdfid);
        // The FileProvider authority is the package name plus ".provider" and must match the
        // provider the app declares. The content URI lets receiving apps read the file without
        // direct path access.
        Uri uri  =  FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", attachment);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.setType("application/pdf");
        Intent shareIntent = Intent.createChooser(emailIntent, "Share Cart");
        // Read and write URI permission is granted explicitly to each package that resolves the
        // chooser intent, in addition to the read flag set on the send intent.
        for (ResolveInfo resolveInfo : getActivity().getPackageManager().queryIntentActivities(
                shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(shareIntent);
    }

    /**
     * Acts only when the child back stack is non-empty and the fragment tagged "cartmainscreen" is
     * visible. The PDF is shared only if that fragment's export returns true. The transaction
     * opened here is committed with no operations.
     */
    public void popAndShare(String currPage, String id) {
        FragmentManager fragmentManager = getChildFragmentManager();
        AppLogger.debug("CatalogBaseFragment","pop fragment: "+fragmentManager.getBackStackEntryCount());
        boolean isTablet =getResources().getBoolean(R.bool.isTabletRes);
        if(fragmentManager.getBackStackEntryCount()>0)
        {
            List<Fragment> fraglist=fragmentManager.getFragments();
            if (fraglist!=null && fraglist.size()>0) {

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = fragmentManager.findFragmentByTag("cartmainscreen");
                // The isTabletRes boolean decides which cart class the "cartmainscreen" tag is
                // cast to. The tablet class exports through exportCartPdf and the phone class
                // through exportCartToPdf, so the fragment under that tag must match the device
                // type.
                if(isTablet) {
                    com.lansara.hercmobileapp.catalog.ui.itemdetails.CartHomeFragment cartHomeTabFragment = (com.lansara.hercmobileapp.catalog.ui.itemdetails.CartHomeFragment) fragment;
                    if (cartHomeTabFragment != null && cartHomeTabFragment.isVisible()) {
                        AppLogger.debug("CatalogBaseFragment", " ENTER cartHome Tab Fragment SHARE");
                        if(cartHomeTabFragment.exportCartPdf()) {
                            shareCartPdf(id);
                        }
                    }
                } else {
                    CartHomeFragment cartHomeFragment = (CartHomeFragment) fragment;
                    if (cartHomeFragment != null && cartHomeFragment.isVisible()) {
                        AppLogger.debug("CatalogBaseFragment", " ENTER cartHomeFragment SHARE");
                        if(cartHomeFragment.exportCartToPdf()) {//Creating pdf from cart screen
                         //share the pdf
                            shareCartPdf(id);
                         }
                    }
                }
                transaction.commit();
            }

        }

    }



}
