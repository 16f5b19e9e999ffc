/*
 * Shows the wishlist in a two-column grid of ProductAdapter items. The adapter is given the items
 * list once in onCreate, and each reply clears and refills that same list in place before
 * notifying the adapter. The store is asked again on every onStart. The no-data text is shown only
 * when the refilled list is empty.
 */
package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.ProductItem;
import com.jaldeza.genericapp.customs.ProductAdapter;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.models.home.Fproducts;
import com.jaldeza.genericapp.models.home.Products;
import com.jaldeza.genericapp.network.NetworkHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import lk.mirrormirror.R;

/**
 * The user's wishlist as a product list. Its items carry this screen as their source, so a product
 * opened from here and added to the cart leaves the wishlist.
 */
public class WishlistActivity extends Activity {
    /**
     * This is the instance the adapter holds. Being final, it is only cleared and refilled, never
     * replaced, so notifyDataSetChanged sees the new content.
     */
    private final ArrayList<ProductItem> items = new ArrayList<ProductItem>();
    private ProductAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_wishlist);
        setTitle(AppUtils.getLocalizedString(this, R.string.app_text_wishlist));
        emptyText = (TextView) findViewById(R.id.textViewNoData);
        emptyText.setText(AppUtils.getLocalizedString(this, R.string.app_text_no_data_found));
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // The grid shows two products per row.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ProductAdapter(getApplicationContext(), this, items);
        list.setAdapter(adapter);
    }

    // Loaded on every return, so products taken off elsewhere disappear
    @Override
    protected void onStart() {
        super.onStart();
        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this)
                .setURL(AppConstants.URL_WISHLIST)
                .setMessage("WishlistActivity.java - onStart - Getting the wishlist")
                .setHeaderParams(null).setParams(new HashMap<String, String>())
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        showWishlist(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        NetworkHelper.getInstance(this).addRequest(model);
    }

    private void showWishlist(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            if (AppUtils.isModuleMissing(this, reply)) {
                return;
            }
            // Only the fproducts object of the reply is handed to Gson. A reply without that key
            // throws JSONException, which handleException logs, and the previous list stays on
            // screen.
            Fproducts wishlist = new Gson().fromJson(reply.getJSONObject("fproducts").toString(), Fproducts.class);
            // The list is cleared only after parsing succeeds. The whole list is rebuilt from the
            // reply, so a product removed elsewhere vanishes.
            items.clear();
            for (Products product : wishlist.getProducts()) {
                // The source is written as a string literal of this class's full name, so it does
                // not follow a rename or a move of the class.
                items.add(new ProductItem(product.getId(), product.getSrc(), product.getName(), product.getPrice(),
                        "com.jaldeza.genericapp.WishlistActivity", product.getDiscount_price(),
                        product.getDiscount_percentage(), product.getNew_products(), product.getOn_sale_products(),
                        product.getAvailable_for_order(), product.getShow_price(), product.getIs_in_wishlist(), 0, null));
            }
            adapter.notifyDataSetChanged();
            // The visibility is computed after the refill: an empty products array shows the text
            // over the empty grid, and a single product hides it.
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }
}
