package com.talrilia.stock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
