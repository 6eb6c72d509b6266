"""Stands in for WeChat's API server (https://api.weixin.qq.com) and for WeChat's server that posts
users' messages to the app's endpoint.

HTTPS on 443 (the JVM maps api.weixin.qq.com here through jdk.net.hosts.file, the hosts file this
file writes to /tmp/xiaom-stubs, and trusts the certificate it creates there): GET /cgi-bin/token, POST
/cgi-bin/message/custom/send, GET /cgi-bin/user/info, for the account and users of stubs/wechat.json.
HTTP on localhost:8094 for a user: POST /send (openid, content) posts a signed text message to the
app's endpoint ($XIAOM_WECHAT_URL, default http://localhost:8080/wechat/portal) and answers with the
app's answer; GET /sent[?touser=] lists the customer-service messages the app has sent.
"""
import hashlib
import json
import os
import random
import secrets
import socket
import ssl
import subprocess
import threading
import time
import urllib.error
import urllib.parse
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DIR = '/tmp/xiaom-stubs'
CERT, KEY = DIR + '/wechat-cert.pem', DIR + '/wechat-key.pem'
TRUST, TRUST_PASS = DIR + '/wechat-trust.p12', 'changeit'
APP_URL = os.environ.get('XIAOM_WECHAT_URL', 'http://localhost:8080/wechat/portal')

with open(os.path.join(HERE, 'wechat.json'), encoding='utf-8') as f:
    DATA = json.load(f)
ACCOUNT, USERS = DATA['account'], DATA['users']
tokens = {}  # access token -> expiry time
sent = []
lock = threading.Lock()


def make_certificate():
    os.makedirs(DIR, exist_ok=True)
    with open(DIR + '/hosts', 'w') as hosts:
        hosts.write('127.0.0.1 localhost api.weixin.qq.com %s\n' % socket.gethostname())
    if all(os.path.exists(p) for p in (CERT, KEY, TRUST)):
        return
    for p in (CERT, KEY, TRUST):
        if os.path.exists(p):
            os.remove(p)
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                    '-keyout', KEY, '-out', CERT, '-subj', '/CN=api.weixin.qq.com',
                    '-addext', 'subjectAltName=DNS:api.weixin.qq.com'], check=True, capture_output=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'api.weixin.qq.com', '-file', CERT,
                    '-keystore', TRUST, '-storetype', 'PKCS12', '-storepass', TRUST_PASS],
                   check=True, capture_output=True)


def error(code, msg):
    return {'errcode': code, 'errmsg': msg}


def check_token(q):
    expiry = tokens.get(q.get('access_token', ''))
    if expiry is None:
        return error(40001, 'invalid credential, access_token is invalid or not latest')
    if expiry < time.time():
        return error(42001, 'access_token expired')
    return None


def token(q, body):
    if q.get('appid') != ACCOUNT['appid']:
        return error(40013, 'invalid appid')
    if q.get('secret') != ACCOUNT['secret']:
        return error(40125, 'invalid appsecret')
    t = secrets.token_urlsafe(32)
    tokens[t] = time.time() + 7200
    return {'access_token': t, 'expires_in': 7200}


def custom_send(q, body):
    msg = json.loads(body or b'{}')
    if msg.get('touser') not in USERS:
        return error(40003, 'invalid openid')
    with lock:
        sent.append(dict(msg, time=int(time.time())))
    print('sent to', msg['touser'], json.dumps(msg, ensure_ascii=False), flush=True)
    return error(0, 'ok')


def user_info(q, body):
    user = USERS.get(q.get('openid'))
    if user is None:
        return error(40003, 'invalid openid')
    return {'subscribe': 1, 'openid': q['openid'], 'nickname': user['nickname'], 'sex': 0,
            'language': q.get('lang', 'zh_CN'), 'city': user['city'], 'province': '', 'country': '',
            'headimgurl': '', 'subscribe_time': int(time.time())}


def post_message(openid, content):
    """Posts a text message from openid to the app as WeChat's server does, signed with the token."""
    timestamp, nonce = str(int(time.time())), str(random.randint(10**8, 10**9))
    signature = hashlib.sha1(''.join(sorted([ACCOUNT['token'], timestamp, nonce])).encode()).hexdigest()
    cdata = lambda s: '<![CDATA[' + s.replace(']]>', ']]]]><![CDATA[>') + ']]>'
    xml = ('<xml><ToUserName>%s</ToUserName><FromUserName>%s</FromUserName><CreateTime>%s</CreateTime>'
           '<MsgType><![CDATA[text]]></MsgType><Content>%s</Content><MsgId>%d</MsgId></xml>'
           % (cdata(ACCOUNT['username']), cdata(openid), timestamp, cdata(content), time.time_ns()))
    url = APP_URL + '?' + urllib.parse.urlencode({'signature': signature, 'timestamp': timestamp, 'nonce': nonce})
    req = urllib.request.Request(url, xml.encode(), {'Content-Type': 'text/xml; charset=utf-8'})
    try:
        with urllib.request.urlopen(req, timeout=30) as r:
            return r.status, r.read()
    except urllib.error.HTTPError as e:
        return e.code, e.read()


class Handler(BaseHTTPRequestHandler):
    routes = {}

    def do_GET(self):
        self.handle_request(b'')

    def do_POST(self):
        self.handle_request(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def handle_request(self, body):
        url = urllib.parse.urlsplit(self.path)
        q = dict(urllib.parse.parse_qsl(url.query))
        route = self.routes.get((self.command, url.path))
        if route is None:
            return self.answer(404, b'not found', 'text/plain')
        result = route(q, body)
        if isinstance(result, tuple):
            return self.answer(result[0], result[1], 'text/plain; charset=utf-8')
        self.answer(200, json.dumps(result, ensure_ascii=False).encode(), 'application/json; charset=utf-8')

    def answer(self, status, data, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class ApiHandler(Handler):
    routes = {('GET', '/cgi-bin/token'): token,
              ('POST', '/cgi-bin/message/custom/send'): lambda q, b: check_token(q) or custom_send(q, b),
              ('GET', '/cgi-bin/user/info'): lambda q, b: check_token(q) or user_info(q, b)}


def send(q, body):
    form = dict(urllib.parse.parse_qsl(body.decode()), **q)
    return post_message(form.get('openid', ''), form.get('content', ''))


def list_sent(q, body):
    with lock:
        return [m for m in sent if q.get('touser') in (None, m['touser'])]


class UserHandler(Handler):
    routes = {('POST', '/send'): send, ('GET', '/sent'): list_sent}


if __name__ == '__main__':
    make_certificate()
    api = ThreadingHTTPServer(('127.0.0.1', 443), ApiHandler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    api.socket = context.wrap_socket(api.socket, server_side=True)
    threading.Thread(target=api.serve_forever, daemon=True).start()
    ThreadingHTTPServer(('127.0.0.1', 8094), UserHandler).serve_forever()
