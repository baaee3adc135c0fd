/*
 * Maps an Integer index to a child of one group shape, chosen by elemType. 0 reads a group shape,
 * 1 inserts a new group shape at that index, 2 reads a shape, and any other value inserts a new
 * shape.
 */
package app.drawing;

import com.microsoft.schemas.office.drawing.x2008.diagram.impl.CTGroupShapeImpl;

import java.util.function.Function;

public final class GroupShapeGetter implements Function {
    public final int elemType;

    public final CTGroupShapeImpl shape;

    public GroupShapeGetter(CTGroupShapeImpl cTGroupShapeImpl, int i) {
        this.elemType = i;
        this.shape = cTGroupShapeImpl;
    }

    @Override
    public Object apply(Object obj) {
        if(elemType == 0) {
            return shape.getGrpSpArray(((Integer) obj).intValue());
        } else if(elemType == 1){
            return shape.insertNewGrpSp((Integer) obj);
        } else if(elemType == 2) {
            return shape.getSpArray(((Integer) obj).intValue());
        } else {
            return shape.insertNewSp((Integer) obj);
        }
    }
}
