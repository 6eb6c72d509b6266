package com.ibm.xiaoM.model;

/**
 * customerstatus (table)
 */
public class CustomerStatus {
}
