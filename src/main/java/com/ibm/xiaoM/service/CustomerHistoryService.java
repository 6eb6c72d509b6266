/*
 * Customer history records keyed by customer id: list, insert, update, delete, plus a transfer
 * operation for one customer's records.
 */
package com.ibm.xiaoM.service;

import com.ibm.callcenter.model.CustomerHist;

import java.util.List;

public interface CustomerHistoryService {
    public List<CustomerHist> selectByCustomerId(String customerId);
    public void deleteByCustomerId(String customerId);
    public void insert(CustomerHist customerHist);
    public void updateByCustomerId(CustomerHist customerHist);
    public void transferByCutomerId(String customerId);
}
