// Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this class (added in
// Android 16) in its members, and the SDK 35 framework the tests run on lacks it, so the shadow
// could not be loaded and WallpaperManager failed. Nothing creates or uses an instance.
package android.app.wallpaper;

public final class WallpaperDescription {
}
