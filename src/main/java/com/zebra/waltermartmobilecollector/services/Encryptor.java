package com.zebra.waltermartmobilecollector.services;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Encryptor {
    private Encryptor() {}

    /**
     * The stored form of a password: its SHA-256 digest in hex.
     */
    public static String encrypt(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
