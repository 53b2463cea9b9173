/*
 * Tests the ANALYZE reader end to end. Each test writes a header and image pair into a temporary
 * folder with TestVolumes and looks the reader up by file through ImageDisplayUtil. It then checks
 * the decoded slices, the native, standard and basic metadata trees, the merge and reset of
 * metadata, and the volume and voxel readers built on that metadata. The datatype code passed to
 * _open (2, 4, 32 or 128) picks how the voxels are stored, and for code 4 the volume is 5 x 4 x 3
 * voxels.
 */
package edu.ucla.loni.analyze.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import edu.ucla.loni.ccb.shape.data.datatype.ShapeToolsDataTypeEnum;
import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.AnalyzeMetadataReader;
import edu.ucla.loni.ccb.shapeio.reader.VoxelDataReader;
import edu.ucla.loni.ccb.shapeviewer.plugin.impl.ImageDisplayUtil;
import edu.ucla.loni.imageio.BasicMetadataFormat;
import edu.ucla.loni.imageio.TestVolumes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AnalyzeImageReaderTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    
    /**
     * Registers the volume plugins before each lookup and writes vol.hdr with the given byte order
     * and datatype code. It then swaps the suffix into the header's path, so ".img" opens the
     * image file of the pair and ".hdr" opens the header itself.
     */
    private ImageReader _open(ByteOrder order, int dataType, String suffix) throws IOException
    {
        ImageDisplayUtil.registerImageVolumeSPIS();
        File header = TestVolumes.writeAnalyze(_folder.getRoot(), "vol", order, dataType);
        File file = new File(header.getPath().replace(".hdr", suffix));
        return ImageDisplayUtil.getImageReader(file, null);
    }
    
    /**
     * Walks the slash-separated path by taking the first descendant element of each name, so
     * "Chroma/ColorSpaceType" finds Chroma and then its ColorSpaceType; a name that is missing
     * leaves node null and the next call throws a NullPointerException.
     */
    private static String _attribute(Node node, String path, String name)
    {
        for (String child : path.split("/"))
        {
            node = ((Element) node).getElementsByTagName(child).item(0);
        }
        return ((Element) node).getAttribute(name);
    }
    
    @Test
    public void readsSignedShortSlicesOfEitherByteOrderFromEitherFileOfThePair() throws IOException
    {
        // All four combinations of byte order and file of the pair must give the same three slices
        // and the same slice 1.
        for (ByteOrder order : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN})
        {
            for (String suffix : new String[] {".hdr", ".img"})
            {
                ImageReader reader = _open(order, 4, suffix);
                assertTrue(reader instanceof AnalyzeImageReader);
                assertEquals(3, reader.getNumImages(true));
                // Slice 1 holds 100 to 134.
                TestVolumes.assertScaledSlice(reader.read(1));
            }
        }
    }
    
    @Test
    public void readsUnsignedBytesAsStoredAndRgbFromThreePlanes() throws IOException
    {
        // Datatype 2 stays TYPE_BYTE_GRAY with each byte as stored, so the sample at (3, 2) equals
        // TestVolumes' value for that pixel in slice 2.
        BufferedImage slice = _open(ByteOrder.LITTLE_ENDIAN, 2, ".hdr").read(2);
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, slice.getType());
        assertEquals(TestVolumes.value(3, 2, 2), slice.getRaster().getSample(3, 2, 0));
        
        slice = _open(ByteOrder.BIG_ENDIAN, 128, ".img").read(1);
        assertEquals(BufferedImage.TYPE_INT_RGB, slice.getType());
        int value = TestVolumes.value(3, 2, 1);
        // The expected pixel has the value in red, half of it in green and 255 less it in blue;
        // for example, a value of 40 gives 0x2814D7. The mask drops the alpha byte that getRGB
        // adds.
        assertEquals(value << 16 | (value / 2) << 8 | (255 - value), slice.getRGB(3, 2) & 0xFFFFFF);
    }
    
    @Test
    public void refusesAnUndecodableTypeAndAnyStream() throws IOException
    {
        // Datatype 32 still opens a reader, but reading a slice fails, and the message must name
        // the code.
        ImageReader reader = _open(ByteOrder.BIG_ENDIAN, 32, ".hdr");
        IIOException e = assertThrows(IIOException.class, () -> reader.read(0));
        assertTrue(e.getMessage().contains("32"));
        
        File header = new File(_folder.getRoot(), "vol.hdr");
        // The provider takes the header as a File and refuses an ImageInputStream over the same
        // file.
        assertTrue(new AnalyzeImageReaderSpi().canDecodeInput(header));
        assertFalse(new AnalyzeImageReaderSpi().canDecodeInput(new FileImageInputStream(header)));
    }
    
    @Test
    public void metadataReaderGivesTheVolumeMetadata() throws Exception
    {
        ImageReader reader = _open(ByteOrder.BIG_ENDIAN, 4, ".hdr");
        VoxelVolumeMetadata volume =
            new AnalyzeMetadataReader(reader.getStreamMetadata()).getVoxelVolumeMetadata();
        // Code 4 gives a 5 x 4 x 3 volume, strides equal to TestVolumes.PIXDIM, a start at the
        // origin, and 16-bit signed shorts.
        assertArrayEquals(new int[] {5, 4, 3}, volume.getDimension());
        assertArrayEquals(TestVolumes.PIXDIM, volume.getStride(), 0f);
        assertArrayEquals(new float[] {0, 0, 0}, volume.getStart(), 0f);
        assertEquals(16, volume.getBitsPerPixel());
        assertEquals(ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE, volume.getDataType());
    }
    
    @Test
    public void metadataGivesItsThreeTreesAndMergesAndResets() throws IOException
    {
        AnalyzeMetadata metadata =
            (AnalyzeMetadata) _open(ByteOrder.LITTLE_ENDIAN, 4, ".hdr").getStreamMetadata();
        
        // The native tree opens with HEADER_KEY and closes with DATA_HISTORY, and every value is
        // carried as attribute text.
        Node nativeTree = metadata.getAsTree("edu_ucla_loni_analyze_1.0");
        assertEquals("HEADER_KEY", nativeTree.getFirstChild().getNodeName());
        assertEquals("DATA_HISTORY", nativeTree.getLastChild().getNodeName());
        assertEquals("5", _attribute(nativeTree, "IMAGE_DIMENSION", "dim_1"));
        assertEquals("1.5", _attribute(nativeTree, "IMAGE_DIMENSION", "pixdim_1"));
        assertEquals("348", _attribute(nativeTree, "HEADER_KEY", "sizeof_hdr"));
        
        // The standard tree reports gray, 16 bits per sample, and a vertical pixel size of 2.0,
        // the y spacing.
        Node standardTree = metadata.getAsTree("javax_imageio_1.0");
        assertEquals("GRAY", _attribute(standardTree, "Chroma/ColorSpaceType", "name"));
        assertEquals("16", _attribute(standardTree, "Data/BitsPerSample", "value"));
        assertEquals("2.0", _attribute(standardTree, "Dimension/VerticalPixelSize", "value"));
        
        Node basicTree = metadata.getAsTree(BasicMetadataFormat.FORMAT_NAME);
        assertEquals("3", ((Element) basicTree).getAttribute("numberOfImages"));
        assertEquals("Signed Short", ((Element) basicTree).getAttribute("dataType"));
        assertTrue(metadata.getMetadataFormat(BasicMetadataFormat.FORMAT_NAME)
            instanceof BasicMetadataFormat);
        assertTrue(metadata.getMetadataFormat("edu_ucla_loni_analyze_1.0")
            instanceof AnalyzeMetadataFormat);
        
        // A partial tree merges only the attribute it carries: the width becomes 7, the height
        // keeps 4, and reset brings back the width read from the file.
        IIOMetadataNode root = new IIOMetadataNode("edu_ucla_loni_analyze_1.0");
        IIOMetadataNode imageDimension = new IIOMetadataNode("IMAGE_DIMENSION");
        imageDimension.setAttribute("dim_1", "7");
        root.appendChild(imageDimension);
        metadata.mergeTree("edu_ucla_loni_analyze_1.0", root);
        assertEquals(7, metadata.getImageWidth());
        assertEquals(4, metadata.getImageHeight());
        metadata.reset();
        assertEquals(5, metadata.getImageWidth());
        
        // A value that is not a number fails the merge, and converting from the IMAGE_DIMENSION
        // node on its own fails as well.
        imageDimension.setAttribute("dim_1", "seven");
        assertThrows(IIOInvalidTreeException.class,
            () -> metadata.mergeTree("edu_ucla_loni_analyze_1.0", root));
        assertThrows(IIOInvalidTreeException.class,
            () -> AnalyzeMetadataConversions.toAnalyzeHeader(imageDimension));
    }
    
    @Test
    public void voxelDataReaderSamplesTheVolumeAndFillsOutsideIt() throws Exception
    {
        ImageReader reader = _open(ByteOrder.BIG_ENDIAN, 2, ".hdr");
        VoxelVolumeMetadata volume =
            new AnalyzeMetadataReader(reader.getStreamMetadata()).getVoxelVolumeMetadata();
        VoxelDataReader voxelDataReader = new VoxelDataReader(reader, volume);
        // Points that map to no voxel take this fill value, -1.
        voxelDataReader.setValueToFillVertexCannotBeMapped(-1);
        
        // Voxels (1, 1, 2), (0, 3, 0) and one past the last column; x is read mirrored.
        float[][] points = {{1.5f, 0f, 7.5f}, {2f, 6f, 0f}, {5f, 0f, 0f}};
        // The points are laid out coordinate by coordinate, one column per point. The first point
        // is (1.5, 2, 5), which over the strides 1.5, 2 and 2.5 is voxel (1, 1, 2); mirrored, its
        // column is 4 - 1 = 3, the first argument passed to TestVolumes.value.
        double[] values = new double[3];
        voxelDataReader.getVoxelDataOfGivenCoordinate(points, values);
        assertArrayEquals(new double[] {TestVolumes.value(3, 1, 2), TestVolumes.value(4, 3, 0), -1},
            values, 0);
        
        // An RGB volume gives red, green and blue of voxel (1, 1, 1).
        reader = _open(ByteOrder.BIG_ENDIAN, 128, ".hdr");
        volume = new AnalyzeMetadataReader(reader.getStreamMetadata()).getVoxelVolumeMetadata();
        values = new double[3];
        new VoxelDataReader(reader, volume).getVoxelDataOfGivenCoordinate(
            new float[][] {{1.5f}, {2f}, {2.5f}}, values);
        int value = TestVolumes.value(3, 1, 1);
        // A single RGB point fills all three values, with red, green and blue taken from one
        // voxel.
        assertArrayEquals(new double[] {value, value / 2, 255 - value}, values, 0);
    }
}
