package edu.ucla.loni.analyze;

import edu.ucla.loni.imageio.HeaderFields;

// -----------------------------------------------------------------------------
//    ImageDimension.java
// -----------------------------------------------------------------------------

/*
 ** The image dimension part of the ANALYZE 7.5 header (bytes 40 to 147): the
 ** dimensions, the data type, the voxel sizes and the offset of the voxels.
 ** The dim and pixdim arrays are named dim_0 ... dim_7 and pixdim_0 ...
 ** pixdim_7, and the data type is named "dataType".
 */
public class ImageDimension extends HeaderFields {

    /*
     * The fields in the spec's order.
     */
    private static final String[] LAYOUT = {
        "s8 dim", "s unused8", "s unused9", "s unused10", "s unused11",
        "s unused12", "s unused13", "s unused14", "s dataType", "s bitpix",
        "s dim_un0", "f8 pixdim", "f vox_offset", "f funused1", "f funused2",
        "f funused3", "f cal_max", "f cal_min", "f compressed", "f verified",
        "i glmax", "i glmin"
    };

    public ImageDimension() {
        super(LAYOUT);
    }

    /*
     ** Return the boxed value of the named field (a Number for a numeric
     ** one), or null for an unknown name.
     */
    public Object getElementValue(String name) {
        return getValue(name);
    }

} // end ImageDimension
