package com.ibm.xiaoM.utils.base;

/**
 * Base of the mappers of one entity type T with id type ID.
 */
public interface BaseDao<T, ID> {
}
