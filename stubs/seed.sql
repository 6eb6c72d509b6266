-- The back office's admin data that the app reads (stubs/backoffice.py stands in for the back
-- office): business lines, servicer accounts, sensitive words and a few questions, which the NLP
-- stand-in (stubs/nlp.py) answers from. Safe to load again: fixed ids, INSERT IGNORE.
INSERT IGNORE INTO businessclass (id, name, isDefault) VALUES
    (1, '综合服务', 1), (2, '信用卡', 0), (3, '贷款', 0);

INSERT IGNORE INTO custservicerep (id, acctNo, businessId, upLimited) VALUES
    (1, 'kf001', 1, 5), (2, 'kf002', 2, 5);

INSERT IGNORE INTO sensitiveword (id, word) VALUES (1, '傻瓜'), (2, '滚蛋'), (3, '骗子');

INSERT IGNORE INTO question (id, question, answer, filePath) VALUES
    (1, '信用卡年费怎么收取', '信用卡首年免年费，当年刷卡满6次免次年年费。', 'http://localhost:8091/files/credit-card-fees.pdf'),
    (2, '如何修改登录密码', '在“我的-设置-安全中心”中选择修改登录密码，验证身份后设置新密码。', NULL),
    (3, '贷款提前还款怎么办理', '登录手机银行，在“贷款-提前还款”中提交申请，次日生效。', 'http://localhost:8091/files/loan-prepayment.pdf'),
    (4, '营业时间是几点', '网点营业时间为工作日9:00至17:00。', NULL);
