package mapper.config;

import model.BaseType;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Base class for type representations built around a raw {@link Class}.
 * The hash code is computed once from the class name.
 */
public abstract class TypeBase extends BaseType
    implements Serializable, Type
{
    /*
    /**********************************************************************
    /* Basic type configuration
    /**********************************************************************
     */

    /**
     * Type-erased Class this type represents.
     */
    public final Class rawClass;

    /**
     * Handler associated with this type; always null here.
     */
    public final Object valueHandler;

    /**
     * Type handler associated with this type; always null here.
     */
    public final Object typeHandler;

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    /**
     * @param cls raw Java type this instance represents.
     */
    public TypeBase(Class cls) {
        // A null class fails here with a NullPointerException from getName.
        rawClass = cls;
        // The hash is fixed at construction from the raw class name, so two types over the same
        // class always hash alike.
        hash = cls.getName().hashCode() + 0;
        valueHandler = null;
        typeHandler = null;
    }

   /**
     * Method that can be used to serialize type into a textual string.
     *
     * @param sb StringBuilder to append serialization information to
     *
     * @return StringBuilder for call chaining
     */
    public abstract StringBuilder appendSignature(StringBuilder sb);

    /*
    /**********************************************************************
    /* Standard methods
    /**********************************************************************
     */
    
    /**
     * Sub-classes MUST override it correctly.
     */
    @Override
    public abstract boolean equals(Object o);

    /**
     * This is final and depends only on the raw class name. A subclass's equals may return true
     * only for types whose raw classes have the same name, or the hash contract breaks.
     */
    @Override
    public final int hashCode() { return hash; }
    public final int hash;
}
