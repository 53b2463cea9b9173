package edu.ucla.loni.ccb.shapeviewer;

/**
 * Names a shape that the viewer host holds. The host hands these out through
 * IPluginCallback.getShapes().
 */
public class ShapeLabel
{
}
