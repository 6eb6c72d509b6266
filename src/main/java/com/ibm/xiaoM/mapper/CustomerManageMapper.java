package com.ibm.xiaoM.mapper;

import com.ibm.xiaoM.model.CustomerManage;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CustomerManageMapper {

    // search one customermanage using customerid
    CustomerManage selectByCustomerId(@Param("customerId") String customerId);

    void updateByCustomerId(CustomerManage customerManage);

    void deleteByCustomerId(@Param("customerId") String customerId);


    // insert into
    void insert(@Param("cm") CustomerManage customerManage);

    // search all the record in customermanage
    List<CustomerManage> selectAllCustomers(@Param("servicerId") String servicerId, @Param("type") List<Integer> type,
                                            @Param("start") int start, @Param("end") int end);

    // search the records in customermanage by servicer
    List<CustomerManage> selectAllCustomerByServicer(@Param("servicerId") String servicerId, @Param("type") List<Integer> type, @Param("start") int start, @Param("end") int end);

    // count, search in customermanage with type and servicerid
    int countCustomers(@Param("type") List<Integer> type, @Param("servicerId") String servicerId);

    void insertOrUpdate(@Param("cm") CustomerManage customerManage);

    /**
     * Both arguments are named, so the statement refers to them as key and servicerId.
     */
    List<CustomerManage> selectCustomersByKey(@Param("key") String key, @Param("servicerId") String servicerId);
}
