package edu.ucla.loni.ccb.shape.attribute;

/**
 * An attribute holding one float value per entry.
 */
public class FloatArrayAttribute implements IAttribute
{
    private String _id;
    
    private float[] _values;
    
    public FloatArrayAttribute(String id, float[] values)
    {
        _id = id;
        _values = values;
    }
    
    public float[] asFloat()
    {
        return _values;
    }
}
