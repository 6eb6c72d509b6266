/*
 * MyBatis mapper that reads business class records, returning either every one or only those
 * marked default.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.callcenter.model.BusinessClass;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

// Businessclass
@Mapper
public interface BusinessClassMapper {

    List<BusinessClass> selectAllBusiness();

    List<BusinessClass> selectDefaultBusiness();

}
