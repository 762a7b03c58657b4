// Stand-in for OneSignal's InfluenceConfigModel, which no served package has: each factory gives a new model.
package com.onesignal.core.internal.config;

public class InfluenceConfigModel {
    public static InfluenceConfigModel c() {
        return new InfluenceConfigModel();
    }
}
