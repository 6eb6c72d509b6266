/*
 * Feign client to ibm-server-api that reads one work order by id and lists the history entries of
 * a work order as maps.
 */
package com.ibm.xiaoM.client;

import com.ibm.xiaoM.utils.Result;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient("ibm-server-api")
public interface WorkOrderClient {
	
	@RequestMapping(value = "/login/workorder/{id}",method = RequestMethod.GET)
    Result getById(@PathVariable("id") Long id);
	
	/**
	 * Each map is one history row keyed by field name. workId is a required query parameter here.
	 */
	@RequestMapping(value = "/login/workOrderHist/list",method = RequestMethod.GET)
    Result<List<Map<String,Object>>> workOrderHistlist(@RequestParam("workId") Long workId);

}
