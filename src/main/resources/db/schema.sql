-- The tables of the chat server (MariaDB). Safe to apply again: nothing that exists is changed.

CREATE TABLE IF NOT EXISTS businessclass (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    isDefault INT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS custservicerep (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    acctNo VARCHAR(64) NOT NULL UNIQUE,
    businessId INT NOT NULL,
    upLimited INT NOT NULL DEFAULT 5,
    status INT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS customermanage (
    customerId VARCHAR(128) PRIMARY KEY,
    customerName VARCHAR(128),
    position VARCHAR(128),
    remark VARCHAR(512),
    sourceKey VARCHAR(128),
    sourceType VARCHAR(16),
    status INT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 0,
    servicerId VARCHAR(64),
    createTime DATETIME,
    updateTime DATETIME,
    lastMessage TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS customerhistory (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customerId VARCHAR(128) NOT NULL,
    customerName VARCHAR(128),
    position VARCHAR(128),
    remark VARCHAR(512),
    sourceKey VARCHAR(128),
    sourceType VARCHAR(16),
    status INT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 0,
    createTime DATETIME,
    INDEX (customerId)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS chatmessage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customerName VARCHAR(128),
    servicerId VARCHAR(64),
    type INT,
    content TEXT,
    createtime DATETIME,
    pair VARCHAR(1024),
    status INT,
    contentType INT,
    answerId INT,
    negativeScore DOUBLE NOT NULL DEFAULT 0,
    positiveScore DOUBLE NOT NULL DEFAULT 0,
    emotionScore DOUBLE NOT NULL DEFAULT 0,
    judgeType INT,
    questionT VARCHAR(1024),
    INDEX (customerName)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS customerjudge (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customerKey VARCHAR(128),
    servicerKey VARCHAR(64),
    content VARCHAR(1024),
    createTime DATETIME,
    judgeType INT,
    judgeStatus INT,
    customerStatus INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sensitiveword (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    word VARCHAR(64) NOT NULL UNIQUE
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS servicersensitivemsg (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    servicerId VARCHAR(64),
    customerId VARCHAR(128),
    content TEXT,
    sensitiveWords VARCHAR(512),
    type INT NOT NULL,
    createTime DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS question (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    question VARCHAR(1024) NOT NULL,
    answer TEXT,
    filePath VARCHAR(512)
) DEFAULT CHARSET = utf8mb4;
