// Stand-in for zbar's Image (net.sourceforge.zbar, not served): a frame handed to ImageScanner.
package net.sourceforge.zbar;

/**
 * A camera frame of width x height pixels; with format "Y800" the first width * height bytes of
 * the data are the grey (luminance) plane, as in an NV21 preview frame.
 */
public class Image {
    private final int width;
    private final int height;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getData() {
        return data;
    }
}
