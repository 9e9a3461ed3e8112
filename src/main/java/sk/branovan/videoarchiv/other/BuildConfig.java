package sk.branovan.videoarchiv.other;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "sk.branovan.videoarchiv.other";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3.7";
  public static final int VERSION_CODE = 1008;
}
