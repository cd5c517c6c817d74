package com.torvalia.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torvalia.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.1.1";
    public static final String TORVALIA_SITE_BASE_URL = "https://app-backend.example";
    public static final String COACH_API_BASE_URL = "https://app-backend.example";
    public static final String TORVALIA_API_BASE_URL = "https://gateway.torvalia.example";
    public static final String TORVALIA_AI_BASE_URL = "https://gateway.torvalia.example";
    public static final String TORVALIA_CTO_AI_BASE_URL = "https://gateway.torvalia.example";
    public static final String TORVALIA_SERVER_URL = "https://gateway.torvalia.example";
    public static final String TORVALIA_AI_GATEWAY_URL = "https://gateway.torvalia.example";
    public static final boolean TORVALIA_LOCAL_MOCK = false;
}
