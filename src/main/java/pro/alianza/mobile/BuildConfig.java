package pro.alianza.mobile;

public final class BuildConfig {
  public static final String APPLICATION_ID = "pro.alianza.mobile";

  public static final String BUILD_TYPE = "release";

  public static final String FIREBASE_API_KEY = "";

  public static final String FIREBASE_APP_ID = "";

  public static final String FIREBASE_PROJECT_ID = "";

  public static final String FIREBASE_SENDER_ID = "";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 25;

  public static final String VERSION_NAME = "1.0.24";
}
