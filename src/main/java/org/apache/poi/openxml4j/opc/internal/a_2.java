/*
 * Maps one input to one output through a switch on a fixed integer selector, so one class can
 * serve as many different Function instances. Each case casts the untyped argument to the type it
 * expects. It then calls a static helper, reads a property, builds a wrapper or unpacks a map
 * entry. The selector is set once in the constructor and is final, so each instance always applies
 * the same branch.
 */
package org.apache.poi.openxml4j.opc.internal;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.facets.SignatureFacet;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.sl.usermodel.Comment;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.ss.format.CellFormat;
import org.apache.poi.ss.formula.eval.forked.ForkedEvaluator;
import org.apache.poi.util.GenericRecordJsonWriter;
import org.apache.poi.util.LocaleID;
import org.apache.poi.xddf.usermodel.XDDFCustomGeometry2D;
import org.apache.poi.xddf.usermodel.XDDFGradientStop;
import org.apache.poi.xddf.usermodel.XDDFLineProperties;
import org.apache.poi.xddf.usermodel.XDDFPresetGeometry2D;
import org.apache.poi.xddf.usermodel.chart.XDDFChartLegend;
import org.apache.poi.xddf.usermodel.text.XDDFParagraphProperties;
import org.apache.poi.xddf.usermodel.text.XDDFTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLegendEntry;
import org.openxmlformats.schemas.drawingml.x2006.main.CTConnectionSite;
import org.openxmlformats.schemas.drawingml.x2006.main.CTDashStop;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGeomGuide;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGradientStop;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPolarAdjustHandle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextTabStop;
import org.openxmlformats.schemas.drawingml.x2006.main.CTXYAdjustHandle;

public final class a_2 implements Function {
    /**
     * Selects the method/expression which will be called by the apply method
     */
    public final int a;

    /**
     * The selector is not range-checked. Any value outside 0 to 28, negative ones included,
     * reaches the default branch.
     */
    public a_2(int selector) {
        this.a = selector;
    }

    @Override
    public final Object apply(final Object o) {
        // An argument of the wrong type for the chosen case raises ClassCastException at the cast,
        // before any helper or getter is called.
        switch (a) {
            case 0 : return PackagePropertiesPart.a((Date)o);
            case 1 : return Stream.of((String[])o);
            // The supplier's result is cast without a generic check, so a supplier that yields
            // anything other than a SignatureFacet fails here with ClassCastException.
            case 2 : return (SignatureFacet)((Supplier)o).get();
            case 3 : return ((SignatureConfig.CRLEntry)o).getCrlBytes();
            case 4 : return SlideShowExtractor.j((TextRun)o);
            case 5 : return SlideShowExtractor.h((Comment)o);
            case 6 : return SlideShowExtractor.d((TextRun)o);
            case 7 : return CellFormat.a((Locale)o);
            case 8 : return ForkedEvaluator.b((ForkedEvaluator)o);
            // Cases 9 and 10 keep only the value of a map entry, cast to the expected type, and
            // drop the key.
            case 9 : return ((GenericRecordJsonWriter.GenericRecordHandler)(((Map.Entry)o).getValue()));
            case 10 : return ((String)(((Map.Entry)o).getValue()));
            case 11 : return ((LocaleID)o).getLanguageTag();
            // getLcid yields a number, which is boxed because apply must return an Object.
            case 12 : return ((LocaleID)o).getLcid();
            case 13 : return XDDFCustomGeometry2D.a((CTPath2D)o);
            case 14 : return XDDFCustomGeometry2D.c((CTXYAdjustHandle)o);
            case 15 : return XDDFCustomGeometry2D.e((CTPolarAdjustHandle)o);
            case 16 : return XDDFCustomGeometry2D.f((CTGeomGuide)o);
            case 17 : return XDDFCustomGeometry2D.d((CTConnectionSite)o);
            case 18 : return XDDFCustomGeometry2D.b((CTGeomGuide)o);
            case 19 : return new XDDFGradientStop((CTGradientStop)o);
            case 20 : return XDDFLineProperties.a((CTDashStop)o);
            case 21 : return XDDFPresetGeometry2D.a((CTGeomGuide)o);
            case 22 : return XDDFChartLegend.a((CTLegendEntry)o);
            case 23 : return XDDFParagraphProperties.a((CTTextTabStop)o);
            case 24 : return ((CTTextParagraphProperties)o).getSpcAft();
            case 25 : return ((CTTextParagraphProperties)o).getRtl();
            case 26 : return XDDFTextParagraph.d((CTTextParagraphProperties)o);
            case 27 : return XDDFTextParagraph.i((CTTextParagraphProperties)o);
            case 28 : return ((CTTextParagraphProperties)o).getLatinLnBrk();
             // Reached for selector 29 and for every out-of-range selector, so all of them cast
             // their input to paragraph properties.
             default: return ((CTTextParagraphProperties)o).getEaLnBrk();
        }
    }
}
