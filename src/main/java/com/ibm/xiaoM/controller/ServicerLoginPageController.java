/*
 * Serves servicer pages under /login/: work order lists, a work order detail and the
 * password-reset settings page. The list pages only pick a view. The detail and settings pages
 * first fetch data through WorkOrderClient and ServicerClient and put the returned models into the
 * view. Every handler also looks up the servicer_id cookie set at login through getCookieByName,
 * which builds a name-to-cookie map from the request.
 */
package com.ibm.xiaoM.controller;

import com.ibm.xiaoM.client.ServicerClient;
import com.ibm.xiaoM.client.WorkOrderClient;
import com.ibm.xiaoM.utils.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/login/")
public class ServicerLoginPageController {

    @Autowired
    private WorkOrderClient workOrderClient;
    @Autowired
    private ServicerClient servicerClient;



    /**
     * Only the view name is set; no work orders are loaded here.
     */
    @GetMapping("workorder/list")
    public ModelAndView getWorkOrderByServerId(HttpServletRequest request, HttpServletResponse response) {
        ModelAndView model = new ModelAndView();
        model.setViewName("servicer/my_center");
        Cookie cookie = getCookieByName(request,"servicer_id");
        if (cookie != null) cookie.getValue();
        return model;
    }

    @GetMapping("workorder/undolist")
    public ModelAndView undoList(HttpServletRequest request, HttpServletResponse response) {
        ModelAndView model = new ModelAndView();
        model.setViewName("servicer/my_center_undo");
        Cookie cookie = getCookieByName(request,"servicer_id");
        if (cookie != null) cookie.getValue();
        return model;

    }

    /**
     * Shares its name with the list handler; Spring tells them apart by route. It makes two remote
     * calls with the same id: one for the order itself and one for its history rows as maps.
     */
    @GetMapping("workorder/detail")
    public ModelAndView getWorkOrderByServerId(@RequestParam("id") Long id, HttpServletRequest request, HttpServletResponse response) {
        ModelAndView model = new ModelAndView();

        Result result = workOrderClient.getById(id);

        Result<List<Map<String,Object>>> workOrderHist = workOrderClient.workOrderHistlist(id);

        // The models are added as the clients return them, without inspecting the Result codes.
        model.addObject("workOrder",result.getModel());
        model.addObject("workOrderHistList",workOrderHist.getModel());

        Cookie cookie = getCookieByName(request,"servicer_id");
        if (cookie != null) cookie.getValue();

        model.setViewName("servicer/order_details");
        return model;
    }

    /**
     * The servicer is loaded by the id request parameter, not by the cookie value.
     */
    @GetMapping("servicer/repwd")
    public ModelAndView resetPwd(@RequestParam("id") Long id, HttpServletRequest request, HttpServletResponse response) {
        ModelAndView model = new ModelAndView();
        Result result = servicerClient.getDetailById(id);
        model.addObject("servicer",result.getModel());
        model.setViewName("servicer/my_center_setting");

        Cookie cookie = getCookieByName(request,"servicer_id");
        if (cookie != null) cookie.getValue();
        return model;
    }

    /**
     * Returns null when the request carried no cookie of that name, including when it carried no
     * cookies at all.
     */
    public Cookie getCookieByName(HttpServletRequest request, String name) {
        Map<String, Cookie> cookieMap = ReadCookieMap(request);
        if (cookieMap.containsKey(name)) {
            return cookieMap.get(name);
        } else {
            return null;
        }
    }
    /**
     * A later cookie with the same name overwrites an earlier one in the map, so the last one sent
     * wins; an empty map is returned when getCookies() yields null.
     */
    private Map<String, Cookie> ReadCookieMap(HttpServletRequest request) { // 将cookie封装到Map里面
        Map<String, Cookie> cookieMap = new HashMap<>();
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                cookieMap.put(cookie.getName(), cookie);
            }
        }
        return cookieMap;

    }

}
