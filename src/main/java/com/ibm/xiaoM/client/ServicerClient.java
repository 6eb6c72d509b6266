/*
 * Feign client to the ibm-server-api service for customer service staff. It covers a filtered list
 * query, a status change and a lookup of one record by id. Every call returns an untyped Result,
 * so callers must cast the payload themselves.
 */
package com.ibm.xiaoM.client;

import com.ibm.xiaoM.utils.Result;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Every parameter of findServicerList and updateStatus is marked optional, so a caller may send
 * any subset of filters or identifiers. Parameters are matched to request fields by their
 * annotation names, not by position. getDetailById puts the id into the path instead of the query.
 */
@FeignClient("ibm-server-api")
public interface ServicerClient {
	/**
     * 查询客服人员列表
     * @param acctNo
     * @param realName
     * @param nickName
     * @param status
     * @param departId
     * @param isDefault
     * @return
     */

    @RequestMapping(value = "/login/custservice/list")
    Result findServicerList(@RequestParam(value = "acctNo", required = false) String acctNo,
                            @RequestParam(value = "realName", required = false) String realName,
                            @RequestParam(value = "nickName", required = false) String nickName,
                            @RequestParam(value = "status", required = false) Integer status,
                            @RequestParam(value = "departId", required = false) Long departId,
                            @RequestParam(value = "isDefault", required = false)Integer isDefault);

    /**
     * 修改客服状态
     * @param id
     * @param acctNo
     * @param status
     * @return
     */
    @PostMapping(value = "/login/custservice/updatestat")
    Result updateStatus(@RequestParam(value = "id", required = false) Long id,
                        @RequestParam(value = "acctNo", required = false) String acctNo,
                        @RequestParam(value = "status", required = false) Integer status);

    /**
     * 根据id获取客服信息
     * @param id
     * @return
     */
    @GetMapping(value = "login/custservice/detail/{id}")
    Result getDetailById(@PathVariable("id") Long id);

}
