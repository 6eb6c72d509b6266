/*
 * Serves the customer-facing index page and the servicer's customer-management page. Both index
 * routes build the same model: local news rows from LocalNewsUtil plus the configured web-connect
 * URL. Both also send the visitor's HTTP session id back as a customerId cookie, so later requests
 * from the page carry that id.
 */
package com.ibm.xiaoM.controller;

import com.ibm.xiaoM.utils.LocalNewsUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class CustomerController {
    /**
     * Injected from the xiaom.im.server.webconnect property and passed to the index view
     * unchanged.
     */
    @Value("${xiaom.im.server.webconnect}")
    private String webConnectUrl;

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String toindex(HttpServletRequest request, HttpServletResponse response , Model model) {
        String[][] news = LocalNewsUtil.getLocalNews();
        model.addAttribute("localnews" , news);
        model.addAttribute("webConnectUrl",webConnectUrl);
        // getSession() creates a session when none exists, so a first-time visitor still gets an
        // id for the cookie.
        HttpSession s = request.getSession();
        System.out.println(s.getId());
        // No max age or path is set, so the servlet default applies and the browser drops the
        // cookie when it closes.
        Cookie cookie = new Cookie("customerId",s.getId() );
        response.addCookie(cookie);
        return "index";
    }

    /**
     * Handled exactly like the root route, so "/" and "/index" render the same page and issue the
     * same cookie.
     */
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public String index(HttpServletRequest request, HttpServletResponse response, Model model) {
        String[][] news = LocalNewsUtil.getLocalNews();
        model.addAttribute("localnews" , news);
        model.addAttribute("webConnectUrl",webConnectUrl);
        HttpSession s = request.getSession();
        System.out.println(s.getId());
        Cookie cookie = new Cookie("customerId",s.getId() );
        response.addCookie(cookie);
        return "index";
    }

    /**
     * Only the view name is set; no data is placed in the model here.
     */
    @RequestMapping(value = "login/customer/list", method = RequestMethod.GET)
    public ModelAndView list(HttpServletRequest request) {
        ModelAndView model = new ModelAndView();
        model.setViewName("servicer/customer_management");
        return model;
    }
}
