/*
 * Reads MINC volumes that TestVolumes writes through NetCDF-Java, once through the ImageIO reader
 * that ImageDisplayUtil picks and once through MincMetadataReader. Slices of signed or float
 * voxels come back scaled to 16-bit gray, while unsigned ones keep their stored values. The
 * metadata reader turns the file's zspace, yspace, xspace layout and its start and step attributes
 * into x, y, z order.
 */
package edu.ucla.loni.minc.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ucla.loni.ccb.shape.data.datatype.ShapeToolsDataTypeEnum;
import edu.ucla.loni.ccb.shape.geometry.volume.VoxelVolumeMetadata;
import edu.ucla.loni.ccb.shapeio.reader.MincMetadataReader;
import edu.ucla.loni.ccb.shapeviewer.plugin.impl.ImageDisplayUtil;
import edu.ucla.loni.imageio.TestVolumes;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.DataType;
import ucar.nc2.NetcdfFile;

public class MincImageReaderTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    
    /**
     * Registers the plugins and writes the volume into a new folder on each call, so that several
     * volumes named vol in one test don't overwrite each other.
     */
    private ImageReader _open(DataType type, String signtype) throws Exception
    {
        ImageDisplayUtil.registerImageVolumeSPIS();
        return ImageDisplayUtil.getImageReader(
            TestVolumes.writeMinc(_folder.newFolder(), "vol", type, signtype), null);
    }
    
    @Test
    public void readsSignedAndFloatSlicesScaledAndUnsignedOnesAsStored() throws Exception
    {
        for (DataType type : new DataType[] {DataType.SHORT, DataType.FLOAT})
        {
            ImageReader reader = _open(type, "signed__");
            assertTrue(reader instanceof MincImageReader);
            // There is one image per zspace slice, and DEPTH is 3.
            assertEquals(3, reader.getNumImages(true));
            // Slice 1 holds 100 to 134; value(2, 1, 1) = 112 lies 12 of the 34 above the lowest,
            // the fraction that assertScaledSlice checks.
            TestVolumes.assertScaledSlice(reader.read(1));
        }
        // Unsigned bytes above 127 are stored as negative Java bytes.
        BufferedImage slice = _open(DataType.BYTE, "unsigned").read(2);
        // Unsigned bytes stay 8-bit gray, with no scaling.
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, slice.getType());
        // value(3, 2, 2) = 223 must read back as 223 and not as the negative byte it is stored as.
        assertEquals(TestVolumes.value(3, 2, 2), slice.getRaster().getSample(3, 2, 0));
        
        slice = _open(DataType.SHORT, "unsigned").read(2);
        assertEquals(BufferedImage.TYPE_USHORT_GRAY, slice.getType());
        // The same 223 comes back from unsigned shorts, now as 16-bit gray.
        assertEquals(TestVolumes.value(3, 2, 2), slice.getRaster().getSample(3, 2, 0));
    }
    
    @Test
    public void metadataReaderGivesTheVolumeMetadata() throws Exception
    {
        VoxelVolumeMetadata volume =
            new MincMetadataReader(_open(DataType.SHORT, "signed__").getStreamMetadata())
                .getVoxelVolumeMetadata();
        // The dimension comes out in x, y, z order, although the file declares zspace first.
        assertArrayEquals(new int[] {5, 4, 3}, volume.getDimension());
        assertArrayEquals(TestVolumes.MINC_START, volume.getStart(), 0f);
        assertArrayEquals(TestVolumes.PIXDIM, volume.getStride(), 0f);
        // The 16 bits follow from SHORT, and the signed type follows from the signtype attribute.
        assertEquals(16, volume.getBitsPerPixel());
        assertEquals(ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE, volume.getDataType());
        
        volume = new MincMetadataReader(_open(DataType.BYTE, "unsigned").getStreamMetadata())
            .getVoxelVolumeMetadata();
        assertEquals(8, volume.getBitsPerPixel());
        assertEquals(ShapeToolsDataTypeEnum.UNSIGNED_BYTE_DATA_TYPE, volume.getDataType());
        
        // Built from the netCDF file itself.
        volume = new MincMetadataReader(NetcdfFile.open(TestVolumes.writeMinc(_folder.newFolder(),
            "vol", DataType.SHORT, "signed__").getPath())).getVoxelVolumeMetadata();
        assertArrayEquals(TestVolumes.MINC_START, volume.getStart(), 0f);
        assertEquals(ShapeToolsDataTypeEnum.SIGNED_SHORT_DATA_TYPE, volume.getDataType());
    }
}
