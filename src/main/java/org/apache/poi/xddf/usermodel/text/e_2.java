/*
 * Turns text paragraph and run properties into usable values through a switch on a fixed selector.
 * Many cases form steps that feed each other: one reads a raw property and the next converts it.
 * Examples are a margin read as an int and then turned into points, or an alignment enum mapped to
 * its XDDF counterpart.
 */
package org.apache.poi.xddf.usermodel.text;

import java.util.function.Function;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.util.Units;
import org.apache.poi.xddf.usermodel.XDDFColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STCoordinate32;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAlignType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextCapsType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextFontAlignType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextStrikeType;

public final class e_2 implements Function {
    /**
     * Selects the method/expression which will be called by the apply method
     */
    public final int a;

    /**
     * No range check is made. Selectors outside 0 to 28 fall through to the default branch.
     */
    public e_2(int selector) {
        this.a = selector;
    }

    @Override
    public final Object apply(final Object o) {
        switch (a) {
            case 0 : return ((CTTextParagraphProperties)o).getMarR();
            // Unboxes via intValue, so a null Integer throws NullPointerException. Units.toPoints
            // divides EMU by 12700, so 25400 gives 2.0 points.
            case 1 : return Units.toPoints(((Integer)o).intValue());
            case 2 : return ((CTTextParagraphProperties)o).getFontAlgn();
            case 3 : return FontAlignment.valueOf((STTextFontAlignType.Enum)o);
            case 4 : return ((CTTextParagraphProperties)o).getMarL();
            case 5 : return Units.toPoints(((Integer)o).intValue());
            // Cases 6, 7 and 8 chain. The raw tab size is parsed as a coordinate length, and the
            // resulting Long is then converted to points.
            case 6 : return ((CTTextParagraphProperties)o).xgetDefTabSz();
            case 7 : return POIXMLUnits.parseLength((STCoordinate32)o);
            case 8 : return Units.toPoints((Long)o);
            case 9 : return XDDFTextParagraph.g((CTTextParagraphProperties)o);
            case 10 : return XDDFTextParagraph.k((CTTextParagraphProperties)o);
            case 11 : return ((CTTextParagraphProperties)o).getAlgn();
            case 12 : return TextAlignment.valueOf((STTextAlignType.Enum)o);
            case 13 : return ((CTTextParagraphProperties)o).getSpcBef();
            case 14 : return ((CTTextParagraphProperties)o).getIndent();
            case 15 : return Units.toPoints(((Integer)o).intValue());
            case 16 : return ((CTTextParagraphProperties)o).getLnSpc();
            case 17 : return ((CTTextParagraphProperties)o).getHangingPunct();
            case 18 : return ((CTTextCharacterProperties)o).getHighlight();
            // Takes the CTColor produced by case 18's highlight getter and wraps it as an XDDF
            // color.
            case 19 : return XDDFColor.forColorContainer((CTColor)o);
            case 20 : return ((CTTextCharacterProperties)o).getErr();
            case 21 : return ((CTTextCharacterProperties)o).getStrike();
            case 22 : return StrikeType.valueOf((STTextStrikeType.Enum)o);
            case 23 : return ((CTTextCharacterProperties)o).getHlinkClick();
            case 24 : return new XDDFHyperlink((CTHyperlink)o);
            case 25 : return ((CTTextCharacterProperties)o).getSz();
            case 26 : return ((CTTextCharacterProperties)o).getCap();
            case 27 : return CapsType.valueOf((STTextCapsType.Enum)o);
            case 28 : return ((CTTextCharacterProperties)o).getNoProof();
             // Reached for selector 29 and any out-of-range value, and casts the input to
             // character properties.
             default: return ((CTTextCharacterProperties)o).getSolidFill();
        }
    }
}
