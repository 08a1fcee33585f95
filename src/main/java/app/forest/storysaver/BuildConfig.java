package app.forest.storysaver;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
