/*
 * Feign client with a single call: it sends an account number and password as request parameters
 * to /csr/login on the discovered ibm-server-api service and returns a Result carrying the
 * matching customer service rep.
 */
package com.ibm.xiaoM.client;

import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.utils.Result;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient("ibm-server-api")
public interface LoginClient {
	/**
     * 登录验证
     * @param acctNo
     * @param passwd
     * @return
     */

    @RequestMapping(value = "/csr/login")
    Result<CustServiceRep> servicerLogin(@RequestParam("acctNo") String acctNo, @RequestParam("passwd") String passwd);

}
