/*
 * Fills the seller panel from the Seller_details passed as sellerDetails and wires two buttons.
 * View seller starts SellerDetailActivity with the seller id under AppConstants.SELLER_ID_KEY.
 * Write review has the hosting ProductActivity show its review form and then scroll to the bottom.
 */
package com.jaldeza.genericapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaldeza.genericapp.ProductActivity;
import com.jaldeza.genericapp.SellerDetailActivity;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.models.product.Seller_details;

import lk.mirrormirror.R;

/**
 * The seller panel of a product: the seller's name and rating, a button to the seller's page and
 * one that opens the product page's review form for this seller.
 */
public class SellerDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seller_details, container, false);
        Bundle arguments = getArguments();
        // sellerDetails must be present; the view-seller listener keeps this same object for later
        // taps.
        final Seller_details seller = (Seller_details) arguments.getSerializable("sellerDetails");
        ((TextView) view.findViewById(R.id.textViewSellerHeading)).setText(arguments.getString("headingFragment"));
        ((TextView) view.findViewById(R.id.textViewSellerName)).setText(seller.getName());
        ((TextView) view.findViewById(R.id.textViewSellerRating)).setText(seller.getRating());
        Button viewSeller = (Button) view.findViewById(R.id.buttonViewSeller);
        viewSeller.setText(AppUtils.getLocalizedString(getActivity(), R.string.app_text_view_seller));
        viewSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SellerDetailActivity.class);
                // The seller id goes in as a String extra.
                intent.putExtra(AppConstants.SELLER_ID_KEY, seller.getSeller_id());
                startActivity(intent);
            }
        });
        Button writeReview = (Button) view.findViewById(R.id.buttonWriteReview);
        writeReview.setText(AppUtils.getLocalizedString(getActivity(), R.string.app_text_write_review));
        writeReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds only when this fragment sits in a ProductActivity; any other host
                // throws ClassCastException on tap.
                ProductActivity productActivity = (ProductActivity) getActivity();
                productActivity.showReviewForm();
                // Runs after showReviewForm, so the scroll happens with the form already shown.
                productActivity.scrollToBottom();
            }
        });
        return view;
    }
}
