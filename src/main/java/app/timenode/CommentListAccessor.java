/*
 * Exposes a comment list's Cm entries through a Function whose selector is fixed at construction:
 * 0 reads the entry at the index passed to apply, and anything else inserts a new entry at that
 * index.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCommentListImpl;

public final class CommentListAccessor implements Function {
  public final CTCommentListImpl target;
  public final int selector;
  public CommentListAccessor(CTCommentListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    switch(selector) {
    case 0: return target.getCmArray((int)i);
    default: return target.insertNewCm((int)i);
    }
  }
}
