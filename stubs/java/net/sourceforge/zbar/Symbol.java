// Stand-in for zbar's Symbol (net.sourceforge.zbar, not served): one code found in a frame.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /**
     * The text the code holds.
     */
    public String getData() {
        return data;
    }
}
