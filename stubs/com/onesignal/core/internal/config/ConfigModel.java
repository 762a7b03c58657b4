// Stand-in for OneSignal's ConfigModel, which no served package has: each factory gives a new model.
package com.onesignal.core.internal.config;

public class ConfigModel {
    public static ConfigModel B() {
        return new ConfigModel();
    }

    public static ConfigModel x() {
        return new ConfigModel();
    }
}
