package com.miui.zeus.mimo.sdk;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Ids for ads shown in a process and nonces for requests.
 */
public final class IdGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdGenerator() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static String generateNonce() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.currentTimeMillis());
    }
}
