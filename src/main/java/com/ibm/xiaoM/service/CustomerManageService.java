/*
 * Declares lookup, insert, update and delete of CustomerManage records by customer id, plus
 * listing, counting and key search. The listing and counting calls can be filtered by servicer id
 * and a list of type codes. The key search comes in two forms: a plain list, and a paged PageBean
 * built from a page size and page number.
 */
package com.ibm.xiaoM.service;

import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.utils.PageBean;

import java.util.List;

public interface CustomerManageService {
    public CustomerManage selectByCustomerId(String customerId);

    public void deleteByCustomerId(String customerId);

    public void insert(CustomerManage customerManage);

    public List<CustomerManage> selectAllCustomers(String servicerId, List<Integer> type, int start, int end);

    public List<CustomerManage> selectAllCustomerByServicer(String servicerId, List<Integer> type, int start, int end);

    public int countCustomers(List<Integer> type, String servicerId);

    public void insertOrUpdate(CustomerManage customerManage);

    public List<CustomerManage> selectCustomersByKey(String key, String servicerId);

    /**
     * Paged form of the key search; the implementation sets up paging before running the same
     * query as the plain form.
     */
    public PageBean<CustomerManage> selectCustomersByKey(String search, String servicerId, Integer pageSize, Integer pageNum) throws Exception;

    public void updateByCustomerId(CustomerManage customerManage);

    /**
     * Returns the stored record for the id, or inserts the given customer when none exists.
     */
    public CustomerManage getOrInsert(String id, CustomerManage customer);
}
