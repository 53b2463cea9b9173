package edu.ucla.loni.analyze;

import edu.ucla.loni.imageio.HeaderFields;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// -----------------------------------------------------------------------------
//    AnalyzeHeader.java
// -----------------------------------------------------------------------------

/*
 ** The 348-byte ANALYZE 7.5 header in its three parts: the header key, the
 ** image dimension and the data history.
 */
public class AnalyzeHeader {

    /*
     * The fields of the header key (bytes 0 to 39) in the spec's order.
     */
    private static final String[] HEADER_KEY_LAYOUT = {
        "i sizeof_hdr", "c10 data_type", "c18 db_name", "i extents",
        "s session_error", "b regular", "b hkey_un0"
    };

    /*
     * The fields of the data history (bytes 148 to 347) in the spec's order.
     */
    private static final String[] DATA_HISTORY_LAYOUT = {
        "c80 descrip", "c24 aux_file", "b orient", "c10 originator",
        "c10 generated", "c10 scannum", "c10 patient_id", "c10 exp_date",
        "c10 exp_time", "c3 hist_un0", "i views", "i vols_added",
        "i start_field", "i field_skip", "i omax", "i omin", "i smax", "i smin"
    };

    private HeaderFields _headerKey = new HeaderFields(HEADER_KEY_LAYOUT);

    private ImageDimension _imageDimension = new ImageDimension();

    private HeaderFields _dataHistory = new HeaderFields(DATA_HISTORY_LAYOUT);

    /*
     ** Construct a header whose fields are all zero or empty.
     */
    public AnalyzeHeader() {
    }

    /*
     ** Read the header at the input's position, in either byte order. An
     ** IIOException is thrown when sizeof_hdr reads 348 in neither.
     */
    public AnalyzeHeader(DataInput input) throws IOException {

        ByteBuffer buffer = HeaderFields.readHeader(input);
        _headerKey.read(buffer);
        _imageDimension.read(buffer);
        _dataHistory.read(buffer);

    } // end AnalyzeHeader()

    public HeaderFields getHeaderKey() {
        return _headerKey;
    }

    public ImageDimension getImageDimension() {
        return _imageDimension;
    }

    public HeaderFields getDataHistory() {
        return _dataHistory;
    }

    /*
     ** Return the byte order of the header, which the voxels share.
     */
    public ByteOrder getByteOrder() {
        return _imageDimension.getByteOrder();
    }

} // end AnalyzeHeader
