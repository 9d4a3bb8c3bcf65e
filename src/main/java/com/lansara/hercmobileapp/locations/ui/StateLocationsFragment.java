/*
 * Fetches branches grouped by state and shows one row per state with its branch count. The request
 * is sent from onCreateView, using the user's country when logged in and a brand code otherwise.
 * The callback built in onCreate parses the reply into a flat branch list and a per-state list,
 * sorts the states by display name, binds them, and saves the branches as nearby locations in
 * LocationStore. Row taps index that sorted state list.
 */
package com.lansara.hercmobileapp.locations.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.locations.adapter.StateListAdapter;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.locations.model.StateCount;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists branches grouped by state; tablets show a two-column grid, phones a list, and tapping a
 * state hands its position and state code to the host activity.
 */
public class StateLocationsFragment extends LocationBaseFragment
{
  /**
   * Typed as AbsListView so the one field holds either the tablet GridView or the phone ListView.
   */
  private AbsListView  storeList;
  private StateListAdapter adapter;
  private StringCallback                callback                = null;
  private ArrayList<BranchInfo>         branches                = null;
  /**
   * Rebuilt by each parse and sorted in place by display name; click positions index this sorted
   * order.
   */
  private ArrayList<StateCount>         states                  = null;
  private HashMap<String, Object> eventData               = new HashMap<String, Object>();
  private LocationStore             preferences             = null;
  private DialogHelper                  alertHelper             = new DialogHelper();

  /**
   * Builds a GET URL with no request body; only the Country parameter changes, taking the
   * session's country when logged in and AppUrls.BRAND_CODE otherwise.
   */
  private void requestStateBranches()
  {
    String urlString = "";
    UserSession session = UserSession.getInstance(getActivity());
    if (session.isLoggedIn())
    {
      urlString = "https://aemweb.equipco.example/c/aem/servlets/services/app.getStateWiseBranchList.json?DeviceType=android&Country=" + session.getCountry();
    }
    else
    {
      urlString = "https://aemweb.equipco.example/c/aem/servlets/services/app.getStateWiseBranchList.json?DeviceType=android&Country=" + AppUrls.BRAND_CODE;
    }
    new HertzServiceLoader(null, urlString, callback, getActivity());
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    preferences = LocationStore.getInstance(getActivity());


    // Created in onCreate so it already exists when onCreateView calls requestStateBranches.
    callback = new StringCallback()
    {
      @Override
      public void onResult(String result)
      {
        // A null or empty result skips parsing, so branches and states keep the values from any
        // earlier parse.
        if (result != null && !result.equals(""))
        {
          if (result == "701" || result.equals("701"))
          {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
          }
          else if (result == "700" || result.equals("700"))
          {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
          }
          else
          {
            parseStateBranches(result);
          }
        }
        // Binding is gated on branches, not states: a reply whose states all list zero branches
        // yields state rows with count "0" but leaves the list unbound.
        if (branches != null && !branches.isEmpty())
        {
          // Sorts by the looked-up display name rather than the code, so display names "Texas" and
          // "Arizona" put Arizona at position 0.
          Collections.sort(states, new Comparator<StateCount>()
          {
            @Override
            public int compare(StateCount arg0, StateCount arg1)
            {
              return arg0.getStateName().compareTo(arg1.getStateName());
            }
            
          });
          adapter = new StateListAdapter(getActivity(), states);
          storeList.setAdapter(adapter);
          // The flat list of every parsed branch across all states is saved as the nearby
          // locations.
          preferences.setNearbyLocations(branches);
        }
      }
    };

    Config.setContext(getActivity());
    Config.setDebugLogging(Boolean.TRUE);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    final View rootView = inflater.inflate(R.layout.fragment_locations_by_state, container, false);

    // based on xml resource qualifier
    if (getResources().getBoolean(R.bool.isTabletRes))
    {
      // Tablets use the grid with two columns and hide the list; both views come from the same
      // layout.
      storeList = (GridView) rootView.findViewById(R.id.store_list_gridView);
      if (storeList instanceof GridView)
      {
        ((GridView) storeList).setNumColumns(2);
      }
      ListView tempList = (ListView) rootView.findViewById(R.id.store_list);
      tempList.setVisibility(View.GONE);
    }
    else
    {
      // Phones use the list and hide the grid.
      storeList = (ListView) rootView.findViewById(R.id.store_list);
      GridView tempListView = (GridView) rootView.findViewById(R.id.store_list_gridView);
      tempListView.setVisibility(View.GONE);
    }

    requestStateBranches();
    // If this instance already parsed a reply, its states are shown at once while the new request
    // runs.
    if (states != null)
    {
      adapter = new StateListAdapter(getActivity(), states);
      storeList.setAdapter(adapter);
    }

    storeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The host activity must implement HeaderCallbacks, or this cast throws ClassCastException
        // on the first tap.
        HeaderCallbacks callbacks = (HeaderCallbacks) getActivity();
        // The state code passed on is the raw STATE value from the reply, not the display name
        // shown in the row.
        callbacks.replaceFragment(position, states.get(position).getCode(), getParentFragment());
      }
    });
    return rootView;
  }
  
  public void onDetach()
  {
    super.onDetach();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    Config.pauseCollectingLifecycleData();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Config.collectLifecycleData();
      Analytics.trackState("locations:searchresults:bystate", UserSession.getInstance(getActivity()).getPageStatusMap("locations:searchresults:bystate"));
  }


  /**
   * Rebuilds both lists from an object whose "statewiselist" array holds entries with "STATE" and
   * a "branches" array. Each state's count is the string of its branch total, so three branch
   * records give "3".
   */
  public void parseStateBranches(String response)
  {
    branches = new ArrayList<BranchInfo>();
    states = new ArrayList<StateCount>();

    try
    {
      JSONObject json = new JSONObject(response);
      JSONArray stateWiseList = json.getJSONArray("statewiselist");

      for (int i = 0; i < stateWiseList.length(); i++)
      {
        JSONObject object = stateWiseList.getJSONObject(i);

        StateCount state = new StateCount();
        String stateName = object.getString("STATE");

        state.setStateName(alertHelper.lookupStateName(stateName, getActivity()));
        state.setCode(stateName);

        JSONArray recs = object.getJSONArray("branches");

        state.setCount(String.valueOf(recs.length()));
        // The state row is added before its branches parse, so if its second branch fails the row
        // still shows the full count while only the first branch is kept.
        states.add(state);

        for (int j = 0; j < recs.length(); j++)
        {
          BranchInfo branch = new BranchInfo();
          JSONObject data = recs.getJSONObject(j);

          // The record's own STATE value, set below, replaces this one.
          branch.setState(stateName);
          branch.setBranchCode(data.getString("BRANCH_CODE"));
          branch.setCity(data.getString("CITY"));
          branch.setState(data.getString("STATE"));
          branch.setBranchName(data.getString("BRANCH_NAME"));
          branch.setBranchImage("https://aemweb.equipco.example" + data.getString("BRANCH_IMG_URL"));
          branch.setBranchDescription(data.getString("BRANCH_DESCRIPTION"));
          branch.setAddress1(data.getString("ADRESS1"));
          branch.setAddress2(data.getString("ADRESS2"));
          branch.setZipCode(data.getString("ZIPCODE"));
          // A non-numeric coordinate throws NumberFormatException, which ends parsing the same way
          // a JSONException does.
          branch.setLatitude(Double.parseDouble(data.getString("LATITUDE")));
          branch.setLongitude(Double.parseDouble(data.getString("LONGITUDE")));
          parseCategories(data.getJSONArray("CATEGORIES"), branch.getCategories());

          branches.add(branch);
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

  public void parseCategories(JSONArray categoriesArray, ArrayList<String> categoryList)
  {
    try
    {
      for (int i = 0; i < categoriesArray.length(); i++)
      {

        // Using get(i).toString() accepts any JSON value type, so a numeric entry 5 becomes "5".
        String category = categoriesArray.get(i).toString().trim();
        categoryList.add(category);
      }
    }
    catch (JSONException e)
    {
      // Logs under the "StateFragment" tag and keeps the categories added before the failing
      // entry.
      AppLogger.debug("StateFragment", e.toString());
      e.printStackTrace();
    }
  }


}
