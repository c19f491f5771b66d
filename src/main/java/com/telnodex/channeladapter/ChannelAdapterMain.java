/*
 * Sets the contract every channel adapter fills in. The game calls login, pay and exitGame with
 * its current Activity, and each adapter reports the outcome through LoginCallback or PayCallback.
 * Both payment callbacks receive a ProductInfo along with the result.
 */
package com.telnodex.channeladapter;

import android.app.Activity;

/**
 * The game's side of a channel SDK: each channel's adapter extends this.
 */
public abstract class ChannelAdapterMain {

    public abstract void login(Activity activity, LoginCallback callback);

    public abstract void pay(Activity activity, ProductInfo productInfo, PayCallback callback);

    public abstract void exitGame(Activity activity);

    public abstract String marketPackageName();

    public interface LoginCallback {
        public void onSuccess();

        public void onFailure(String message);
    }

    public interface PayCallback {
        public void onSuccess(ProductInfo productInfo);

        public void onFailure(ProductInfo productInfo, String message);
    }

    public static class ProductInfo {
        public String productId;
        /**
         * Kept as text; the Xiaomi adapter's tests expect a non-integer such as 6.5 to throw
         * NumberFormatException before any payment starts.
         */
        public String amount;
    }
}
