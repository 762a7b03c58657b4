/*
 * Supplies an object chosen by the index fixed at construction. Indexes 0 through 4 return the
 * result of a static call on the matching OneSignal model class. Any other index, negative ones
 * included, builds a new 1x1 ARGB_8888 bitmap cleared to transparent.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.onesignal.core.internal.config.ConfigModel;
import com.onesignal.core.internal.config.InfluenceConfigModel;
import com.onesignal.session.internal.session.SessionModel;
import com.onesignal.user.internal.subscriptions.SubscriptionModel;

public final class ModelFactory implements TypeBuilder {
    public final int index;

    public ModelFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        return switch (index) {
            case 0 -> ConfigModel.B();
            case 1 -> ConfigModel.x();
            case 2 -> InfluenceConfigModel.c();
            case 3 -> SessionModel.d();
            case 4 -> SubscriptionModel.b();
            default -> {
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
                yield bitmap;
            }
        };
    }
}
