package edu.ucla.loni.imageio;

import javax.imageio.metadata.IIOMetadataNode;

// -----------------------------------------------------------------------------
//    BasicMetadataTreeMaker.java
// -----------------------------------------------------------------------------

/*
 ** Builds trees of the basic metadata format (edu_ucla_loni_imageio_basic_1.0),
 ** which BasicMetadataFormat describes: the few values that every volume
 ** format has.
 */
public class BasicMetadataTreeMaker {

    // -------------------------------------------------------------------------
    //  getTree
    // -------------------------------------------------------------------------

    /*
     ** Return a root node carrying the given values as attributes. Sizes are
     ** in millimeters.
     */
    public static IIOMetadataNode getTree(int imageWidth, int imageHeight,
                                          int numberOfImages, float pixelWidth,
                                          float pixelHeight,
                                          float sliceThickness,
                                          String dataType, int bitsPerPixel,
                                          String colorType) {

        IIOMetadataNode root =
            new IIOMetadataNode(BasicMetadataFormat.FORMAT_NAME);

        root.setAttribute("imageWidth", Integer.toString(imageWidth));
        root.setAttribute("imageHeight", Integer.toString(imageHeight));
        root.setAttribute("numberOfImages", Integer.toString(numberOfImages));
        root.setAttribute("pixelWidth", Float.toString(pixelWidth));
        root.setAttribute("pixelHeight", Float.toString(pixelHeight));
        root.setAttribute("sliceThickness", Float.toString(sliceThickness));
        root.setAttribute("dataType", dataType);
        root.setAttribute("bitsPerPixel", Integer.toString(bitsPerPixel));
        root.setAttribute("colorType", colorType);

        return root;

    } // end getTree()

} // end BasicMetadataTreeMaker
