package edu.ucla.loni.nifti;

import edu.ucla.loni.imageio.HeaderFields;

import java.io.DataInput;
import java.io.IOException;

// -----------------------------------------------------------------------------
//    NiftiHeader.java
// -----------------------------------------------------------------------------

/*
 ** The 348-byte NIfTI-1 header. The dim, pixdim and srow arrays are named
 ** dim_0 ... dim_7, pixdim_0 ... pixdim_7 and srow_x_0 ... srow_x_3.
 */
public class NiftiHeader extends HeaderFields {

    /*
     * The fields in the spec's order.
     */
    private static final String[] LAYOUT = {
        "i sizeof_hdr", "c10 data_type", "c18 db_name", "i extents",
        "s session_error", "b regular", "b dim_info", "s8 dim", "f intent_p1",
        "f intent_p2", "f intent_p3", "s intent_code", "s datatype",
        "s bitpix", "s slice_start", "f8 pixdim", "f vox_offset",
        "f scl_slope", "f scl_inter", "s slice_end", "b slice_code",
        "b xyzt_units", "f cal_max", "f cal_min", "f slice_duration",
        "f toffset", "i glmax", "i glmin", "c80 descrip", "c24 aux_file",
        "s qform_code", "s sform_code", "f quatern_b", "f quatern_c",
        "f quatern_d", "f qoffset_x", "f qoffset_y", "f qoffset_z",
        "f4 srow_x", "f4 srow_y", "f4 srow_z", "c16 intent_name", "c4 magic"
    };

    /*
     ** Construct a header whose fields are all zero or empty.
     */
    public NiftiHeader() {
        super(LAYOUT);
    }

    /*
     ** Read the header at the input's position, in either byte order. An
     ** IIOException is thrown when sizeof_hdr reads 348 in neither.
     */
    public NiftiHeader(DataInput input) throws IOException {
        super(LAYOUT);
        read(readHeader(input));
    }

    /*
     ** Return the boxed value of the named field (a pixdim is a Float), or
     ** null for an unknown name.
     */
    public Object getFieldValue(String name) {
        return getValue(name);
    }

} // end NiftiHeader
