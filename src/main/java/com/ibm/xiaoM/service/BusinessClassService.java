/*
 * Service contract for business classes: list all or only the default ones, and give the default
 * ones' ids as strings.
 */
package com.ibm.xiaoM.service;

import com.ibm.callcenter.model.BusinessClass;

import java.util.List;

/**
 * service interface
 */
public interface BusinessClassService {

    List<BusinessClass> selectAllBusiness();

    List<BusinessClass> selectDefaultBusiness();

    List<String> getDefaultBusinessIds();

}
