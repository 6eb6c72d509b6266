/*
 * Handles the servicer side: login form, credential check, logout and the workspace page. The
 * check sends the credentials to LoginClient; on code 1 it stores a JWT, the account number and
 * the numeric id in cookies, which the index page and the /login/ pages read back. Logout expires
 * every cookie the browser sent. Without a prior login the servicerId cookie is absent and the
 * workspace shows an empty user name.
 */
package com.ibm.xiaoM.controller;

import com.ibm.xiaoM.client.LoginClient;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.service.BusinessClassService;
import com.ibm.xiaoM.utils.MD5Utils;
import com.ibm.xiaoM.utils.Result;
import com.ibm.xiaoM.utils.jwt.Audience;
import com.ibm.xiaoM.utils.jwt.Jwt;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/service")
public class ServicerController {
    @Value("${xiaom.im.server.webconnect}")
    private String webConnectUrl;

    @Autowired
    private LoginClient loginClient;
    @Autowired
    private BusinessClassService businessClassService;

    /**
     * cookie maxage
     */
    @Value("${xiaom.cookie.maxage}")
    private int maxage;

    @Autowired
    private Audience audienceEntity;

    /**
     * Scans every cookie, so if servicerId appears more than once the last one wins; the name
     * stays empty when none is sent. All business classes are also loaded for the view.
     */
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public String servicer(HttpServletRequest request, Model model) {
        String userName = "";
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("servicerId")) {
                    userName = cookie.getValue();
                }
            }
        }
        model.addAttribute("username", userName);
        model.addAttribute("webConnectUrl", webConnectUrl);
        model.addAttribute("business_list", businessClassService.selectAllBusiness());
        return "servicer";
    }


    @RequestMapping("/login")
    public String login(Model model) {
        return "servicer_login";
    }


    /**
     * Each cookie the browser sent is re-added with max age 0 and path "/", which tells the
     * browser to delete it. The path matches the one used at login; with a different path the
     * browser would keep the original cookie.
     */
    @RequestMapping("/logout")
    public String logout(HttpServletRequest request,HttpServletResponse response){
        Cookie[] cookies = request.getCookies();
        if(cookies!=null){
            for(Cookie cookie : cookies){
                cookie.setMaxAge(0);
                cookie.setPath("/");
                response.addCookie(cookie);
            }
        }
        return "servicer_login";
    }

    @PostMapping("/login/check")
    public String getServer(RedirectAttributes redirect, HttpServletRequest request, HttpServletResponse response, Model model) {
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        // Both blank checks run before any remote call, so empty input never reaches LoginClient.
        if (username == null || username.equals("")) {
            model.addAttribute("error_message","用户名不能为空");
            return "servicer_login";
        }
        if (password == null || password.equals("")) {
            model.addAttribute("error_message","密码不能为空");
            return "servicer_login";
        }

        // 登录认证
        Result loginResult = loginClient.servicerLogin(username, password);
        // loginResult may be null, so user is derived conditionally before the code is examined.
        CustServiceRep user = loginResult == null ? null : (CustServiceRep)loginResult.getModel();

        // A positive code other than 1 shows the client's own message on the login form; a null
        // result or a non-positive code shows the generic wrong-credentials message. For example,
        // a code of 2 with message M renders servicer_login with M.
        if (loginResult != null && loginResult.getResult() > 0) {
            int result = loginResult.getResult();
            if (result == 1) {
                // 登录成功  生成登录token

                String accessToken = MD5Utils.getMD5(username + password);
                    // The value stored in the token cookie is the one Jwt.tokenBuild produces from
                    // the returned user.
                    accessToken = Jwt.tokenBuild(user);
                //将生成的token设置到cookies
                Cookie cookie = new Cookie("token", accessToken);
                // maxage comes from xiaom.cookie.maxage and is in seconds; path "/" sends the
                // token on every route. The flash attribute also carries the token across the
                // redirect.
                cookie.setMaxAge(maxage);
                cookie.setPath("/");
                redirect.addFlashAttribute("token",accessToken);
                response.addCookie(cookie);
                // 将servicerid设置到cookie
                Cookie servicerIdCookie = new Cookie("servicerId", user.getAcctNo());
                Cookie servicerId = new Cookie("servicer_id",user.getId().toString());
                servicerIdCookie.setPath("/");
                servicerId.setPath("/");
                response.addCookie(servicerIdCookie);
                response.addCookie(servicerId);
                // Redirecting after the successful POST loads the workspace with the new cookies
                // already set.
                return "redirect:/service/index";
            }
            model.addAttribute("error_message",loginResult.getMessage());
            return "servicer_login";
        } else {
            model.addAttribute("error_message","用户名或密码错误");
            return "servicer_login";
        }

    }
}
