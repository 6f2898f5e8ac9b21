package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner view: a plain view usable in layouts. loadAd takes the
 * request and shows nothing, since no ad server can be reached; the view then stays loading.
 */
public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public boolean isLoading() {
        return request != null;
    }
}
