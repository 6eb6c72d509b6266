/*
 * Looks up one server user by user name, registered as a Spring component.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.xiaoM.model.ServerUser;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.stereotype.Component;

@Component
@MapperScan
public interface ServerUserDAO {

    ServerUser findByServerUserName(String serverUserName);
}
