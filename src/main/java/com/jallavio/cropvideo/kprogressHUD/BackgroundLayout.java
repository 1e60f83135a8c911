/*
 * A LinearLayout that paints itself with a solid, rounded-rectangle GradientDrawable built in
 * code. Every constructor applies kprogresshud_default_color with the current radius, which is
 * still 0 at that point. setBaseColor and setCornerRadius each store their value in a field and
 * rebuild the whole drawable from both fields.
 */
package com.jallavio.cropvideo.kprogressHUD;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallavio.cropvideo.R;

public class BackgroundLayout extends LinearLayout {

    private float cornerRadius;
    private int baseColor;

    public BackgroundLayout(Context context) {
        super(context);
        applyDefaultBackground();
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultBackground();
    }

    @TargetApi(11)
    public BackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaultBackground();
    }

    private void applyDefaultBackground() {
        applyBackground(getContext().getResources().getColor(R.color.kprogresshud_default_color), cornerRadius);
    }

    /**
     * Builds a fresh drawable on each call instead of changing the old one. setBackground exists
     * only from API 16, so older devices use setBackgroundDrawable.
     */
    private void applyBackground(int baseColor, float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(baseColor);
        gradientDrawable.setCornerRadius(cornerRadius);

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        applyBackground(this.baseColor, cornerRadius);
    }

    public void setCornerRadius(float cornerRadius) {
        // The argument is in dp and is stored as whole pixels, e.g. 6 dp at density 1.5 becomes 9
        // px.
        this.cornerRadius = DensityUtils.dpToPx(cornerRadius, getContext());
        applyBackground(baseColor, this.cornerRadius);
    }
}
