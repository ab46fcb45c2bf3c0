package android.app.wallpaper;

/**
 * Test host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this API 36
 * class in its method signatures, and the SDK 35 runtime lacks it, so WallpaperManager cannot
 * load without a class of this name on the test class path. Nothing uses it.
 */
public final class WallpaperDescription {
}
