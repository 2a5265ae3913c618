// Stand-in for the banner-ad view: ad services are not rebuilt, so it is a plain grey box that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFBDBDBD);
    }

    public void loadAd() { }
    public void pause() { }
    public void resume() { }
    public void destroy() { }
}
