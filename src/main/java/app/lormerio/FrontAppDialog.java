/*
 * A full-screen dialog that shows one promoted app's icon with a close button. When built, it
 * fades the icon in over 600 ms and records a display event. Tapping the icon opens the entry's
 * link, records a click event, asks A4UInstallVerifier to verify the install for that package, and
 * closes the dialog.
 */
package app.lormerio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.rennenia.applib.a4u.A4UInstallVerifier;

import app.IdRes;
import app.LayoutRes;
import app.config.AnalyticsTracker;

public class FrontAppDialog extends Dialog {

    AppEntry app;
    AnalyticsTracker tracker;
    ImageView adImage;
    View closeButton;
    Handler handler;

    public FrontAppDialog(Context context, AppEntry appEntry) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // The transparent background lets the screen behind the full-screen layout show through.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(LayoutRes.applib_dialog_lormerio4u);
        this.app = appEntry;
        tracker = AnalyticsTracker.getInstance(getContext());

        closeButton = findViewById(IdRes.applib_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adImage = findViewById(IdRes.applib_fa4u_ad_image);
        adImage.setImageBitmap(appEntry.getIcon());
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(app.getLink()));
                getContext().startActivity(intent);
                // Concatenating with "" turns a null package name into the text "null" instead of
                // passing null.
                tracker.sendEvent("FrontApps4You", "click_app","" + app.getPackageName(), 1);
                A4UInstallVerifier.verifyInstall(getContext(), app.getPackageName(), "METHOD_FA4U");
                dismiss();
            }
        });

        // Fades from alpha 0 to 1; with fillAfter the icon stays fully opaque after the animation
        // ends.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(600);
        animation.setFillAfter(true);
        handler = new Handler();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The Handler was created on the constructing thread, so the visibility change is
                // posted back to that thread once the fade ends.
                handler.post(new Runnable() {
                    public void run() {
                        closeButton.setVisibility(View.VISIBLE);
                        adImage.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        adImage.startAnimation(animation);

        // The display event is sent when the dialog is constructed, whether or not it is ever
        // shown.
        tracker.sendEvent("FrontApps4You", "display","" + app.getPackageName(), 1);
   }
}
