/*
 * Supplies a short list of news links and titles for hot-topic answers, refreshed at most once per
 * calendar day. getLocalNews answers at once from the in-memory array or, failing that, from a
 * text file. On the first call of a new day it also starts a background thread. That thread runs
 * getNewsFromHttp, which pages through a JSON search endpoint with getArticleUrls, keeps pages
 * whose HTML title passes getTitle and writes them as url###title lines, and then it reloads the
 * file into memory. Static volatile fields carry the shared state between callers and the thread.
 */
package com.ibm.xiaoM.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每天爬虫一次，每次上限爬8条新闻，实现热点问答功能
 */
public class LocalNewsUtil {
    private static Logger logger = LoggerFactory.getLogger(LocalNewsUtil.class);
    // 用来存储最新的新闻,待供调用,也便于暂时找不到配置文件的时候能够返回
    private static String LOCAL_NEWS_PATH = System.getProperty("user.dir") + "/../localnews.txt";

    /**
     * Rows of [url, title] split from the file; null until a background refresh finishes.
     */
    private static volatile String[][] LOCAL_NEWS;
    //爬虫日期
    private static volatile String LOCAL_NEWS_DATE;
    // 报错的次数，如果超过50次，就先等待60秒
    private static volatile int ERROR_TIME;
    /**
     * Guards against starting a second refresh thread while one is running.
     */
    private static volatile int STATUS = 0;

    private LocalNewsUtil() {
        ERROR_TIME = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        LocalNewsUtil.LOCAL_NEWS_DATE = df.format(new Date());
    }

    /**
     * 获得本地的新闻,异步实现，保证快速返回
     */
    public static String[][] getLocalNews() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String current = df.format(new Date());
        // 判断是否需要更新爬虫内容
        if (LOCAL_NEWS == null || !current.equals(LOCAL_NEWS_DATE)) {
            // STATUS表示是否热点新闻正在刷新
            if (STATUS == 0) {// 0表示没刷新，1表示正在刷新
                // Set before the thread starts so that later calls see a refresh in progress; the
                // thread puts it back to 0 when it finishes.
                STATUS = 1;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalNewsUtil.getNewsFromHttp();
                        // Reads back the file just written by getNewsFromHttp, so memory and file
                        // hold the same rows.
                        String[] news = FileUtil.readTxtFileReturnLine(LOCAL_NEWS_PATH, "UTF-8");
                        String[][] newsTemp = new String[news.length][2];// 将新闻放在一个2个长度的数组中，0是url，1是title,用###分开
                        for (int i = 0; i < news.length; i++) {
                            // split keeps whatever pieces the line has, so a line without ###
                            // becomes a one-element row.
                            newsTemp[i] = news[i].split("###");
                        }
                        LOCAL_NEWS = newsTemp;
                        STATUS = 0;
                    }
                });
                thread.start();
                // The date is recorded when the thread is started, not when it finishes, so no
                // further refresh starts that day.
                LOCAL_NEWS_DATE = current;
            }
        }
        // While a refresh runs, callers get the previous array, which may come from an earlier
        // day.
        if (LOCAL_NEWS != null) {
            return LOCAL_NEWS;
        }
        else {
            // 启动时，或者爬虫没有爬取到内容时，直接找配置文件
            try {
                // Same parsing as in the thread; any exception here, such as an unreadable file,
                // returns null to the caller.
                String[] news = FileUtil.readTxtFileReturnLine(LOCAL_NEWS_PATH, "UTF-8");
                String[][] newsTemp = new String[news.length][2];// 将新闻放在一个2个长度的数组中，0是url，1是title,用###分开
                for (int i = 0; i < news.length; i++) {
                    newsTemp[i] = news[i].split("###");
                }
                return newsTemp;
            }
            catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 从网络中爬取热点
     */
    private static void getNewsFromHttp() {
        // 最大搜索的新闻条数
        int number = 8;
        // times counts result page requests and also sets the page offset: request 0 asks for
        // offset 0, request 1 for offset 20, and so on, matching count=20.
        int times = 0;
        int index = 0;
        StringBuilder strBuilder = new StringBuilder();
        String urlBase = "http://www.toutiao.com/search_content/";
        // Stops after 8 titles or 10 result page requests, failed ones included, whichever comes
        // first.
        while (index < number && times < 10) {
            // ERROR_TIME is static and rises once per loop pass, whether the pass succeeded or
            // not, so it builds up across daily runs; past 50 it resets and the thread pauses for
            // 60 seconds.
            if (ERROR_TIME > 50) {
                ERROR_TIME = 0;
                try {
                    Thread.sleep(60000);
                }
                catch (InterruptedException e) {

                }
            }
            try {
                //url设定几个参数
                String[] params = new String[] { "offset=" + times * 20, "format=json", "keyword=智能客服", "autoload=true", "count=20", "cur_tab=1" };
                String result = HttpUtil.SendGet(urlBase, null, params);
                // Counting the request here and again in the IOException handler keeps the loop to
                // at most 10 requests, even when every one fails.
                times++;
                List<String> urls = getArticleUrls(result);

                for (String url : urls) {
                    String title = getTitle(url);
                    // Once 8 titles are kept, the remaining urls on this page are skipped.
                    if (index < number) {
                        // An empty title means the page could not be read or its title lacks the
                        // keyword, so that url is dropped.
                        if (!title.equals("")) {
                            index++;
                            strBuilder.append(url + "###" + title + "\r\n");
                        }
                    }
                    else {
                        break;
                    }
                }
            }
            catch (IOException ioex) {
                times++;
            }
            ERROR_TIME++;
        }
        // Writes the collected text, possibly empty, to the file that getLocalNews reads.
        FileUtil.WriteFile(LOCAL_NEWS_PATH, strBuilder.toString(), false);
    }

    private static List<String> getArticleUrls(String content) {
        List<String> urlList = new LinkedList<String>();
        JSONObject jsonObj = null;
        try {
            // An unparseable response leaves jsonObj null, which yields an empty list.
            jsonObj = new JSONObject(content);
        }
        catch (JSONException e) {
            logger.debug("local news爬虫爬取结果无法解析");
        }
        try {
            if (jsonObj == null) {
                return urlList;
            }
            JSONArray data = jsonObj.getJSONArray("data");
            if (data == null) {
                logger.debug("local news全部请求完毕");
            }
            else {
                for (int i = 0; i < data.length(); i++) {
                    // getString throws when an item lacks article_url; the catch below then
                    // returns the urls gathered before that item.
                    String url = data.getJSONObject(i).getString("article_url");
                    if (url != null && !url.equals("")) {
                        urlList.add(url);
                    }
                }
            }
        }
        catch (JSONException e) {
            logger.debug("local news爬虫内容解析出错");
        }
        return urlList;
    }

    private static String getTitle(String url) {
        String title = "";
        if (url != null) {
            try {
                URL urlUrl = new URL(url);
                // Jsoup fetches and parses the page with a 2000 ms timeout; URL and fetch errors
                // are swallowed and leave the title empty.
                Document content = Jsoup.parse(urlUrl, 2000);
                Elements head = content.getElementsByTag("head");
                if (head == null || head.size() == 0){
                    logger.debug("无法定位到文章主体...");
                }else {
                    Elements titles = head.get(0).getElementsByTag("title");
                    if (titles != null && titles.size() > 0) {
                        // Only titles containing the same keyword used in the search are kept; any
                        // other title returns as an empty string.
                        if (titles.get(0).text().contains("智能客服")) {
                            title = titles.get(0).text();
                        }
                    }
                    else {
                        logger.debug("无法定位到文章主体...");
                    }
                }
            }
            catch (MalformedURLException e) {

            }
            catch (IOException e) {

            }
        }
        return title;
    }
}
