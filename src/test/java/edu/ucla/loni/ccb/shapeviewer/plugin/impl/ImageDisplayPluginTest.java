/*
 * Drives ImageDisplayPlugin as a host would. Each test saves a file path and display settings in a
 * fresh Preferences node and starts the plugin through _start. It then inspects the Java 3D scene
 * under the plugin root, the sliders and labels of the plugin's panel, the bounding boxes and
 * errors passed to the callback, and the preferences written back. Slices are drawn either as a
 * grid of coloured quads, one per pixel, or as a single quad textured with the slice padded to
 * powers of two. The node is removed after each test.
 */
package edu.ucla.loni.ccb.shapeviewer.plugin.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.ucla.loni.ccb.shapeviewer.ShapeLabel;
import edu.ucla.loni.ccb.shapeviewer.plugin.IPluginCallback;
import edu.ucla.loni.imageio.TestVolumes;

import java.awt.Component;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.vecmath.Point3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.DataType;

public class ImageDisplayPluginTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    
    /**
     * A node of its own for each test, named from System.nanoTime, so saved slider values never
     * carry from one test to the next.
     */
    private Preferences _preferences;
    
    private File _volume;
    
    /**
     * Every bounding box the plugin reports, in order; tests read the last one, which belongs to
     * the latest start or redraw.
     */
    private List<BoundingBox> _boxes = new ArrayList<BoundingBox>();
    
    /**
     * Warnings and errors land here alike, so a test that expects a clean run asserts that the
     * list is empty.
     */
    private List<String> _errors = new ArrayList<String>();
    
    /** What a host hands the plugin: it keeps the bounding boxes and the errors. */
    private IPluginCallback _callback = new IPluginCallback()
    {
        public void debug(String message)
        {
        }
        
        public void warning(String message)
        {
            _errors.add(message);
        }
        
        public void error(String message)
        {
            _errors.add(message);
        }
        
        public void setBoundingBox(String pluginId, BoundingBox boundingBox)
        {
            // Each box must be reported under the plugin's own ID.
            assertEquals(ImageDisplayPlugin.ID, pluginId);
            _boxes.add(boundingBox);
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
    
    @Before
    public void setUp() throws Exception
    {
        _preferences = Preferences.userRoot().node("edu/ucla/loni/test/" + System.nanoTime());
        // Datatype 4, so the default volume is 5 x 4 x 3 signed shorts with x and y strides of 1.5
        // and 2.
        _volume = TestVolumes.writeAnalyze(_folder.getRoot(), "vol", ByteOrder.BIG_ENDIAN, 4);
        _preferences.put(ImageDisplayPlugin.FILE_PREFERENCE, _volume.getPath());
        // The image must be shown, or init draws no slice for the tests to inspect.
        _preferences.put(ImageDisplayPlugin.SHOW_IMAGE_PREFERENCE, "true");
    }
    
    @After
    public void tearDown() throws Exception
    {
        _preferences.removeNode();
    }
    
    /** Starts the plugin as its host does. */
    private ImageDisplayPlugin _start()
    {
        // The preferences are set before init, so the plugin starts with the saved file, slice,
        // transparency and texture setting.
        ImageDisplayPlugin plugin = new ImageDisplayPlugin(_callback);
        plugin.setPreferences(_preferences);
        plugin.init();
        return plugin;
    }
    
    /** The shape of the one slice under the plugin root. */
    private static Shape3D _slice(ImageDisplayPlugin plugin)
    {
        // The plugin root's first child holds the image, and exactly one slice branch group
        // wrapping the shape must be present.
        BranchGroup imageGroup = (BranchGroup) plugin.getPluginRoot().getChild(0);
        assertEquals(1, imageGroup.numChildren());
        return (Shape3D) ((BranchGroup) imageGroup.getChild(0)).getChild(0);
    }
    
    private static float[] _coordinates(Shape3D shape)
    {
        // getCoordinates fills x, y and z for each vertex in order, so the array is three floats
        // per vertex.
        GeometryArray geometry = (GeometryArray) shape.getGeometry();
        float[] coordinates = new float[geometry.getVertexCount() * 3];
        geometry.getCoordinates(0, coordinates);
        return coordinates;
    }
    
    /**
     * Sliders are returned in panel order; the tests treat index 0 as the slice slider and index 1
     * as transparency, as the saved preferences confirm.
     */
    private static JSlider[] _sliders(ImageDisplayPlugin plugin)
    {
        List<JSlider> sliders = new ArrayList<JSlider>();
        for (Component component : plugin.getPanel().getComponents())
        {
            if (component instanceof JSlider)
            {
                sliders.add((JSlider) component);
            }
        }
        return sliders.toArray(new JSlider[0]);
    }
    
    /** The texts of the slice information panel's labels. */
    private static List<String> _information(ImageDisplayPlugin plugin)
    {
        List<String> information = new ArrayList<String>();
        for (Component panel : plugin.getPanel().getComponents())
        {
            // Only this panel's labels are collected; each of its components is cast to JLabel.
            if (panel instanceof ImageSliceInformationPanel)
            {
                for (Component label : ((ImageSliceInformationPanel) panel).getComponents())
                {
                    information.add(((JLabel) label).getText());
                }
            }
        }
        return information;
    }
    
    @Test
    public void showsTheSavedVolumeAsAGridOfColouredCells()
    {
        ImageDisplayPlugin plugin = _start();
        
        // The saved slice (64 by default) is clamped to the last one, 2, at z = 2 * 2.5.
        float[] coordinates = _coordinates(_slice(plugin));
        // 5 x 4 cells, each a quad of 4 vertices with 3 coordinates, give 240 floats.
        assertEquals(5 * 4 * 4 * 3, coordinates.length);
        for (int i = 0; i < coordinates.length; i += 3)
        {
            // x stays within 5 * 1.5 = 7.5, y within 4 * 2 = 8, and every vertex lies on the slice
            // plane z = 5.
            assertTrue(coordinates[i] >= 0 && coordinates[i] <= 7.5f);
            assertTrue(coordinates[i + 1] >= 0 && coordinates[i + 1] <= 8f);
            assertEquals(5f, coordinates[i + 2], 0f);
        }
        // The last cell's far corner.
        assertEquals(7.5f, coordinates[coordinates.length - 6], 0f);
        // Each cell lists its corners as low-low, high-low, high-high, low-high, so length - 6 and
        // length - 5 are x and y of the last cell's third vertex.
        assertEquals(8f, coordinates[coordinates.length - 5], 0f);
        
        // Slice 2 runs from black at pixel (0, 0) to white at (4, 3), cell 19; the cells are
        // opaque, the appearance carries the transparency.
        GeometryArray geometry = (GeometryArray) _slice(plugin).getGeometry();
        // Four floats per vertex and four vertices per cell put cell c at c * 16; pixel (4, 3) is
        // cell 4 + 3 * 5 = 19.
        float[] colors = new float[geometry.getVertexCount() * 4];
        geometry.getColors(0, colors);
        assertArrayEquals(new float[] {0, 0, 0, 1}, Arrays.copyOfRange(colors, 0, 4), 0f);
        assertArrayEquals(new float[] {1, 1, 1, 1}, Arrays.copyOfRange(colors, 19 * 16, 19 * 16 + 4), 0f);
        
        BoundingBox box = _boxes.get(_boxes.size() - 1);
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        box.getLower(lower);
        box.getUpper(upper);
        // The box is flat in z, spanning the whole 7.5 x 8 slice at z = 5.
        assertEquals(new Point3d(0, 0, 5), lower);
        assertEquals(new Point3d(7.5, 8, 5), upper);
        
        List<String> information = _information(plugin);
        assertTrue(information.toString(), information.containsAll(Arrays.asList(
            "Image Type: analyze", "starts: # 0.0,0.0,5.0", "stops : # 7.5,8.0,5.0")));
        assertTrue(_errors.toString(), _errors.isEmpty());
    }
    
    @Test
    public void sizesNiftiAndMincSlicesFromTheirMetadata() throws Exception
    {
        File[] volumes = {
            TestVolumes.writeNifti(_folder.getRoot(), "vol", ByteOrder.LITTLE_ENDIAN, 16),
            TestVolumes.writeMinc(_folder.getRoot(), "vol", DataType.SHORT, "signed__")};
        // Both end 7.5 x 8 from their start; the MINC volume starts at (-3, 0, 10).
        double[][] lowers = {{0, 0, 5}, {-3, 0, 15}};
        for (int i = 0; i < volumes.length; i++)
        {
            _preferences.put(ImageDisplayPlugin.FILE_PREFERENCE, volumes[i].getPath());
            _start();
            Point3d lower = new Point3d();
            Point3d upper = new Point3d();
            _boxes.get(_boxes.size() - 1).getLower(lower);
            _boxes.get(_boxes.size() - 1).getUpper(upper);
            assertEquals(new Point3d(lowers[i]), lower);
            // The upper corner adds 7.5 in x and reaches y = 8, with the same z as the lower
            // corner.
            assertEquals(new Point3d(lowers[i][0] + 7.5, 8, lowers[i][2]), upper);
        }
        assertTrue(_errors.toString(), _errors.isEmpty());
    }
    
    @Test
    public void texturedSliceIsOneQuadPaddedToPowersOfTwo()
    {
        // With texture mapping on, the slice becomes one quad instead of a grid of cells.
        _preferences.put(ImageDisplayPlugin.TEXTURE_MAP_PREFERENCE, "true");
        ImageDisplayPlugin plugin = _start();
        Shape3D quad = _slice(plugin);
        
        float[] coordinates = _coordinates(quad);
        float maxX = 0;
        float maxY = 0;
        for (int i = 0; i < coordinates.length; i += 3)
        {
            maxX = Math.max(maxX, coordinates[i]);
            maxY = Math.max(maxY, coordinates[i + 1]);
        }
        // 5 x 4 pixels padded to 8 x 4.
        assertEquals(8 * 1.5f, maxX, 0f);
        // The quad spans the padded size in world units: 8 * 1.5 = 12 wide and 4 * 2 = 8 high,
        // since 4 is already a power of two.
        assertEquals(4 * 2f, maxY, 0f);
        assertEquals(8, quad.getAppearance().getTexture().getImage(0).getWidth());
        assertEquals(4, quad.getAppearance().getTexture().getImage(0).getHeight());
        assertTrue(_information(plugin).toString(), _information(plugin).contains("Image Type: analyze"));
        assertTrue(_errors.toString(), _errors.isEmpty());
    }
    
    @Test
    public void slidersRedrawAndTheirValuesAreSavedAndRestored()
    {
        ImageDisplayPlugin plugin = _start();
        JSlider[] sliders = _sliders(plugin);
        // Each slider change redraws the slice and saves its value to the preferences.
        sliders[0].setValue(0);
        sliders[1].setValue(30);
        
        // Slice 0 puts the first vertex at z = 0.
        assertEquals(0f, _coordinates(_slice(plugin))[2], 0f);
        // Java 3D draws a vertex with its alpha times one less the appearance's transparency.
        GeometryArray geometry = (GeometryArray) _slice(plugin).getGeometry();
        float[] colors = new float[geometry.getVertexCount() * 4];
        geometry.getColors(0, colors);
        float transparency =
            _slice(plugin).getAppearance().getTransparencyAttributes().getTransparency();
        // A slider value of 30 must give an opacity of 0.7, whether it is held in the vertex alpha
        // or in the appearance.
        assertEquals(0.7f, colors[3] * (1 - transparency), 1e-6f);
        assertEquals("0", _preferences.get(ImageDisplayPlugin.SLICE__PREFERENCE, null));
        assertEquals("30", _preferences.get(ImageDisplayPlugin.TRANSPARENCY_PREFERENCE, null));
        // The file is saved back as an absolute path.
        assertEquals(_volume.getAbsolutePath(),
            _preferences.get(ImageDisplayPlugin.FILE_PREFERENCE, null));
        
        // A new plugin started from the same preferences restores both slider positions.
        JSlider[] restored = _sliders(_start());
        assertEquals(0, restored[0].getValue());
        assertEquals(30, restored[1].getValue());
    }
    
    @Test
    public void selectingAFileGoesToItsMiddleSliceAndTheFilterTakesTheVolumeSuffixes()
    {
        ImageDisplayPlugin plugin = _start();
        // Selecting the file with true moves to the middle slice, which is 1 of the slices 0 to 2.
        plugin._selectImageVolume(_volume, true);
        assertEquals(1, _sliders(plugin)[0].getValue());
        
        ImageDisplayPlugin.ImageIOFileFilter filter = plugin.new ImageIOFileFilter(_callback);
        // The volume suffixes match regardless of case, so A.MNC passes.
        for (String name : new String[] {"a.hdr", "a.img", "a.nii", "A.MNC"})
        {
            assertTrue(name, filter.accept(new File(name)));
        }
        assertFalse(filter.accept(new File("a.txt")));
        // Folders pass the filter, so a chooser can still browse into them.
        assertTrue(filter.accept(_folder.getRoot()));
    }
    
    @Test
    public void draggingTheSliceSliderWithNoReadableFileDrawsNothing() throws Exception
    {
        // A text file gives the plugin nothing it can read.
        _preferences.put(ImageDisplayPlugin.FILE_PREFERENCE, _folder.newFile("a.txt").getPath());
        ImageDisplayPlugin plugin = _start();
        JSlider slider = _sliders(plugin)[0];
        // The slider reports that it is still being dragged while its value changes, and the image
        // group must stay empty.
        slider.setValueIsAdjusting(true);
        slider.setValue(1);
        assertEquals(0, ((BranchGroup) plugin.getPluginRoot().getChild(0)).numChildren());
    }
    
    @Test
    public void texturePadsASliceOfACustomImageType() throws Exception
    {
        // A 16-bit RGB PNG reads back as TYPE_CUSTOM.
        ColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
            false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        File png = _folder.newFile("rgb.png");
        ImageIO.write(new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(5, 3),
            false, null), "png", png);
        _preferences.put(ImageDisplayPlugin.FILE_PREFERENCE, png.getPath());
        _preferences.put(ImageDisplayPlugin.TEXTURE_MAP_PREFERENCE, "true");
        // 5 x 3 pixels pad to 8 x 4, the next powers of two in each direction.
        Shape3D quad = _slice(_start());
        assertEquals(8, quad.getAppearance().getTexture().getImage(0).getWidth());
        assertEquals(4, quad.getAppearance().getTexture().getImage(0).getHeight());
    }
    
    @Test
    public void gridSurfaceCellsSpanTheirStridesAndTakeTheirColour()
    {
        // Four RGBA floats per cell: cell 0 is black with alpha 0, and cell 1 is (0.25, 0.5, 0.75,
        // 1).
        float[] colors = {0, 0, 0, 0, 0.25f, 0.5f, 0.75f, 1};
        Shape3D grid = new ImageDisplayPlugin(_callback).createGridSurface(
            new float[] {1, 2, 3}, new float[] {0.5f, 2, 0}, new int[] {2, 1, 1}, colors);
        QuadArray cells = (QuadArray) grid.getGeometry();
        // 2 x 1 cells at 4 vertices each make 8 vertices.
        assertEquals(8, cells.getVertexCount());
        
        // Cell (1, 0): x from 1.5 to 2, y from 2 to 4, at z = 3.
        float[] coordinates = _coordinates(grid);
        // Floats 12 to 23 are cell 1's corners, low-low, high-low, high-high and low-high; a z
        // stride of 0 keeps every corner at the start z of 3.
        assertArrayEquals(new float[] {1.5f, 2, 3, 2, 2, 3, 2, 4, 3, 1.5f, 4, 3},
            Arrays.copyOfRange(coordinates, 12, 24), 0f);
        float[] vertexColors = new float[8 * 4];
        cells.getColors(0, vertexColors);
        // All four vertices of cell 1 carry that cell's RGBA unchanged.
        for (int vertex = 4; vertex < 8; vertex++)
        {
            assertArrayEquals(new float[] {0.25f, 0.5f, 0.75f, 1},
                Arrays.copyOfRange(vertexColors, vertex * 4, vertex * 4 + 4), 0f);
        }
    }
}
