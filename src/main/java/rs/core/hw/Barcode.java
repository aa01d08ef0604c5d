/*
 * Holds one scan result, the decoded text and its type number, as final fields that readers hand
 * to listeners; the enum names the symbologies a reader can switch.
 */
package rs.core.hw;

public class Barcode {

    /** A known type is its ordinal + 1; type 0 means not known. */
    public enum BarcodeTypes {
        qr, ean13, ean8, code39, code93, code128, pdf417, interleaved2of5, upca, upce,
        datamatrix, maxicode, msi, gs128, gs1Expanded, gs1Limited, micropdf417, azcode
    }

    public final int type;
    public final String code;

    public Barcode(int type, String code) {
        this.type = type;
        this.code = code;
    }
}
