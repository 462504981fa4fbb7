package com.lannera.aitrainer;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.lannera.aitrainer";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 63;

  public static final String VERSION_NAME = "0.1.53";

  public static final String API_BASE_URL = "https://api.sample-backend.example/";

  public static final String FITNESS_AI_API_BASE_URL = "https://api.sample-backend.example/";

  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
}
