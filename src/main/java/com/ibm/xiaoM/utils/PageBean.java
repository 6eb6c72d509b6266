/*
 * Wraps a paged query's rows so that a JSON reply carries them along with PageInfo's page number,
 * page size and total.
 */
package com.ibm.xiaoM.utils;

import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * One page of a query that PageHelper paged, with its totals.
 */
public class PageBean<T> extends PageInfo<T> {

    public PageBean(List<T> list) {
        super(list);
    }
}
