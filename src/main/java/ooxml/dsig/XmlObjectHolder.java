/*
 * Marker subtype of XmlObject that adds no members of its own.
 */
package ooxml.dsig;

import org.apache.xmlbeans.XmlObject;

public interface XmlObjectHolder extends XmlObject {
    
}
