/*
 * Gives index-based access to a presentation-schema extension list through a Function: with
 * selector 0 apply reads the Ext entry at the index, and with any other selector it inserts one
 * there.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTExtensionListImpl;

public final class ExtensionListAccessor implements Function {
  public final CTExtensionListImpl target;
  public final int selector;
  public ExtensionListAccessor(CTExtensionListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    switch(selector) {
    case 0: return target.getExtArray((int)i);
    default: return target.insertNewExt((int)i);
    }
  }
}
