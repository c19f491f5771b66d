/* Stand-in for Xiaomi's game-centre SDK, written from ChannelAdapterXiaomi's calls. */
package com.xiaomi.gamecenter.sdk.pay;

public interface QueryOrderCallback {
    void queryResult(String tradeStatus);

    void onError(int errorcode);
}
