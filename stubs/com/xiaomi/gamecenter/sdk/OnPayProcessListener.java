/* Stand-in for Xiaomi's game-centre SDK, written from ChannelAdapterXiaomi's calls. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
