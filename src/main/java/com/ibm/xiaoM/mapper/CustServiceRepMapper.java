/*
 * MyBatis mapper over service representative records: it finds reps for a business filtered by
 * status, fetches one rep by name, sets a rep's status by account number, and reads the business
 * id and current processing count for a service id.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.xiaoM.model.CustServiceRep;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

// CustServiceRep
@Mapper
public interface CustServiceRepMapper {

    List<CustServiceRep> selectOnlineCustByBiz(@Param("businessId") Long businessId, @Param("status") Integer status);

    CustServiceRep selectCustByCustName(String custName);

    void updateCustStatus(@Param("status") int status, @Param("acctNo") String acctNo);

    String selectBusinessIdByServiceId(@Param("serviceId") String serviceId);

    Integer selectCurrentProcessingNumsByServiceId(@Param("serviceId") String serviceId);

}
