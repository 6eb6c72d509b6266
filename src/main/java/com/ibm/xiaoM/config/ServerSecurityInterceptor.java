/*
 * Guards requests with a JWT kept in a cookie named token. A request passes only when that cookie
 * holds "bearer" (in any case) followed by a token that JwtHelper accepts with the configured
 * Base64 secret. Any other request is redirected to the login page under the context path.
 */
package com.ibm.xiaoM.config;

import com.ibm.xiaoM.utils.jwt.Audience;
import com.ibm.xiaoM.utils.jwt.JwtHelper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 登录保护拦截器
 */

@Component
public class ServerSecurityInterceptor implements HandlerInterceptor {

    @Autowired
    private Audience audienceEntity;

    /**
     * 在请求处理前执行该方法，true：请求通过   false：终止请求不通过
     */
    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o) throws Exception {
        // WebConfig builds this interceptor with new, so Spring does not inject the field on that
        // instance. On the first request the bean is fetched from the web application context
        // instead.
        if(audienceEntity == null) {
            BeanFactory factory = WebApplicationContextUtils.getRequiredWebApplicationContext(httpServletRequest.getServletContext());
            audienceEntity = factory.getBean(Audience.class);
        }
        Cookie[] cookies = httpServletRequest.getCookies();
        // With no cookies there can be no token, so the request goes straight to the login
        // redirect.
        if(cookies == null || cookies.length == 0) {
            httpServletResponse.sendRedirect(httpServletRequest.getContextPath() + "/service/login");
            return false;
        }

        for(Cookie cookie : cookies) {
            // Every cookie named token is tried, and the first valid one lets the request through.
            if(cookie.getName().equals("token")) {
                String token = cookie.getValue();
                // The value must be longer than six characters so that something is left after the
                // prefix. For example, "BEARERabc" gives the head "bearer" and the token "abc".
                if(token != null && token.length() > 6) {
                    String HeadStr = token.substring(0,6).toLowerCase();
                    if (HeadStr.compareTo("bearer")==0) {
                        // Everything after the sixth character is handed to the parser, including
                        // any separator that follows the prefix.
                        token = token.substring(6, token.length());
                        System.out.println(audienceEntity == null);
                        if(JwtHelper.parseJWT(token, audienceEntity.getBase64Secret()) != null){
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when no cookie named token held a bearer value that parsed.
        httpServletResponse.sendRedirect(httpServletRequest.getContextPath() + "/service/login");
        return false;
    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, Exception e) throws Exception {

    }

}
