"""Stand-in for the NLP service (Feign name ibm-service-model, port 8092): POST /workflow/post with
the JSON {"content","userid","status"} that ChatEventService sends, answered as Result<BackMessage>
by plain rules over the question table: status 1 (with a servicer) gives flag 1 with the answer as
a hint; asking for a person gives flag 3 and the default business lines; a matching question gives
flag 0 and its answer; no match gives flag 2 and the business lines the text names (else default)."""
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import pymysql

PERSON = ('人工', '真人')
POSITIVE = ('谢谢', '感谢', '满意', '不错', '好的', '棒')
NEGATIVE = ('差', '慢', '投诉', '生气', '不满', '垃圾', '骗')


def rows(sql):
    with pymysql.connect(host='localhost', port=3306, user='xiaom', password='xiaom',
                         database=os.environ.get('XIAOM_DB', 'xiaom'), charset='utf8mb4',
                         cursorclass=pymysql.cursors.DictCursor) as conn, conn.cursor() as cur:
        cur.execute(sql)
        return cur.fetchall()


def norm(s):
    return re.sub(r'[\W_]', '', s or '').lower()


def similarity(t, q):
    """1 when one text holds the other, else the share of characters they have in common."""
    if min(len(t), len(q)) >= 2 and (t in q or q in t):
        return 1.0
    a, b = set(t), set(q)
    return 2 * len(a & b) / (len(a) + len(b)) if a and b else 0.0


def emotion(text):
    pos, neg = (sum(text.count(w) for w in words) for words in (POSITIVE, NEGATIVE))
    p, n = (pos + 1) / (pos + neg + 2), (neg + 1) / (pos + neg + 2)
    return [round(p, 3), round(n, 3), round(p - n, 3)]


def answer(content, status):
    t = norm(content)
    scored = sorted(((similarity(t, norm(q['question'])), q) for q in rows('SELECT * FROM question')),
                    key=lambda s: -s[0])
    best = scored[0][1] if scored and scored[0][0] >= 0.5 else None
    lines = rows('SELECT id, name, isDefault FROM businessclass ORDER BY id')
    defaults = [str(b['id']) for b in lines if b['isDefault'] == 1]
    keys = []
    if status == 1:
        flag, text = 1, best['answer'] if best else ''
    elif any(w in content for w in PERSON):
        flag, text, keys = 3, '正在为您转接人工客服，请稍候。', defaults
    elif best:
        flag, text = 0, best['answer']
    else:
        named = [b for b in lines if norm(b['name']) in t]
        keys = [str(b['id']) for b in named] or defaults
        names = '、'.join(b['name'] for b in lines if str(b['id']) in keys)
        flag, text = 2, '抱歉，没有找到您问题的答案，正在为您推荐%s的客服。' % names
    return {'content': text, 'contentType': 0 if best else 1, 'flag': flag,
            'pair': [best['question']] if best else ['No Source matching'],
            'questionT': best['question'] if best else None,
            'answerURL': [best['filePath']] if best and best['filePath'] else [],
            'recList': [q['question'] for s, q in scored[:4] if 0.2 <= s and q is not best][:3],
            'businessKeys': keys, 'emotion': emotion(content)}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != '/workflow/post':
            return self.send_error(404)
        req = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or '{}')
        body = {'result': 1, 'message': '', 'model': answer(req.get('content') or '', int(req.get('status') or 0))}
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json;charset=UTF-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


ThreadingHTTPServer(('localhost', 8092), Handler).serve_forever()
