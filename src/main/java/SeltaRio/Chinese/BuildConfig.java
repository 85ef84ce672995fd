package SeltaRio.Chinese;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
