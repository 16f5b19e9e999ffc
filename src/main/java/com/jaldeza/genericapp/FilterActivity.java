/*
 * Hosts the filter menu fragment and the apply and clear actions for product filtering. onCreate
 * styles the action bar and adds a FilterFragment to the menu container. Once the options menu is
 * laid out, a posted task finds the two action views and starts a hint sequence over them. Clear
 * empties the selected filters held in the application object and restarts this screen with its
 * own intent, and the static currentActivity lets the product listing finish this screen on Back.
 */
package com.jaldeza.genericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.fragments.FilterFragment;

import lk.mirrormirror.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FilterActivity extends FragmentActivity {

	LinearLayout fragmentMenuLayout;
	LinearLayout fragmentSelectionLayout;
	LinearLayout progressLayout;
	/**
	 * Latest instance, assigned in onCreate; CategoryProductsActivity finishes it on Back.
	 */
	public static Activity currentActivity;
	ProgressBar loadingBar;
	GlobalClass globalClass;
	/**
	 * Action views of the two menu items, found in a post after the menu is created and null until
	 * then.
	 */
	View acceptButton, cancelButton;

	/**
	 * Adds the filter Menu fragment initially.
	 */
	private void addFilterFragment() {
		// Needs fragmentMenuLayout to be looked up first, since its id is the fragment's
		// container.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		FilterFragment filterFragment = new FilterFragment();
		ft.add(fragmentMenuLayout.getId(), filterFragment);
		ft.commit();
	}

	/**
	 * Shows the hints for the apply and clear filter actions
	 */
	private void showFilterDialog() {

		ShowcaseConfig hintConfig = new ShowcaseConfig();
		hintConfig.setDelay(AppConstants.FILTER_HINT_DELAY);
		// FILTER_HINT_ID is handed to the hint sequence together with this screen.
		MaterialShowcaseSequence hintSequence = new MaterialShowcaseSequence(this,
				AppConstants.FILTER_HINT_ID);
		hintSequence.setConfig(hintConfig);
		// Each hint is added only for a view that was found.
		if (acceptButton != null) {
			hintSequence.addSequenceItem(acceptButton, AppUtils.getLocalizedString(currentActivity, R.string.app_text_view_selected_filter), AppUtils.getLocalizedString(currentActivity,
					R.string.app_text_text_okay));
		}
		if (cancelButton != null) {
			hintSequence.addSequenceItem(cancelButton, AppUtils.getLocalizedString(currentActivity, R.string.app_text_clear_selected_filter), AppUtils.getLocalizedString(currentActivity,
					R.string.app_text_text_okay));
		}
		hintSequence.start();
	}

	/**
	 * Shows the progress layout
	 */
	public void showProgress() {
		// Both fragment containers are hidden while the progress layout shows.
		fragmentMenuLayout.setVisibility(View.GONE);
		fragmentSelectionLayout.setVisibility(View.GONE);
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the progress layout
	 */
	public void hideProgress() {
		fragmentMenuLayout.setVisibility(View.VISIBLE);
		fragmentSelectionLayout.setVisibility(View.VISIBLE);
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLocale(FilterActivity.this,
				AppSettings.getLanguage(getApplicationContext()));
		setContentView(R.layout.activity_filter);
		// Assigned before the menu is created, since showFilterDialog reads its hint strings
		// through it.
		currentActivity = this;
		globalClass = ((GlobalClass) getApplicationContext());
		ActionBar actionBar = getActionBar();

		AppUtils.setupActionBar(actionBar, FilterActivity.this);

		AppUtils.styleActionBar(getApplicationContext(), actionBar);
		AppUtils.setActionBarTitle(actionBar, FilterActivity.this,
				AppUtils.getLocalizedString(FilterActivity.this, R.string.app_text_filter), "");

		// Setting the background color for the main layout
		findViewById(R.id.filter_activity_top_main_layout).setBackgroundColor(
				Color.parseColor("#" + AppSettings.getBackgroundColor(FilterActivity.this)));

		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
		progressLayout = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
		fragmentMenuLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFilterMenu);
		fragmentSelectionLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);
		// Runs last, after the container layouts have been looked up.
		addFilterFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_filter_activity, menu);
		// The action views exist only once the action bar has laid out this menu, so they are
		// looked up, and the hints started, in a post to the decor view.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				acceptButton = findViewById(R.id.action_filter_accept);
				cancelButton = findViewById(R.id.action_filter_cancel);
				if (acceptButton != null && cancelButton != null) {
					showFilterDialog();
				}
			}
		});
		// The titles are replaced with localized strings after inflation.
		menu.findItem(R.id.action_filter_accept).setTitle(
				AppUtils.getLocalizedString(getApplicationContext(),
						R.string.app_text_apply));
		menu.findItem(R.id.action_filter_cancel).setTitle(
				AppUtils.getLocalizedString(getApplicationContext(),
						R.string.app_text_clear));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == android.R.id.home) {

			finish();
			return true;
		}

		// When cancel button clicked, clear all the filter selections, reload
		// the activity
		if (id == R.id.action_filter_cancel) {
			// Empties the filters in the application object and restarts this screen with its own
			// intent, so the fragment is rebuilt with nothing selected.
			globalClass.setSelectedFilters(null);
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}

		// Any other item, including accept, goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.applyLocale(FilterActivity.this,
				AppSettings.getLanguage(getApplicationContext()));
	}
}
