package cn.zenbedor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
