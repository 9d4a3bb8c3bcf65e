/*
 * Shows the logged-in user's favorite branches as a list. Each resume posts the user's email,
 * device type and category filter to the favorites service, and the shared callback parses the
 * reply into BranchInfo objects. It then binds them to the list and saves them as LocationStore
 * search results. Tapping a row opens the detail activity with that branch's codes and
 * coordinates, plus the user's location when known, and records an analytics action. Error
 * replies, empty results and a logged-out session each end in a dialog rather than a list.
 */
package com.lansara.hercmobileapp.locations.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.locations.adapter.LocationListAdapter;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteLocationsFragment extends LocationBaseFragment
{
  private ListView                  storeList               = null;
  private LocationListAdapter adapter                 = null;
  private StringCallback            callback                = null;
  /**
   * Replaced by each parseFavorites call; the click listener indexes it by list position, so it
   * must stay the same list the adapter was built from.
   */
  private ArrayList<BranchInfo>     favorites               = null;
  private HashMap<String, Object> eventData               = new HashMap<String, Object>();
  private UserSession           session                 = null;
  private DialogHelper              alertHelper             = null;
  private LocationStore         preferences             = null;

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    session = UserSession.getInstance(getActivity());
    preferences = LocationStore.getInstance(getActivity());
    alertHelper = new DialogHelper();

    // Points the analytics library at the application context and turns on its debug logging
    // before any lifecycle or state tracking below.
    Config.setContext(getActivity().getApplicationContext());
    Config.setDebugLogging(Boolean.TRUE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    final View rootView = inflater.inflate(R.layout.fragment_locations_favorite, container, false);

    storeList = (ListView) rootView.findViewById(R.id.store_list);

    // Built here but first used by the request in onResume, which runs after onCreateView, so it
    // is set before any reply can arrive.
    callback = new StringCallback()
    {
      @Override
      public void onResult(String result)
      {
        // A null result skips parsing, so favorites keeps whatever the previous reply produced and
        // that list is bound again.
        if (result != null)
          parseFavorites(result);
        if (favorites != null && !favorites.isEmpty())
        {
          adapter = new LocationListAdapter(getActivity(), favorites, preferences);
          storeList.setAdapter(adapter);
          // The same list the adapter shows is stored in LocationStore as the current search
          // results.
          preferences.setSearchResults(favorites);

        }
        else
        {
          storeList.setAdapter(null);
          // An empty or failed reply has had its own alert in parseFavorites.
          if (result != null && !result.equals("") && !result.equals("701") && !result.equals("700"))
            alertHelper.showMessage(getResources().getString(R.string.nofavorites_found), getActivity());
        }

      }
    };

    storeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
        // The row position indexes favorites directly because the adapter was built from that list
        // in the same order.
        intent.putExtra("BRANCH_CODE", favorites.get(position).getBranchCode());
        intent.putExtra("ZIP_CODE", favorites.get(position).getZipCode());
        intent.putExtra("POSITION", position);
        intent.putExtra("CURRENT_STATE", "locationlist");
        intent.putExtra("LAT", favorites.get(position).getLatitude());
        intent.putExtra("LNG", favorites.get(position).getLongitude());
        // The branch's own coordinates go under LAT/LNG; the user's stored location is added under
        // LATITUDE/LONGITUDE only when LocationStore has one.
        if (preferences.getLocation() != null)
        {
          intent.putExtra("LATITUDE", preferences.getLocation().latitude);
          intent.putExtra("LONGITUDE", preferences.getLocation().longitude);
        }
        startActivity(intent);
        
        // A new map per tap, so each event carries only the tapped branch's name.
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("hercApp.search.locationFav", favorites.get(position).getBranchName());
        Analytics.trackAction("hercApp.search.locationFav", eventData);
      }
    });
    AppSession.setAuthToken("locationfavouritelist");
    return rootView;
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Pairs with collectLifecycleData in onResume so analytics lifecycle collection stops while
    // the fragment is not shown.
    Config.pauseCollectingLifecycleData();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The request runs on every resume, so the list refreshes whenever the user returns to this
    // screen.
    if (session.isLoggedIn())
    {
      JSONObject jsonObject = new JSONObject();
      try
      {
        jsonObject.put("UserName", session.getEmail());
        jsonObject.put("DeviceType", "android");
        jsonObject.put("Categories", "All");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      // The loader is handed callback, which is where parsing and list binding happen.
      new HertzServiceLoader(jsonObject, "https://aemweb.equipco.example/c/aem/servlets/services/app.getFavouriteBranch.json?", callback, getActivity());
    }
    else
    {
      // Without a login no request is made and whatever list was bound before stays on screen.
      alertHelper.showAlert("Alert", getResources().getString(R.string.nofavorites_nologin), getActivity());
    }

    Config.collectLifecycleData();
    Analytics.trackState("locations:searchresults:favourites",UserSession.getInstance(getActivity()).getPageStatusMap("locations:searchresults:favourites"));
  }

  /**
   * Starts from an empty list so any error path leaves favorites empty, which the callback reads
   * as no favorites. For example, reply "700" shows the retry alert here, the callback then clears
   * the adapter and skips its own alert because "700" is excluded.
   */
  public void parseFavorites(String response)
  {
    favorites = new ArrayList<BranchInfo>();
    try
    {
      if (response == null || response.equals(""))
      {
        alertHelper.showAlert("", getResources().getString(R.string.nofavorites_found), getActivity());
      }
      else if (response == "701" || response.equals("701"))
      {
        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
      }
      else if (response == "700" || response.equals("700"))
      {
        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
      }
      else
      {
        // Expects an object whose "records" array holds one object per branch; a missing key
        // throws JSONException and ends parsing.
        JSONObject json = new JSONObject(response);
        JSONArray recs = json.getJSONArray("records");

        for (int i = 0; i < recs.length(); i++)
        {
          JSONObject data = recs.getJSONObject(i);
          BranchInfo branch = new BranchInfo();

          branch.setBranchCode(data.getString("BRANCH_CODE"));
          branch.setBranchName(data.getString("BRANCH_NAME"));
          // BRANCH_IMG_URL is a relative path, so the site host is put in front of it.
          branch.setBranchImage("https://aemweb.equipco.example" + data.getString("BRANCH_IMG_URL"));
          branch.setBranchDescription(data.getString("BRANCH_DESCRIPTION"));
          branch.setCity(data.getString("CITY"));
          branch.setState(data.getString("STATE"));
          // Keys must match the reply exactly, including ADRESS1 and ADRESS2.
          branch.setAddress1(data.getString("ADRESS1"));
          branch.setAddress2(data.getString("ADRESS2"));
          branch.setZipCode(data.getString("ZIPCODE"));
          // A non-numeric coordinate throws NumberFormatException, which ends parsing the same way
          // a JSONException does.
          branch.setLatitude(Double.parseDouble(data.getString("LATITUDE")));
          branch.setLongitude(Double.parseDouble(data.getString("LONGITUDE")));
          parseCategories(data.getJSONArray("CATEGORIES"), branch.getCategories());
          // A branch is added only after all its fields parse, so an exception mid-record drops
          // that record and every later one but keeps the earlier ones.
          favorites.add(branch);
        }
      }
    }
    catch (JSONException e)
    {

      e.printStackTrace();
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Appends each trimmed entry to the given list; an exception stops the loop and keeps the
   * entries already added.
   */
  public void parseCategories(JSONArray categoriesArray, ArrayList<String> categoryList)
  {
    try
    {
      for (int i = 0; i < categoriesArray.length(); i++)
      {
        String category = categoriesArray.getString(i).trim();
        categoryList.add(category);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

}
