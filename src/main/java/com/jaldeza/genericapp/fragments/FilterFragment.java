/*
 * Fragment inside FilterActivity that fetches the filter groups for the listing's current category
 * or search term and lets the user tick values. loadFilters sends the request, and showFilters
 * builds one tappable row per group. showValues then fills the activity's selection pane with
 * check boxes for the chosen group, the first group by default. Each tick adds or removes a
 * "groupId:valueId" string in GlobalClass's shared list, so choices survive switching groups. The
 * apply action joins that list into CategoryProductsActivity.filterSelection, flags a refresh and
 * finishes the activity.
 */
package com.jaldeza.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaldeza.genericapp.CategoryProductsActivity;
import com.jaldeza.genericapp.FilterActivity;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.network.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import lk.mirrormirror.R;

/**
 * The filter menu of the listing's current category or search: one row a filter group; the chosen
 * group's values show as check boxes in the filter screen's selection pane. A choice is kept as
 * "group:value" in GlobalClass; the apply action hands the choice to the listing and closes.
 */
public class FilterFragment extends Fragment {
    private GlobalClass globalClass;
    private LinearLayout groupsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        groupsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFilterGroups);
        globalClass = (GlobalClass) getActivity().getApplicationContext();
        // Without this call the fragment would not receive onOptionsItemSelected for the apply
        // action.
        setHasOptionsMenu(true);
        loadFilters();
        return view;
    }

    private void loadFilters() {
        ((FilterActivity) getActivity()).showProgress();
        HashMap<String, String> params = new HashMap<String, String>();
        // Search mode sends an empty category id with the term; category mode sends the category
        // id with an empty term, so only one of the two is set.
        params.put("category_id", CategoryProductsActivity.isSearchMode ? "" : CategoryProductsActivity.categoryId);
        params.put("search_term", CategoryProductsActivity.isSearchMode ? CategoryProductsActivity.searchTerm : "");
        NetworkModel model = new NetworkModel(globalClass).setActivity(getActivity())
                .setURL(AppConstants.URL_FILTERS)
                .setMessage("FilterFragment.java - loadFilters - Getting the filters of the listing")
                .setHeaderParams(null).setParams(params)
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply can arrive after the fragment is detached, when getActivity()
                        // would be null, so such replies are dropped.
                        if (isAdded()) {
                            showFilters(response);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (isAdded()) {
                            ((FilterActivity) getActivity()).hideProgress();
                        }
                    }
                });
        NetworkHelper.getInstance(globalClass).addRequest(model);
    }

    private void showFilters(String response) {
        FilterActivity activity = (FilterActivity) getActivity();
        // Progress is hidden before parsing, so it also goes away when the module is missing or
        // the reply fails to parse.
        activity.hideProgress();
        try {
            JSONObject reply = new JSONObject(response);
            if (AppUtils.isModuleMissing(activity, reply)) {
                return;
            }
            // Expected shape: a "filters" array of groups, each with "id", "name" and a "values"
            // array of objects that carry "id" and "name".
            JSONArray groups = reply.getJSONArray("filters");
            for (int i = 0; i < groups.length(); i++) {
                final JSONObject group = groups.getJSONObject(i);
                TextView row = (TextView) LayoutInflater.from(activity)
                        .inflate(R.layout.item_menu_child, groupsLayout, false);
                row.setText(group.getString("name"));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showValues(group);
                    }
                });
                groupsLayout.addView(row);
            }
            // Shows the first group's values at once so the pane is not empty; an empty array
            // leaves the pane as it is.
            if (groups.length() > 0) {
                showValues(groups.getJSONObject(0));
            }
        } catch (Exception e) {
            AppUtils.handleException(activity, e);
        }
    }

    private void showValues(JSONObject group) {
        // The pane belongs to the activity's layout, not to this fragment's view, so it is looked
        // up through the activity.
        LinearLayout selection = (LinearLayout) getActivity()
                .findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);
        // Cleared so that switching groups replaces the previous group's boxes instead of
        // appending to them.
        selection.removeAllViews();
        try {
            JSONArray values = group.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                // Group id 5 and value id 12 give "5:12".
                final String choice = group.getString("id") + ":" + values.getJSONObject(i).getString("id");
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(values.getJSONObject(i).getString("name"));
                // The state is set before the listener is attached, so restoring it does not fire
                // the listener.
                checkBox.setChecked(globalClass.getSelectedFilters().contains(choice));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // Removing first keeps at most one copy of a choice in the list, whichever
                        // way the box changes.
                        globalClass.getSelectedFilters().remove(choice);
                        if (checked) {
                            globalClass.getSelectedFilters().add(choice);
                        }
                    }
                });
                selection.addView(checkBox);
            }
        } catch (Exception e) {
            AppUtils.handleException(getActivity(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter_accept) {
            // ["5:12","7:3"] becomes "5:12,7:3"; an empty choice gives an empty string.
            CategoryProductsActivity.filterSelection = TextUtils.join(",", globalClass.getSelectedFilters());
            globalClass.setRefreshRequired(true);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
