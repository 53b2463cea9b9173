package edu.ucla.loni.minc.plugin;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

// -----------------------------------------------------------------------------
//    MincImageReaderSpi.java
// -----------------------------------------------------------------------------

/*
 ** The service provider of the MINC 1 reader, for volumes (.mnc) stored as
 ** netCDF classic files and read from an ImageInputStream.
 */
public class MincImageReaderSpi extends ImageReaderSpi {

    private static final String[] NAMES = {"minc"};

    private static final String[] SUFFIXES = {"mnc"};

    public MincImageReaderSpi() {

        super("edu.ucla.loni", "1.0", NAMES, SUFFIXES, null,
              MincImageReader.class.getName(),
              new Class[] {ImageInputStream.class}, null,
              false, MincMetadata.ROOT_NAME, null, null, null,
              false, null, null, null, null);

    } // end MincImageReaderSpi()

    /*
     ** Return true for a stream that starts with the netCDF classic magic:
     ** "CDF" and the version byte 1 or 2. The stream is left where it was.
     */
    public boolean canDecodeInput(Object source) throws IOException {

        if( !(source instanceof ImageInputStream) )
            return false;

        ImageInputStream stream = (ImageInputStream) source;
        byte[] magic = new byte[4];
        stream.mark();
        try {
            return stream.read(magic) == magic.length && magic[0] == 'C' &&
                   magic[1] == 'D' && magic[2] == 'F' &&
                   (magic[3] == 1 || magic[3] == 2);
        }
        finally {
            stream.reset();
        }

    } // end canDecodeInput()

    public String getDescription(Locale locale) {
        return "MINC 1 image reader";
    }

    public ImageReader createReaderInstance(Object extension) {
        return new MincImageReader(this);
    }

} // end MincImageReaderSpi
