/*
 * Abstract description of an ad: its format, assets, version, label, request options, and start
 * and expiry times, all supplied by subclasses.
 */
package app.core;

import java.util.List;

public abstract class AdSpec {
    public abstract AdFormatType getFormat();

    public abstract List<AdAsset> getAssets();

    public abstract Integer getVersion();

    public abstract String getLabel();

    public abstract RequestOptions getRequestOptions();

    public abstract long getStartTime();

    public abstract long getExpiryTime();
}
