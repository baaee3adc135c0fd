/*
 * Lets generic code read or insert CustData entries of one list by index; the selector chosen at
 * construction decides which, with 0 reading and every other value inserting.
 */
package app.timenode;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCustomerDataListImpl;

public final class CustomerDataListAccessor implements Function {
  public final CTCustomerDataListImpl target;
  public final int selector;
  public CustomerDataListAccessor(CTCustomerDataListImpl target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override public Object apply(Object i) {
    switch(selector) {
    case 0: return target.getCustDataArray((int)i);
    default: return target.insertNewCustData((int)i);
    }
  }
}
