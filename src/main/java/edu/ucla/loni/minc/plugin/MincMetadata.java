package edu.ucla.loni.minc.plugin;

import edu.ucla.loni.imageio.AppletFriendlyIIOMetadata;

import java.util.List;

import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

// -----------------------------------------------------------------------------
//    MincMetadata.java
// -----------------------------------------------------------------------------

/*
 ** The stream metadata of a MINC 1 volume, read only, in the native format
 ** edu_ucla_loni_minc_1.0. Its tree holds, under the root:
 **   DIMENSIONS, an attribute per netCDF dimension: its name, its length;
 **   GLOBAL_ATTRIBUTES, the global attributes as ATTRIBUTES below holds them;
 **   VARIABLES, a node per variable, named as the variable, holding
 **     ATTRIBUTES, a node per attribute, named as the attribute, holding a
 **       VALUE node per value, with the value's text in its attribute
 **       "value";
 **     DATA, with the netCDF type name (byte, short, int, float, double or
 **       char) in its attribute "type".
 */
public class MincMetadata extends AppletFriendlyIIOMetadata {

    /*
     * The name of the native format and of its root node.
     */
    static final String ROOT_NAME = "edu_ucla_loni_minc_1.0";

    private NetcdfFile _netcdfFile;

    public MincMetadata(NetcdfFile netcdfFile) {

        super(false, ROOT_NAME, null, null, null);
        _netcdfFile = netcdfFile;

    } // end MincMetadata()

    public boolean isReadOnly() {
        return true;
    }

    // -------------------------------------------------------------------------
    //  getAsTree
    // -------------------------------------------------------------------------

    /*
     ** Return the native tree of the file; any other format name is an
     ** IllegalArgumentException.
     */
    public Node getAsTree(String formatName) {

        if( !nativeMetadataFormatName.equals(formatName) ) {
            String msg = "The format name \"" + formatName + "\" is not a " +
                         "supported metadata format name.";
            throw new IllegalArgumentException(msg);
        }

        IIOMetadataNode root = new IIOMetadataNode(ROOT_NAME);

        IIOMetadataNode dimensionsNode = new IIOMetadataNode("DIMENSIONS");
        for( Dimension dimension : _netcdfFile.getDimensions() )
            dimensionsNode.setAttribute(dimension.getName(),
                                        Integer.toString(dimension.getLength()));
        root.appendChild(dimensionsNode);

        root.appendChild(_getAttributesNode("GLOBAL_ATTRIBUTES",
                                            _netcdfFile.getGlobalAttributes()));

        IIOMetadataNode variablesNode = new IIOMetadataNode("VARIABLES");
        for( Variable variable : _netcdfFile.getVariables() ) {

            IIOMetadataNode variableNode =
                new IIOMetadataNode(variable.getShortName());
            variableNode.appendChild(_getAttributesNode("ATTRIBUTES",
                                                 variable.getAttributes()));

            IIOMetadataNode dataNode = new IIOMetadataNode("DATA");
            dataNode.setAttribute("type", variable.getDataType().toString());
            variableNode.appendChild(dataNode);
            variablesNode.appendChild(variableNode);

        } // end for
        root.appendChild(variablesNode);

        return root;

    } // end getAsTree()

    public void mergeTree(String formatName, Node root) {
        throw new IllegalStateException("MINC metadata is read only.");
    }

    public void reset() {
        // Nothing to reset: the metadata is read only.
    }

    // -------------------------------------------------------------------------
    //  _getAttributesNode
    // -------------------------------------------------------------------------

    /*
     ** Return a node of the given name with a child per attribute, holding a
     ** VALUE child per value.
     */
    private static IIOMetadataNode _getAttributesNode(String nodeName,
                                                List<Attribute> attributes) {

        IIOMetadataNode attributesNode = new IIOMetadataNode(nodeName);

        for( Attribute attribute : attributes ) {

            IIOMetadataNode attributeNode =
                new IIOMetadataNode(attribute.getName());

            for( int i = 0; i < attribute.getLength(); i++ ) {
                IIOMetadataNode valueNode = new IIOMetadataNode("VALUE");
                valueNode.setAttribute("value", attribute.isString() ?
                                       attribute.getStringValue(i) :
                                       attribute.getNumericValue(i).toString());
                attributeNode.appendChild(valueNode);
            }
            attributesNode.appendChild(attributeNode);

        } // end for

        return attributesNode;

    } // end _getAttributesNode()

} // end MincMetadata
