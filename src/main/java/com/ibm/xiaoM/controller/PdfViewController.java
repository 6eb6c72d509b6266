/*
 * Renders PDF viewer pages under /login/pdf; each handler only picks a view, and "view" also
 * forwards the requested file path to the template.
 */
package com.ibm.xiaoM.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/login/pdf")
public class PdfViewController {
    @GetMapping("view")
    public ModelAndView get(@RequestParam("filePath") String filePath, HttpServletRequest request) {
        ModelAndView model = new ModelAndView();
        // filePath is a required parameter, so Spring rejects a request without it before this
        // method runs; the value reaches the view as given.
        model.addObject("filePath", filePath);
        model.setViewName("pdf/onlinepdf");
        return model;
    }

    @GetMapping("view2")
    public ModelAndView view(HttpServletRequest request) {
        ModelAndView model = new ModelAndView();
        model.setViewName("pdf/viewer");
        return model;
    }
}
