/*
 * Mapper contract for customer status records: lists them, or only the active ones, for a servicer
 * id; inserts; deletes by id; and updates by customer id.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.xiaoM.model.CustomerStatus;

import java.util.List;

/**
 * customerstatus
 */
public interface CustomerStatusMapper {

    List<CustomerStatus> selectByServicerId(String servicerId);

    int insert(CustomerStatus customerStatus);

    int deleteStatusById(String id);

    int updateByCustomerId(CustomerStatus customerStatus);

    List<CustomerStatus> selectActiveCustomer(String servicerId);
}
