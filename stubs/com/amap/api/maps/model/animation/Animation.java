// Stand-in for the AMap map SDK's marker Animation (settings only; the stand-in draws nothing).
package com.amap.api.maps.model.animation;

public abstract class Animation {
    public static final int INFINITE = -1;
    public static final int RESTART = 1;
    public static final int REVERSE = 2;

    protected long duration;
    protected int repeatCount;
    protected int repeatMode = RESTART;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }
}
