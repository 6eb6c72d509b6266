/*
 * Returns all SensitiveWord records from SensitiveWordMapper within a transaction, with no
 * filtering or caching here.
 */
package com.ibm.xiaoM.service.impl;

import com.ibm.callcenter.model.SensitiveWord;
import com.ibm.xiaoM.mapper.SensitiveWordMapper;
import com.ibm.xiaoM.service.SensitiveWordService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SensitiveWordServiceImpl implements SensitiveWordService {
    @Autowired
    private SensitiveWordMapper sensitiveWordMapper;
    @Override
    public List<SensitiveWord> selectAllWords() {
        return sensitiveWordMapper.selectAllWords();
    }
}
