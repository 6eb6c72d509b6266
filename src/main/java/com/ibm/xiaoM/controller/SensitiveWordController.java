/*
 * Offers an endpoint that tells the injected SensitiveWordDFA bean to rebuild its word map. It
 * reports code 1 when reloadMap returns normally and 10001 when it throws.
 */
package com.ibm.xiaoM.controller;

import com.ibm.xiaoM.utils.Result;
import com.ibm.xiaoM.utils.dfa.SensitiveWordDFA;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SensitiveWordController {

    private final SensitiveWordDFA sensitiveWordDFA;
    @Autowired
    public SensitiveWordController(SensitiveWordDFA sensitiveWordDFA){
        this.sensitiveWordDFA = sensitiveWordDFA;
    }

    @RequestMapping("sensitive/reload")
    public Result reloadMap(){
        // The code starts at 1 and is overwritten with 10001 only when reloadMap throws.
        Result result = new Result<>();
        result.setResult(1);
        try {
            this.sensitiveWordDFA.reloadMap();
            result.setMessage("加载成功");
            System.out.println(result);
            return result;
        } catch (Exception e) {
            result.setResult(10001);
            result.setMessage("加载失败");
            return result;
        }
    }
}
