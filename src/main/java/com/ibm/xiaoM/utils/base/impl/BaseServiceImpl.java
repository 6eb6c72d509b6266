/*
 * Each subclass chooses its mapper by implementing getBaseDao; this base class holds no mapper or
 * state of its own.
 */
package com.ibm.xiaoM.utils.base.impl;

import com.ibm.xiaoM.utils.base.BaseDao;
import com.ibm.xiaoM.utils.base.BaseService;

/**
 * Base of the services that work through one mapper, which the subclass supplies.
 */
public abstract class BaseServiceImpl<T, ID> implements BaseService<T, ID> {

    protected abstract BaseDao<T, ID> getBaseDao();
}
