/*
 * Converts character-run properties into model values through a switch on a fixed selector. Cases
 * work in steps: a getter case pulls a raw child, attribute or enum from the properties. A
 * neighbouring case then turns it into an XDDF object, a Locale or a value from an XDDFTextRun
 * helper.
 */
package org.apache.poi.xddf.usermodel.text;

import java.util.Locale;
import java.util.function.Function;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.xddf.usermodel.XDDFSolidFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextFont;
import org.openxmlformats.schemas.drawingml.x2006.main.STPercentage;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextCapsType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextStrikeType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextUnderlineType;

public final class g_2 implements Function {
    /**
     * Selects the method/expression which will be called by the apply method
     */
    public final int a;

    /**
     * Selectors outside 0 to 28 reach the default caps conversion.
     */
    public g_2(int selector) {
        this.a = selector;
    }

    @Override
    public final Object apply(final Object o) {
        switch (a) {
            case 0 : return new XDDFSolidFillProperties((CTSolidColorFillProperties)o);
            case 1 : return ((CTTextCharacterProperties)o).getHlinkMouseOver();
            case 2 : return new XDDFHyperlink((CTHyperlink)o);
            // Cases 3, 4 and 5 chain. The raw baseline is read as an STPercentage and parsed into
            // an int that arrives boxed, which is then handed as an Integer to the run helper.
            case 3 : return ((CTTextCharacterProperties)o).xgetBaseline();
            case 4 : return POIXMLUnits.parsePercent((STPercentage)o);
            case 5 : return XDDFTextRun.b((Integer)o);
            case 6 : return ((CTTextCharacterProperties)o).getU();
            case 7 : return UnderlineType.valueOf((STTextUnderlineType.Enum)o);
            case 8 : return ((CTTextCharacterProperties)o).getI();
            case 9 : return ((CTTextCharacterProperties)o).getStrike();
            case 10 : return XDDFTextRun.d((STTextStrikeType.Enum)o);
            case 11 : return XDDFTextRun.g((CTTextFont)o);
            case 12 : return ((CTTextCharacterProperties)o).getSym();
            case 13 : return XDDFTextRun.f((CTTextFont)o);
            case 14 : return ((CTTextCharacterProperties)o).getCs();
            case 15 : return XDDFTextRun.e((CTTextFont)o);
            case 16 : return ((CTTextCharacterProperties)o).getEa();
            case 17 : return XDDFTextRun.a((CTTextFont)o);
            case 18 : return ((CTTextCharacterProperties)o).getLatin();
            case 19 : return ((CTTextCharacterProperties)o).getU();
            case 20 : return XDDFTextRun.i((STTextUnderlineType.Enum)o);
            // Cases 19 and 20 repeat the underline read of case 6 but pass the enum to a different
            // run helper than case 7.
            case 21 : return ((CTTextCharacterProperties)o).getAltLang();
            // Locale.forLanguageTag does not reject ill-formed tags; it ignores the first bad
            // subtag and all that follow. So "en-US" gives the US English locale, while a null
            // string throws NullPointerException.
            case 22 : return Locale.forLanguageTag((String)o);
            case 23 : return ((CTTextCharacterProperties)o).getKumimoji();
            case 24 : return ((CTTextCharacterProperties)o).getLang();
            case 25 : return Locale.forLanguageTag((String)o);
            case 26 : return ((CTTextCharacterProperties)o).getDirty();
            case 27 : return ((CTTextCharacterProperties)o).getNormalizeH();
            case 28 : return ((CTTextCharacterProperties)o).getCap();
             default: return XDDFTextRun.j((STTextCapsType.Enum)o);
        }
    }
}
