/*
 * MyBatis mapper that loads the full list of sensitive words.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.callcenter.model.SensitiveWord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SensitiveWordMapper {

    List<SensitiveWord> selectAllWords();

}
