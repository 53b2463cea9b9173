package edu.ucla.loni.ccb.shapeviewer;

import edu.ucla.loni.ccb.shapeviewer.plugin.IPluginCallback;
import edu.ucla.loni.ccb.shapeviewer.plugin.impl.ImageDisplayPlugin;

import java.io.File;
import java.util.prefs.Preferences;

import javax.media.j3d.BoundingBox;
import javax.swing.JFrame;

/**
 * A stand-in for the 3-D viewer host that loads ImageDisplayPlugin; it is not that host. It does
 * the host's part and no more: it hands the plugin a callback that prints what the plugin tells
 * it, gives the plugin its Preferences node, calls init() and shows the plugin's panel. Nothing
 * renders the plugin's scene graph: the printed bounding box shows what was built.
 * <p>
 * Usage: HostStandIn [VOLUME]. A volume's path is first stored in the preferences with "Show
 * Image" on; without one, the plugin restores what it saved the last time.
 */
public class HostStandIn
{
    public static void main(String[] args)
    {
        IPluginCallback callback = new IPluginCallback()
        {
            public void debug(String message)
            {
                System.out.println("debug: " + message);
            }
            
            public void warning(String message)
            {
                System.out.println("warning: " + message);
            }
            
            public void error(String message)
            {
                System.out.println("error: " + message);
            }
            
            public void setBoundingBox(String pluginId, BoundingBox boundingBox)
            {
                System.out.println("bounding box of " + pluginId + ": " + boundingBox);
            }
            
            public ShapeLabel[] getShapes()
            {
                return new ShapeLabel[0];
            }
            
            public Object getShape(ShapeLabel label)
            {
                return null;
            }
            
            public void shapeChanged(ShapeLabel label)
            {
            }
        };
        
        ImageDisplayPlugin plugin = new ImageDisplayPlugin(callback);
        Preferences preferences = Preferences.userNodeForPackage(ImageDisplayPlugin.class);
        if (args.length > 0)
        {
            preferences.put(ImageDisplayPlugin.FILE_PREFERENCE, new File(args[0]).getAbsolutePath());
            preferences.put(ImageDisplayPlugin.SHOW_IMAGE_PREFERENCE, "true");
        }
        plugin.setPreferences(preferences);
        plugin.init();
        
        JFrame frame = new JFrame(plugin.getInfo().getID());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(plugin.getPanel());
        frame.pack();
        frame.setVisible(true);
    }
}
