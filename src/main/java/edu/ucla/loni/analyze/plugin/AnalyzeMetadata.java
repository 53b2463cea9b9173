package edu.ucla.loni.analyze.plugin;

import edu.ucla.loni.analyze.AnalyzeHeader;
import edu.ucla.loni.analyze.ImageDimension;
import edu.ucla.loni.imageio.AppletFriendlyIIOMetadata;
import edu.ucla.loni.imageio.BasicMetadataFormat;
import edu.ucla.loni.imageio.BasicMetadataTreeMaker;
import edu.ucla.loni.imageio.Utilities;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// -----------------------------------------------------------------------------
//    AnalyzeMetadata.java
// -----------------------------------------------------------------------------

/*
 ** This class encapsulates ANALYZE 7.5 spec metadata (as defined in the spec
 ** "ANALYZE 7.5 File Format"). The methods used in this class are discussed
 ** in AnalyzeMetadataFormat.java.
 */
public class AnalyzeMetadata extends AppletFriendlyIIOMetadata {

    /*
     * The existing AnalyzeHeader object.
     */
    private AnalyzeHeader _originalAnalyzeHeader;

    /*
     * The modified AnalyzeHeader object.
     */
    private AnalyzeHeader _currentAnalyzeHeader;

    // -------------------------------------------------------------------------
    //	AnalyzeMetadata
    // -------------------------------------------------------------------------

    /*
     ** Construct an AnalyzeMetadata object, specifying the native format
     ** name, extra format names, and extra metadata format classes. The
     ** extra format name is used for basic metadata, and the
     ** extra metadata format class is BasicMetadataFormat. The original and
     ** current headers start as the same object. mergeTree assigns a header
     ** built from the merged tree instead of editing this one, so reset() can
     ** return to the original.
     */
    public AnalyzeMetadata(AnalyzeHeader analyzeHeader) {
       super(
          /*standardMetadataFormatSupported*/ true,
          /*nativeMetadataFormatName*/ "edu_ucla_loni_analyze_1.0",
          /*nativeMetadataFormatClassName*/ AnalyzeMetadataFormat.class.getName(),
          /*extraMetadataFormatNames*/ new String[]{"edu_ucla_loni_imageio_basic_1.0"},
          /*extraMetadataFormatClassNames*/
          new String[]{BasicMetadataFormat.class.getName()});

       // Set the original Analyze header to the passed in header.
       _originalAnalyzeHeader = analyzeHeader;

       // Set the current Analyze header to the passed in header.
       _currentAnalyzeHeader = analyzeHeader;

    } // end AnalyzeMetadata()

    // -------------------------------------------------------------------------
    //  isReadOnly
    // -------------------------------------------------------------------------

    /*
     ** Returns false, since this object supports mergeTree.
     */
    public boolean isReadOnly() {
        // Returning false allows callers to use mergeTree and reset on this object.
        return false;
    } // end isReadOnly

    // -------------------------------------------------------------------------
    //  getAsTree
    // -------------------------------------------------------------------------

    /*
     ** Returns an IIOMetadataNode representation of the metadata, in the
     ** IIOMetadataNode format name, and in a format supported by the DTD
     ** of the metadata format. Supported format names are "javax_imageio_1.0",
     ** "edu_ucla_loni_analyze_1.0" and "edu_ucla_loni_imageio_basic_1.0".
     */
    public Node getAsTree(String formatName) {

      // A null formatName matches none of the three names and ends in the IllegalArgumentException
      // below.
      String standardName = IIOMetadataFormatImpl.standardMetadataFormatName;

      if( standardName.equals(formatName) )
         return getStandardTree();

      if( nativeMetadataFormatName.equals(formatName) )
         return AnalyzeMetadataConversions.toTree(_currentAnalyzeHeader);

      String basicName = "edu_ucla_loni_imageio_basic_1.0";

      if( basicName.equals(formatName) )
         return _getBasicTree();

      String msg = "The format name \"" + formatName + "\" is not a " +
                   "supported metadata format name.";

      throw new IllegalArgumentException(msg);

    } // end getAsTree()

    // -------------------------------------------------------------------------
    //	mergeTree
    // -------------------------------------------------------------------------

    /*
     ** Merge the XML DOM tree rooted by root, which is a tree structure in
     ** the format associated with formatName, into the internal metadata
     ** representation. An IIOInvalidTreeException is thrown if the root
     ** node is not named "edu_ucla_loni_analyze_1.0".
     */
    public void mergeTree(String formatName, Node root)
        throws IIOInvalidTreeException {

      // A null root is rejected before its name is read, so the caller gets an
      // IllegalArgumentException rather than an IIOInvalidTreeException.
      if ( root == null ) {
         String msg = "A null root Node is not allowed.";
         throw new IllegalArgumentException(msg);
      }

      // The root must have the native name whatever formatName is, because the merge below only
      // reads native child node names.
      if ( ! root.getNodeName().equals(nativeMetadataFormatName) ) {
         String msg = "Root node must be named \"" + nativeMetadataFormatName +
                      "\".";
         throw new IIOInvalidTreeException(msg, root);
      }

      Node newRoot = null;

      /*
       * If _currentAnalyzeHeader is currently null (either because it was from
       * the beginning or reset() was previously called) use the root node
       * as it is. Otherwise merge its attributes into the current tree.
       */

      if( _currentAnalyzeHeader == null )
         newRoot = root;
      else {

         // Get the current root (analyzeHeader tree).
         Node analyzeHeaderNode = getAsTree(nativeMetadataFormatName);

         // There are three manditory nodes in the currentRoot.
         Node headerKeyNode = analyzeHeaderNode.getFirstChild();
         // The lookup is by position: the current tree is expected to hold header key, image
         // dimension and data history as its first three children. A missing third child leaves
         // dataHistoryNode null, which is handled below.
         Node imageDimNode = headerKeyNode.getNextSibling();
         Node dataHistoryNode = imageDimNode.getNextSibling();

         // Find primary metadata.
         NodeList nodeList = root.getChildNodes();

         // Children with other names are ignored. If the same name occurs twice, the second merges
         // onto the result of the first, so for each attribute the later value wins.
         for( int i = 0; i < nodeList.getLength(); ++i ) {

            Node childNode = nodeList.item(i);

            String cName = childNode.getNodeName();

            NamedNodeMap childAttrs = childNode.getAttributes();

            // Primary metadata is determined by node name.
            if( "HEADER_KEY".equals(cName) )
               headerKeyNode = _getMergedNode(headerKeyNode, childAttrs);

            // These checks are separate ifs, not else-ifs. Because a node has only one name, at
            // most one of them matches.
            if( "IMAGE_DIMENSION".equals(cName) )
               imageDimNode = _getMergedNode(imageDimNode, childAttrs);

            if( "DATA_HISTORY".equals(cName) ) {
               // The current tree may lack a data history node; use the
               // passed in node in that case.
               if( dataHistoryNode != null )
                   dataHistoryNode = _getMergedNode(dataHistoryNode, childAttrs);
               else
                   dataHistoryNode = childNode;
            }

        } // end for

        // A new root is built instead of modifying the tree returned by getAsTree, which only
        // serves as a source of values.
        newRoot = new IIOMetadataNode(nativeMetadataFormatName);

        // Keep the three manditory nodes in the same order!
        newRoot.appendChild(headerKeyNode);
        newRoot.appendChild(imageDimNode);
        newRoot.appendChild(dataHistoryNode);

      } // end else

      // Don't forget to use the new tree to set-up _currentAnalyzeHeader.
      _currentAnalyzeHeader = AnalyzeMetadataConversions.toAnalyzeHeader(newRoot);

   } // end mergeTree()

   // -------------------------------------------------------------------------
   //	reset
   // -------------------------------------------------------------------------

   /**
    * Reset the entire AnalyzeHeader back to its original state.
    */
   public void reset() {
       // Any merged changes are dropped. If the object was built with a null header, it becomes
       // null again, and the next mergeTree takes its tree as is.
       _currentAnalyzeHeader = _originalAnalyzeHeader;
   } // end reset

   // -------------------------------------------------------------------------
   //    getNumberOfImages
   // -------------------------------------------------------------------------

   /*
    ** Return the number of images within the image dimension.
    */
   public int getNumberOfImages() {

     // Any failure returns -1: a null header, a missing dim_3 element or a non-numeric value.
     // Callers must treat -1 as unknown.
     try {
         ImageDimension imageDim = _currentAnalyzeHeader.getImageDimension();
         Object value = imageDim.getElementValue("dim_3");
         return ((Number) value).intValue();
     }
     catch( Exception e ) {
         return -1;
     }

   } // end getNumberOfImages()

   // -------------------------------------------------------------------------
   //    getImageWidth
   // -------------------------------------------------------------------------

   /*
    ** Return the number of pixels for each image row.
    */
   public int getImageWidth() {

     // The width comes from dim_1. -1 means the value could not be read.
     try {
         ImageDimension imageDim = _currentAnalyzeHeader.getImageDimension();
         Object value = imageDim.getElementValue("dim_1");
         return ((Number) value).intValue();
     }
     catch( Exception e ) {
         return -1;
     }

   } // end getImageWidth()

   // -------------------------------------------------------------------------
   //    getImageHeight
   // -------------------------------------------------------------------------

   /*
    ** Return the number of rows of pixels for each image.
    */
   public int getImageHeight() {

     // The height comes from dim_2. -1 means the value could not be read.
     try {
         ImageDimension imageDim = _currentAnalyzeHeader.getImageDimension();
         Object value = imageDim.getElementValue("dim_2");
         return ((Number) value).intValue();
     }
     catch( Exception e ) {
         return -1;
     }

   } // end getImageHeight()

   // -------------------------------------------------------------------------
   //    getBitsPerPixel
   // -------------------------------------------------------------------------

   /*
    ** Return the number of bits per pixel. The ANALYZE data type for RGB
    ** (128) is treated as three 8-bit planes, so its value is 24.
    */
  public int getBitsPerPixel() {

     try {
         // The -1 that getDataType returns on failure matches no case below, so it gives -1 here
         // as well. For example, type 16 (float) gives 32 and type 32 (complex) gives 64.
         int type = getDataType();

         if( type == 2 )
             return 8;

         if( type == 4 )
             return 16;

         if( type == 8 )
             return 32;

         if( type == 16 )
             return 32;

         if( type == 32 )
             return 64;

         if(type == 64)
            return 64;

         if(type == 128)
            return 24;

         return -1;

   } // end try
   catch( Exception e ) {
      return -1;
   } // end catch

 } // end getBitsPerPixel()

  // ---------------------------------------------------------------------------
  // getDataType
  // ---------------------------------------------------------------------------

  /*
   ** Returns the ANALYZE data type.
   */
  public int getDataType() {

      try {

          // -1 is the fallback for any failure reading dataType. Every other getter that depends
          // on the type checks against it.
          ImageDimension imageDim = _currentAnalyzeHeader.getImageDimension();
          Object value = imageDim.getElementValue("dataType");
          return ((Number) value).intValue();

      } // end try
      catch( Exception e ) {
          return -1;
      } // end catch

  } // end getDataType()

  // -------------------------------------------------------------------------
  //  hasColorImages
  // -------------------------------------------------------------------------

  /*
   ** Returns true if images are represented by color planes (e.g. RGB).
   */
  public boolean hasColorImages() {

      try {
          // Only ANALYZE type 128 counts as color. getDataType catches its own errors, so this
          // comparison does not throw on a bad header.
          return ( getDataType() == 128 );
      }
      catch( Exception e ) {
          return false;
      }

  } // end hasColorImages()

   // -------------------------------------------------------------------------
   //    getStandardChromaNode
   // -------------------------------------------------------------------------

   /*
    ** Construct standard chroma nodes. If the underlying data are grayscale,
    ** use the utility Utilities.getGrayScaleChromaNode() with false. If the
    ** underlying data represent RGB values, simply use the utility
    ** Utilities.getRgbChromaNode().
    */
   protected IIOMetadataNode getStandardChromaNode() {

      try {

          // If the type is unknown (-1), the data is treated as grayscale here.
          if( hasColorImages() )
              return Utilities.getRgbChromaNode();
          else
              return Utilities.getGrayScaleChromaNode(false);

      } // end try
      catch( Exception e ) {
          return null;
      }

   } // end getStandardChromaNode()

   // -------------------------------------------------------------------------
   //    getStandardDataNode
   // -------------------------------------------------------------------------

   /*
    ** Construct a standard data node. Integer grayscale types and other
    ** grayscale types use different grayscale data nodes. If the underlying
    ** data represent RGB values, simply use the utility
    ** Utilities.getRgbDataNode().
    */
   protected IIOMetadataNode getStandardDataNode() {

      try {

          if( hasColorImages() )
              return Utilities.getRgbDataNode();
          else {

            int bitsPerPixel = getBitsPerPixel();

            // Unknown or unreadable types produce no data node at all.
            if( bitsPerPixel == -1 )
               return null;

            int type = getDataType();

            // Integer types 2, 4 and 8 use the single-argument node. Float, complex and double
            // (16, 32, 64) use the two-argument form with false.
            if( ( type == 2 ) ||
                ( type == 4 )  ||
                ( type == 8 ) )

                return Utilities.getGrayScaleDataNode(bitsPerPixel);
            else
               return Utilities.getGrayScaleDataNode(bitsPerPixel, false);

         } // end else

      } // end try
      catch( Exception e ) {
          return null;
      }

   } // end getStandardDataNode()

   // -------------------------------------------------------------------------
   //  getStandardDimensionNode
   // -------------------------------------------------------------------------

   /*
    ** Construct a dimension node that contains the physical pixel width
    ** and height.
    */
   protected IIOMetadataNode getStandardDimensionNode() {

       // Only pixdim_1 and pixdim_2 are used, giving the in-plane pixel width and height. Any read
       // failure produces null.
       try {

           ImageDimension imageDim = _currentAnalyzeHeader.getImageDimension();
           Object value = imageDim.getElementValue("pixdim_1");
           float pixelWidth = ((Number) value).floatValue();
           value = imageDim.getElementValue("pixdim_2");
           float pixelHeight = ((Number) value).floatValue();
           return Utilities.getDimensionNode(pixelWidth, pixelHeight);

       } // end try
       catch( Exception e ) {
           return null;
       }

   } // end getStandardDimensionNode()

  // ---------------------------------------------------------------------------
  // _getBasicTree
  // ---------------------------------------------------------------------------

  private Node _getBasicTree() {

      // These three values may be -1 when unreadable. They are passed to the basic tree unchanged.
      int imageWidth = getImageWidth();
      int imageHeight = getImageHeight();
      int numberOfImages = getNumberOfImages();

      // Unlike the getters, these pixdim reads have no catch. A null header or a missing or
      // non-numeric value therefore propagates as an exception out of getAsTree.
      ImageDimension imageDim = _currentAnalyzeHeader.getImageDimension();
      Object value = imageDim.getElementValue("pixdim_1");
      float pixelWidth = ((Number) value).floatValue();
      value = imageDim.getElementValue("pixdim_2");
      float pixelHeight = ((Number) value).floatValue();
      value = imageDim.getElementValue("pixdim_3");
      float sliceThickness = ((Number) value).floatValue();

      int type = getDataType();
      String dataType = "Unknown";

      if( type == 2 )
          dataType = "Byte";

      if( type == 4 )
          dataType = "Signed Short";

      if( type == 8 )
          dataType = "Signed Integer";

      if( type == 16 )
          dataType = "Float";

      // Type 32 is labeled "Float" just like type 16, but its bits per pixel are 64 rather than
      // 32.
      if( type == 32 )
          dataType = "Float";

      if(type == 64)
         dataType = "Double";

      // RGB is labeled "Byte" and is told apart by colorType "RGB" and 24 bits per pixel.
      if(type == 128)
         dataType = "Byte";

      int bitsPerPixel = getBitsPerPixel();
      String colorType = "Grayscale";

      if( hasColorImages() )
          colorType = "RGB";

      return BasicMetadataTreeMaker.getTree(imageWidth, imageHeight,
                                            numberOfImages, pixelWidth,
                                            pixelHeight, sliceThickness,
                                            dataType, bitsPerPixel,
                                            colorType);

   } // end _getBasicTree()

  // -------------------------------------------------------------------------
  //  _getMergedNode
  // -------------------------------------------------------------------------

  /*
   ** Returns a new IIOMetadataNode that is a clone of the passed in node,
   ** with those of its attributes overwritten that are also contained in
   ** the passed in attributes.
   */
  private Node _getMergedNode(Node node, NamedNodeMap attributes) {

     // The newly merged node will be returned to modify the current root.
     IIOMetadataNode mergedNode = new IIOMetadataNode(node.getNodeName());

     // Copy all the attributes from the passed in node to the merged node.
     NamedNodeMap map = node.getAttributes();

     // Only attributes are copied into the merged node. Child nodes of the original node are not
     // carried over.
     if( map != null ) {

         for( int i = 0; i < map.getLength(); i++ ) {
             Node attr = map.item(i);
             mergedNode.setAttribute(attr.getNodeName(), attr.getNodeValue());
         } // end for

     } // end if

     // Update the appropriate values based on the passed in node map.
     if( attributes != null ) {

         // Attribute names the original node does not already have are skipped. A merge can change
         // values but never add attributes.
         for( int i = 0; i < attributes.getLength(); i++ ) {

             // The attribute currently being merged.
             Node attribute = attributes.item(i);
             String attributeName = attribute.getNodeName();

             if( mergedNode.hasAttribute(attributeName) )
                mergedNode.setAttribute(attributeName,
                                        attribute.getNodeValue());

         } // end for

      } // end if

    return mergedNode;

  } // end _getMergedNode

} // end AnalyzeMetadata
