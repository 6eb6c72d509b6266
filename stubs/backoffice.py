"""Stand-in for the back office (Feign name ibm-server-api, port 8091): servicer login, servicer
detail, manual Q&A save, work orders and their history, as LoginClient, ServicerClient,
QuestionManualClient and WorkOrderClient call them. Replies are Result JSON (result, message, model).
Servicers, business lines and questions are the tables the app reads (seed: stubs/seed.sql);
passwords and work orders are this file's own data. The answer files that questions name
(in the seed, http://localhost:8091/files/*.pdf) are served as blank one-page PDFs."""
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

import pymysql

# acctNo -> (password, real name)
ACCOUNTS = {'kf001': ('123456', '张敏'), 'kf002': ('123456', '李强')}
WORK_ORDERS = {
    1: {'id': 1, 'title': '信用卡年费退还', 'content': '客户要求退还首年年费', 'customerId': '3001_1001',
        'servicerId': 1, 'status': 1, 'createTime': '2024-05-06 09:12:00'},
    2: {'id': 2, 'title': '贷款还款日变更', 'content': '客户申请把还款日改到每月20日', 'customerId': '3002_oA1',
        'servicerId': 2, 'status': 0, 'createTime': '2024-05-07 14:30:00'},
}
WORK_ORDER_HIST = [
    {'id': 1, 'workId': 1, 'operator': 'kf001', 'remark': '已受理，提交财务审核', 'status': 0, 'createTime': '2024-05-06 09:15:00'},
    {'id': 2, 'workId': 1, 'operator': 'kf001', 'remark': '财务已退还年费', 'status': 1, 'createTime': '2024-05-07 10:02:00'},
    {'id': 3, 'workId': 2, 'operator': 'kf002', 'remark': '已受理，等待客户确认', 'status': 0, 'createTime': '2024-05-07 14:35:00'},
]


def blank_pdf():
    objs = [b'<</Type/Catalog/Pages 2 0 R>>', b'<</Type/Pages/Kids[3 0 R]/Count 1>>',
            b'<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>']
    pdf, offsets = b'%PDF-1.4\n', []
    for i, obj in enumerate(objs, 1):
        offsets.append(len(pdf))
        pdf += b'%d 0 obj\n%s\nendobj\n' % (i, obj)
    xref = len(pdf)
    pdf += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)
    pdf += b''.join(b'%010d 00000 n \n' % o for o in offsets)
    return pdf + b'trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)


def db():
    return pymysql.connect(host='localhost', port=3306, user='xiaom', password='xiaom',
                           database=os.environ.get('XIAOM_DB', 'xiaom'), charset='utf8mb4',
                           cursorclass=pymysql.cursors.DictCursor, autocommit=True)


def query(sql, *args):
    with db() as conn, conn.cursor() as cur:
        cur.execute(sql, args)
        return cur.fetchall()


def result(result, message, model=None):
    return {'result': result, 'message': message, 'model': model}


def login(p):
    acct = p.get('acctNo', '')
    rows = query('SELECT * FROM custservicerep WHERE acctNo = %s', acct)
    if not rows:
        return result(0, '账号不存在')
    if ACCOUNTS.get(acct, (None,))[0] != p.get('passwd'):
        return result(2, '密码不正确')
    return result(1, '登录成功', rows[0])


def detail(id):
    rows = query('SELECT * FROM custservicerep WHERE id = %s', id)
    if not rows:
        return result(0, '客服不存在')
    rows[0]['realName'] = ACCOUNTS.get(rows[0]['acctNo'], ('', ''))[1]
    return result(1, '', rows[0])


def save_question(p):
    """Adds a Q&A, or fills in the given fields of the one with this qid or this question."""
    q, a, f = p.get('question'), p.get('answer'), p.get('filePath')
    rows = query('SELECT id FROM question WHERE id = %s OR (%s IS NULL AND question = %s)', p.get('qid'), p.get('qid'), q)
    if rows:
        query('UPDATE question SET question = COALESCE(%s, question), answer = COALESCE(%s, answer), '
              'filePath = COALESCE(%s, filePath) WHERE id = %s', q, a, f, rows[0]['id'])
        return result(1, '问答已更新', rows[0]['id'])
    if not q:
        return result(0, '问题不能为空')
    with db() as conn, conn.cursor() as cur:
        cur.execute('INSERT INTO question (question, answer, filePath) VALUES (%s, %s, %s)', (q, a, f))
        return result(1, '问答已添加', cur.lastrowid)


def work_order(id):
    order = WORK_ORDERS.get(int(id))
    return result(1, '', order) if order else result(0, '工单不存在')


def work_order_hist(p):
    return result(1, '', [h for h in WORK_ORDER_HIST if str(h['workId']) == p.get('workId')])


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urlsplit(self.path)
        p = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get('Content-Length') or 0)
        if length:
            p.update({k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()})
        path = url.path
        m = re.fullmatch(r'/login/(custservice/detail|workorder)/(\d+)', path)
        if path == '/csr/login':
            body = login(p)
        elif path == '/login/question/manual/save':
            body = save_question(p)
        elif path == '/login/workOrderHist/list':
            body = work_order_hist(p)
        elif m:
            body = (detail if m.group(1) == 'custservice/detail' else work_order)(m.group(2))
        elif path.startswith('/files/') and query('SELECT id FROM question WHERE filePath LIKE %s', '%' + path):
            return self.reply(blank_pdf(), 'application/pdf')
        else:
            return self.send_error(404)
        self.reply(json.dumps(body, ensure_ascii=False, default=str).encode(), 'application/json;charset=UTF-8')

    def reply(self, data, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_any


ThreadingHTTPServer(('localhost', 8091), Handler).serve_forever()
