package edu.ucla.loni.ccb.shape.attribute;

/**
 * An attribute holding a tuple of float values per entry, such as a colour.
 */
public class FloatTupleArrayAttribute implements IAttribute
{
    private String _id;
    
    private float[][] _values;
    
    public FloatTupleArrayAttribute(String id, float[][] values)
    {
        _id = id;
        _values = values;
    }
    
    public float[][] asFloat()
    {
        return _values;
    }
}
