/*
 * Stand-in for the ad network's interstitial: the ad service is not rebuilt here. An ad loads at
 * once; show() covers the activity with a full-screen "Ad" dialog (a tap or Back closes it) and
 * reports it shown, or reports a failure when there is no ad or the activity is finishing.
 */
package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Interstitial {
    public interface Listener {
        void onShown();

        void onFailed();
    }

    private Listener listener;
    private boolean loaded;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean show(Activity activity) {
        if (!loaded || activity.isFinishing()) {
            listener.onFailed();
            return false;
        }
        loaded = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextSize(48);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFF37474F);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                listener.onShown();
            }
        });
        dialog.show();
        return true;
    }
}
