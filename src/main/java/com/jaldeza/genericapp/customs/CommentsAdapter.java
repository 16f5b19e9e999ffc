/*
 * RecyclerView adapter that shows seller reviews, one row per Comments entry, with the name in the
 * bold font, the text and a star rating. The list is held by reference, so changes to it show only
 * after the owner notifies the adapter.
 */
package com.jaldeza.genericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.models.seller.Comments;

import java.util.ArrayList;

import lk.mirrormirror.R;

/**
 * Seller reviews: one row a comment, with the reviewer's name, rating and text.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private final Context context;
    /**
     * The activity inflates the rows and the context applies fonts; both are kept as passed.
     */
    private final Activity activity;
    private final ArrayList<Comments> comments;

    public CommentsAdapter(Context context, Activity activity, ArrayList<Comments> comments) {
        this.context = context;
        this.activity = activity;
        this.comments = comments;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, text;
        RatingBar rating;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.textViewCommenterName);
            text = (TextView) view.findViewById(R.id.textViewComment);
            rating = (RatingBar) view.findViewById(R.id.ratingBarComment);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes straight into comments, so the list must not shrink without the adapter
        // being notified.
        Comments comment = comments.get(position);
        holder.name.setText(comment.getName());
        AppUtils.applyBoldFont(context, holder.name);
        holder.text.setText(comment.getText());
        // The rating must be a decimal string such as "4" or "3.5"; Float.parseFloat throws on
        // anything else.
        holder.rating.setRating(Float.parseFloat(comment.getRating()));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
