package nz.co.belrilix.android.newagedrumsBeta;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
