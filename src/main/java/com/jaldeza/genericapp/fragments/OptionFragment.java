/*
 * Shows one product option's heading and a selector, and keeps the user's pick in selectedValueId
 * for other code to read. Each tap rebuilds the value names from the optionItems list and opens a
 * single-choice dialog titled headingPopup with the current pick checked. Choosing a value stores
 * its id and puts its name on the selector.
 */
package com.jaldeza.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.models.product.Items;

import java.util.ArrayList;

import lk.mirrormirror.R;

/**
 * One option of a product (size, colour, ...): its heading and a selector that opens a
 * single-choice list of the option's values. The product page reads the chosen value's id.
 */
public class OptionFragment extends Fragment {
    /**
     * The id of the chosen value, "" until one is chosen.
     */
    public String selectedValueId = "";
    /**
     * Public handle to the selector view; it is null until onCreateView runs.
     */
    public View optionSelector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option, container, false);
        final Bundle arguments = getArguments();
        // optionItems must be in the arguments; the list is first iterated on a tap, not here.
        @SuppressWarnings("unchecked")
        final ArrayList<Items> items = (ArrayList<Items>) arguments.getSerializable("optionItems");
        ((TextView) view.findViewById(R.id.textViewOptionHeading)).setText(arguments.getString("headingFragment"));
        final TextView selector = (TextView) view.findViewById(R.id.textViewOptionSelector);
        selector.setText(AppUtils.getLocalizedString(getActivity(), R.string.app_text_select));
        optionSelector = selector;
        optionSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> names = new ArrayList<String>();
                // Stays -1 if no item id equals selectedValueId, as with the initial empty id, so
                // the dialog opens with nothing checked. Otherwise it is the index the match takes
                // in names, e.g. 2 for the third item.
                int selected = -1;
                for (Items item : items) {
                    if (item.getId().equals(selectedValueId)) {
                        selected = names.size();
                    }
                    names.add(item.getName());
                }
                new MaterialDialog.Builder(getActivity())
                        .title(arguments.getString("headingPopup"))
                        .items(names)
                        .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // names was built in items order, so which indexes both lists.
                                selectedValueId = items.get(which).getId();
                                selector.setText(text);
                                return true;
                            }
                        }).show();
            }
        });
        return view;
    }
}
