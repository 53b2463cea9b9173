package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.attribute.AttributeSet;

/**
 * An indexed set of points, each a float array of coordinates, with the attributes of its points.
 */
public interface IPointSet
{
    int size();
    
    float[] getPoint(int index);
    
    void setPoint(int index, float[] coordinates);
    
    AttributeSet getAttributeSet();
}
