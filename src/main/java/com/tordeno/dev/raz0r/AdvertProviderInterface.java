/*
 * Declares what an advert provider must offer its owner: lifecycle hooks that receive the owning
 * RazorNativeActivity, capability queries, and caching and showing calls for interstitial, video
 * and banner ads. The interface is package-private, so only classes in this package can implement
 * or use it directly. setParentAdvertWorker links a provider back to the worker that drives it.
 */
package com.tordeno.dev.raz0r;

import android.content.Intent;
import android.os.Bundle;

interface AdvertProviderInterface {
    public boolean supportsInterstitial();
    public boolean canDoInterstitial();
    public void onStart(RazorNativeActivity parent);
    public void onRestart(RazorNativeActivity parent);
    public void onResume(RazorNativeActivity parent);
    public void onPause(RazorNativeActivity parent);
    public void onStop(RazorNativeActivity parent);
    public void onDestroy(RazorNativeActivity parent);
    public void onCreate(RazorNativeActivity parent);
    public void onSaveInstanceState(RazorNativeActivity parent, Bundle outState);
    public void onActivityResult(RazorNativeActivity parent, int requestCode, int resultCode, Intent data);
    public void ServeAds();
    public String getProviderName();
    public void setParentAdvertWorker(Adverts_RazorNativeWorkerInterface _parentRWAdverts);

    /**
     * The banner calls together with the personalised-ads setting and its getter; banner sizing is
     * computed from the parent activity and an int position code.
     */
    public boolean supportsBanner();
    public void SetUsePersonalisedAds(boolean _usePersonalisedAds);
    public boolean GetUsePersonalisedAds();
    public void computeBannerDimensions(RazorNativeActivity parent, int _bannerPosition);
    public void CreateBanner(RazorNativeActivity parent);
    public void removeBanner();
    public int getBannerWidth();
    public int  getBannerHeight();
    public boolean cacheInterstitial();
    public boolean showInterstitial();
    public boolean canDoVideo();
    public boolean supportsVideo();
    public boolean cacheVideo();
    public boolean showVideo();
    public boolean canDoBanner();
    public boolean onBackPressed();
}
