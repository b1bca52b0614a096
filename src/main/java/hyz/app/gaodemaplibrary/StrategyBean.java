/*
 * Holds four route preferences as final flags, set once by the constructor. The getters only read
 * them back, so an instance cannot change after it is handed to the route strategy conversion.
 */
package hyz.app.gaodemaplibrary;

/** Route preferences handed to AMapNavi.strategyConvert. */
public class StrategyBean {
    private final boolean congestion;
    private final boolean cost;
    private final boolean avoidhightspeed;
    private final boolean hightspeed;

    public StrategyBean(boolean congestion, boolean cost, boolean avoidhightspeed, boolean hightspeed) {
        this.congestion = congestion;
        this.cost = cost;
        this.avoidhightspeed = avoidhightspeed;
        this.hightspeed = hightspeed;
    }

    public boolean isCongestion() {
        return congestion;
    }

    public boolean isCost() {
        return cost;
    }

    public boolean isAvoidhightspeed() {
        return avoidhightspeed;
    }

    public boolean isHightspeed() {
        return hightspeed;
    }
}
