// Stand-in for OneSignal's SessionModel, which no served package has: each factory gives a new model.
package com.onesignal.session.internal.session;

public class SessionModel {
    public static SessionModel d() {
        return new SessionModel();
    }
}
