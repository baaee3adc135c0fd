/*
 * Gives one Consumer shape for deleting a child element by position from thirty spreadsheet XML
 * container types. The caller passes the container as its common XmlComplexContentImpl supertype
 * plus a selector. accept casts the container to the concrete type that the selector names and
 * calls that type's remove method with the Integer index. Nothing checks that the two agree, so
 * the pairing is fixed when the object is built.
 */
package app.sheet.adapters;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetNamesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFillsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFontsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFunctionGroupsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTHyperlinksImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIconSetImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIgnoredErrorsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIndexedColorsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTItemsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTMergeCellsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTNumFmtsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTOleObjectsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageBreakImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCacheRecordsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCachesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTProtectedRangesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRowFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRowImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetDataImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSingleXmlCellsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSortStateImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSstImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableColumnsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTablePartsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStylesImpl;

public final class ContainerElementRemover implements Consumer {

	/**
	 * Held only as the shared supertype; its concrete class must be the one the selector's case
	 * casts to, otherwise accept throws ClassCastException.
	 */
	public final XmlComplexContentImpl target;
	/**
	 * Picks the container type and remove call from 0 to 28; any other value, negative ones
	 * included, falls to the table-styles default.
	 */
	public final int selector;

	public ContainerElementRemover(XmlComplexContentImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}
	
	@Override
	public final void accept(Object i) {
		// Every branch unboxes the argument as an Integer, so a null index throws
		// NullPointerException and a Long or String throws ClassCastException before anything is
		// removed.
		switch(selector) {
			// These numbers do not line up with ContainerSizeSupplier, which has no sheet-name
			// case: fills are 1 here but 0 there, and fonts are 2 here but 1 there, so one
			// selector value names different containers in the two classes.
			case 0: ((CTExternalSheetNamesImpl) target).removeSheetName((Integer) i); break;
			case 1: ((CTFillsImpl) target).removeFill((Integer) i); break;
			case 2: ((CTFontsImpl) target).removeFont((Integer) i); break;
			case 3: ((CTFunctionGroupsImpl) target).removeFunctionGroup((Integer) i); break;
			case 4: ((CTHyperlinksImpl) target).removeHyperlink((Integer) i); break;
			case 5: ((CTIconSetImpl) target).removeCfvo((Integer) i); break;
			case 6: ((CTIgnoredErrorsImpl) target).removeIgnoredError((Integer) i); break;
			case 7: ((CTIndexedColorsImpl) target).removeRgbColor((Integer) i); break;
			case 8: ((CTItemsImpl) target).removeItem((Integer) i); break;
			case 9: ((CTMergeCellsImpl) target).removeMergeCell((Integer) i); break;
			case 10: ((CTNumFmtsImpl) target).removeNumFmt((Integer) i); break;
			case 11: ((CTOleObjectsImpl) target).removeOleObject((Integer) i); break;
			case 12: ((CTPageBreakImpl) target).removeBrk((Integer) i); break;
			case 13: ((CTPageFieldsImpl) target).removePageField((Integer) i); break;
			case 14: ((CTPivotCacheRecordsImpl) target).removeR((Integer) i); break;
			case 15: ((CTPivotCachesImpl) target).removePivotCache((Integer) i); break;
			case 16: ((CTPivotFieldsImpl) target).removePivotField((Integer) i); break;
			case 17: ((CTProtectedRangesImpl) target).removeProtectedRange((Integer) i); break;
			case 18: ((CTRowFieldsImpl) target).removeField((Integer) i); break;
			// Removes one cell from a row, whereas case 20 removes a whole row from sheet data;
			// each case indexes the direct children of the target.
			case 19: ((CTRowImpl) target).removeC((Integer) i); break;
			case 20: ((CTSheetDataImpl) target).removeRow((Integer) i); break;
			case 21: ((CTSheetViewsImpl) target).removeSheetView((Integer) i); break;
			case 22: ((CTSheetsImpl) target).removeSheet((Integer) i); break;
			case 23: ((CTSingleXmlCellsImpl) target).removeSingleXmlCell((Integer) i); break;
			case 24: ((CTSortStateImpl) target).removeSortCondition((Integer) i); break;
			case 25: ((CTSstImpl) target).removeSi((Integer) i); break;
			case 26: ((CTTableColumnsImpl) target).removeTableColumn((Integer) i); break;
			case 27: ((CTTablePartsImpl) target).removeTablePart((Integer) i); break;
			case 28: ((CTTableStyleImpl) target).removeTableStyleElement((Integer) i); break;
			// Reached by selector 29 and by every value outside 0 to 28, so an unexpected selector
			// attempts a table-styles removal and throws ClassCastException unless the target
			// really is a CTTableStylesImpl.
			default: ((CTTableStylesImpl) target).removeTableStyle((Integer) i); break;
		}
	}
}
