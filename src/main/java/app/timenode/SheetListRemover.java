/*
 * Removes the entry at an index from one of thirty list-holding schema elements, behind a single
 * Consumer. The target is held as the common base type, and the selector fixed at construction
 * decides which concrete type it is cast to and which remove call runs, so target and selector
 * have to be paired correctly when built. Only selectors 0 and 1 cast to presentation-schema
 * types; the rest are spreadsheet-schema elements.
 */
package app.timenode;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideMasterIdListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTTLTimeConditionListImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTAutoFilterImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTBookViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTBordersImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCacheFieldImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCacheFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCalcChainImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellStyleXfsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellWatchesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellXfsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTColFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTColsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCommentListImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTConditionalFormattingImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTControlsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomPropertiesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomSheetViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomWorkbookViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDataBarImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDataFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDataValidationsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDefinedNamesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDxfsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExtensionListImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalDefinedNamesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalReferencesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalRowImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataSetImpl;

public final class SheetListRemover implements Consumer {
  /**
   * Stored as the shared base type, so nothing at construction ties it to the selector; a mismatch
   * only surfaces as a ClassCastException inside accept.
   */
  public final XmlComplexContentImpl target;
  public final int selector;
  public SheetListRemover(XmlComplexContentImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public void accept(Object i) {
    switch(selector) {
    // Selectors 0 and 1 remove SldMasterId and Cond entries, the same lists
    // SlideMasterIdListAccessor and TimeConditionListAccessor read and insert into.
    case 0: ((CTSlideMasterIdListImpl)target).removeSldMasterId((int)i); return;
    case 1: ((CTTLTimeConditionListImpl)target).removeCond((int)i); return;
    case 2: ((CTAutoFilterImpl)target).removeFilterColumn((int)i); return;
    case 3: ((CTBookViewsImpl)target).removeWorkbookView((int)i); return;
    case 4: ((CTBordersImpl)target).removeBorder((int)i); return;
    // Selector 5 works on a single cache field, removing one of its MpMap children, not on the
    // cache-field list, which is selector 6.
    case 5: ((CTCacheFieldImpl)target).removeMpMap((int)i); return;
    case 6: ((CTCacheFieldsImpl)target).removeCacheField((int)i); return;
    case 7: ((CTCalcChainImpl)target).removeC((int)i); return;
    // Selectors 8 and 10 both call removeXf but on different element types, so swapping them fails
    // the cast rather than removing from the wrong list.
    case 8: ((CTCellStyleXfsImpl)target).removeXf((int)i); return;
    case 9: ((CTCellWatchesImpl)target).removeCellWatch((int)i); return;
    case 10: ((CTCellXfsImpl)target).removeXf((int)i); return;
    case 11: ((CTColFieldsImpl)target).removeField((int)i); return;
    case 12: ((CTColsImpl)target).removeCol((int)i); return;
    // This is the spreadsheet-schema comment list, not the presentation one used by
    // CommentListAccessor; a presentation comment list given here throws ClassCastException.
    case 13: ((CTCommentListImpl)target).removeComment((int)i); return;
    case 14: ((CTConditionalFormattingImpl)target).removeCfRule((int)i); return;
    case 15: ((CTControlsImpl)target).removeControl((int)i); return;
    case 16: ((CTCustomPropertiesImpl)target).removeCustomPr((int)i); return;
    case 17: ((CTCustomSheetViewsImpl)target).removeCustomSheetView((int)i); return;
    case 18: ((CTCustomWorkbookViewsImpl)target).removeCustomWorkbookView((int)i); return;
    case 19: ((CTDataBarImpl)target).removeCfvo((int)i); return;
    case 20: ((CTDataFieldsImpl)target).removeDataField((int)i); return;
    case 21: ((CTDataValidationsImpl)target).removeDataValidation((int)i); return;
    // Selectors 22 and 25 both remove a DefinedName, on CTDefinedNamesImpl and
    // CTExternalDefinedNamesImpl respectively; a target of the other type fails the cast.
    case 22: ((CTDefinedNamesImpl)target).removeDefinedName((int)i); return;
    case 23: ((CTDxfsImpl)target).removeDxf((int)i); return;
    // Likewise a spreadsheet-schema extension list; the presentation one wrapped by
    // ExtensionListAccessor does not match this cast.
    case 24: ((CTExtensionListImpl)target).removeExt((int)i); return;
    case 25: ((CTExternalDefinedNamesImpl)target).removeDefinedName((int)i); return;
    case 26: ((CTExternalReferencesImpl)target).removeExternalReference((int)i); return;
    // Selectors 27 to 29 remove a Cell from an external row, a Row from external sheet data and a
    // SheetData from an external sheet-data set.
    case 27: ((CTExternalRowImpl)target).removeCell((int)i); return;
    case 28: ((CTExternalSheetDataImpl)target).removeRow((int)i); return;
    // The default covers 29 and every value outside 0 to 28, including negatives, so an
    // unrecognised selector is treated as a sheet-data-set target.
    default: ((CTExternalSheetDataSetImpl)target).removeSheetData((int)i); return;
    }
  }
}
