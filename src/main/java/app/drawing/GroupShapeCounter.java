/*
 * Supplies the boxed count of the group shapes when elemType is 0, or of the plain shapes for any
 * other value, in one group shape.
 */
package app.drawing;

import com.microsoft.schemas.office.drawing.x2008.diagram.impl.CTGroupShapeImpl;

import java.util.function.Supplier;

public final class GroupShapeCounter implements Supplier {
    public final int elemType;

    public final CTGroupShapeImpl shape;

    public GroupShapeCounter(CTGroupShapeImpl cTGroupShapeImpl, int i) {
        this.elemType = i;
        this.shape = cTGroupShapeImpl;
    }

    @Override
    public Object get() {
        return elemType == 0 ? shape.sizeOfGrpSpArray() : shape.sizeOfSpArray();
    }
}
