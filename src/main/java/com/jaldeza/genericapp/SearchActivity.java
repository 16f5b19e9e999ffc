/*
 * Shows a themed, localized search field and button. A click trims the text and then either marks
 * the field as required or starts CategoryProductsActivity with the term in EXTRA_SEARCH_TERM.
 * This screen does not finish, so it stays below the listing on the back stack.
 */
package com.jaldeza.genericapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;

import lk.mirrormirror.R;

/**
 * A search field: a term opens the product listing in search mode.
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale comes first, so the layout inflated next uses the chosen language.
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_search);
        setTitle(AppUtils.getLocalizedString(this, R.string.app_text_search));
        // The field is final because the anonymous click listener reads it.
        final EditText searchInput = (EditText) findViewById(R.id.editTextSearch);
        Button searchButton = (Button) findViewById(R.id.buttonSearch);
        searchButton.setText(AppUtils.getLocalizedString(this, R.string.app_text_search));
        AppUtils.applyButtonColors(this, searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so a term of only spaces counts as empty,
                // and the listing receives the trimmed form.
                String term = searchInput.getText().toString().trim();
                if (term.isEmpty()) {
                    searchInput.setError(AppUtils.getLocalizedString(SearchActivity.this, R.string.app_text_required));
                } else {
                    Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
                    intent.putExtra(AppConstants.EXTRA_SEARCH_TERM, term);
                    startActivity(intent);
                }
            }
        });
    }
}
