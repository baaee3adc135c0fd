/*
 * Adapts one presentation time-node list to a Function that takes an Integer position and either
 * reads or creates a child node of one kind. Selectors come in pairs for each kind k, in the order
 * seq, set, animScale, excl, cmd, audio, animMotion, anim, animClr, animEffect, animRot, par,
 * video. Selector 2k reads the existing element at the position, and 2k+1 inserts a new one there
 * and returns it. The same kind k is selector k in TimeNodeListRemover and TimeNodeListSizer.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTTimeNodeListImpl;

// getFooArrays, insertNewFoo

  public final class TimeNodeListGetter implements Function//[Integer,Any]
  {
    public final int selector;
    public final CTTimeNodeListImpl timeNodeList;


    public TimeNodeListGetter(CTTimeNodeListImpl timeNodeList, int selector)
    { this.selector = selector;
      this.timeNodeList = timeNodeList;
    }


    @Override
    public final Object apply(Object index)//Integer
    {
       // For example, selector 22 is 2 × 11, so it reads a par node, and 23 inserts one; the
       // matching count is TimeNodeListSizer selector 11. A null index fails on intValue() with
       // NullPointerException, and a non-Integer index fails with ClassCastException.
       switch(selector)
       {
         case  0: return timeNodeList.getSeqArray(((Integer)index).intValue());
         case  1: return timeNodeList.insertNewSeq(((Integer)index).intValue());
         case  2: return timeNodeList.getSetArray(((Integer)index).intValue());
         case  3: return timeNodeList.insertNewSet(((Integer)index).intValue());
         case  4: return timeNodeList.getAnimScaleArray(((Integer)index).intValue());
         case  5: return timeNodeList.insertNewAnimScale(((Integer)index).intValue());
         case  6: return timeNodeList.getExclArray(((Integer)index).intValue());
         case  7: return timeNodeList.insertNewExcl(((Integer)index).intValue());
         case  8: return timeNodeList.getCmdArray(((Integer)index).intValue());
         case  9: return timeNodeList.insertNewCmd(((Integer)index).intValue());
         case 10: return timeNodeList.getAudioArray(((Integer)index).intValue());
         case 11: return timeNodeList.insertNewAudio(((Integer)index).intValue());
         case 12: return timeNodeList.getAnimMotionArray(((Integer)index).intValue());
         case 13: return timeNodeList.insertNewAnimMotion(((Integer)index).intValue());
         case 14: return timeNodeList.getAnimArray(((Integer)index).intValue());
         case 15: return timeNodeList.insertNewAnim(((Integer)index).intValue());
         case 16: return timeNodeList.getAnimClrArray(((Integer)index).intValue());
         case 17: return timeNodeList.insertNewAnimClr(((Integer)index).intValue());
         case 18: return timeNodeList.getAnimEffectArray(((Integer)index).intValue());
         case 19: return timeNodeList.insertNewAnimEffect(((Integer)index).intValue());
         case 20: return timeNodeList.getAnimRotArray(((Integer)index).intValue());
         case 21: return timeNodeList.insertNewAnimRot(((Integer)index).intValue());
         case 22: return timeNodeList.getParArray(((Integer)index).intValue());
         case 23: return timeNodeList.insertNewPar(((Integer)index).intValue());
         case 24: return timeNodeList.getVideoArray(((Integer)index).intValue());
         // Reached by selector 25 and by every value not listed above, so a selector outside 0 to
         // 24 inserts a video node.
         default: return timeNodeList.insertNewVideo(((Integer)index).intValue());
       }
    }
  }
