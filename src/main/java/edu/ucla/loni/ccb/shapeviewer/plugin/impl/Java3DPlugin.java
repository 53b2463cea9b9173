package edu.ucla.loni.ccb.shapeviewer.plugin.impl;

import edu.ucla.loni.ccb.shapeviewer.plugin.IPluginCallback;
import edu.ucla.loni.ccb.shapeviewer.plugin.PluginInfo;

import java.awt.Font;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;

/**
 * Base class of the plugins that show their content in the viewer's Java 3D scene. The host adds
 * the plugin root to its scene and serves the plugin through the callback.
 */
public abstract class Java3DPlugin {

    /** The plugin's one root, which the host adds to its scene. */
    protected BranchGroup _branchGroup;

    protected IPluginCallback _pluginManager;

    protected PluginInfo _info;

    /**
     * Returns the plugin root, made on the first call.
     */
    public BranchGroup getPluginRoot() {
        if (_branchGroup == null) {
            _branchGroup = new BranchGroup();
        }
        return _branchGroup;
    }

    public PluginInfo getInfo() {
        return _info;
    }

    /** Font of the "Plugin id:" label on the plugin's panel. */
    public Font getPluginIDFont() {
        return new Font(Font.SANS_SERIF, Font.ITALIC, 10);
    }

    /**
     * Builds a flat grid of counts[0] x counts[1] quad cells at z = starts[2]. Cell (w, h) spans
     * starts[0] + w*strides[0] to starts[0] + (w+1)*strides[0] in x, and likewise in y, and all
     * four of its corners take the RGBA at colors[(h*counts[0] + w)*4].
     */
    public Shape3D createGridSurface(float[] starts, float[] strides, int[] counts, float[] colors) {
        int numCells = counts[0] * counts[1];
        float[] coordinates = new float[numCells * 4 * 3];
        float[] vertexColors = new float[numCells * 4 * 4];
        int coordinateIndex = 0;
        int colorIndex = 0;
        for (int h = 0; h < counts[1]; h++) {
            float bottom = starts[1] + h * strides[1];
            float top = starts[1] + (h + 1) * strides[1];
            for (int w = 0; w < counts[0]; w++) {
                float left = starts[0] + w * strides[0];
                float right = starts[0] + (w + 1) * strides[0];
                // Counter-clockwise from the lower left corner.
                float[] corners = {left, bottom, right, bottom, right, top, left, top};
                int cellColor = (h * counts[0] + w) * 4;
                for (int corner = 0; corner < 4; corner++) {
                    coordinates[coordinateIndex++] = corners[corner * 2];
                    coordinates[coordinateIndex++] = corners[corner * 2 + 1];
                    coordinates[coordinateIndex++] = starts[2];
                    System.arraycopy(colors, cellColor, vertexColors, colorIndex, 4);
                    colorIndex += 4;
                }
            }
        }
        QuadArray grid = new QuadArray(numCells * 4, QuadArray.COORDINATES | QuadArray.COLOR_4);
        grid.setCoordinates(0, coordinates);
        grid.setColors(0, vertexColors);
        return new Shape3D(grid);
    }
}
