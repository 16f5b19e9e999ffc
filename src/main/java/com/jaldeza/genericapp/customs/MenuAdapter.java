/*
 * RecyclerView adapter for the drawer's category tree, where each row is a top-level item. When a
 * row has second-level items, tapping its name toggles their expansion, tracked as open positions
 * in openRows, and notifyItemChanged rebinds the row so onBindViewHolder rebuilds or clears the
 * child views. Rows without children hand their position to the OnMenuItemClickListener. Tapping a
 * child goes through openSubItem, which either switches language or currency and restarts the
 * activity, or opens CategoryProductsActivity for that category.
 */
package com.jaldeza.genericapp.customs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldeza.genericapp.CategoryProductsActivity;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.interfaces.OnMenuItemClickListener;
import com.jaldeza.genericapp.models.home.Menu_Category_Item;

import java.util.ArrayList;
import java.util.HashSet;

import lk.mirrormirror.R;

/**
 * Drawer rows. A row without second-level items reports its tap to the listener; a row with them
 * opens or closes them. A second-level item opens its category listing, or sets the language or
 * currency and restarts the screen.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private final ArrayList<Menu_Category_Item> items;
    private final Activity activity;
    /**
     * Open rows are stored by adapter position, so inserting or removing items would move the
     * expanded state onto other rows.
     */
    private final HashSet<Integer> openRows = new HashSet<Integer>();
    private OnMenuItemClickListener listener;

    public MenuAdapter(ArrayList<Menu_Category_Item> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * A listener is needed before any row without children is tapped, since that tap calls it
     * directly.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout children;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.textViewMenuName);
            children = (LinearLayout) view.findViewById(R.id.linearLayoutMenuChildren);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Menu_Category_Item item = items.get(position);
        final ArrayList<Menu_Category_Item> subItems = item.getmSecondLevelCategory();
        // A null or an empty second-level list both count as no children, so such a row acts as a
        // plain menu entry.
        final boolean hasChildren = subItems != null && !subItems.isEmpty();
        holder.name.setText(item.getName());
        AppUtils.applyRegularFont(activity, holder.name);
        // Holders are recycled, so old child views are cleared first; otherwise a reused holder
        // would keep another row's children.
        holder.children.removeAllViews();
        if (hasChildren && openRows.contains(position)) {
            for (final Menu_Category_Item subItem : subItems) {
                TextView child = (TextView) LayoutInflater.from(activity)
                        .inflate(R.layout.item_menu_child, holder.children, false);
                child.setText(subItem.getName());
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSubItem(subItem);
                    }
                });
                holder.children.addView(child);
            }
        }
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, since the position bound earlier may be stale by
                // then.
                int row = holder.getAdapterPosition();
                if (!hasChildren) {
                    listener.onMenuItemClick(row);
                } else {
                    // remove returns false when the row was closed, so one call toggles: closed
                    // rows are added and open ones removed.
                    if (!openRows.remove(row)) {
                        openRows.add(row);
                    }
                    notifyItemChanged(row);
                }
            }
        });
    }

    private void openSubItem(Menu_Category_Item subItem) {
        // getType must not be null. "lang" and "currency" items change a setting and restart the
        // screen; any other type is treated as a category.
        if (subItem.getType().equals("lang")) {
            AppSettings.setLanguage(activity, subItem.getId());
            AppUtils.refreshActivity(activity);
        } else if (subItem.getType().equals("currency")) {
            AppSettings.setCurrencyId(activity, subItem.getId());
            AppSettings.setCurrencyCode(activity, subItem.getCode());
            AppUtils.refreshActivity(activity);
        } else {
            Intent intent = new Intent(activity, CategoryProductsActivity.class);
            intent.putExtra(AppConstants.EXTRA_CATEGORY_ID, subItem.getId());
            intent.putExtra(AppConstants.EXTRA_CATEGORY_NAME, subItem.getName());
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
