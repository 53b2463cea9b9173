package edu.ucla.loni.ccb.shape;

import edu.ucla.loni.ccb.shape.geometry.IPointSet;

/**
 * A shape that the viewer host holds, known to a plugin through its vertices.
 */
public abstract class Shape
{
    public abstract IPointSet getVertices();
}
