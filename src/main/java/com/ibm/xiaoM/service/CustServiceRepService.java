package com.ibm.xiaoM.service;

import com.ibm.xiaoM.model.CustServiceRep;

import java.util.List;

public interface CustServiceRepService {
    void updateCustStatus(int status,String customerId);
    /**
     * Supplies the business id put into reassignment queue messages for a servicer.
     */
    public String selectBusinessIdByServiceId(String servicerId);

    List<CustServiceRep> selectOnlineCustByBiz(Long businessId, Integer currentnum);

    CustServiceRep selectCustByCustName(String custname);

    int selectCurrentProcessingNumsByServiceId(String servicerId);

}
