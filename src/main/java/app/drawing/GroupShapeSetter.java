/*
 * Replaces the child at the given Integer index of one group shape. With elemType 0 the element
 * must be a CTGroupShape, otherwise a CTShape, and a mismatched element fails with
 * ClassCastException on the cast.
 */
package app.drawing;

import com.microsoft.schemas.office.drawing.x2008.diagram.CTGroupShape;
import com.microsoft.schemas.office.drawing.x2008.diagram.CTShape;
import com.microsoft.schemas.office.drawing.x2008.diagram.impl.CTGroupShapeImpl;

import java.util.function.BiConsumer;

public final class GroupShapeSetter implements BiConsumer {
    public final int elemType;

    public final CTGroupShapeImpl shape;

    public GroupShapeSetter(CTGroupShapeImpl cTGroupShapeImpl, int i) {
        this.elemType = i;
        this.shape = cTGroupShapeImpl;
    }

    @Override
    public void accept(Object i, Object element) {
        if(this.elemType == 0) {
            shape.setGrpSpArray(((Integer) i).intValue(), (CTGroupShape) element);
        } else {
            this.shape.setSpArray(((Integer) i).intValue(), (CTShape) element);
        }
    }
}
