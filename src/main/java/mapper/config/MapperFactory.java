package mapper.config;

import core.Codec;
import core.CodecFactory;

/**
 * {@link CodecFactory} bound to an {@link ObjectMapper}.
 */
public final class MapperFactory
    extends CodecFactory
{
    /*
    /**********************************************************************
    /* Construction, initialization
    /********************************************************************** 
     */

    public MapperFactory(ObjectMapper mr)
    {
        // Java requires the superclass call first, so the null check comes after it.
        super(mr);
        if (mr == null) { // create a mapper bound to this factory
            // The new mapper sees this factory with no mapper yet and binds itself to it.
            setMapper(new ObjectMapper(this));
        }
    }

    /*
    /**********************************************************************
    /* Overridden methods
    /********************************************************************** 
     */

    @Override
    public final Codec getMapper() {
        // This cast fails unless the bound codec is an ObjectMapper; a null passes through.
        return ((ObjectMapper) _mapper);
    }
}
