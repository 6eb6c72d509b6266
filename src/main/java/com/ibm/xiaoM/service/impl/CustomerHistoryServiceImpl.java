/*
 * Keeps CustomerHist records and moves an active CustomerManage record into history, using both
 * mappers in one class-level transaction. The move reads the active record and deletes it. It then
 * merges its fields into a single history row for the same customer id, which is updated in place
 * or inserted.
 */
package com.ibm.xiaoM.service.impl;

import com.ibm.callcenter.model.CustomerHist;
import com.ibm.xiaoM.mapper.CustomerHistoryMapper;
import com.ibm.xiaoM.mapper.CustomerManageMapper;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.CustomerHistoryService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CustomerHistoryServiceImpl implements CustomerHistoryService {
    @Autowired
    private CustomerHistoryMapper customerHistoryDao;

    @Autowired
    private CustomerManageMapper customerManageDao;

    @Override
    public List<CustomerHist> selectByCustomerId(String customerId) {
        return customerHistoryDao.selectByCustomerId(customerId);
    }

    @Override
    public void deleteByCustomerId(String customerId) {
        customerHistoryDao.deleteByCustomerId(customerId);
    }

    @Override
    public void insert(CustomerHist customerHist){
        customerHistoryDao.insert(customerHist);
    }

    @Override
    public void updateByCustomerId(CustomerHist customerHist) {
        customerHistoryDao.updateByCustomerId(customerHist);
    }

    /**
     * Does nothing when no active record exists. Otherwise the active row is removed, and then
     * exactly one history row is left holding its values.
     */
    @Override
    public void transferByCutomerId(String customerId) {
        CustomerManage cm =  customerManageDao.selectByCustomerId(customerId);
        if(cm!=null){
        	// Any failure to delete the active row is caught and ignored, so the history row is
        	// written either way.
        	try {
        		customerManageDao.deleteByCustomerId(customerId);
        	}catch(Exception e) {
        		
        	}

            List<CustomerHist> ch = customerHistoryDao.selectByCustomerId(customerId);
            
			CustomerHist hist = null;
            boolean exist = true;
			// With no history rows, a fresh CustomerHist is built and later inserted. With one row
			// it is updated; with more than one, all are deleted and the first is inserted again.
			if(ch==null || ch.size()==0){
				hist = new CustomerHist();
				exist = false;
			}else{
				// The first history row is the one kept. Extra rows can only be deleted by customer
				// id, with the first, so all go at once and the first is then inserted again.
				hist = ch.get(0);
				if(ch.size()>1) {
					customerHistoryDao.deleteByCustomerId(customerId);
					exist = false;
				}
			}
			
			// The customer id is always set. The six text and time fields are copied only when
			// non-null, so they keep any earlier history value; status and type are always
			// overwritten.
			hist.setCustomerId(customerId);
			if(cm.getCreateTime()!=null)
				hist.setCreateTime(cm.getCreateTime());
			if(cm.getCustomerName()!=null)
				hist.setCustomerName(cm.getCustomerName());
			if(cm.getPosition()!=null)
				hist.setPosition(cm.getPosition());
			if(cm.getRemark()!=null)
				hist.setRemark(cm.getRemark());
			if(cm.getSourceKey()!=null)
				hist.setSourceKey(cm.getSourceKey());
			if(cm.getSourceType()!=null)
				hist.setSourceType(cm.getSourceType());
			hist.setStatus(cm.getStatus());
			hist.setType(cm.getType());
			// exist is false for a new row or after duplicates were purged, so insert runs;
			// otherwise the single existing row is updated by customer id.
			if(!exist)
				customerHistoryDao.insert(hist);
			else {
				customerHistoryDao.updateByCustomerId(hist);
				    }
        }

    }


}
