/*
 * Feign client to the separate ibm-service-model service that hands a question to the work-order
 * flow. It can do this through a GET that carries everything in the path or through a POST with a
 * JSON body, and both return a Result holding a BackMessage.
 */
package com.ibm.xiaoM.client;

import com.ibm.callcenter.model.BackMessage;
import com.ibm.xiaoM.utils.Result;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The two methods share the name workFlowGet and differ only in parameters. In the GET form the
 * path order is userid, content, status, while the Java parameters are bound by their PathVariable
 * names.
 */
@FeignClient(name = "ibm-service-model")
public interface WorkFlowClient {

    /**
     * 旧通路--向工单发送问题
     * @param content
     * @param userid
     * @param status
     * @return
     */
    @GetMapping(value = "/workflow/get/{userid}/{content}/{status}")
    Result<BackMessage> workFlowGet(@PathVariable("content") String content,
                                    @PathVariable("userid") String userid,
                                    @PathVariable("status") int status);

    /**
     * 发送工单-新通路
     * @param content
     * @return
     */
    @PostMapping(value = "/workflow/post", consumes = MediaType.APPLICATION_JSON_VALUE)
    Result<BackMessage> workFlowGet(@RequestBody String content);
}
