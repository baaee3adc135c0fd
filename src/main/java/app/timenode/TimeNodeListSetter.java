/*
 * Adapts one presentation time-node list to a BiConsumer that replaces the element at an Integer
 * position with a supplied node, for two kinds only: selector 0 sets a par node, and any other
 * value sets a video node.
 */
package app.timenode;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.presentationml.x2006.main.CTTLMediaNodeVideo;
import org.openxmlformats.schemas.presentationml.x2006.main.CTTLTimeNodeParallel;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTTimeNodeListImpl;

// setFooArray

  public final class TimeNodeListSetter implements BiConsumer//[Integer,Any]
  {
    public final int selector;
    public final CTTimeNodeListImpl timeNodeList;


    public TimeNodeListSetter(CTTimeNodeListImpl timeNodeList, int selector)
    { this.selector = selector;
      this.timeNodeList = timeNodeList;
    }


    @Override
    public final void accept(Object index, Object node)//Integer
    {
       switch(selector)
       {
         // The node is cast to the kind's interface type as an argument, so the wrong kind throws
         // ClassCastException before the list changes.
         case  0: timeNodeList.setParArray(((Integer)index).intValue(),(CTTLTimeNodeParallel)node); break;
         default: timeNodeList.setVideoArray(((Integer)index).intValue(),(CTTLMediaNodeVideo)node); break;
       }
    }
  }
