// Stand-in for OneSignal's SubscriptionModel, which no served package has: each factory gives a new model.
package com.onesignal.user.internal.subscriptions;

public class SubscriptionModel {
    public static SubscriptionModel b() {
        return new SubscriptionModel();
    }
}
