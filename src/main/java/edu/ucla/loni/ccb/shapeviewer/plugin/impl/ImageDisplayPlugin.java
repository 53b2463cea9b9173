package edu.ucla.loni.ccb.shapeviewer.plugin.impl;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.image.TextureLoader;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.AnalyzeMetadataReader;
import edu.ucla.loni.ccb.shapeio.reader.MetadataReader;
import edu.ucla.loni.ccb.shapeio.reader.MincMetadataReader;
import edu.ucla.loni.ccb.shapeio.reader.NiftiMetadataReader;
import edu.ucla.loni.ccb.shapeio.reader.exception.MetadataStructureException;
import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;
import edu.ucla.loni.ccb.shapeviewer.ShapeLabel;
import edu.ucla.loni.ccb.shapeviewer.plugin.IPluginCallback;
import edu.ucla.loni.ccb.shapeviewer.plugin.PluginInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Random;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

/**
 * An imaging plugin for displaying an image in the viewer. 
 */
public class ImageDisplayPlugin extends Java3DPlugin implements
        ActionListener, ChangeListener {
	
	private static final String PLUGIN_MENU_TEXT = "Image Display";
	public static final String FILE_PREFERENCE = "file";
	public static final String TRANSPARENCY_PREFERENCE = "transparency";
	public static final String TEXTURE_MAP_PREFERENCE = "useTextureMap";
	public static final String SHOW_IMAGE_PREFERENCE = "show";
	public static final String DEFAULT_TRANSPARENCY = "50";
	public static final String DEBUG_PREFERENCE = "debug";
	public static final String DEFAULT_SLICE = "64";
	public static final String SLICE__PREFERENCE = "slice";

    public static final String ID =
        "ImageDisplay_Plugin_v1.0";

    public static final String VERSION = "1.0";

    /**
     * Selection command for the checkboxes.
     */
    private static final String SHOW__IMAGE = "ShowImage";
    private static final String SELECT_IMAGE_FILE = "SelectImage";
    private static final String SELECT_METHOD = "SelectRenderMethod";
    
    private Preferences _preferences;

    private JCheckBox _visible;
    private JPanel _guiPanel;

    private JTextArea _imageFileDisplay;
    private JLabel _sliceNumber;
    private JSlider _sliceNumberSlider;
    private JSlider _transparencySlider;
    private JLabel _transparencyLabel;
    private int _maxTransparency = 100; // (fully transparent)
    private int _minTransparency = 0; // (fully opaque)
    private JCheckBox _textureMapRender;
    private ImageSliceInformationPanel _sliceInformationPanel;
    private BranchGroup _imageBranchGroup;
    
    // For current (default) settings are 50% visible.
    private float _transparency = 0.5f; 
    
    private int _transparencyMode = TransparencyAttributes.SCREEN_DOOR; // Can also be FASTEST or BLENDED

    private ImageReader _imageReader;
    private File _imageFile;
    private NumberFormat _nf;

    boolean _initialized = false;
    
    boolean _debug = true;

    protected ClassLoader pluginClassLoader = this.getClass().getClassLoader();

    /**
     * The default constructor.
     */
    public ImageDisplayPlugin() {

        _nf = NumberFormat.getInstance();
        _nf.setMaximumFractionDigits(2);

        _initJava3D();

        _guiPanel = _initPanel();

        _info = new PluginInfo(ID, PLUGIN_MENU_TEXT, VERSION);
        
        // Register image volume SPIs so that the ImageIO reader can identify our
        // classes.
        ImageDisplayUtil.registerImageVolumeSPIS();
        
        
    }
    
    public ImageDisplayPlugin(IPluginCallback pluginManager) {

        _pluginManager = pluginManager;
        
        _nf = NumberFormat.getInstance();
        _nf.setMaximumFractionDigits(2);

        _initJava3D();

        _guiPanel = _initPanel();

        _info = new PluginInfo(ID, PLUGIN_MENU_TEXT, VERSION);
        
        ImageDisplayUtil.registerImageVolumeSPIS();
        
        
    }
    

    /**
     * This is called after all the plugins have been setup
     */
    public void init() {
        // Slider events are ignored until this flag is set. Rendering here covers a volume that
        // was already loaded and shown before setup finished.
        _initialized = true;
        if (_visible.isSelected() && _imageReader!=null) {
            _guiControlChanged();
        }
    }

    /**
     * This is setting the Preferences node for the plugin
     */
    public void setPreferences(Preferences preferences) {
        // The file is loaded before the slice value is applied so that the slider's maximum
        // already matches the volume's slice count. JSlider clamps the saved slice into
        // 0..numImages-1. Passing false keeps the saved slice instead of jumping to the middle.
        _preferences = preferences;
        String emptyString = "";
        String value = preferences.get(FILE_PREFERENCE, emptyString);
        if (!value.equals(emptyString)) {
            File volumeFile = new File(value);
            if (volumeFile.exists()) {
                _selectImageVolume(volumeFile, false);
            } else {
                _pluginManager.warning("File does not exist: " + volumeFile);
            }
        }
        String sliderValue = preferences.get(TRANSPARENCY_PREFERENCE,DEFAULT_TRANSPARENCY);
        // Stored slider values must be decimal integers, because Integer.parseInt throws
        // otherwise. Slider changes here do not render, because stateChanged ignores events until
        // init has run.
        _transparencySlider.setValue(Integer.parseInt(sliderValue));
        _updateTransparencyPercentage();
        
        sliderValue = preferences.get(SLICE__PREFERENCE,DEFAULT_SLICE);
        _sliceNumberSlider.setValue(Integer.parseInt(sliderValue));
        
        
        value = preferences.get(DEBUG_PREFERENCE, emptyString);
        if (!value.equals(emptyString)) {
        	// The debug flag keeps its default unless a value was stored.
        	_debug = Boolean.parseBoolean(value);
        }
        value = preferences.get(SHOW_IMAGE_PREFERENCE, emptyString);
        // A missing value parses as false, so the image starts hidden and texture mapping starts
        // off.
        boolean showPref = Boolean.parseBoolean(value);
        _visible.setSelected(showPref);
        
        
        value = preferences.get(TEXTURE_MAP_PREFERENCE, emptyString);
        boolean useTextureMap = Boolean.parseBoolean(value);
        _textureMapRender.setSelected(useTextureMap);
        // This renders with the restored settings if "Show Image" is selected, and writes the same
        // values back to the preferences.
        _guiControlChanged();
        
    }

    /**
     * Returns the user interface panel for this plugin.
     * 
     * @return the GUI panel
     */
    public JPanel getPanel() {
        return _guiPanel;
    }

    /**
     * Handles checkbox state changes.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals(SHOW__IMAGE)) {
			if (!_visible.isSelected()) {
				// Hiding drops the slice from the scene at once. Showing rebuilds it from the
				// current file, slice and transparency.
				_imageBranchGroup.removeAllChildren();
			} else { // Show the selected file
				_guiControlChanged();
			}
        } else if (cmd.equals(SELECT_IMAGE_FILE)) {
            selectImageVolume();
            _guiControlChanged();
        }
        else if (cmd.equals(SELECT_METHOD)) {
            _guiControlChanged();
        }
        // Preferences are saved after every action, so setPreferences must have run before any
        // control is used.
        _updatePreferences();
    }

    /**
     * Handles slider changes.
     */
    public void stateChanged(ChangeEvent e) {
    	// Right now, the only components that can generate state changed
        // are the sliders.
    	if (_initialized) {
			Object stateChangeSource = e.getSource();
			if (stateChangeSource instanceof JSlider) {
				_guiControlChanged();
			}
		}
    }
    
    /** Prompt for file selection. */
    public void selectImageVolume() {
    	
    	String currentDir = System.getProperty("user.dir");
    	if (_imageFile!=null) {
    		currentDir = _imageFile.getParentFile().toString();
    	}
    	
    	JFileChooser chooser = new JFileChooser(currentDir);
    	ImageIOFileFilter filter = new ImageIOFileFilter(_pluginManager);
    	chooser.setFileFilter(filter);
    	int returnVal = chooser.showOpenDialog(_guiPanel);
    	
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		File selectedFile = chooser.getSelectedFile();
    		_selectImageVolume(selectedFile, true);
    	}
    }
    
    /**
     * Sets the selected image file stored and sets up the initial image. 
     * @param imageVolumeFile Selected image file.
     * @param displayMiddleSlice If true, sets the initial position of the slider to the center 
     * of the selected image. Otherwise, the previous value of the slider is unchanged.
     */
    protected void _selectImageVolume(File imageVolumeFile, boolean displayMiddleSlice) {

    	try {
			// A null reader sets _imageReader to null, so nothing is rendered until a readable
			// file is chosen. _imageFile keeps the previous file in that case.
			_imageReader = ImageDisplayUtil.getImageReader(imageVolumeFile, _pluginManager);
			if (_imageReader != null) {
				_imageFileDisplay.setText(imageVolumeFile.getName());
				// With allowSearch true, ImageReader may scan the stream to count the images.
				int numImages = _imageReader.getNumImages(true);
				if (numImages==0) {
					// An image without any slices (usually an invalid image) gets an empty slider range.
					_sliceNumberSlider.setMaximum(0);
					_sliceNumberSlider.setValue(0);
				}
				else {
					_sliceNumberSlider.setMaximum(numImages - 1);
					// Only volumes with more than one slice jump to the middle. For example, 128
					// slices go to 64 and 5 slices go to 2.
					if (displayMiddleSlice && numImages>1) {
						int halfway = numImages/2;
						_sliceNumberSlider.setValue(halfway);
					}
				}
				// This is set only after the reader and slider are updated, so the saved file path
				// always refers to a file that opened.
				_imageFile = imageVolumeFile;

			} else {
				_pluginManager.error("ImageDisplay_Plugin_v1.0: Null Image Reader : Unable to read image from file: " + imageVolumeFile);
			}
		} catch (IOException ioe) {
			_pluginManager.error("ImageDisplay_Plugin_v1.0: Unable to read image from file: " + imageVolumeFile);
		}
    }
    /** Performs the appropriate action based on which slider component has moved. */
    protected void _guiControlChanged() {
    	// Hidden images are never redrawn, and their preferences are not saved from here either.
    	if (!_visible.isSelected()) {
			return;
		}
    	// While a slider is being dragged, only its label is updated. The slice is read and the
    	// scene rebuilt once the slider is released.
    	if (_sliceNumberSlider.getValueIsAdjusting()) {
			_updateSliceNumber();
		}
		else if (_transparencySlider.getValueIsAdjusting()) {
			_updateTransparencyPercentage();
		}
		else if (!_sliceNumberSlider.getValueIsAdjusting() && !_transparencySlider.getValueIsAdjusting() && _imageReader!=null) {
			// A transparency set without dragging (keys, a click on the track) is taken up here.
			_updateTransparencyPercentage();
			// Texture mode draws one textured quad. Otherwise a grid surface is built with one
			// colored cell per pixel.
			if (_textureMapRender.isSelected()) {
				_addTexturedImage();
			}
			else {
				_addImageSurface();
			}
		}
    	// Runs after every slider or checkbox change, so the saved slice and transparency follow
    	// the controls.
    	_updatePreferences();
    }

    /** Initialize the user interface panel of this plugin. */
    private JPanel _initPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBounds(0, 0, 150, 150);
        
        int gridRow = 0;
        
        int boxFillerSize = 10;
        // Add an etched border to the panel
        Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        panel.setBorder(border);

        JLabel title = new JLabel("ImageDisplay Plugin");
        _addComponent(panel, gridRow++, boxFillerSize, title);

        gridRow++;
        JLabel space = new JLabel();
        _addComponent(panel, gridRow++, boxFillerSize, space);

        _visible = new JCheckBox("Show Image", false);
        _visible.setSelected(false);
        _visible.addActionListener(this);
        _visible.setActionCommand(SHOW__IMAGE);
        _addComponent(panel, gridRow++, boxFillerSize, _visible);

        JButton selectImageFile = new JButton("Select File");
        selectImageFile.setActionCommand(SELECT_IMAGE_FILE);
        selectImageFile.addActionListener(this);
        _addComponent(panel, gridRow++, boxFillerSize, selectImageFile);
        
        _imageFileDisplay = new JTextArea();
        _addComponent(panel, gridRow++, boxFillerSize, _imageFileDisplay);

        _sliceNumber = new JLabel("Slice #");
        _addComponent(panel, gridRow++, boxFillerSize, _sliceNumber);

        _sliceNumberSlider = new JSlider();
        _sliceNumberSlider.setMinimum(0);
        _sliceNumberSlider.setMaximum(256);
        _sliceNumberSlider.setPaintLabels(true);
        _addComponent(panel, gridRow++, boxFillerSize, _sliceNumberSlider);
        _sliceNumberSlider.addChangeListener(this);
        
        _transparencyLabel = new JLabel("Transparency");
        _addComponent(panel, gridRow++, boxFillerSize, _transparencyLabel);

        _transparencySlider = new JSlider();
        _transparencySlider.setMinimum(_minTransparency);
        _transparencySlider.setMaximum(_maxTransparency);
        _transparencySlider.setValue(50);
        _transparencySlider.setPaintLabels(true);
        _addComponent(panel, gridRow++, boxFillerSize, _transparencySlider);
        _transparencySlider.addChangeListener(this);
        
        // Slice Info display.
        _sliceInformationPanel = new ImageSliceInformationPanel();
        _addComponent(panel, gridRow++, boxFillerSize, _sliceInformationPanel);
        _sliceInformationPanel.setVisible(true);
        
        // Check box select to use texture mapping
        _textureMapRender = new JCheckBox("Use Texture Mapping");
        _textureMapRender.setActionCommand(SELECT_METHOD);
        _textureMapRender.addActionListener(this);
        _textureMapRender.setToolTipText("Use Java3d Texture Mapping to create the image");
        _addComponent(panel, gridRow++, boxFillerSize, _textureMapRender);
       

        
        JLabel labelID = new JLabel("Plugin id: " + ID);
        labelID.setFont(getPluginIDFont());
        _addComponent(panel, gridRow++, boxFillerSize, labelID);
        
        
        
        return panel;
    }

    /** Initialize the Java3D scene graph of this plugin. */
    private void _initJava3D() {

        // Java 3D capabilities can only be set before a node is live or compiled. These
        // capabilities let the slice children be read, replaced and added while the scene is
        // displayed.
        _branchGroup = getPluginRoot();
        _branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        _branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        _branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        
        // Clears whatever the plugin root already held, so only the image group remains under it.
        _branchGroup.removeAllChildren();

        _imageBranchGroup = new BranchGroup();
        // Allow the image group to be detached
        _imageBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        
        _imageBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        _imageBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        _imageBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
       _branchGroup.addChild(_imageBranchGroup); 
    }

    
    /**
	 * Add a component to the panel at the given grid row.
	 * 
	 * @param pane
	 *            Panel response for adding the component.
	 * @param gridRow
	 *            Row where the component is to be added.
	 * @param boxFillerSize
	 *            Currently unused.
	 * @param component
	 *            Component to be added to the corresponding panel.
	 */
	private void _addComponent(JPanel pane, int gridRow, int boxFillerSize,
			JComponent component) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		pane.add(component, constraints);
	}


	/**
	 * Maps the native metadata format name to a matching reader. Any other name throws
	 * UnsupportedDataException, which the callers report; they then leave the coordinates
	 * unchanged.
	 */
	private MetadataReader _getMetadataReader(String metadataFormat, IIOMetadata streamMetadata) throws UnsupportedDataException {
		MetadataReader reader = null;
		if (metadataFormat.equals("edu_ucla_loni_analyze_1.0")) {
			reader = new AnalyzeMetadataReader(streamMetadata);
		}
		else if (metadataFormat.equals("edu_ucla_loni_minc_1.0")) {
			reader = new MincMetadataReader(streamMetadata);
		}
		else if (metadataFormat.equals("edu_ucla_loni_nifti_1.0")) {
			reader = new NiftiMetadataReader(streamMetadata);
		}
		else {
			throw new UnsupportedDataException("Unsupported metadata format: \"" + metadataFormat + "\"");
		}
		return reader;
	}
	/** 
	 * @param streamMetadata Accepts metadata of any supported type and returns the start and end position in three 
	 * dimensional space that the image occupies.
	 */
	private void _getImageCoordinates(int sliceNumber, IIOMetadata streamMetadata, Point3f start, Point3f end) {
        if (streamMetadata!=null) {
        	try {
        		String formatName = streamMetadata.getNativeMetadataFormatName();
				MetadataReader reader = _getMetadataReader(formatName, streamMetadata);

        		VoxelVolumeMetadata volumeMetadata = reader.getVoxelVolumeMetadata();
            	float[] starts = volumeMetadata.getStart();
				   float[] strides = volumeMetadata.getStride();
				   int[] counts = volumeMetadata.getDimension();
				   
            	float[] ends = new float[starts.length];
        	
            	start.x = starts[0];
            	start.y = starts[1];
            	// The slice lies on a plane offset along z by whole strides. For example, a z
            	// start of -50, a stride of 2 and slice 10 give z = -30. The metadata must have at
            	// least three entries in start, stride and dimension.
            	start.z = starts[2] + sliceNumber*strides[2];
            
           	
           	for (int i=0; i<starts.length; i++) {
           		// Far edge of the last voxel in each axis. For example, 256 voxels at stride 0.5
           		// from 0 end at 128.
           		ends[i] = starts[i] + counts[i]*strides[i];
           	}
           	end.x = ends[0];
            	end.y = ends[1];
            	// z coordinate is fixed for each image
            	end.z = start.z;
		    } catch (MetadataStructureException mde) {
	        	_pluginManager.error("Cannot read ImagePluginMetadata: incorrect structure" + mde.getLocalizedMessage());
	        } catch (UnsupportedDataException ude) {
	        	_pluginManager.error("Cannot read ImagePluginMetadata: " + ude.getLocalizedMessage());
	        }
        }
        else {
        	_pluginManager.warning("Null ImagePluginMetadata.");
        }
	}
	
	/** 
	 * @param streamMetadata Accepts metadata of any supported type and returns the start and end position in three 
	 * dimensional space that the image occupies.
	 */
	private void _getPaddedImageCoordinates(int sliceNumber, IIOMetadata streamMetadata, Point3f start, Point3f end, int[] pad, Point3f paddedEnd) {
        if (streamMetadata!=null) {
        	try {
        		String formatName = streamMetadata.getNativeMetadataFormatName();
				MetadataReader reader = _getMetadataReader(formatName, streamMetadata);

        		VoxelVolumeMetadata volumeMetadata = reader.getVoxelVolumeMetadata();
            	float[] starts = volumeMetadata.getStart();
				   float[] strides = volumeMetadata.getStride();
				   int[] counts = volumeMetadata.getDimension();
				   
            	float[] ends = new float[starts.length];
        	
            	start.x = starts[0];
            	start.y = starts[1];
            	start.z = starts[2] + sliceNumber*strides[2];
            
           	
           	for (int i=0; i<starts.length; i++) {
           		ends[i] = starts[i] + counts[i]*strides[i];
           	}
            	end.x = ends[0];
            	end.y = ends[1];
            	// z coordinate is fixed for each image
            	end.z = start.z;

           	// Same rule as above, with the padded pixel counts in place of the dimension. pad must
           	// have as many entries as starts.
           	for (int i=0; i<starts.length; i++) {
           		ends[i] = starts[i] + pad[i]*strides[i];
           	}
            	paddedEnd.x = ends[0];
            	paddedEnd.y = ends[1];
            	// z coordinate is fixed for each image
            	paddedEnd.z = start.z;
		    } catch (MetadataStructureException mde) {
	        	_pluginManager.error("Cannot read ImagePluginMetadata: incorrect structure" + mde.getLocalizedMessage());
	        } catch (UnsupportedDataException ude) {
	        	_pluginManager.error("Cannot read ImagePluginMetadata: " + ude.getLocalizedMessage());
	        }
        }
        else {
        	_pluginManager.warning("Null ImagePluginMetadata.");
        }
	}

	/**
	 * Returns the same instance when the size already matches. Otherwise it makes a new image of
	 * the same color model with the original pixels copied to the top-left corner at (0, 0). The
	 * rest of the padded area keeps the new raster's initial sample values.
	 */
	private BufferedImage _padImage(BufferedImage image, int paddedWidth, int paddedHeight) {
    	BufferedImage paddedImage = image;
    	int width = image.getWidth();
		int height = image.getHeight();
		ColorModel colorModel = image.getColorModel();
    	if (width!=paddedWidth || height!=paddedHeight) {
    		paddedImage = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(paddedWidth,paddedHeight),
    				image.isAlphaPremultiplied(), null);
    		Raster imageRaster = image.getData();
    		WritableRaster paddedRaster = imageRaster.createCompatibleWritableRaster(paddedWidth,paddedHeight);
    		paddedRaster.setDataElements(0,0,imageRaster);
    		paddedImage.setData(paddedRaster);
    	}
    return paddedImage;
	}
	
	
	/** Creates an image volume and adds the image volume to the imageBranchGroup. */
	private void _addTexturedImage() {
        if (_imageReader==null) {
            return;
        }

        // Remove the original image volume
		_imageBranchGroup.removeAllChildren();

		try {
			int sliceNumber = _sliceNumberSlider.getValue();
		   	BufferedImage image = _imageReader.read(sliceNumber);
			// Set the initial size of the coordinates in [-1, 1]^3 (the dimensions have no effect on the
		   // start and end points past the normalized cube.
		   Point3f start = new Point3f(-1,-1,-1);
		   Point3f end = new Point3f(1,1,1);		   
		   Point3f paddedEnd = new Point3f(1,1,1);
		   
		   // The stream metadata is used for every slice.
		   IIOMetadata sliceMetadata = _imageReader.getStreamMetadata();
		   // These are the unpadded sizes, read before the image is replaced by its padded copy.
		   int width = image.getWidth();
		   int height = image.getHeight();
		   
		   int paddedWidth = _roundToPowerOfTwo(width);
		   int paddedHeight = _roundToPowerOfTwo(height);
		   // Create a properly padded image if necessary.
		   image = _padImage(image, paddedWidth, paddedHeight);
		   
		   
		   // Build the texture appearance (texture map).
		   Appearance appearance = _createTextureAppearance(image,_transparency);
		   // Get the (un-normalized) coordinates from the slice's meta data.
		   int[] pad = new int[3];
		   pad[0] = paddedWidth;
		   pad[1] = paddedHeight;
		   pad[2] = 0;
		   
		   // The padded end uses the padded pixel counts with the real voxel spacing, so texels
		   // keep the volume's scale. For example, 181 columns at stride 1.0 from -90 end at 91,
		   // while 256 padded columns end at 166. If the metadata is missing or unreadable, the
		   // points keep their [-1, 1] defaults.
		   _getPaddedImageCoordinates(sliceNumber, sliceMetadata, start, end, pad, paddedEnd);
		   
		   
		   // Displays the information on an image. 
		   _sliceInformationPanel.updateImageType(_imageReader.getFormatName());
		   _sliceInformationPanel.updateSliceInfoDisplay(start,end);

		   // Create plane
		   // Add the surface object to the node.
		   BranchGroup sliceGroup = new BranchGroup();
		   // A BranchGroup needs ALLOW_DETACH to be removed from a live parent, as
		   // removeAllChildren does on the next redraw.
		   sliceGroup.setCapability(BranchGroup.ALLOW_DETACH);

		   float z = start.z;
		   sliceGroup.setCapability(BranchGroup.ALLOW_DETACH);
		   // The corners are (start.x, start.y) and (paddedEnd.x, paddedEnd.y), so the quad covers
		   // the padding as well as the image.
		   Node front = buildShape(start.y,start.x, paddedEnd.y, paddedEnd.x, z, appearance, true);  			   
		   sliceGroup.addChild(front);
		   _imageBranchGroup.addChild(sliceGroup);
		   _updateSliceNumber();
		   // The bounding box uses the unpadded end, so only the real image area is reported to
		   // the viewer.
		   _setBoundingBox(start,end);
		} catch (IOException ioe) {
			_pluginManager.error("Unable to read image " + ioe.getLocalizedMessage());
		}
		

    
    }

	private void _updateSliceNumber() {
		if (_imageReader==null) {
			return;
		}
		try {
			int sliceNumber = _sliceNumberSlider.getValue();
			_sliceNumber.setText("Slice # " + sliceNumber + "/" + _imageReader.getNumImages(true));
		} catch (IOException ioe) {
			_pluginManager.error("Slice Number error " + ioe.getLocalizedMessage());
		}
	}

	private void _updateTransparencyPercentage() {
		// Maps the slider into [0, 1] as 1 - (max - value) / (max - min). With the range 0..100 a
		// value of 30 gives 1 - 70/100 = 0.3, so here the result equals value / 100. This value is
		// the Java 3D transparency of the grid surface and of the texture.
		_transparency = 1.0f
				- (float) (_maxTransparency - _transparencySlider.getValue())
				/ (_maxTransparency - _minTransparency);

		_transparencyLabel.setText("Transparency:  " + _nf.format(_transparency));
	}
	
	private void _addImageSurface() {
        if (_imageReader==null) {
            return;
        }

        // Remove the original image volume
		_imageBranchGroup.removeAllChildren();

		try {
			int sliceNumber = _sliceNumberSlider.getValue();
		   	BufferedImage image = _imageReader.read(sliceNumber);
		   // These stay at zero if the metadata cannot be read, which gives a flat, zero-sized
		   // surface.
		   Point3f start = new Point3f();
		   Point3f end = new Point3f();		   

		   // The stream metadata is used for every slice.
		   IIOMetadata sliceMetadata = _imageReader.getStreamMetadata();
		   
		   // Get the (un-normalized) coordinates from the slice's meta data.
		   _getImageCoordinates(sliceNumber, sliceMetadata, start, end);

		   float[] starts = new float[] {start.x, start.y, start.z};
		   float[] stops = new float[] {end.x, end.y, end.z};
		   
				   
		   // Displays the information on an image. 
		   _sliceInformationPanel.updateImageType(_imageReader.getFormatName());
		   _sliceInformationPanel.updateSliceInfoDisplay(starts,stops);

		   // Create plane
		   BranchGroup sliceGroup = new BranchGroup();
		   sliceGroup.setCapability(BranchGroup.ALLOW_DETACH);

		   Shape3D gridShape = _createBufferedImageGridSurface(starts,stops,image);
		   Appearance appearance = _createSurfaceAppearance(_transparency);
		   gridShape.setAppearance(appearance);
		   sliceGroup.addChild(gridShape);

		   _imageBranchGroup.addChild(sliceGroup);
		   _updateSliceNumber();
		   _setBoundingBox(start,end);
		} catch (IOException ioe) {
			_pluginManager.error("Unable to read image " + ioe.getLocalizedMessage());
		}
		
	
	}
	protected Shape3D _createBufferedImageGridSurface(float[] starts, float[] stops, BufferedImage image) {

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// Assume a one slice image.
		int[] counts = new int[] {imageWidth, imageHeight, 1};
		// Recovers the per-pixel spacing from the extent. For example, an extent of 0 to 128 over
		// 256 pixels gives dx = 0.5. dz is 0 because end.z is set equal to start.z.
		float dx = (stops[0]-starts[0])/imageWidth;
		float dy = (stops[1]-starts[1])/imageHeight;
		float dz = stops[2]-starts[2];
		float[] strides = new float[] {dx, dy, dz};

		//	The color of each grid element is assigned based on the color of the corresponding image element.
		// An array holds the red, green, blue and alpha	
		// for each grid cell.
		int colorIndex = 0;
		int colorSize = 4;
		int numColorElements = imageWidth*imageHeight*colorSize;

		float[] colors = new float[numColorElements];
		// Colors are stored row by row, four floats per pixel, at index (h * width + w) * 4. With
		// width 3, the pixel at w=1, h=2 starts at index 28. The image's own alpha bits are
		// ignored, and alpha is always 1.
		for (int h=0; h<imageHeight; h++) {
			for (int w=0; w<imageWidth;w++) {
				// Note that the getRGB method of BufferedImage takes (W, H).

				try {
					int rgba = image.getRGB(w, h);

					// Each cell is opaque: the appearance's transparency attribute applies the slider.
					Color voxelAWTColor = new Color(rgba,false);

					colors[colorIndex++] = voxelAWTColor.getRed()/255.0f;
					colors[colorIndex++] = voxelAWTColor.getGreen()/255.0f;
					colors[colorIndex++] = voxelAWTColor.getBlue()/255.0f;
					colors[colorIndex++] = 1.0f;
				}
				catch (ArrayIndexOutOfBoundsException aio) {
					_pluginManager.error("Grid pixel error. w=" + w +"/"+ imageWidth +
					"| h=" + h + "/" + imageHeight + " : " + aio.getLocalizedMessage());
				}
			}
		}		

		return createGridSurface(starts, strides, counts, colors);
	}

	protected Appearance _createTextureAppearance(BufferedImage bufImage, float transparency) {
		TextureLoader textLoad = new TextureLoader(bufImage, TextureLoader.Y_UP);
		// Assumes that images are automatically rendered without alpha.

		ImageComponent2D textImage =textLoad.getImage();

		int format = Texture.RGB;
		if (bufImage.getColorModel().hasAlpha()) {
			format = Texture.RGBA;
		}
		Texture2D texture = new Texture2D(Texture.BASE_LEVEL,format, 
				textImage.getWidth(),textImage.getHeight());
        texture.setImage(0, textImage);
        
		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_TEXGEN_READ);
		app.setCapability(Appearance.ALLOW_TEXGEN_WRITE);
		app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
		app.setCapability(Appearance.ALLOW_TEXGEN_READ);
		// Read and write permissions need to be enabled to be set
		app.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
		TransparencyAttributes ta = new TransparencyAttributes();
		// This uses the plugin's transparency mode, SCREEN_DOOR unless the field is changed.
		ta.setTransparencyMode(_transparencyMode);
		ta.setTransparency(transparency);
		app.setTransparencyAttributes(ta);

		app.setTexture(texture);
		
		TextureAttributes textAttr = new  TextureAttributes();		
		// REPLACE makes the texture color replace the material and lighting color on the quad.
		textAttr.setTextureMode(TextureAttributes.REPLACE);
		app.setTextureAttributes(textAttr);
		
		int polygonMode=PolygonAttributes.POLYGON_FILL;
		// No culling, so the slice is visible from both sides.
		int cullFace=PolygonAttributes.CULL_NONE;
		int polygonOffset=0;
		PolygonAttributes polygonAttributes = new PolygonAttributes(polygonMode,cullFace,polygonOffset);
		app.setPolygonAttributes(polygonAttributes);
		Material material = new Material();
		app.setMaterial(material);
		
		return app;
	}
      

	protected Appearance _createSurfaceAppearance(float transparency) {

		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_TEXGEN_READ);
		app.setCapability(Appearance.ALLOW_TEXGEN_WRITE);
		app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
		app.setCapability(Appearance.ALLOW_TEXGEN_READ);
		// Read and write permissions need to be enabled to be set
		app.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
		TransparencyAttributes ta = new TransparencyAttributes();
		ta.setTransparencyMode(_transparencyMode);
		ta.setTransparency(transparency);
		app.setTransparencyAttributes(ta);

		app.setMaterial(new Material());
		
		int polygonMode=PolygonAttributes.POLYGON_FILL;
		int cullFace=PolygonAttributes.CULL_NONE;
		int polygonOffset=0;
		PolygonAttributes polygonAttributes = new PolygonAttributes(polygonMode,cullFace,polygonOffset);
		app.setPolygonAttributes(polygonAttributes);

		return app;
	}

	private Node buildShape(float bottom, float left, float top, float right, 
			float z, Appearance appearance, boolean obverse) {
	   	
	   	int numFaces = 4;
	   	int numIndices = numFaces * 4;
	   	// Use indexed due to the way that we are building the scene graph
	   	IndexedQuadArray indexedQuad = new IndexedQuadArray(4,IndexedQuadArray.COORDINATES 
	   			+ IndexedQuadArray.NORMALS
	   			+ IndexedQuadArray.TEXTURE_COORDINATE_2,
	   			numIndices);
	       
	       
	       // Create the square coordinates at the specified position with each dimension
	       // of the specified size.
	       Point3f[] squareCoordinates = {
	               new Point3f( right,  top,  z),
	               new Point3f( left,  top,  z),
	               new Point3f( left,  bottom,  z),
	               new Point3f( right,  bottom,  z)
	               };

	       int numCoordIndices = 4;
	       int[] coordIndices = new int[numCoordIndices];
	       int[] textIndices  = new int[] {0, 1, 2, 3};
	       // Index each vertex in the appropriate order.
	       TexCoord2f[]  textCoord = new TexCoord2f[numCoordIndices];
	       // Both branches put texture (0,0) at the left-bottom corner and (1,1) at the right-top
	       // corner, so the image is never mirrored. The reverse order 1, 0, 3, 2 only flips the
	       // winding, so the generated normal points the other way.
	       if (obverse) {
		       textCoord[0] = new TexCoord2f( 1.0f, 1.0f );
		       textCoord[1] = new TexCoord2f( 0.0f, 1.0f );
		       textCoord[2] = new TexCoord2f( 0.0f, 0.0f );
		       textCoord[3] = new TexCoord2f( 1.0f, 0.0f );
		       coordIndices[0] = 0;
		       coordIndices[1] = 1;
		       coordIndices[2] = 2;
		       coordIndices[3] = 3;
	       }
	       else {
		       textCoord[0] = new TexCoord2f( 0.0f, 1.0f );
		       textCoord[1] = new TexCoord2f( 1.0f, 1.0f );
		       textCoord[2] = new TexCoord2f( 1.0f, 0.0f );
		       textCoord[3] = new TexCoord2f( 0.0f, 0.0f );
		       coordIndices[0] = 1;
		       coordIndices[1] = 0;
		       coordIndices[2] = 3;
		       coordIndices[3] = 2;
	       }
	

	           indexedQuad.setCoordinates(0, squareCoordinates);
	           indexedQuad.setCoordinateIndices(0, coordIndices);
	           indexedQuad.setTextureCoordinates(0, 0, textCoord);
	         indexedQuad.setTextureCoordinateIndices(0, 0, textIndices);
	         GeometryInfo gi = new GeometryInfo(indexedQuad);
	         // Generate the normals
	         NormalGenerator  ng = new NormalGenerator();
	         ng.generateNormals(gi);
	         // NormalGenerator derives the normals from the vertex winding set above.
	         IndexedGeometryArray indexedGeometryArray = gi.getIndexedGeometryArray();
	         return new Shape3D(indexedGeometryArray, appearance);
	   }
	


	/**
	 * Smallest power of two that is at least size, never less than 2. For example 181 gives 256,
	 * 256 stays 256, and 0 or 1 give 2.
	 */
	private int _roundToPowerOfTwo(int size) {
		int power = 2;
		while (size > power ) {
			power *= 2;
		}
		return power;
	}
	
	private void _randomizeFirstShape() {
	       Random r = new Random();
	       ShapeLabel[] labels = _pluginManager.getShapes();
	       if (labels.length == 0) {
	           return;
	       } else {
	           ShapeLabel shape0 = labels[0];
	           Shape s = (Shape) _pluginManager.getShape(shape0);
	           IPointSet p = s.getVertices();
	           for (int i = 0; i < p.size(); i++) {
	               float coords[] = p.getPoint(i);
	               for (int j = 0; j < coords.length; j++) {
	                   float sign = r.nextBoolean() ? 1f : -1f;
	                   float pct = r.nextFloat();
	                   if (pct < .1) {
	                       pct *= sign;
	                       coords[j] += coords[j] * pct;
	                   }
	               }
	               p.setPoint(i, coords);
	           }
	           AttributeSet vtxAttrSet = p.getAttributeSet();

	           String id = "VertexNormals";
	           if (vtxAttrSet.hasAttribute(id)) {
	               FloatArrayAttribute normals =
	                       (FloatArrayAttribute) vtxAttrSet.getAttribute(id);
	               float[] val = normals.asFloat();
	               for (int i = 0; i < val.length; i++) {
	                   val[i] = r.nextFloat();
	               }
	               FloatArrayAttribute replace =
	                       new FloatArrayAttribute(id, val);
	               vtxAttrSet.addAttribute(replace, true);
	           }
	           id = "VertexColors";
	           if (vtxAttrSet.hasAttribute(id)) {
	               FloatTupleArrayAttribute colors =
	                       (FloatTupleArrayAttribute) vtxAttrSet
	                               .getAttribute(id);
	               float[][] original = colors.asFloat();
	               for (int i = 0; i < original.length; i++) {
	                   float[] color = original[i];
	                   for (int j = 0; j < color.length; j++) {
	                       original[i][j] = r.nextFloat();
	                   }
	               }
	               FloatTupleArrayAttribute randomized =
	                       new FloatTupleArrayAttribute(id, original);
	               vtxAttrSet.addAttribute(randomized, true);
	           }
	           _pluginManager.shapeChanged(shape0);
	       }

	}
	private void _updatePreferences() {
    	String sliderValue = Integer.toString(_transparencySlider.getValue());
    	_preferences.put(TRANSPARENCY_PREFERENCE, sliderValue);
    	sliderValue = Integer.toString(_sliceNumberSlider.getValue());
    	_preferences.put(SLICE__PREFERENCE, sliderValue);
		_preferences.put(SHOW_IMAGE_PREFERENCE, Boolean.toString(_visible.isSelected()));
		_preferences.put(TEXTURE_MAP_PREFERENCE, Boolean.toString(_textureMapRender.isSelected()));
		// With no file selected, any previously stored path is left in place.
		if (_imageFile != null) {
			_preferences.put(FILE_PREFERENCE, _imageFile.getAbsolutePath());
		}
	}
    private void _setBoundingBox(Point3f start, Point3f end) {
        BoundingBox sliceBoundingBox = new BoundingBox();
        sliceBoundingBox.setLower(start.x,start.y,start.z);
        sliceBoundingBox.setUpper(end.x,end.y,end.z);
        // The bounding box is registered under this plugin's ID, so each redraw replaces the
        // previous box.
        _pluginManager.setBoundingBox(getInfo().getID(),sliceBoundingBox);

}
	public class ImageIOFileFilter extends FileFilter {
		/**
		 * The suffixes are copied into a fresh array in the same order.
		 */
		private String[] okFileExtensions = ImageDisplayUtil.getSuffixes();
		private IPluginCallback _pluginManager;
    
		public ImageIOFileFilter (IPluginCallback pluginManager) {
			Vector<String> vectorOfSuffixes = new Vector<String>();
    		for (String s : okFileExtensions) {
    			vectorOfSuffixes.add(s);
    		}

    		okFileExtensions = new String[vectorOfSuffixes.size()];
    		for (int i=0; i < vectorOfSuffixes.size(); i++) {
    			okFileExtensions[i] = vectorOfSuffixes.get(i);
    		}
    		_pluginManager = pluginManager;
    		StringBuffer msg = new StringBuffer("ImageDisplayPlugin file suffixes:");
    		for (String s : okFileExtensions) {
    			msg.append(" " + s);
    		}
    		// pluginManager must be non-null, because the suffix list is logged here.
    		_pluginManager.debug(msg.toString());
		}
    
		@Override
		public boolean accept(File file) {    
			// Folders are shown, so that the chooser can browse into them.
			if (file.isDirectory()) {
				return true;
			}
			for (String extension : okFileExtensions) {
    			
				// The test is a suffix match on the lowercased file name, so suffixes must be
				// lowercase to match.
				if (file.getName().toLowerCase().endsWith(extension)) {                	
    				return true;
    			}
    		}
    		return false;
    	}

		@Override
    	public String getDescription() {
    		return "Selects Image Volumes"; 
    	}
	}

}
