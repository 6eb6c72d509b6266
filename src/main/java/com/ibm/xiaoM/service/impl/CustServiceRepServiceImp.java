/*
 * Reads and updates CustServiceRep records through CustServiceRepMapper in a transaction. When one
 * record is looked up by account, it is also given a live count of the sessions it is handling,
 * taken from a second query. Null inputs give null or zero rather than reaching the mapper.
 */
package com.ibm.xiaoM.service.impl;

import com.ibm.xiaoM.mapper.CustServiceRepMapper;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.service.CustServiceRepService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CustServiceRepServiceImp implements CustServiceRepService {

    @Autowired
    private CustServiceRepMapper custServiceRepMapper;

    /**
     * A null business id or status returns null with no query, so callers can get null as well as
     * an empty list.
     */
    @Override
    public List<CustServiceRep> selectOnlineCustByBiz(Long businessId,Integer status) {
        if(businessId == null || status == null){
            return null;
        }
        return custServiceRepMapper.selectOnlineCustByBiz(businessId,status);
    }

    @Override
    public CustServiceRep selectCustByCustName(String acctNo) {
        if(acctNo == null){
            return null;
        }
        // acctNo is the key for both this lookup and the processing count query below.
        CustServiceRep custServiceRep = custServiceRepMapper.selectCustByCustName(acctNo);

        // The count is fetched and set only when a record is found, so a miss costs one query, not
        // two.
        if (custServiceRep != null) {
            int curProcessingNums = custServiceRepMapper.selectCurrentProcessingNumsByServiceId(acctNo);
            custServiceRep.setCurrentProcessingCount(curProcessingNums);
        }

        return custServiceRep;
    }

    @Override
    public void updateCustStatus(int status,String acctNo) {
        custServiceRepMapper.updateCustStatus(status,acctNo);
    }

    @Override
    public String selectBusinessIdByServiceId(String serviceId) {
        return custServiceRepMapper.selectBusinessIdByServiceId(serviceId);
    }

    /**
     * A null key gives 0 without a query, so a count of 0 does not show whether the key was given.
     */
    @Override
    public int selectCurrentProcessingNumsByServiceId(String servicerKey) {
        int result = 0;
        if (servicerKey != null) {
            result = custServiceRepMapper.selectCurrentProcessingNumsByServiceId(servicerKey);
        }

        return result;
    }
}
