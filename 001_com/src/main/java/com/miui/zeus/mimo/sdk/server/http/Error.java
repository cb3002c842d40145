package com.miui.zeus.mimo.sdk.server.http;

/**
 * Why an HttpApiRequest failed. value() is the code the host's listener receives when the server
 * gave no code of its own; NO_CONTENT (an answer without ads) is the "no ad" code 2001.
 */
public enum Error {
    EXCEPTION(-100),
    NULL_RESPONSE(-101),
    INVALID_RESPONSE(-102),
    SERVER(-103),
    NO_CONTENT(2001);

    private final int value;

    Error(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
