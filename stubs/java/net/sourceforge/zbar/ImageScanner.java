// Stand-in for zbar's ImageScanner (net.sourceforge.zbar, not served): decodes with ZXing's
// MultiFormatReader (QR codes and the common 1D barcodes) instead of zbar's native library.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * Looks for a code in the grey plane of the image; returns the number of codes found (0 or 1)
     * and keeps them for getResults.
     */
    public int scanImage(Image image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            results = new SymbolSet(Collections.singletonList(new Symbol(text)));
            return 1;
        } catch (ReaderException e) {
            results = new SymbolSet(new ArrayList<Symbol>());
            return 0;
        } finally {
            reader.reset();
        }
    }

    public SymbolSet getResults() {
        return results;
    }
}
