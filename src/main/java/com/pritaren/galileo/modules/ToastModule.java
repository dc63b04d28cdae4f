/*
 * Shows a banner toast at the top of the screen in its own window through WindowManager. toast()
 * and toastOptions() load styles into the module's fields and then build the views. Each toast
 * plays a chain of animations: a 200 ms slide-in, a 100 ms shake, and a slide-out delayed by the
 * toast duration plus 700 ms, after which the window is removed. mToastContainer and
 * mWindowManager are both non-null only while a toast is attached, and every animation callback
 * checks isShow() so a replaced or cancelled toast stops its chain. setDefaultOptions saves style
 * strings in the "ToastPreferences" SharedPreferences, which toast() reads back.
 */
package com.pritaren.galileo.modules;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.media.ActivityInitHelper;
import com.pritaren.galileo.media.DensityUtil;
import com.pritaren.game.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class ToastModule extends WXModule {

    public static final String NAME = "ARToast";
    /**
     * TYPE_HINT shows text only. TYPE_SUCCESS and TYPE_ERROR add the success or error icon on the
     * left.
     */
    public static final int TYPE_HINT = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_ERROR = 2;
    private static final String TAG = "ToastModule";
    /**
     * These hold the attached window view and the running animations of the current toast, so
     * cancelToast() can stop and remove them.
     */
    private FrameLayout mToastContainer;
    private Animation mSlideInAnimation;
    private Animation mSlideOutAnimation;
    private ValueAnimator mShakeAnimation;

    /**
     * The style fields keep their values across calls. A key missing from a later options map
     * leaves the previous value in place.
     */
    private float mTextSize = 20.0f;
    private int mTextColor = Color.WHITE;
    /**
     * The default background color is read from app resources when the module is constructed.
     */
    private int mBackgroundColor = AppUtils.getContext().getResources().getColor(R.color.toastBkg);

    /**
     * The same key strings are used in script option maps and in the preferences file.
     */
    private static final String kCRToastTextKey = "kCRToastTextKey";
    private static final String kCRToastFontKey = "kCRToastFontKey";
    private static final String kCRToastBackgroundColorKey = "kCRToastBackgroundColorKey";
    private static final String kCRToastTextColorKey = "kCRToastTextColorKey";

    /**
     * The interval is read only by toastOptions(), as a string number of seconds.
     */
    private static final String kCRToastTimeIntervalKey = "kCRToastTimeIntervalKey";


    private WindowManager mWindowManager;

    @JSMethod
    public void toast(String text, int type, double duration, boolean animated) {
        if (null != mWXSDKInstance) {
            if (mWXSDKInstance.getContext() != null) {
                // Passing null makes the toast use the saved default styles.
                setupCurrentStyles(null);
                createToastView(text, duration, type, false);
            }
        }

    }

    @JSMethod
    public void toastOptions(Map options) {
        if (null != mWXSDKInstance) {
            if (mWXSDKInstance.getContext() == null) {
                return;
            }
        }
        // Nothing is shown without a text entry. Option toasts always use TYPE_HINT, so they carry
        // no icon.
        if (options.get(kCRToastTextKey) != null) {

            setupCurrentStyles(options);

            double duration = 1.0;
            if (options.get(kCRToastTimeIntervalKey) != null) {
                // The value must be a string: "2.5" gives 2.5 seconds, and a missing value gives
                // 1.0.
                duration = Double.parseDouble((String) options.get(kCRToastTimeIntervalKey));
            }
            createToastView((String) options.get(kCRToastTextKey), duration, TYPE_HINT, false);
        }
    }

    @JSMethod
    public void setDefaultOptions(Map options) {
        // Saved defaults apply only from the next toast() call. The styles already loaded into the
        // fields stay unchanged until then.
        updateDefaultToastOptions(options);

    }

    private TextView createToastTextView(Context context, String text, int type) {
        TextView textLabel = new TextView(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        final int padding = DensityUtil.dpToPx(10.0f);
        final int vPadding = DensityUtil.dpToPx(5.0f);
        layoutParams.setMargins(padding, vPadding, padding, vPadding);
        textLabel.setLayoutParams(layoutParams);
        textLabel.setText(text);
        textLabel.setTextSize(mTextSize);
        textLabel.setTextColor(mTextColor);

        // A resource id of 0 clears the left drawable, so hint toasts have no icon.
        int drawable = 0;
        if (type == TYPE_SUCCESS) {
            drawable = R.drawable.ic_toast_success;
        } else if (type == TYPE_ERROR) {
            drawable = R.drawable.ic_toast_error;
        }
        textLabel.setCompoundDrawablePadding(DensityUtil.dpToPx(5.0f));
        textLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        // The text is limited to two lines.
        textLabel.setMaxLines(2);
        return textLabel;
    }


    private ViewGroup createToastDecorView(Context context) {
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        container.setBackgroundColor(mBackgroundColor);
        // The minimum height covers the navigation bar plus the status bar. The top padding then
        // pushes the text below the status bar, so it sits in the navbar-height band.
        container.setMinimumHeight(toastHeight());
        int statusHeight = 0;
        // Status bar padding is added only when the context is an Activity. Otherwise the padding
        // is 0.
        if (context instanceof Activity) {
            statusHeight = ActivityInitHelper.getStatusBarHeight((Activity) context);
        }
        container.setPadding(0, statusHeight, 0, 0);
        return container;
    }

    private boolean isShow() {
        // A toast counts as shown only while both the container and the window manager are set.
        // addView failures and cancelToast() leave at least one of them null.
        return mToastContainer != null && mWindowManager != null;
    }

    private void createToastView(final String text, final double duration, int type, Boolean animated) {
        // A new toast replaces the old one at once, without a slide-out.
        if (isShow()) {
            cancelToast();
        }
        Context context = mWXSDKInstance.getContext();
        final TextView textLabel = createToastTextView(context, text, type);

        final ViewGroup decorView = createToastDecorView(context);
        decorView.addView(textLabel);

        // The outer container is the window root and takes taps, while decorView inside it is the
        // part that animates. A tap starts hideToast, but the slide-out still waits for its full
        // start offset.
        FrameLayout container = new FrameLayout(context);
        container.addView(decorView);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWXSDKInstance.fireGlobalEventCallback("ARKToastTapped", null);
                hideToast(duration, decorView);
            }
        });
        // A TYPE_TOAST window that is not focusable stays above the app without taking key focus.
        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // mToastContainer is set only after addView succeeds. If addView throws, the error is
            // logged and isShow() stays false, so no animation runs.
            mWindowManager.addView(container, layoutParams);
            mToastContainer = container;

            showToast(duration, decorView, textLabel);
        } catch (Throwable throwable) {
            Log.e(TAG, "createToastView: ", throwable);

        }

    }

    private void showToast(final double duration, final View decorView, final TextView textLabel) {

        // decorView slides from one full height above its place down to its place in 200 ms, and
        // it is not held at the end position.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator(3.0f));
        animation.setDuration(200);
        animation.setFillAfter(false);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The shake runs only if the toast has not been cancelled or replaced during the
                // slide-in.
                if (isShow()) {
                    createShakeAnimator(duration, decorView, textLabel).start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSlideInAnimation = animation;
        decorView.startAnimation(animation);
    }

    private ValueAnimator createShakeAnimator(final double duration, final View decorView, TextView textLabel) {
        // translationY goes 0, 20, -20, 20, -20, 0 pixels at 20 ms steps over 100 ms, on the text
        // label only.
        final ValueAnimator shakeAnimation = ObjectAnimator.ofPropertyValuesHolder(textLabel,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(0.2f, 20f),
                        Keyframe.ofFloat(0.4f, -20f),
                        Keyframe.ofFloat(0.6f, 20f),
                        Keyframe.ofFloat(0.8f, -20f),
                        Keyframe.ofFloat(1f, 0f)));
        shakeAnimation.setDuration(100);
        shakeAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide-out is scheduled only if the toast is still attached when the shake
                // ends.
                if (isShow()) {
                    hideToast(duration, decorView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mShakeAnimation = shakeAnimation;
        return shakeAnimation;
    }

    private int toastHeight() {
        int navbarHeight = (int) AppUtils.getContext().getResources().getDimension(R.dimen.navbar_height);
        int statusBarHeight = 0;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            statusBarHeight = ActivityInitHelper.getStatusBarHeight((Activity) mWXSDKInstance.getContext());
        }
        // For example, a navbar_height of 150 px and a status bar of 72 px give a minimum height
        // of 222 px. Without an Activity context, only the navbar height is used.
        return navbarHeight + statusBarHeight;
    }

    private void hideToast(final double duration, final View decorView) {
        if (isShow()) {


            final AccelerateInterpolator interpolator = new AccelerateInterpolator(3.0f);
            // Once the page instance or its context is gone, the view is removed with no
            // animation.
            if (null == mWXSDKInstance || mWXSDKInstance.getContext() == null) {
                mWindowManager.removeView(mToastContainer);
                ensureStopToast();
                return;
            }
            Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            slideOutAnimation.setInterpolator(interpolator);
            slideOutAnimation.setDuration(200);
            // The start offset is duration × 1000 + 700 ms. For duration 1.0 the toast waits 1700
            // ms, then slides out for 200 ms. Adding the 300 ms of slide-in and shake, it stays
            // attached for about 2.2 s.
            slideOutAnimation.setStartOffset((long) (duration * 1000) + 500 + 200);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal happens only if this toast is still the attached one. A newer toast
                    // would already have replaced the fields.
                    if (isShow()) {
                        mWindowManager.removeView(mToastContainer);
                        ensureStopToast();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSlideOutAnimation = slideOutAnimation;
            decorView.startAnimation(slideOutAnimation);
        }
    }

    private void cancelToast() {
        // Every pending animation is cancelled and cleared before the view is detached.
        if (mSlideInAnimation != null) {
            mSlideInAnimation.cancel();
            mSlideInAnimation = null;
        }

        if (mShakeAnimation != null) {
            mShakeAnimation.cancel();
            mShakeAnimation = null;
        }

        if (mSlideOutAnimation != null) {
            mSlideOutAnimation.cancel();
            mSlideOutAnimation = null;
        }

        if (isShow()) {
            mWindowManager.removeViewImmediate(mToastContainer);
        }
        // Both fields are cleared whether or not the view was attached, so any callback that
        // arrives late sees isShow() as false.
        mWindowManager = null;
        mToastContainer = null;
    }

    private void ensureStopToast() {
        cancelToast();
    }

    private void updateDefaultToastOptions(Map<String, String> options) {
        SharedPreferences preferences =
                AppUtils.getContext().getSharedPreferences("ToastPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Only keys present in the map are written, so missing keys keep their earlier stored
        // values. apply() writes to disk in the background.
        if (options.get(kCRToastFontKey) != null) {
            editor.putString(kCRToastFontKey, options.get(kCRToastFontKey));
        }

        if (options.get(kCRToastBackgroundColorKey) != null) {
            editor.putString(kCRToastBackgroundColorKey, options.get(kCRToastBackgroundColorKey));
        }

        if (options.get(kCRToastTextColorKey) != null) {
            editor.putString(kCRToastTextColorKey, options.get(kCRToastTextColorKey));
        }
        editor.apply();
    }

    /**
     * 如果options传null就使用后台存储的值
     */
    private void setupCurrentStyles(Map options) {
        SharedPreferences preferences =
                mWXSDKInstance.getContext().getSharedPreferences("ToastPreferences", Context.MODE_PRIVATE);
        if (options == null) {
            // Stored values are read back and cast to String, which updateDefaultToastOptions
            // guarantees by storing strings only.
            options = preferences.getAll();
        }
        if (options.get(kCRToastFontKey) != null) {
            // The font value is a text size in sp, so "16" gives 16sp.
            mTextSize = Float.parseFloat((String) options.get(kCRToastFontKey));
        }
        // "#RRGGBB" is read as an opaque ARGB color
        if (options.get(kCRToastBackgroundColorKey) != null) {
            // For example, "#336699" becomes "0xFF336699". That decodes to the long 4281558681,
            // and the int cast keeps the bits 0xFF336699.
            mBackgroundColor = (int) (long) Long.decode(((String) options.get(kCRToastBackgroundColorKey)).replace("#", "0xFF"));
        }
        if (options.get(kCRToastTextColorKey) != null) {
            mTextColor = (int) (long) Long.decode(((String) options.get(kCRToastTextColorKey)).replace("#", "0xFF"));
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        Log.e(TAG, "onActivityCreate: ");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Any toast still showing is detached so its window does not outlive the activity.
        cancelToast();
    }

}
