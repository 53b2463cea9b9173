/*
 * Reads NIfTI-1 single files that TestVolumes writes in both byte orders, through the reader that
 * ImageDisplayUtil picks and through NiftiMetadataReader. Type codes 4 and 16 come back scaled to
 * 16-bit gray, 2 and 512 come back as stored, and 128 is refused on read. The metadata reader
 * refuses code 2 even though the image reader reads it, and NiftiMetadataConversions refuses a
 * tree with no header or with a foreign root name.
 */
package edu.ucla.loni.nifti.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import edu.ucla.loni.ccb.shape.data.datatype.ShapeToolsDataTypeEnum;
import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.NiftiMetadataReader;
import edu.ucla.loni.ccb.shapeio.reader.exception.UnsupportedDataException;
import edu.ucla.loni.ccb.shapeviewer.plugin.impl.ImageDisplayUtil;
import edu.ucla.loni.imageio.TestVolumes;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NiftiImageReaderTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    
    /**
     * Each call writes into a new folder, so repeated volumes named vol don't collide.
     */
    private ImageReader _open(ByteOrder order, int dataType) throws IOException
    {
        ImageDisplayUtil.registerImageVolumeSPIS();
        return ImageDisplayUtil.getImageReader(
            TestVolumes.writeNifti(_folder.newFolder(), "vol", order, dataType), null);
    }
    
    @Test
    public void readsSignedShortFloatAndUnsignedSlicesOfEitherByteOrder() throws IOException
    {
        // Both byte orders must give the same slice, so the reader has to follow the order the
        // file was written in.
        for (ByteOrder order : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN})
        {
            // NIfTI codes 4 and 16 are signed short and float.
            for (int dataType : new int[] {4, 16})
            {
                ImageReader reader = _open(order, dataType);
                assertTrue(reader instanceof NiftiImageReader);
                assertEquals(3, reader.getNumImages(true));
                // Slice 2 holds 200 to 234; value(2, 1, 2) = 212 lies 12 of the 34 above the
                // lowest.
                TestVolumes.assertScaledSlice(reader.read(2));
            }
        }
        // Code 2 is unsigned char; value(4, 1, 1) = 114 fits a byte and is read back unscaled.
        BufferedImage slice = _open(ByteOrder.LITTLE_ENDIAN, 2).read(1);
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, slice.getType());
        assertEquals(TestVolumes.value(4, 1, 1), slice.getRaster().getSample(4, 1, 0));
        
        // Code 512 is the NIfTI unsigned 16-bit type; TestVolumes writes any code other than 2, 16
        // and 128 as shorts.
        slice = _open(ByteOrder.BIG_ENDIAN, 512).read(1);
        assertEquals(BufferedImage.TYPE_USHORT_GRAY, slice.getType());
        assertEquals(TestVolumes.value(4, 1, 1), slice.getRaster().getSample(4, 1, 0));
    }
    
    @Test
    public void refusesAnUndecodableType() throws IOException
    {
        // Code 128 is written as three colour planes per slice; the reader is still picked, and
        // only read fails, with a message that names the code.
        ImageReader reader = _open(ByteOrder.LITTLE_ENDIAN, 128);
        IIOException e = assertThrows(IIOException.class, () -> reader.read(0));
        assertTrue(e.getMessage().contains("128"));
    }
    
    @Test
    public void metadataReaderGivesTheVolumeMetadataAndRefusesUnsignedChar() throws Exception
    {
        VoxelVolumeMetadata volume =
            new NiftiMetadataReader(_open(ByteOrder.BIG_ENDIAN, 4).getStreamMetadata())
                .getVoxelVolumeMetadata();
        assertArrayEquals(new int[] {5, 4, 3}, volume.getDimension());
        assertArrayEquals(TestVolumes.PIXDIM, volume.getStride(), 0f);
        // The bit count comes from the bitpix field, which is 16 for code 4.
        assertEquals(16, volume.getBitsPerPixel());
        assertEquals(ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE, volume.getDataType());
        
        // The exception is expected from getVoxelVolumeMetadata, not from the constructor.
        NiftiMetadataReader unsignedChar =
            new NiftiMetadataReader(_open(ByteOrder.BIG_ENDIAN, 2).getStreamMetadata());
        assertThrows(UnsupportedDataException.class, () -> unsignedChar.getVoxelVolumeMetadata());
    }
    
    @Test
    public void conversionsRefuseATreeTheyCannotRead()
    {
        // The root carries the NIfTI metadata format name but has no child nodes.
        IIOMetadataNode root = new IIOMetadataNode("edu_ucla_loni_nifti_1.0");
        assertThrows(IIOInvalidTreeException.class,
            () -> NiftiMetadataConversions.toNiftiHeader(root));
        // A root with any other name is refused as well.
        assertThrows(IIOInvalidTreeException.class,
            () -> NiftiMetadataConversions.toNiftiHeader(new IIOMetadataNode("other")));
    }
}
