// Stand-in for the AMap map SDK's AlphaAnimation.
package com.amap.api.maps.model.animation;

public class AlphaAnimation extends Animation {
    protected final float fromAlpha;
    protected final float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }
}
