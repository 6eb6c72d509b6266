/*
 * Serves BusinessClass records from BusinessClassMapper in a transaction. It returns all records
 * or only the default ones. It can also reduce the default records to a list of their ids as
 * strings.
 */
package com.ibm.xiaoM.service.impl;

import com.ibm.callcenter.model.BusinessClass;
import com.ibm.xiaoM.mapper.BusinessClassMapper;
import com.ibm.xiaoM.service.BusinessClassService;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BusinessClassServiceImpl implements BusinessClassService {
    @Autowired
    private BusinessClassMapper businessClassMapper;
    @Override
    public List<BusinessClass> selectAllBusiness() {
        return businessClassMapper.selectAllBusiness();
    }

    @Override
    public List<BusinessClass> selectDefaultBusiness() {
        return businessClassMapper.selectDefaultBusiness();
    }

    /**
     * Builds the string ids from the mapper's default records, for example ids 3, null and 7 give
     * ["3", "7"]. Null elements and null ids are skipped, so the result can be empty while the
     * mapper's list is not.
     */
    @Override
    public List<String> getDefaultBusinessIds() {
        List<BusinessClass> defaultBusiness = businessClassMapper.selectDefaultBusiness();
        // A null from the mapper is passed on as null, not as an empty list, so callers must check
        // for both.
        if(defaultBusiness == null) return null;
        List<String> defaultBusinessIds = new LinkedList<>();
        for (BusinessClass businessClass : defaultBusiness) {
            if(businessClass == null || businessClass.getId() == null) continue;
            defaultBusinessIds.add(businessClass.getId().toString());
        }
        return defaultBusinessIds;
    }
}
