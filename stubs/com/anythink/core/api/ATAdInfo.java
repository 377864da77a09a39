// Stand-in for the TopOn/AnyThink impression info: one per shown ad, with its own showId and the filler network's ecpm.
package com.anythink.core.api;

import com.google.gson.Gson;
import java.util.concurrent.atomic.AtomicInteger;

public class ATAdInfo {
    /** eCPM (CNY) the stand-in network bids for every impression. */
    private static final double FILL_ECPM = 10.0;
    private static final AtomicInteger SHOWS = new AtomicInteger();

    public final String adNetworkType = "Network";
    public final String adsourceId;
    public final int adsourceIndex = 0;
    public final String channel = "";
    public final String country = "CN";
    public final String currency = "RMB";
    public final String customRule = "";
    /**
     * Every impression reports the same ecpm, 10, and publisherRevenue 0.01, where TopOn reports
     * the filling network's values.
     */
    public final double ecpm = FILL_ECPM;
    public final int ecpmLevel = 1;
    public final String ecpmPrecision = "publisher_defined";
    public final int networkFirmId = 0;
    public final String networkPlacementId;
    public final double publisherRevenue = FILL_ECPM / 1000;
    public final String scenarioId;
    public final String scenarioRewardName = "";
    public final int scenarioRewardNumber = 0;
    public final int segmentId = 0;
    public final String showId;
    public final String subChannel = "";
    public final String topOnAdFormat;
    public final String topOnPlacementId;

    public ATAdInfo(String placementId, String adFormat, String scenarioId) {
        this.topOnPlacementId = placementId;
        this.networkPlacementId = placementId;
        this.adsourceId = placementId + "_fill";
        this.topOnAdFormat = adFormat;
        this.scenarioId = scenarioId == null ? "" : scenarioId;
        this.showId = placementId + "_" + System.currentTimeMillis() + "_" + SHOWS.incrementAndGet();
    }

    /**
     * Always false here, whereas TopOn reports whether the source bid in header bidding.
     */
    public boolean isHeaderBiddingAdsource() {
        return false;
    }

    /** The impression's fields as a JSON object. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
