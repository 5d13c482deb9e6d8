/*
 * Data holder for a reply made of an integer error code, an error message and one CheckInner
 * result whose seven fields are all strings; both classes are Serializable and their toString
 * methods print every field, with the result printed through CheckInner.toString.
 */
package com.branoro.json;

import java.io.Serializable;

public class CheckBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public int         errCode;
    public String      errMsg;
    public CheckInner result;

    @Override
    public String toString() {
        return "CheckBean [errCode=" + errCode + ", errMsg=" + errMsg + ", result=" + result + "]";
    }

    /**
     * Declared non-static, so each instance keeps a hidden reference to an enclosing CheckBean,
     * and Java serialization of a CheckInner also writes that outer object.
     */
    public class CheckInner implements Serializable {
        private static final long serialVersionUID = 12L;
        public String checkNum;//检查项
        public String generalFailure;//故障
        public String minorFault;//小问题
        public String normNum;//正常项
        public String proposeAction;//建议操作
        public String proposeDes;//建议
        public String seriousFault;//重大故障

        @Override
        public String toString() {
            return "CheckInner [checkNum=" + checkNum + ", generalFailure=" + generalFailure + ", minorFault="
                    + minorFault + ", normNum=" + normNum + ", proposeAction=" + proposeAction + ", proposeDes="
                    + proposeDes + ", seriousFault=" + seriousFault + "]";
        }

        
    }
    
}
