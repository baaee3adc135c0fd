/*
 * Counts the repeated child elements of many DrawingML, custom-properties, math and PresentationML
 * element classes behind a single Supplier type. The target is stored under the common XMLBeans
 * base class and cast on each get to the concrete class chosen by the selector. The pair given to
 * the constructor must agree, or get throws ClassCastException. Each case returns the size of one
 * list, boxed as an Integer, and nothing is cached between calls.
 */
package app.chart.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTStrDataImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTConnectionSiteListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTDashStopListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTEffectStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTFontCollectionImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTGeomGuideListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTGradientStopListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTLineStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTOfficeArtExtensionListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPath2DCubicBezierToImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPath2DListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableGridImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableRowImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextTabStopListImpl;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.impl.CTPropertiesImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTDImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTMCSImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTMImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTMRImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTOMathParaImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCommentAuthorListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCommentListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCustomerDataListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTEmbeddedFontListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTExtensionListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideIdListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideMasterIdListImpl;

public final class XmlListArraySizer implements Supplier {
    /**
     * Typed as the shared base class so one field can hold any of the thirty classes cast to
     * below.
     */
    public final XmlComplexContentImpl target;
    /**
     * Fixed at construction, with no check against the target; it must name the case whose cast
     * matches the target's class.
     */
    public final int selector;

    public XmlListArraySizer(final XmlComplexContentImpl target0, final int selector0) {
        selector = selector0;
        // A null target is accepted here; each case then casts it without error and fails with
        // NullPointerException on the size call.
        target = target0;
    }

    @Override
    public final Object get() {
        // For example, a CTTableImpl target with selector 12 returns the size of its tr list,
        // while the same target with selector 13 throws ClassCastException.
        switch (selector) {
            case 0: {
                // Selector 0 counts the same point list that StrDataPointAccessor reads and
                // inserts into.
                return ((CTStrDataImpl) target).sizeOfPtArray();
            }
            case 1: {
                // Cases 1 to 16 take DrawingML main-namespace elements, in the order of the
                // imports.
                return ((CTConnectionSiteListImpl) target).sizeOfCxnArray();
            }
            case 2: {
                return ((CTDashStopListImpl) target).sizeOfDsArray();
            }
            case 3: {
                return ((CTEffectStyleListImpl) target).sizeOfEffectStyleArray();
            }
            case 4: {
                return ((CTFontCollectionImpl) target).sizeOfFontArray();
            }
            case 5: {
                return ((CTGeomGuideListImpl) target).sizeOfGdArray();
            }
            case 6: {
                return ((CTGradientStopListImpl) target).sizeOfGsArray();
            }
            case 7: {
                return ((CTLineStyleListImpl) target).sizeOfLnArray();
            }
            case 8: {
                return ((CTOfficeArtExtensionListImpl) target).sizeOfExtArray();
            }
            case 9: {
                // Case 9 also counts a pt list, but of CTPath2DCubicBezierToImpl rather than of
                // string data.
                return ((CTPath2DCubicBezierToImpl) target).sizeOfPtArray();
            }
            case 10: {
                return ((CTPath2DListImpl) target).sizeOfPathArray();
            }
            case 11: {
                return ((CTTableGridImpl) target).sizeOfGridColArray();
            }
            case 12: {
                // Cases 12 and 13 pair a table with its row class, counting the tr children of a
                // table and the tc children of a row.
                return ((CTTableImpl) target).sizeOfTrArray();
            }
            case 13: {
                return ((CTTableRowImpl) target).sizeOfTcArray();
            }
            case 14: {
                return ((CTTableStyleListImpl) target).sizeOfTblStyleArray();
            }
            case 15: {
                // Case 15 counts the p children of a text body.
                return ((CTTextBodyImpl) target).sizeOfPArray();
            }
            case 16: {
                return ((CTTextTabStopListImpl) target).sizeOfTabArray();
            }
            case 17: {
                // Case 17 is the only custom-properties class, counting its property children.
                return ((CTPropertiesImpl) target).sizeOfPropertyArray();
            }
            case 18: {
                // Cases 18 to 22 cover the math-namespace classes; cases 18 and 21 both count an e
                // list, but on different classes.
                return ((CTDImpl) target).sizeOfEArray();
            }
            case 19: {
                return ((CTMCSImpl) target).sizeOfMcArray();
            }
            case 20: {
                return ((CTMImpl) target).sizeOfMrArray();
            }
            case 21: {
                return ((CTMRImpl) target).sizeOfEArray();
            }
            case 22: {
                return ((CTOMathParaImpl) target).sizeOfOMathArray();
            }
            case 23: {
                // Cases 23 to 28, and the default, take PresentationML main-namespace lists.
                return ((CTCommentAuthorListImpl) target).sizeOfCmAuthorArray();
            }
            case 24: {
                return ((CTCommentListImpl) target).sizeOfCmArray();
            }
            case 25: {
                return ((CTCustomerDataListImpl) target).sizeOfCustDataArray();
            }
            case 26: {
                return ((CTEmbeddedFontListImpl) target).sizeOfEmbeddedFontArray();
            }
            case 27: {
                // Case 27 counts ext children like case 8, but on the PresentationML extension
                // list class rather than the DrawingML one.
                return ((CTExtensionListImpl) target).sizeOfExtArray();
            }
            case 28: {
                return ((CTSlideIdListImpl) target).sizeOfSldIdArray();
            }
            // The default serves selector 29 and every value outside 0 to 28, negatives included;
            // a target of another class throws ClassCastException here.
            default:
                return ((CTSlideMasterIdListImpl) target).sizeOfSldMasterIdArray();

        }
    }
}
