package android.app.wallpaper;

/** Robolectric's ShadowWallpaperManager names this class, which SDK 35 lacks. */
public class WallpaperDescription {
}
