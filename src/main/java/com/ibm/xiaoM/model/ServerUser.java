package com.ibm.xiaoM.model;

/**
 * serveruser (table)
 */
public class ServerUser {
}
