package cn.obbelix.myexample;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
