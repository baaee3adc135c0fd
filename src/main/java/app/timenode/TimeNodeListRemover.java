/*
 * Adapts one presentation time-node list to a Consumer that deletes the child node at a given
 * Integer position for one node kind. The selector uses the same numbering as TimeNodeListSizer.
 */
package app.timenode;

import java.util.function.Consumer;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTTimeNodeListImpl;

// removeFoo

  public final class TimeNodeListRemover implements Consumer
  {
    public final int selector;
    public final CTTimeNodeListImpl timeNodeList;


    public TimeNodeListRemover(CTTimeNodeListImpl timeNodeList, int selector)
    { this.selector = selector;
      this.timeNodeList = timeNodeList;
    }


    @Override
    public final void accept(Object index)//Integer
    {
       // Selector 11 removes a par node, the kind that TimeNodeListGetter reads with 22 and
       // inserts with 23. Any value from 12 up, and any negative value, removes a video node. A
       // null or non-Integer index throws before anything is removed.
       switch(selector)
       {
         case  0: timeNodeList.removeSeq(((Integer)index).intValue()); break;
         case  1: timeNodeList.removeSet(((Integer)index).intValue()); break;
         case  2: timeNodeList.removeAnimScale(((Integer)index).intValue()); break;
         case  3: timeNodeList.removeExcl(((Integer)index).intValue()); break;
         case  4: timeNodeList.removeCmd(((Integer)index).intValue()); break;
         case  5: timeNodeList.removeAudio(((Integer)index).intValue()); break;
         case  6: timeNodeList.removeAnimMotion(((Integer)index).intValue()); break;
         case  7: timeNodeList.removeAnim(((Integer)index).intValue()); break;
         case  8: timeNodeList.removeAnimClr(((Integer)index).intValue()); break;
         case  9: timeNodeList.removeAnimEffect(((Integer)index).intValue()); break;
         case 10: timeNodeList.removeAnimRot(((Integer)index).intValue()); break;
         case 11: timeNodeList.removePar(((Integer)index).intValue()); break;
         default: timeNodeList.removeVideo(((Integer)index).intValue()); break;
       }
    }
  }
