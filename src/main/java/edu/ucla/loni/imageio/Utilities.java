package edu.ucla.loni.imageio;

import javax.imageio.metadata.IIOMetadataNode;

// -----------------------------------------------------------------------------
//    Utilities.java
// -----------------------------------------------------------------------------

/*
 ** Static builders of the nodes of the standard metadata format
 ** (javax_imageio_1.0).
 */
public class Utilities {

    // -------------------------------------------------------------------------
    //  getRgbChromaNode
    // -------------------------------------------------------------------------

    /*
     ** Return a Chroma node for three RGB channels.
     */
    public static IIOMetadataNode getRgbChromaNode() {
        return _getChromaNode("RGB", 3);
    }

    /*
     ** Return a Chroma node for a grey channel, followed by an alpha channel
     ** when hasAlpha is true.
     */
    public static IIOMetadataNode getGrayScaleChromaNode(boolean hasAlpha) {

        IIOMetadataNode chromaNode = _getChromaNode("GRAY", hasAlpha ? 2 : 1);
        chromaNode.appendChild(_getNode("BlackIsZero", "value", "TRUE"));
        return chromaNode;

    } // end getGrayScaleChromaNode()

    // -------------------------------------------------------------------------
    //  getRgbDataNode
    // -------------------------------------------------------------------------

    /*
     ** Return a Data node for three unsigned 8-bit samples per pixel.
     */
    public static IIOMetadataNode getRgbDataNode() {

        IIOMetadataNode dataNode = new IIOMetadataNode("Data");
        dataNode.appendChild(_getNode("SampleFormat", "value",
                                      "UnsignedIntegral"));
        dataNode.appendChild(_getNode("BitsPerSample", "value", "8 8 8"));
        return dataNode;

    } // end getRgbDataNode()

    /*
     ** Return a Data node for one integer grey sample per pixel.
     */
    public static IIOMetadataNode getGrayScaleDataNode(int bitsPerSample) {
        return getGrayScaleDataNode(bitsPerSample, true);
    }

    /*
     ** Return a Data node for one grey sample per pixel, an integer one when
     ** integral is true and a real one otherwise. The standard format has no
     ** value for an integer of unknown sign, so an integral sample leaves
     ** SampleFormat out.
     */
    public static IIOMetadataNode getGrayScaleDataNode(int bitsPerSample,
                                                       boolean integral) {

        IIOMetadataNode dataNode = new IIOMetadataNode("Data");
        if( !integral )
            dataNode.appendChild(_getNode("SampleFormat", "value", "Real"));
        dataNode.appendChild(_getNode("BitsPerSample", "value",
                                      Integer.toString(bitsPerSample)));
        return dataNode;

    } // end getGrayScaleDataNode()

    // -------------------------------------------------------------------------
    //  getDimensionNode
    // -------------------------------------------------------------------------

    /*
     ** Return a Dimension node for pixels of the given width and height in
     ** millimeters.
     */
    public static IIOMetadataNode getDimensionNode(float pixelWidth,
                                                   float pixelHeight) {

        IIOMetadataNode dimensionNode = new IIOMetadataNode("Dimension");
        dimensionNode.appendChild(_getNode("PixelAspectRatio", "value",
                                      Float.toString(pixelWidth/pixelHeight)));
        dimensionNode.appendChild(_getNode("HorizontalPixelSize", "value",
                                           Float.toString(pixelWidth)));
        dimensionNode.appendChild(_getNode("VerticalPixelSize", "value",
                                           Float.toString(pixelHeight)));
        return dimensionNode;

    } // end getDimensionNode()

    // -------------------------------------------------------------------------
    //  _getChromaNode
    // -------------------------------------------------------------------------

    private static IIOMetadataNode _getChromaNode(String colorSpace,
                                                  int numChannels) {

        IIOMetadataNode chromaNode = new IIOMetadataNode("Chroma");
        chromaNode.appendChild(_getNode("ColorSpaceType", "name", colorSpace));
        chromaNode.appendChild(_getNode("NumChannels", "value",
                                        Integer.toString(numChannels)));
        return chromaNode;

    } // end _getChromaNode()

    /*
     ** Return a node of the given name with one attribute.
     */
    private static IIOMetadataNode _getNode(String nodeName,
                                            String attributeName,
                                            String value) {

        IIOMetadataNode node = new IIOMetadataNode(nodeName);
        node.setAttribute(attributeName, value);
        return node;

    } // end _getNode()

} // end Utilities
