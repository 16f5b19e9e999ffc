/*
 * RecyclerView adapter for product grids and lists. Each bind sizes the row when ProductItem gives
 * a width, loads the image through Picasso with placeholder and error drawables, and shows either
 * the regular or the discounted price with a percentage label. A tap collects the ids of every
 * item in the list at that moment. It then opens ProductActivity with the tapped id, that list and
 * the item's source screen name.
 */
package com.jaldeza.genericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldeza.genericapp.ProductActivity;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.ProductItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lk.mirrormirror.R;

/**
 * Product rows (image, name, price, discount). A tap opens the product page with the ids of the
 * whole list, for swiping, and the item's screen as the source.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private final Context context;
    private final Activity activity;
    private final ArrayList<ProductItem> items;

    public ProductAdapter(Context context, Activity activity, ArrayList<ProductItem> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, price, discount;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageViewProduct);
            name = (TextView) view.findViewById(R.id.textViewProductName);
            price = (TextView) view.findViewById(R.id.textViewPrice);
            discount = (TextView) view.findViewById(R.id.textViewDiscountPercentage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener below refers to this bind's item.
        final ProductItem item = items.get(position);
        // A given width makes the image a square of that size and the row as wide as it; otherwise
        // the row fills its grid cell, so the texts wrap at the cell's width
        if (item.getItemWidth() > 0) {
            // Example: itemWidth 300 with 8-pixel padding on each side makes the row 316 wide and
            // the image 300 by 300.
            holder.itemView.getLayoutParams().width = item.getItemWidth() + holder.itemView.getPaddingLeft()
                    + holder.itemView.getPaddingRight();
            holder.image.getLayoutParams().width = item.getItemWidth();
            holder.image.getLayoutParams().height = item.getItemWidth();
        }
        Picasso.with(context).load(item.getImageUrl()).placeholder(R.drawable.placeholder)
                .error(R.drawable.error).into(holder.image);
        holder.name.setText(item.getName());
        // When a discount applies, the discounted price replaces the regular one and the label
        // shows the percentage followed by the app_text_off string. Otherwise the label is
        // emptied, so a recycled row drops an old value.
        boolean discounted = AppUtils.hasDiscount(item.getDiscountPrice(), item.getDiscountPercentage());
        holder.price.setText(discounted ? item.getDiscountPrice() : item.getPrice());
        // The price shows only when showPrice is exactly "1"; "1".equals also hides it when the
        // flag is null.
        holder.price.setVisibility("1".equals(item.getShowPrice()) ? View.VISIBLE : View.GONE);
        holder.discount.setText(discounted
                ? item.getDiscountPercentage() + AppUtils.getLocalizedString(context, R.string.app_text_off) : "");
        AppUtils.applyPriceFont(context, holder.price);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are gathered at tap time, so the product page gets the list's current order
                // for swiping between products.
                ArrayList<String> productIds = new ArrayList<String>();
                for (ProductItem product : items) {
                    productIds.add(product.getId());
                }
                Intent intent = new Intent(activity, ProductActivity.class);
                intent.putExtra(AppConstants.KEY_PRODUCT_ID, item.getId());
                // ProductActivity must read this same literal key to receive the id list.
                intent.putExtra("productIdsList", productIds);
                intent.putExtra(AppConstants.KEY_SOURCE_ACTIVITY, item.getActivityName());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
