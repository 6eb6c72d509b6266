/*
 * Servicer record operations: update status by account, look up a servicer's business id, list
 * online servicers per business, fetch by account, and current processing count.
 */
package com.ibm.xiaoM.service;

import com.ibm.xiaoM.model.CustServiceRep;

import java.util.List;

public interface CustServiceRepService {
    void updateCustStatus(int status,String acctNo);
    public String selectBusinessIdByServiceId(String servicerId);

    List<CustServiceRep> selectOnlineCustByBiz(Long businessId, Integer status);

    CustServiceRep selectCustByCustName(String acctNo);

    int selectCurrentProcessingNumsByServiceId(String servicerId);

}
