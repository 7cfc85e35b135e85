package jp.co.obnodex.libjeid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "jp.co.obnodex.libjeid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 20230406;
  public static final String VERSION_NAME = "20230406-full";
  // Fields from product flavor: full
  public static final boolean FLAVOR_IS_FULL = true;
  public static final boolean FLAVOR_IS_FREE = false;
  public static final jp.co.obnodex.libjeid.FlavorType FLAVOR_TYPE = jp.co.obnodex.libjeid.FlavorType.FULL;
}
