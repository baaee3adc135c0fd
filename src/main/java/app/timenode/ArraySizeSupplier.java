/*
 * Wraps one XmlBeans complex-content object with an int selector so that a no-argument Supplier
 * can report the length of one of its repeated child lists. The constructor fixes both values.
 * Each get() call casts the object to the implementation type that the selector names and returns
 * that type's current sizeOf count, boxed as an Integer. Nothing is cached, so every call reflects
 * the element's state at that moment, and the selector must agree with the object's runtime type
 * for the cast to succeed.
 */
package app.timenode;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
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
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetNamesImpl;

// sizeOfFooArrays

  public final class ArraySizeSupplier implements Supplier
  {
    /**
     * Chooses both the cast target and the count method; values 0 to 28 each have their own case,
     * and every other value, negative ones included, goes to the default branch.
     */
    public final int selector;
    /**
     * Held as the common XmlBeans base type and narrowed only inside get(), so one class serves
     * all thirty target types.
     */
    public final XmlComplexContentImpl content;


    /**
     * Takes the object first and the selector second, while the fields are assigned in the
     * opposite order; neither argument is checked here, so a mismatch surfaces only when get()
     * runs.
     */
    public ArraySizeSupplier(XmlComplexContentImpl content, int selector)
    { this.selector = selector;
      this.content = content;
    }


    @Override
    public final Object get()
    {
       // Each case casts before calling, so pairing a selector with an object of another type
       // throws ClassCastException; for example, selector 3 with a CTColsImpl fails, while
       // selector 11 with the same object returns its col count.
       switch(selector)
       {
         // Only this case targets a presentation time-condition list; every other case casts to a
         // spreadsheet type.
         case  0: return ((CTTLTimeConditionListImpl)content).sizeOfCondArray();
         case  1: return ((CTAutoFilterImpl)content).sizeOfFilterColumnArray();
         case  2: return ((CTBookViewsImpl)content).sizeOfWorkbookViewArray();
         case  3: return ((CTBordersImpl)content).sizeOfBorderArray();
         case  4: return ((CTCacheFieldImpl)content).sizeOfMpMapArray();
         case  5: return ((CTCacheFieldsImpl)content).sizeOfCacheFieldArray();
         case  6: return ((CTCalcChainImpl)content).sizeOfCArray();
         case  7: return ((CTCellStyleXfsImpl)content).sizeOfXfArray();
         case  8: return ((CTCellWatchesImpl)content).sizeOfCellWatchArray();
         // Calls the same method name as case 7 but on a different type, so selectors 7 and 9 are
         // not interchangeable.
         case  9: return ((CTCellXfsImpl)content).sizeOfXfArray();
         case 10: return ((CTColFieldsImpl)content).sizeOfFieldArray();
         case 11: return ((CTColsImpl)content).sizeOfColArray();
         case 12: return ((CTCommentListImpl)content).sizeOfCommentArray();
         case 13: return ((CTConditionalFormattingImpl)content).sizeOfCfRuleArray();
         case 14: return ((CTControlsImpl)content).sizeOfControlArray();
         case 15: return ((CTCustomPropertiesImpl)content).sizeOfCustomPrArray();
         case 16: return ((CTCustomSheetViewsImpl)content).sizeOfCustomSheetViewArray();
         case 17: return ((CTCustomWorkbookViewsImpl)content).sizeOfCustomWorkbookViewArray();
         case 18: return ((CTDataBarImpl)content).sizeOfCfvoArray();
         case 19: return ((CTDataFieldsImpl)content).sizeOfDataFieldArray();
         case 20: return ((CTDataValidationsImpl)content).sizeOfDataValidationArray();
         case 21: return ((CTDefinedNamesImpl)content).sizeOfDefinedNameArray();
         case 22: return ((CTDxfsImpl)content).sizeOfDxfArray();
         case 23: return ((CTExtensionListImpl)content).sizeOfExtArray();
         // Like case 21 this counts definedName children, but on the external variant, so the two
         // selectors need objects of different types.
         case 24: return ((CTExternalDefinedNamesImpl)content).sizeOfDefinedNameArray();
         case 25: return ((CTExternalReferencesImpl)content).sizeOfExternalReferenceArray();
         case 26: return ((CTExternalRowImpl)content).sizeOfCellArray();
         case 27: return ((CTExternalSheetDataImpl)content).sizeOfRowArray();
         case 28: return ((CTExternalSheetDataSetImpl)content).sizeOfSheetDataArray();
         // Reached by selector 29 and by any other value outside 0 to 28.
         default: return ((CTExternalSheetNamesImpl)content).sizeOfSheetNameArray();
       }
    }
  }
