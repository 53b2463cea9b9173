package edu.ucla.loni.imageio;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

// -----------------------------------------------------------------------------
//    BasicMetadataFormat.java
// -----------------------------------------------------------------------------

/*
 ** Describes the basic metadata format (edu_ucla_loni_imageio_basic_1.0): a
 ** root without children whose attributes are the values that
 ** BasicMetadataTreeMaker writes.
 */
public class BasicMetadataFormat extends IIOMetadataFormatImpl {

    /*
     * The name of the format and of its root node.
     */
    public static final String FORMAT_NAME = "edu_ucla_loni_imageio_basic_1.0";

    /*
     * The single instance.
     */
    private static BasicMetadataFormat _format = new BasicMetadataFormat();

    // -------------------------------------------------------------------------
    //  BasicMetadataFormat
    // -------------------------------------------------------------------------

    private BasicMetadataFormat() {

        super(FORMAT_NAME, CHILD_POLICY_EMPTY);

        String root = FORMAT_NAME;
        addAttribute(root, "imageWidth", DATATYPE_INTEGER, true, null);
        addAttribute(root, "imageHeight", DATATYPE_INTEGER, true, null);
        addAttribute(root, "numberOfImages", DATATYPE_INTEGER, true, null);
        addAttribute(root, "pixelWidth", DATATYPE_FLOAT, true, null);
        addAttribute(root, "pixelHeight", DATATYPE_FLOAT, true, null);
        addAttribute(root, "sliceThickness", DATATYPE_FLOAT, true, null);
        addAttribute(root, "dataType", DATATYPE_STRING, true, null);
        addAttribute(root, "bitsPerPixel", DATATYPE_INTEGER, true, null);
        addAttribute(root, "colorType", DATATYPE_STRING, true, null);

    } // end BasicMetadataFormat()

    /*
     ** Return true: every element may appear for every image type.
     */
    public boolean canNodeAppear(String elementName,
                                 ImageTypeSpecifier imageType) {
        return true;
    }

    /*
     ** Return the single instance, as IIOMetadata.getMetadataFormat asks.
     */
    public static BasicMetadataFormat getInstance() {
        return _format;
    }

} // end BasicMetadataFormat
