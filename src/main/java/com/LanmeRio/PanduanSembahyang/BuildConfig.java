package com.LanmeRio.PanduanSembahyang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
