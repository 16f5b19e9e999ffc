/*
 * Fills the product info panel from its arguments: heading, short description and description
 * texts, then one added TextView per attribute.
 */
package com.jaldeza.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import lk.mirrormirror.R;

/**
 * The product's description: heading, short description, description and its attributes.
 */
public class ProductInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_info, container, false);
        Bundle arguments = getArguments();
        ((TextView) view.findViewById(R.id.textViewInfoHeading)).setText(arguments.getString("headingFragment"));
        ((TextView) view.findViewById(R.id.textViewShortDescription)).setText(arguments.getString("shortTextDescription"));
        ((TextView) view.findViewById(R.id.textViewDescription)).setText(arguments.getString("textDescription"));
        LinearLayout attributes = (LinearLayout) view.findViewById(R.id.linearLayoutAttributes);
        // attributesHashMap must be present; an empty map adds no rows.
        @SuppressWarnings("unchecked")
        HashMap<String, String> attributeMap = (HashMap<String, String>) arguments.getSerializable("attributesHashMap");
        // Rows follow HashMap iteration order, which need not match the order the entries were put
        // in.
        for (Map.Entry<String, String> attribute : attributeMap.entrySet()) {
            // Each row is a plain TextView with default styling.
            TextView row = new TextView(getActivity());
            // A key Material with value Cotton gives the row Material: Cotton.
            row.setText(attribute.getKey() + ": " + attribute.getValue());
            attributes.addView(row);
        }
        return view;
    }
}
