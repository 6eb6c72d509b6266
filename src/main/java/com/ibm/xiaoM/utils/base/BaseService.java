package com.ibm.xiaoM.utils.base;

/**
 * Base of the services of one entity type T with id type ID.
 */
public interface BaseService<T, ID> {
}
