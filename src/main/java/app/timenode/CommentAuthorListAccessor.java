/*
 * Gives a Function view of a comment-author list: selector 0 makes apply read the CmAuthor entry
 * at an index, and any other selector inserts a new one there.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCommentAuthorListImpl;

public final class CommentAuthorListAccessor implements Function {
  public final CTCommentAuthorListImpl target;
  public final int selector;
  public CommentAuthorListAccessor(CTCommentAuthorListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    switch(selector) {
    // The index must arrive as an Integer, since a null fails unboxing and any other number type
    // fails the cast.
    case 0: return target.getCmAuthorArray((int)i);
    default: return target.insertNewCmAuthor((int)i);
    }
  }
}
