package com.weltetia.app.tv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
