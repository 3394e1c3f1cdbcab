/*
 * Extends TabPageIndicator so that each tab becomes a square whose side is the display width
 * divided by the tab count, with a position-specific icon scaled to fill it. Selected tabs get the
 * icon set ending in 1 and the others get the set ending in 0. Rescaling runs on every
 * setCurrentItem call and on every orientation callback from the listener started in both
 * constructors. addView records the tab layout that the scaling reads. disableScaling turns off
 * both rescaling paths.
 */
package com.melnevia.gunapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnevia.gunapp.R;
import com.viewpagerindicator.IcsLinearLayout;
import com.viewpagerindicator.TabPageIndicator;

public class GunAppTabPageIndicator extends TabPageIndicator {
    /**
     * Created and enabled in each constructor; the only call to disable() is in disableScaling.
     */
    private OrientationEventListener orientationEventListener;
    private Context context;
    /**
     * Stays null until addView receives a non-null child; scaleTabViews reads its children as the
     * tabs.
     */
    private IcsLinearLayout tabLayout;
    private boolean disableScaling;

    public GunAppTabPageIndicator(Context context) {
        super(context, null);
        this.context = context;
        initOrientationListener();
    }

    public GunAppTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initOrientationListener();
    }

    /**
     * The listener is disabled for any argument, so passing false clears the flag but leaves only
     * setCurrentItem to trigger rescaling.
     */
    public void disableScaling(boolean shouldDisableScaling) {
        disableScaling = shouldDisableScaling;
        orientationEventListener.disable();
    }

    private void initOrientationListener() {
        // Orientation listener should react only on Orientation change
        orientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Runs at the UI sensor rate each time the listener reports an angle, rebuilding
                // every tab icon.
                scaleTabViews();
            }
        };
        orientationEventListener.enable();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // Save a reference to IcsLinearLayout in order to add images
        // for selected and unselected tabs dynamically
        IcsLinearLayout viewGroup = (IcsLinearLayout) child;
        // Casting null yields null, so this check skips null children; any non-null child that is
        // not an IcsLinearLayout fails the cast above.
        if (viewGroup != null) {
            tabLayout = viewGroup;
        }
    }

    private void scaleTabViews() {
        // When the flag is set, sizes and icons keep their last values.
        if (disableScaling) return;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int tabsCount = tabLayout.getChildCount();
        // Integer division, for example 1080 px across 7 tabs gives 154 px per side. With no tabs
        // this throws ArithmeticException.
        int viewDimension = displayWidth / tabsCount;

        // Keeps the strip at least one square tall.
        tabLayout.setMinimumHeight(viewDimension);
        for (int i = 0; i < tabsCount; i++) {
            TextView textView = (TextView) tabLayout.getChildAt(i);
            textView.setHeight(viewDimension);
            textView.setWidth(viewDimension);
            Drawable drawable = textView.isSelected() ? context.getResources().getDrawable(getSelectedIconResId(i)) :
                    context.getResources().getDrawable(getIconResId(i));
            // The cast requires both icon resources to be bitmap drawables.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The bitmap is filtered to a viewDimension square, so the intrinsic bounds used below
            // match the tab size.
            drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,
                    viewDimension, viewDimension, true));
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // The superclass call comes first so the tabs' selected state is current before
        // scaleTabViews checks isSelected.
        super.setCurrentItem(item);
        scaleTabViews();
    }

    /**
     * Positions 0 to 6 map to fixed unselected icons. Any other position, such as 7, falls back to
     * the pistol icon.
     */
    private int getIconResId(int position) {
        int resId;
        switch (position) {
            case 0:
                resId = R.drawable.thumb_category_pistol_0;
                break;
            case 1:
                resId = R.drawable.thumb_category_rifle_0;
                break;
            case 2:
                resId = R.drawable.thumb_category_machinegun_0;
                break;
            case 3:
                resId = R.drawable.thumb_category_fire_0;
                break;
            case 4:
                resId = R.drawable.thumb_category_fun_0;
                break;
            case 5:
                resId = R.drawable.thumb_category_vehicle_0;
                break;
            case 6:
                resId = R.drawable.thumb_category_hand_0;
                break;
            default:
                resId = R.drawable.thumb_category_pistol_0;
        }
        return resId;
    }

    /**
     * Mirrors getIconResId with the selected variants, using the same pistol fallback for
     * positions outside 0 to 6.
     */
    private int getSelectedIconResId(int position) {
        int resId;
        switch (position) {
            case 0:
                resId = R.drawable.thumb_category_pistol_1;
                break;
            case 1:
                resId = R.drawable.thumb_category_rifle_1;
                break;
            case 2:
                resId = R.drawable.thumb_category_machinegun_1;
                break;
            case 3:
                resId = R.drawable.thumb_category_fire_1;
                break;
            case 4:
                resId = R.drawable.thumb_category_fun_1;
                break;
            case 5:
                resId = R.drawable.thumb_category_vehicle_1;
                break;
            case 6:
                resId = R.drawable.thumb_category_hand_1;
                break;
            default:
                resId = R.drawable.thumb_category_pistol_1;
        }
        return resId;
    }
}
