/*
 * MyBatis mapper for customer history rows keyed by customer id, offering list, update, delete and
 * insert; the select returns a list, so one id may match several rows.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.callcenter.model.CustomerHist;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

// customerhistory
@Mapper
public interface CustomerHistoryMapper {
    List<CustomerHist> selectByCustomerId(@Param("customerId") String customerId);

    void updateByCustomerId(CustomerHist customerHist);

    void deleteByCustomerId(@Param("customerId") String customerId);

    void insert(CustomerHist customerHist);
}
