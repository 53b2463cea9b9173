package edu.ucla.loni.ccb.shapeviewer.plugin;

/**
 * What the host knows of a plugin: its id, the text of its menu entry and its version.
 */
public class PluginInfo
{
    private String _id;
    
    private String _menuText;
    
    private String _version;
    
    public PluginInfo(String id, String menuText, String version)
    {
        _id = id;
        _menuText = menuText;
        _version = version;
    }
    
    public String getID()
    {
        return _id;
    }
}
