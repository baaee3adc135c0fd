/*
 * Answers yes-or-no questions through a switch on a fixed selector. Most cases report whether one
 * attribute or child of a character properties element is present. isSet reports presence rather
 * than value, so a property that is present but set to false still passes. Cases 24 and 25
 * delegate to static tests in the slide classes, and the fallback checks a file on disk.
 */
package org.apache.poi.xddf.usermodel.text;

import java.io.File;
import java.util.function.Predicate;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.xslf.usermodel.XSLFDiagram;
import org.apache.poi.xslf.usermodel.XSLFSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;

public final class f_2 implements Predicate {
    /**
     * Selects the method/expression which will be called by the test method
     */
    public final int a;

    /**
     * Any selector outside 0 to 25 selects the file-existence test, so such an instance casts its
     * input to File.
     */
    public f_2(int selector) {
        this.a = selector;
    }

    @Override
    public final boolean test(final Object o) {
        switch (a) {
            // An input of the wrong type raises ClassCastException rather than returning false.
            case 0 : return ((CTTextCharacterProperties)o).isSetNoProof();
            case 1 : return ((CTTextCharacterProperties)o).isSetSolidFill();
            case 2 : return ((CTTextCharacterProperties)o).isSetHlinkMouseOver();
            case 3 : return ((CTTextCharacterProperties)o).isSetBaseline();
            case 4 : return ((CTTextCharacterProperties)o).isSetU();
            case 5 : return ((CTTextCharacterProperties)o).isSetI();
            case 6 : return ((CTTextCharacterProperties)o).isSetStrike();
            case 7 : return ((CTTextCharacterProperties)o).isSetCs();
            case 8 : return ((CTTextCharacterProperties)o).isSetSym();
            case 9 : return ((CTTextCharacterProperties)o).isSetEa();
            case 10 : return ((CTTextCharacterProperties)o).isSetLatin();
            case 11 : return ((CTTextCharacterProperties)o).isSetU();
            case 12 : return ((CTTextCharacterProperties)o).isSetAltLang();
            case 13 : return ((CTTextCharacterProperties)o).isSetKumimoji();
            case 14 : return ((CTTextCharacterProperties)o).isSetLang();
            case 15 : return ((CTTextCharacterProperties)o).isSetDirty();
            case 16 : return ((CTTextCharacterProperties)o).isSetNormalizeH();
            case 17 : return ((CTTextCharacterProperties)o).isSetCap();
            case 18 : return ((CTTextCharacterProperties)o).isSetB();
            case 19 : return ((CTTextCharacterProperties)o).isSetLn();
            case 20 : return ((CTTextCharacterProperties)o).isSetBmk();
            case 21 : return ((CTTextCharacterProperties)o).isSetKern();
            case 22 : return ((CTTextCharacterProperties)o).isSetBaseline();
            case 23 : return ((CTTextCharacterProperties)o).isSetSpc();
            case 24 : return XSLFDiagram.d((CTRegularTextRun)o);
            case 25 : return XSLFSheet.e((POIXMLDocumentPart)o);
             // File.exists gives false for a missing path. It throws SecurityException if a
             // security manager denies read access, and a null input throws NullPointerException.
             default: return ((File)o).exists();
        }
    }
}
