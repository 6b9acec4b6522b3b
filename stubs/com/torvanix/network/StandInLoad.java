package com.torvanix.network;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.core.common.SDKContext;

import java.util.Map;

/**
 * Part of the stand-in ad networks: how a load ends, as the unit group's content asks.
 */
final class StandInLoad {
    static final AdError NO_FILL = ErrorCode.getErrorCode("4001", "no_fill", "stand-in network has no ad");

    /**
     * Posts failed for "result": "fail", nothing for "timeout", else loaded.
     */
    static void answer(Map<String, Object> map, final Runnable loaded, final Runnable failed) {
        Object result = map.get("result");
        if (!"timeout".equals(result)) {
            SDKContext.getInstance().post("fail".equals(result) ? failed : loaded);
        }
    }
}
