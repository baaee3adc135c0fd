/*
 * Reports how many repeated children of one kind a spreadsheet XML container holds, for thirty
 * container types behind one Supplier. The container arrives typed as XmlComplexContentImpl
 * together with a selector. get casts the container to the concrete type for that selector and
 * returns its sizeOf count. The raw Supplier returns Object, so the count is autoboxed to Integer.
 * A count of n means positions 0 to n - 1 exist for that kind of child.
 */
package app.sheet.adapters;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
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
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTWorkbookImpl;

public final class ContainerSizeSupplier implements Supplier {

	/**
	 * Its runtime class must match the selector's case; a mismatch shows up as ClassCastException
	 * on each get, not at construction.
	 */
	public final XmlComplexContentImpl target;
	/**
	 * Values 0 to 28 pick a specific container; anything else falls to the workbook default.
	 */
	public final int selector;

	public ContainerSizeSupplier(XmlComplexContentImpl target, int selector) {
		this.selector = selector;
		this.target = target;
	}

	@Override
	public final Object get() {
		// Numbering starts with fills at 0, one lower than in ContainerElementRemover for the same
		// container; for example, sheet data is 19 here and 20 there.
		switch(selector) {
			case 0: return ((CTFillsImpl) target).sizeOfFillArray();
			case 1: return ((CTFontsImpl) target).sizeOfFontArray();
			case 2: return ((CTFunctionGroupsImpl) target).sizeOfFunctionGroupArray();
			case 3: return ((CTHyperlinksImpl) target).sizeOfHyperlinkArray();
			case 4: return ((CTIconSetImpl) target).sizeOfCfvoArray();
			case 5: return ((CTIgnoredErrorsImpl) target).sizeOfIgnoredErrorArray();
			case 6: return ((CTIndexedColorsImpl) target).sizeOfRgbColorArray();
			case 7: return ((CTItemsImpl) target).sizeOfItemArray();
			case 8: return ((CTMergeCellsImpl) target).sizeOfMergeCellArray();
			case 9: return ((CTNumFmtsImpl) target).sizeOfNumFmtArray();
			case 10: return ((CTOleObjectsImpl) target).sizeOfOleObjectArray();
			case 11: return ((CTPageBreakImpl) target).sizeOfBrkArray();
			case 12: return ((CTPageFieldsImpl) target).sizeOfPageFieldArray();
			case 13: return ((CTPivotCacheRecordsImpl) target).sizeOfRArray();
			case 14: return ((CTPivotCachesImpl) target).sizeOfPivotCacheArray();
			case 15: return ((CTPivotFieldsImpl) target).sizeOfPivotFieldArray();
			case 16: return ((CTProtectedRangesImpl) target).sizeOfProtectedRangeArray();
			case 17: return ((CTRowFieldsImpl) target).sizeOfFieldArray();
			// Counts the cells in a single row, while case 19 counts the rows in sheet data; a row
			// with no cells yields 0.
			case 18: return ((CTRowImpl) target).sizeOfCArray();
			case 19: return ((CTSheetDataImpl) target).sizeOfRowArray();
			case 20: return ((CTSheetViewsImpl) target).sizeOfSheetViewArray();
			case 21: return ((CTSheetsImpl) target).sizeOfSheetArray();
			case 22: return ((CTSingleXmlCellsImpl) target).sizeOfSingleXmlCellArray();
			case 23: return ((CTSortStateImpl) target).sizeOfSortConditionArray();
			case 24: return ((CTSstImpl) target).sizeOfSiArray();
			case 25: return ((CTTableColumnsImpl) target).sizeOfTableColumnArray();
			case 26: return ((CTTablePartsImpl) target).sizeOfTablePartArray();
			case 27: return ((CTTableStyleImpl) target).sizeOfTableStyleElementArray();
			case 28: return ((CTTableStylesImpl) target).sizeOfTableStyleArray();
			// Selector 29 and every unlisted value count a workbook's file-recovery entries, a
			// container with no matching removal case; a target of any other class throws
			// ClassCastException here.
			default: return ((CTWorkbookImpl) target).sizeOfFileRecoveryPrArray();
		}
	}
}
