/*
 * Orders payment channels by their priority strings, giving ascending order when passed to a sort.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean.comparator;

import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;

import java.util.Comparator;

public class PriorityComparator implements Comparator<CommPayMethodsDTO.PayChannel> {
    @Override
    public int compare(CommPayMethodsDTO.PayChannel obj1, CommPayMethodsDTO.PayChannel obj2) {
        // Uses String.compareTo, so "10" sorts before "9"; a null priority on obj1 throws
        // NullPointerException.
        return obj1.getPriority().compareTo(obj2.getPriority());
    }
}
