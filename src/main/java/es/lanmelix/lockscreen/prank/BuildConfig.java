package es.lanmelix.lockscreen.prank;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
