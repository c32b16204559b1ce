package games.spearmint.ads;

// What MaxRv reports to AdsManager.
public interface AdCallbacks {
    // The engine's media type numbers are these ordinals.
    enum AdFormat { BANNER, MREC, INTER, RV }

    enum AdMediation { MAX }

    void onAdReady(AdMediation mediation, AdFormat format, String adUnitId);

    void onAdHidden(AdMediation mediation, AdFormat format, String adUnitId);

    void onAdDisplayFailed(AdMediation mediation, AdFormat format, String adUnitId);

    void onUserRewarded(AdMediation mediation, AdFormat format, String adUnitId);
}
