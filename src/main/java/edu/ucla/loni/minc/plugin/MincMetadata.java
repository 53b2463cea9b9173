package edu.ucla.loni.minc.plugin;

import edu.ucla.loni.imageio.ReadOnlyIIOMetadata;

import java.util.List;

import javax.imageio.metadata.IIOMetadataNode;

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
public class MincMetadata extends ReadOnlyIIOMetadata {

    /*
     * The name of the native format and of its root node.
     */
    static final String ROOT_NAME = "edu_ucla_loni_minc_1.0";

    private NetcdfFile _netcdfFile;

    public MincMetadata(NetcdfFile netcdfFile) {

        super(ROOT_NAME);
        _netcdfFile = netcdfFile;

    } // end MincMetadata()

    // -------------------------------------------------------------------------
    //  _getNativeTree
    // -------------------------------------------------------------------------

    /*
     ** Return the native tree of the file.
     */
    protected IIOMetadataNode _getNativeTree() {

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

    } // end _getNativeTree()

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
