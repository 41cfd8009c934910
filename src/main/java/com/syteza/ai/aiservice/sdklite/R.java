package com.syteza.ai.aiservice.sdklite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {
    }
}
