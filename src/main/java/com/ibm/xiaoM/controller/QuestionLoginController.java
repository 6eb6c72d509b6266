/*
 * Returns a page of Question records as JSON, filtered by an optional search text and source. It
 * delegates to QuestionService.search and wraps the outcome in a Result. The code is 1 on success
 * and 10001 on any exception, the same convention as the customer paging endpoint.
 */
package com.ibm.xiaoM.controller;

import com.ibm.callcenter.model.Question;
import com.ibm.xiaoM.service.QuestionService;
import com.ibm.xiaoM.utils.PageBean;
import com.ibm.xiaoM.utils.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/question")
public class QuestionLoginController {

    @Autowired
    private QuestionService questionService;

    @RequestMapping(value = "/page")
    public Result<PageBean<Question>> page(@RequestParam(value = "search", required = false) String search,
                                           @RequestParam(value = "source", required = false)String source,
                                           @RequestParam(value = "pageSize", required = false)Integer pageSize,
                                           @RequestParam(value = "pageNum", required = false)Integer pageNum) {
        Result<PageBean<Question>> result=new Result<PageBean<Question>>();
        try {
            // The last two search arguments are always null here; the other four come straight
            // from the request and may also be null.
            PageBean<Question> page=questionService.search(search, source, pageSize, pageNum, null, null);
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
