/*
 * Resolves run, paragraph and header-footer properties into model values through a switch on a
 * fixed selector. Early cases read character properties and convert them, such as kerning passed
 * to a run helper, or spacing parsed and then turned into points. Later cases hand paragraph text,
 * header-footer elements or paragraph properties to static helpers in the slide and
 * word-processing classes.
 */
package org.apache.poi.xddf.usermodel.text;

import java.util.function.Function;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.util.Units;
import org.apache.poi.xddf.usermodel.XDDFLineProperties;
import org.apache.poi.xslf.usermodel.XSLFDiagram;
import org.apache.poi.xslf.usermodel.XSLFPlaceholderDetails;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STPercentage;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextPoint;
import org.openxmlformats.schemas.presentationml.x2006.main.CTHeaderFooter;

public final class i_2 implements Function {
    /**
     * Selects the method/expression which will be called by the apply method
     */
    public final int a;

    /**
     * The selector is unchecked. Anything outside 0 to 28 takes the default branch and must be
     * given a Long.
     */
    public i_2(int selector) {
        this.a = selector;
    }

    @Override
    public final Object apply(final Object o) {
        switch (a) {
            case 0 : return ((CTTextCharacterProperties)o).getB();
            case 1 : return ((CTTextCharacterProperties)o).getLn();
            case 2 : return new XDDFLineProperties((CTLineProperties)o);
            case 3 : return ((CTTextCharacterProperties)o).getBmk();
            case 4 : return ((CTTextCharacterProperties)o).getKern();
            case 5 : return XDDFTextRun.h((Integer)o);
            case 6 : return ((CTTextCharacterProperties)o).xgetBaseline();
            case 7 : return POIXMLUnits.parsePercent((STPercentage)o);
            case 8 : return XDDFTextRun.c((Integer)o);
            // Cases 9, 10 and 11 chain. The raw spacing is read as an STTextPoint and parsed to a
            // length returned boxed as a Long. That length is then divided by 12700 EMU per point,
            // so 12700 becomes 1.0.
            case 9 : return ((CTTextCharacterProperties)o).xgetSpc();
            case 10 : return POIXMLUnits.parseLength((STTextPoint)o);
            case 11 : return Units.toPoints((Long)o);
            case 12 : return XSLFDiagram.a((CTTextParagraph)o);
            // Cases 13 to 16 each pass the same header-footer element to a different helper.
            case 13 : return XSLFPlaceholderDetails.c((CTHeaderFooter)o);
            case 14 : return XSLFPlaceholderDetails.d((CTHeaderFooter)o);
            case 15 : return XSLFPlaceholderDetails.a((CTHeaderFooter)o);
            case 16 : return XSLFPlaceholderDetails.b((CTHeaderFooter)o);
            // Cases 17 to 28 each pass paragraph properties to a separate paragraph helper; which
            // property each one reads is decided inside that helper.
            case 17 : return XSLFTextParagraph.w((CTTextParagraphProperties)o);
            case 18 : return XSLFTextParagraph.y((CTTextParagraphProperties)o);
            case 19 : return XSLFTextParagraph.k((CTTextParagraphProperties)o);
            case 20 : return XSLFTextParagraph.F((CTTextParagraphProperties)o);
            case 21 : return XSLFTextParagraph.g((CTTextParagraphProperties)o);
            case 22 : return XSLFTextParagraph.l((CTTextParagraphProperties)o);
            case 23 : return XSLFTextParagraph.D((CTTextParagraphProperties)o);
            case 24 : return XSLFTextParagraph.z((CTTextParagraphProperties)o);
            case 25 : return XSLFTextParagraph.f((CTTextParagraphProperties)o);
            case 26 : return XSLFTextParagraph.u((CTTextParagraphProperties)o);
            case 27 : return XSLFTextParagraph.v((CTTextParagraphProperties)o);
            case 28 : return XSLFTextParagraph.j((CTTextParagraphProperties)o);
             // Reached for selector 29 and for every out-of-range selector.
             default: return XWPFDocument.d((Long)o);
        }
    }
}
