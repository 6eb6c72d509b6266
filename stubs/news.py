"""Stand-in for the news site that LocalNewsUtil crawls (port 8093): its search_content JSON (the
articles whose title or text holds `keyword`, paged by `offset` and `count`) and the article pages.
The app reaches it as an HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8093), so requests
carry absolute URLs; article URLs are made on the host the app asked for."""
import json
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ARTICLES = [
    ('智能客服走进银行网点，排队时间缩短一半', '多家银行上线智能客服，常见问题由机器人先行解答。'),
    ('一文读懂智能客服背后的语义理解', '智能客服依靠语义理解把客户的问题对应到标准问答。'),
    ('电商大促：智能客服日接待量破千万', '大促期间智能客服承担了九成以上的咨询。'),
    ('人工坐席与机器人如何分工', '复杂问题仍由人工处理，简单问题交给智能客服。'),
    ('本周科技新闻回顾', '芯片、手机和新能源汽车的一周要闻。'),
]


class Handler(BaseHTTPRequestHandler):
    def reply(self, type, text):
        data = text.encode()
        self.send_response(200)
        self.send_header('Content-Type', type + ';charset=UTF-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        host = url.netloc or self.headers.get('Host')
        p = {k: v[0] for k, v in parse_qs(url.query).items()}
        article = re.fullmatch(r'/a(\d+)/', url.path)
        if url.path == '/search_content/':
            found = [dict(title=t, abstract=a, article_url='http://%s/a%d/' % (host, i))
                     for i, (t, a) in enumerate(ARTICLES) if p.get('keyword', '') in t + a]
            offset, count = int(p.get('offset', 0)), int(p.get('count', 20))
            page = found[offset:offset + count]
            self.reply('application/json', json.dumps(
                {'data': page, 'has_more': int(offset + count < len(found)), 'offset': offset + len(page)},
                ensure_ascii=False))
        elif article and int(article.group(1)) < len(ARTICLES):
            title, text = ARTICLES[int(article.group(1))]
            self.reply('text/html', '<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>'
                       % (title, title, text))
        else:
            self.send_error(404)


ThreadingHTTPServer(('localhost', 8093), Handler).serve_forever()
