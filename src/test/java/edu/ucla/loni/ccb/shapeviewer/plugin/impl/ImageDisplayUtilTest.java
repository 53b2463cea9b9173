/*
 * Checks that ImageDisplayUtil registers the ANALYZE, NIfTI and MINC reader plugins with ImageIO
 * and then picks a reader for a file. Volumes that TestVolumes writes into a temporary folder each
 * get their own reader, and a PNG gets a standard ImageIO reader. The fallbacks are tested with a
 * mislabelled .nii and with a file whose suffix no reader knows.
 */
package edu.ucla.loni.ccb.shapeviewer.plugin.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import edu.ucla.loni.analyze.plugin.AnalyzeImageReader;
import edu.ucla.loni.imageio.TestVolumes;
import edu.ucla.loni.minc.plugin.MincImageReader;
import edu.ucla.loni.nifti.plugin.NiftiImageReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.DataType;

public class ImageDisplayUtilTest
{
    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so each test writes
     * its files without meeting another test's files.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    
    @Test
    public void registersTheVolumeFormatsWithImageIO()
    {
        // Registration must come before the format names are listed; each test registers on its
        // own because JUnit 4 fixes no test order.
        ImageDisplayUtil.registerImageVolumeSPIS();
        assertTrue(Arrays.asList(ImageIO.getReaderFormatNames())
            .containsAll(Arrays.asList("analyze", "nifti", "minc", "png")));
        // The suffixes are expected in exactly this sorted order, since assertArrayEquals fails on
        // any reordering.
        assertArrayEquals(new String[] {"hdr", "img", "mnc", "nii"}, ImageDisplayUtil.getSuffixes());
    }
    
    @Test
    public void findsEachReaderByStreamFileOrSuffix() throws Exception
    {
        ImageDisplayUtil.registerImageVolumeSPIS();
        File dir = _folder.getRoot();
        
        ImageReader reader = ImageDisplayUtil.getImageReader(
            TestVolumes.writeNifti(dir, "vol", ByteOrder.LITTLE_ENDIAN, 4), null);
        assertTrue(reader instanceof NiftiImageReader);
        // The NIfTI reader is handed a stream opened on the file, whereas the ANALYZE reader below
        // keeps the .hdr File itself as its input.
        assertTrue(reader.getInput() instanceof ImageInputStream);
        
        reader = ImageDisplayUtil.getImageReader(
            TestVolumes.writeMinc(dir, "vol", DataType.SHORT, "signed__"), null);
        assertTrue(reader instanceof MincImageReader);
        
        File header = TestVolumes.writeAnalyze(dir, "vol", ByteOrder.LITTLE_ENDIAN, 4);
        reader = ImageDisplayUtil.getImageReader(header, null);
        assertTrue(reader instanceof AnalyzeImageReader);
        assertEquals(header, reader.getInput());
        
        File png = new File(dir, "picture.png");
        ImageIO.write(new BufferedImage(7, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        // A PNG falls through to a standard ImageIO reader, and the 7-pixel width proves it really
        // decoded.
        assertEquals(7, ImageDisplayUtil.getImageReader(png, null).read(0).getWidth());
        
        // Claimed by no stream or File lookup: found by its suffix, then unreadable.
        File notNifti = new File(dir, "text.nii");
        Files.write(notNifti.toPath(), "not a volume".getBytes());
        ImageReader suffixReader = ImageDisplayUtil.getImageReader(notNifti, null);
        assertTrue(suffixReader instanceof NiftiImageReader);
        // A reader picked by suffix alone only fails once it reads.
        assertThrows(IOException.class, () -> suffixReader.read(0));
        
        File text = new File(dir, "text.txt");
        Files.write(text.toPath(), "not a volume".getBytes());
        // No reader claims .txt, so the result is null rather than an exception.
        assertNull(ImageDisplayUtil.getImageReader(text, null));
    }
}
