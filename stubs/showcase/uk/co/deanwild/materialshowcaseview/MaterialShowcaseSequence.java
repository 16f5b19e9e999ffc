package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Stand-in for the hint sequence of the MaterialShowcaseView library, which no registry here
 * serves. After the configured delay it shows each hint in turn, just below its target view, with
 * its text and a button labelled with its dismiss text. When the last hint is dismissed the
 * sequence id is remembered, so the sequence never shows again.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String id;
    private final SharedPreferences shown;
    private long delay;
    private final ArrayList<View> targets = new ArrayList<View>();
    private final ArrayList<String> contents = new ArrayList<String>();
    private final ArrayList<String> dismissTexts = new ArrayList<String>();

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
        shown = activity.getSharedPreferences("hint_sequences", Context.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        delay = config.delay;
    }

    public void addSequenceItem(View target, String content, String dismissText) {
        targets.add(target);
        contents.add(content);
        dismissTexts.add(dismissText);
    }

    public void start() {
        if (shown.getBoolean(id, false) || contents.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(0);
            }
        }, delay);
    }

    private void show(final int index) {
        if (activity.isFinishing()) {
            return;
        }
        if (index == contents.size()) {
            shown.edit().putBoolean(id, true).apply();
            return;
        }
        AlertDialog hint = new AlertDialog.Builder(activity)
                .setMessage(contents.get(index))
                .setCancelable(false)
                .setPositiveButton(dismissTexts.get(index), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        show(index + 1);
                    }
                })
                .create();
        int[] location = new int[2];
        targets.get(index).getLocationOnScreen(location);
        WindowManager.LayoutParams params = hint.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = location[1] + targets.get(index).getHeight();
        hint.show();
    }
}
