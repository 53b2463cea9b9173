package edu.ucla.loni.ccb.shapeviewer.plugin;

import edu.ucla.loni.ccb.shapeviewer.ShapeLabel;

import javax.media.j3d.BoundingBox;

/**
 * The services that the viewer host gives a plugin. The host hands an implementation to the
 * plugin when it creates it.
 */
public interface IPluginCallback
{
    void debug(String message);
    
    void warning(String message);
    
    void error(String message);
    
    /**
     * Tells the host the extent of what the plugin shows. A later box for the same plugin id
     * replaces the earlier one.
     */
    void setBoundingBox(String pluginId, BoundingBox boundingBox);
    
    ShapeLabel[] getShapes();
    
    Object getShape(ShapeLabel label);
    
    /**
     * Tells the host that the plugin changed the labelled shape.
     */
    void shapeChanged(ShapeLabel label);
}
