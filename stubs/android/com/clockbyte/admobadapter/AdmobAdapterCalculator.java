// Stand-in for the ad-row position calculator of the AdMob adapter library: maps list rows back to
// content rows for ads placed by the wrapper's settings.
package com.clockbyte.admobadapter;

public class AdmobAdapterCalculator {

    private int mFirstAdIndex;
    private int mNoOfDataBetweenAds;
    private int mLimitOfAds;

    public void setFirstAdIndex(int firstAdIndex) {
        mFirstAdIndex = firstAdIndex;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        mNoOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setLimitOfAds(int limitOfAds) {
        mLimitOfAds = limitOfAds;
    }

    /**
     * Ads sit at rows firstAdIndex, then every noOfDataBetweenAds content rows, up to the fetched
     * count and the limit; the content position is the row minus the ads above it. With no ads
     * fetched it is the row itself.
     */
    public int getOriginalContentPosition(int position, int fetchedAdsCount, int sourceItemCount) {
        int adsAbove = position < mFirstAdIndex ? 0 : (position - mFirstAdIndex) / (mNoOfDataBetweenAds + 1) + 1;
        return position - Math.min(adsAbove, Math.min(fetchedAdsCount, mLimitOfAds));
    }
}
