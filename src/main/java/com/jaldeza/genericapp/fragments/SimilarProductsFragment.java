/*
 * Turns the sproductDetails list of Products into ProductItem rows and shows them in a horizontal
 * RecyclerView through ProductAdapter. Each row gets the same activityNameForClickEvent value and
 * a width of a third of deviceWidth.
 */
package com.jaldeza.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.genericapp.classes.ProductItem;
import com.jaldeza.genericapp.customs.ProductAdapter;
import com.jaldeza.genericapp.models.home.Products;

import java.util.ArrayList;

import lk.mirrormirror.R;

/**
 * A titled, horizontal list of products, each a third of the screen wide.
 */
public class SimilarProductsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_similar_products, container, false);
        Bundle arguments = getArguments();
        ((TextView) view.findViewById(R.id.textViewSimilarHeading)).setText(arguments.getString("headingFragment"));
        @SuppressWarnings("unchecked")
        ArrayList<Products> products = (ArrayList<Products>) arguments.getSerializable("sproductDetails");
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();
        // One ProductItem per product in list order; an empty list gives an empty strip, and a
        // missing list fails here.
        for (Products product : products) {
            // The width uses integer division: a deviceWidth of 1080 gives 360, 1000 gives 333,
            // and a missing deviceWidth reads as 0, giving 0.
            items.add(new ProductItem(product.getId(), product.getSrc(), product.getName(), product.getPrice(),
                    arguments.getString("activityNameForClickEvent"), product.getDiscount_price(),
                    product.getDiscount_percentage(), product.getNew_products(), product.getOn_sale_products(),
                    product.getAvailable_for_order(), product.getShow_price(), product.getIs_in_wishlist(),
                    arguments.getInt("deviceWidth") / 3, null));
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        // The false argument keeps items in normal left-to-right order rather than reversed.
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets both the application context and the activity itself.
        list.setAdapter(new ProductAdapter(getActivity().getApplicationContext(), getActivity(), items));
        return view;
    }
}
