/*
 * Reads the list of image URLs from the KEY_IMAGE_URLS extra and builds a vertically scrolling
 * column with one ImageView per URL. Picasso fills each view asynchronously, showing a placeholder
 * while loading and an error drawable on failure.
 */
package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaldeza.genericapp.classes.AppConstants;
import com.squareup.picasso.Picasso;

import lk.mirrormirror.R;

/**
 * A product's images at full width, one below the other, in the order given.
 */
public class ProductImageViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout images = new LinearLayout(this);
        images.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(images);
        setContentView(scrollView);
        // Each row is as tall as the screen is wide. On a 1080-pixel-wide screen every row is 1080
        // pixels tall, so a square image fills it and FIT_CENTER leaves borders around other
        // shapes.
        int width = getResources().getDisplayMetrics().widthPixels;
        // The extra must be present, since the loop iterates over the returned list directly.
        for (String url : getIntent().getStringArrayListExtra(AppConstants.KEY_IMAGE_URLS)) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            images.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
            Picasso.with(this).load(url).placeholder(R.drawable.placeholder).error(R.drawable.error).into(image);
        }
    }
}
