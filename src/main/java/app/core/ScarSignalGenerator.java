/*
 * Generates bidding signals through the ads SDK's `QueryInfo`. Each call builds a fresh
 * `AdRequest` from `builder` and wraps the listener and error reporter in a callback. The holder
 * passed to the SDK pairs that callback with the signal name. `generateSignalForFormat` picks the
 * name from the format's ordinal. `toAdFormat` maps the same ordinals to SDK formats. `builder`
 * must be set before any call.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

public final class ScarSignalGenerator extends SignalGeneratorBase {
    public RequestBuilder builder;

    @Override // app.core.SignalGeneratorBase
    public final void generateSignal(Context context, String signalName, AdFormatEnum adFormatEnum, SignalListener signalListener, ErrorReporter errorReporter) {
        AdRequest adRequest = this.builder.newAdRequestBuilder().build();
        SignalCallback signalCallback = new SignalCallback(signalListener, null, errorReporter);
        // The holder is what the SDK calls back on, so it carries both the name and the callback.
        QueryCallbackHolder queryCallbackHolder = new QueryCallbackHolder();
        queryCallbackHolder.signalName = signalName;
        queryCallbackHolder.callback = signalCallback;
        QueryInfo.generate(context, toAdFormat(adFormatEnum), adRequest, queryCallbackHolder);
    }

    @Override // app.core.SignalGeneratorBase
    public final void generateSignalForFormat(Context context, AdFormatEnum adFormatEnum, SignalListener signalListener, ErrorReporter errorReporter) {
        // Ordinal 0 maps to interstitial, 1 to rewarded and 2 to banner; any other ordinal falls
        // back to an empty name.
        int i = adFormatEnum.ordinal();
        generateSignal(context, i != 0 ? i != 1 ? i != 2 ? "" : "gmaScarBiddingBannerSignal" : "gmaScarBiddingRewardedSignal" : "gmaScarBiddingInterstitialSignal", adFormatEnum, signalListener, errorReporter);
    }

    public final AdFormat toAdFormat(AdFormatEnum adFormatEnum) {
        // Uses the same ordinal order as the signal names above, so the two mappings must change
        // together; other ordinals give `UNKNOWN`.
        int i = adFormatEnum.ordinal();
        return i != 0 ? i != 1 ? i != 2 ? AdFormat.UNKNOWN : AdFormat.BANNER : AdFormat.REWARDED : AdFormat.INTERSTITIAL;
    }
}
