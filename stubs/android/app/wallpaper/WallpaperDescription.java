// Stand-in for a host defect: Robolectric 4.18.1's WallpaperManager shadow names this class, which
// Android SDK 35 lacks; without it getSystemService(WALLPAPER_SERVICE) fails to load. Empty.
package android.app.wallpaper;

/**
 * Empty, unlike Android's class.
 */
public final class WallpaperDescription {
}
