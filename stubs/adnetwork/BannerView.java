/*
 * Stand-in for the ad network's banner view: the ad service is not rebuilt here. It shows a solid
 * placeholder with the word "Ad" where the network's banner for the ad unit would be.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerView extends TextView {
    public BannerView(Context context, String adUnit) {
        super(context);
        setText("Ad");
        setContentDescription(adUnit);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF37474F);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
