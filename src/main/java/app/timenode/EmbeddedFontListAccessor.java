/*
 * Adapts an embedded-font list to a Function over Integer indexes.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTEmbeddedFontListImpl;

public final class EmbeddedFontListAccessor implements Function {
  public final CTEmbeddedFontListImpl target;
  public final int selector;
  public EmbeddedFontListAccessor(CTEmbeddedFontListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  /**
   * Selector 0 returns the existing entry at the index; any other selector inserts a new entry
   * there and returns that call's result.
   */
  @Override public Object apply(Object i) {
    switch(selector) {
    case 0: return target.getEmbeddedFontArray((int)i);
    default: return target.insertNewEmbeddedFont((int)i);
    }
  }
}
