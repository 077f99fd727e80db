package com.mivorio.dev811354.app940118;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the gallery screens: applies getThemeStyle() before the layout, sets the title and the
 * Up arrow, and reloads the content ad whenever the screen resumes.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContentAd();
    }

    /**
     * Applies the screen's layout and title, and shows the Up arrow when isNavigationEnabled().
     */
    protected void initActivityViews() {
        applyLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isNavigationEnabled());
        }
    }

    /**
     * Up returns to the first screen of getActivityClassNames(), reusing it when it is in the task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.setClassName(this, getActivityClassNames()[0]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called on every resume; each screen fills its contentAdLayout here.
     */
    public void loadContentAd() {
    }

    protected abstract boolean isNavigationEnabled();

    public abstract String[] getActivityClassNames();

    protected abstract String getSectionName();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowInterstitial();

    protected abstract void applyLayout();

    /**
     * Decides when an interstitial shows. Mode "none" never shows one; any other mode counts events
     * down from InterstitialHelperBase's event count and shows one when it runs out, then starts a
     * new count.
     */
    public static class AdDisplayRules {
        public boolean shouldShow(Context context, String mode) {
            if ("none".equals(mode)) {
                return false;
            }
            SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev811354.app940118.interstitial", Context.MODE_PRIVATE);
            int count = prefs.getInt("interstitialAdEventCount", 0);
            if (count <= 0) {
                count = InterstitialHelperBase.generateEventCount(context);
            }
            if (count > 1) {
                InterstitialHelperBase.saveEventCount(context, count - 1);
                return false;
            }
            InterstitialHelperBase.generateEventCount(context);
            return true;
        }
    }
}
