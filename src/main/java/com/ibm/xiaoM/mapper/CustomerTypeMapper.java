/*
 * Mapper contract for customer type status keyed by customer name, with insert-or-update, plain
 * update, lookup by name and delete by name.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.xiaoM.model.CustomerType;

import org.apache.ibatis.annotations.Param;

/**
 * customertype
 */
public interface CustomerTypeMapper {

    void insertOrUpdateStatus(CustomerType customerType);


    CustomerType selectByCustomerName(@Param("customerName") String customerName);

    void updateStatus(CustomerType customerType);

    void deleteStatusByCustomerName(@Param("customerName") String customerName);
}
