/*
 * Stand-in for the WeChat Open SDK's command type constants, which can't be had here.
 */
package com.tencent.mm.sdk.openapi;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 1;

    private ConstantsAPI() {
    }
}
