package com.zennono.hula.core.data;

/**
 * Body of a general request: the paging window (start, end) and the params JSON. The base sends
 * no params; subclasses put their fields there.
 */
public class GeneralReqData {

    private double mStart;
    private double mEnd;

    public static GeneralReqData newInstance() {
        return new GeneralReqData();
    }

    public double getStart() {
        return mStart;
    }

    public void setStart(double start) {
        this.mStart = start;
    }

    public double getEnd() {
        return mEnd;
    }

    public void setEnd(double end) {
        this.mEnd = end;
    }

    /**
     * Never null: the protobuf builder rejects null.
     */
    public String getParams() {
        return "";
    }

}
