/*
 * Data holder for a reply with an integer error code, an error message and a list of DetailsInner
 * entries, each holding a parameter name, real, minimum and maximum values and a status, all as
 * strings; toString prints the list through each entry's own toString.
 */
package com.branoro.json;

import java.io.Serializable;
import java.util.List;

public class CheckDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    public int errCode;
    public String errMsg;
    public List<DetailsInner> result;

    @Override
    public String toString() {
        return "CheckDetails [errCode=" + errCode + ", errMsg=" + errMsg + ", result=" + result + "]";
    }

    /**
     * Non-static inner class: every entry holds a reference to its enclosing CheckDetails, which
     * Java serialization writes along with it.
     */
    public class DetailsInner implements Serializable {

        private static final long serialVersionUID = 12L;

        public String maxValue;  //最大值
        public String minValue;  //最小值
        public String parameterName; //检测项目名称
        public String realValue;    //实测值
        public String status; //检测状态

        @Override
        public String toString() {
            return "DetailsInner [maxValue=" + maxValue + ", minValue=" + minValue + ", parameterName=" + parameterName
                    + ", realValue=" + realValue + ", status=" + status + "]";
        }
        
        
    }
}
