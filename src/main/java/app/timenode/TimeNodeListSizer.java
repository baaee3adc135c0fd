/*
 * Adapts one presentation time-node list to a Supplier that returns, boxed as an Integer, how many
 * children of one kind the list holds when each call is made.
 */
package app.timenode;

import java.util.function.Supplier;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTTimeNodeListImpl;

// sizeOfFooArrays

  public final class TimeNodeListSizer implements Supplier
  {
    public final int selector;
    public final CTTimeNodeListImpl timeNodeList;


    public TimeNodeListSizer(CTTimeNodeListImpl timeNodeList, int selector)
    { this.selector = selector;
      this.timeNodeList = timeNodeList;
    }


    @Override
    public final Object get()
    {
       // Numbering matches TimeNodeListRemover and is half the getter's selector: selector 11
       // counts par nodes, which the getter reads with 22. Anything above 11 or below 0 counts
       // video nodes.
       switch(selector)
       {
         case  0: return timeNodeList.sizeOfSeqArray();
         case  1: return timeNodeList.sizeOfSetArray();
         case  2: return timeNodeList.sizeOfAnimScaleArray();
         case  3: return timeNodeList.sizeOfExclArray();
         case  4: return timeNodeList.sizeOfCmdArray();
         case  5: return timeNodeList.sizeOfAudioArray();
         case  6: return timeNodeList.sizeOfAnimMotionArray();
         case  7: return timeNodeList.sizeOfAnimArray();
         case  8: return timeNodeList.sizeOfAnimClrArray();
         case  9: return timeNodeList.sizeOfAnimEffectArray();
         case 10: return timeNodeList.sizeOfAnimRotArray();
         case 11: return timeNodeList.sizeOfParArray();
         default: return timeNodeList.sizeOfVideoArray();
       }
    }
  }
