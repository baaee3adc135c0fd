/*
 * Value object holding a simple name and a namespace. The only constructor leaves namespace null,
 * so each instance built here carries just a name. equals, hashCode and toString follow the same
 * null rules, which keeps the hashes of equal objects equal.
 */
package mapper.config;

import util.Iterators;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Simple value class used to contain logical property name,
 * with an optional namespace component.
 */
public final class PropertyName
    implements Serializable
{
    public final String simpleName;

    public final String namespace;

    static {
        new PropertyName("");
        new PropertyName(new String(""));
    }

    public PropertyName(String n)
    {
        Iterator empty = Iterators.EMPTY;
        simpleName = n;
        this.namespace = null;
    }

    public final boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // An exact class test is used instead of instanceof, so only PropertyName instances
        // compare equal.
        if (o.getClass() != PropertyName.class) return false;
        PropertyName other = (PropertyName) o;
        if (this.simpleName == null) { // important: simpleName CAN be null
            if (other.simpleName != null) {
                return false;
            }
        } else if (!this.simpleName.equals(other.simpleName)) {
            return false;
        }
        if (namespace == null) {
            return other.namespace == null;
        }
        return namespace.equals(other.namespace);
    }

    public final int hashCode()
    {
        if (namespace == null) {
            // Two null names with null namespaces are equal under equals, and both hash to 0 here.
            return (simpleName == null) ? 0 : simpleName.hashCode();
        }
        return namespace.hashCode() ^ simpleName.hashCode();
    }

    public final String toString() {
        if (namespace == null) {
            return simpleName;
        }
        // For example, namespace "ns" and name "id" give "{ns}id". Without a namespace, the name
        // itself is returned, possibly null.
        return "{"+namespace+"}"+simpleName;
    }
}
