// Stand-in for Google Play services' PlusOneButton (com.google.android.gms.plus), which cannot be had here:
// a plain button that hands the +1 intent for its URL to the listener.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A click builds a plain ACTION_VIEW intent for the URL and shows no +1 graphic, unlike Play
 * services, whose button hands over its own +1 intent.
 */
public class PlusOneButton extends FrameLayout {

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private String url;
    private OnPlusOneClickListener listener;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (listener != null) {
                    listener.onPlusOneClick(intent);
                } else {
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void initialize(String url, OnPlusOneClickListener listener) {
        this.url = url;
        this.listener = listener;
    }
}
