package com.ibm.xiaoM.model;

/**
 * customertype (table)
 */
public class CustomerType {
}
