// Stand-in for xUtils 2's BitmapDisplayConfig: the display settings an image-load callback receives.
// Callers only pass it on, so it carries no settings.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
