/*
 * Runs CustomerManage reads and writes through CustomerManageMapper in a class-level transaction.
 * Most methods hand their arguments straight to the mapper. Two add logic: the paged key search
 * turns on PageHelper paging just before its query, and getOrInsert pairs a lookup with a
 * conditional insert.
 */
package com.ibm.xiaoM.service.impl;

import com.github.pagehelper.PageHelper;
import com.ibm.xiaoM.mapper.CustomerManageMapper;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.CustomerManageService;
import com.ibm.xiaoM.utils.PageBean;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CustomerManageServiceImpl implements CustomerManageService {

    private static final Logger logger = LoggerFactory.getLogger(CustomerManageService.class);

    @Autowired
    private CustomerManageMapper customerManageDao;


    @Override
    public CustomerManage selectByCustomerId(String customerId) {
        return customerManageDao.selectByCustomerId(customerId);
    }

    @Override
    public void deleteByCustomerId(String customerId) {
        customerManageDao.deleteByCustomerId(customerId);
    }

    @Override
    public void insert(CustomerManage customerManage) {
        customerManageDao.insert(customerManage);
    }

    /**
     * servicerId, type, start and end pass to the mapper untouched; their meaning and range checks
     * live in its query.
     */
    @Override
    public List<CustomerManage> selectAllCustomers(String servicerId, List<Integer> type, int start, int end) {
        return customerManageDao.selectAllCustomers(servicerId, type, start, end);
    }

    @Override
    public List<CustomerManage> selectAllCustomerByServicer(String servicerId, List<Integer> type, int start, int end) {
        return customerManageDao.selectAllCustomerByServicer(servicerId, type, start, end);
    }

    @Override
    public int countCustomers(List<Integer> type, String servicerId) {
        return customerManageDao.countCustomers(type, servicerId);
    }

    @Override
    public void insertOrUpdate(CustomerManage customerManage) {
        customerManageDao.insertOrUpdate(customerManage);
    }

    @Override
    public List<CustomerManage> selectCustomersByKey(String key,String servicerId) {
        return customerManageDao.selectCustomersByKey(key,servicerId);
    }

    /**
     * The plain key search and this paged form run the same mapper query; only the paging differs.
     */
    @Override
    public PageBean<CustomerManage> selectCustomersByKey(final String search, final String servicerId, final Integer pageSize, final Integer pageNum) throws Exception {

		// startPage stores paging for the next query on this thread, so it must come right before
		// the mapper call. Any other query in between would take the paging in its place. pageNum
		// comes before pageSize here, the reverse of the parameter order.
		PageHelper.startPage(pageNum, pageSize);


        //获取分页查询后的数据
        List<CustomerManage> resultList = customerManageDao.selectCustomersByKey(search,servicerId);

        //封装分页对象返回给页面
        return new PageBean<CustomerManage>(resultList);
    }

    @Override
    public void updateByCustomerId(CustomerManage customerManage) {
        customerManageDao.updateByCustomerId(customerManage);
    }

    /**
     * A null or empty id returns null at once. If a record exists for the id, it is returned and
     * the customer argument is ignored. If none exists, customer is inserted and returned, or null
     * is returned with no insert when customer is null. For example, getOrInsert("c1", x) with no
     * stored "c1" inserts x and returns x. The inserted record is not checked to carry the same
     * id.
     */
    @Override
    public CustomerManage getOrInsert(String id, CustomerManage customer){
        if (id == null || id.isEmpty())
            return  null;
        CustomerManage customer_temp = this.selectByCustomerId(id);
        if (customer_temp == null) {
            if(  customer !=null)
                this.insert(customer);
            return customer;
        } else {
            return customer_temp;
        }
    }

}
