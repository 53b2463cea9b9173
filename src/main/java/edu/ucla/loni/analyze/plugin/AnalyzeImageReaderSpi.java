package edu.ucla.loni.analyze.plugin;

import edu.ucla.loni.analyze.AnalyzeHeader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

// -----------------------------------------------------------------------------
//    AnalyzeImageReaderSpi.java
// -----------------------------------------------------------------------------

/*
 ** The service provider of the ANALYZE 7.5 reader. A volume is a pair of
 ** files: its header in NAME.hdr and its voxels in NAME.img. The input is the
 ** File of either one; an ImageInputStream is never claimed, since the voxels
 ** lie in the other file of the pair.
 */
public class AnalyzeImageReaderSpi extends ImageReaderSpi {

    private static final String[] NAMES = {"analyze"};

    private static final String[] SUFFIXES = {"hdr", "img"};

    // -------------------------------------------------------------------------
    //  AnalyzeImageReaderSpi
    // -------------------------------------------------------------------------

    public AnalyzeImageReaderSpi() {

        super("edu.ucla.loni", "1.0", NAMES, SUFFIXES, null,
              AnalyzeImageReader.class.getName(),
              new Class[] {File.class, ImageInputStream.class}, null,
              false, AnalyzeMetadataConversions.ROOT_NAME,
              AnalyzeMetadataFormat.class.getName(), null, null,
              false, null, null, null, null);

    } // end AnalyzeImageReaderSpi()

    // -------------------------------------------------------------------------
    //  canDecodeInput
    // -------------------------------------------------------------------------

    /*
     ** Return true for the File of a .hdr or a .img whose pair's header is a
     ** valid ANALYZE 7.5 header.
     */
    public boolean canDecodeInput(Object source) {

        if( !(source instanceof File) )
            return false;

        File headerFile = getPairFile((File) source, "hdr");
        if( headerFile == null || !headerFile.isFile() )
            return false;

        try( FileImageInputStream stream = new FileImageInputStream(headerFile) ) {
            new AnalyzeHeader(stream);
            return true;
        }
        catch( IOException e ) {
            return false;
        }

    } // end canDecodeInput()

    public String getDescription(Locale locale) {
        return "ANALYZE 7.5 image reader";
    }

    public ImageReader createReaderInstance(Object extension) {
        return new AnalyzeImageReader(this);
    }

    // -------------------------------------------------------------------------
    //  getPairFile
    // -------------------------------------------------------------------------

    /*
     ** Return the file of the pair with the given suffix ("hdr" or "img"), or
     ** null when the file is not named NAME.hdr or NAME.img.
     */
    static File getPairFile(File file, String suffix) {

        String name = file.getPath();
        String lowerName = name.toLowerCase();

        if( !lowerName.endsWith(".hdr") && !lowerName.endsWith(".img") )
            return null;

        return new File(name.substring(0, name.length() - 3) + suffix);

    } // end getPairFile()

} // end AnalyzeImageReaderSpi
