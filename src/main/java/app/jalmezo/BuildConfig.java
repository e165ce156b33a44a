package app.jalmezo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.jalmezo";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "OAK_PLACEHOLDER";
  public static final String UTSVersion = "46313837343246";
  public static final int VERSION_CODE = 138;
  public static final String VERSION_NAME = "1.3.8";
}
