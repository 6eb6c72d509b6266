/*
 * Exposes a JSON paging endpoint over customers. The request parameters go straight to
 * CustomerManageService.selectCustomersByKey. The returned page is wrapped in a Result whose code
 * is 1 on success or 10001 when any exception is thrown, so callers must check that code rather
 * than the HTTP status.
 */
package com.ibm.xiaoM.controller;

import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.CustomerManageService;
import com.ibm.xiaoM.utils.PageBean;
import com.ibm.xiaoM.utils.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/users")
public class CustomerManageController {

    @Autowired
    private CustomerManageService customerManageService;



    /**
     * All four parameters are optional and passed through unchanged, possibly null; any defaulting
     * of pageSize or pageNum is left to the service.
     */
    @RequestMapping(value = "/page")
    public Result<PageBean<CustomerManage>> page(@RequestParam(value = "search", required = false) String search,
                                                @RequestParam(value = "serviceId", required = false) String serviceId,
                                                @RequestParam(value = "pageSize", required = false)Integer pageSize,
                                                @RequestParam(value = "pageNum", required = false)Integer pageNum) {
        Result<PageBean<CustomerManage>> result=new Result<PageBean<CustomerManage>>();
        try {
            PageBean<CustomerManage> page=customerManageService.selectCustomersByKey(search,serviceId,pageSize,pageNum);
            result.setModel(page);
            result.setResult(1);
            result.setMessage("查询成功");
        }catch (Exception e){
            e.printStackTrace();
            result.setResult(10001);
            result.setMessage("查询失败");
        }
        return result;
    }





}
