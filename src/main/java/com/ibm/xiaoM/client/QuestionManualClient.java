package com.ibm.xiaoM.client;

import com.ibm.xiaoM.utils.Result;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 问题信息管理
 */
@RestController
@RequestMapping("/login/question/manual")
@FeignClient(name = "ibm-server-api")
public interface QuestionManualClient {
	
	/**
     * 添加或更新问答
     * @param qid
     * @param question
     * @param answer
     * @param filePath 第一级标题
     * @return
     */
    @RequestMapping(value = "/save")
    Result save(@RequestParam(value = "qid", required = false) Long qid,
    							@RequestParam(value = "question", required = false) String question,
    							@RequestParam(value = "answer", required = false) String answer,
    							@RequestParam(value = "filePath", required = false) String filePath);

}
