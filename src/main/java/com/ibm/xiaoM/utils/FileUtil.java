/*
 * Reads a text file as its non-empty lines and writes text to a file. I/O failures are logged and
 * swallowed rather than thrown.
 */
package com.ibm.xiaoM.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * The non-empty lines of the file; none when it is missing or can't be read.
     */
    public static String[] readTxtFileReturnLine(String path, String charset) {
        File file = new File(path);
        // A directory or a missing path ends here with an empty array and no read.
        if (!file.isFile()) {
            return new String[0];
        }
        try {
            List<String> lines = Files.readAllLines(file.toPath(), Charset.forName(charset));
            // Only zero-length lines are removed: "a\n\nb\n" gives ["a","b"], but a line of spaces
            // stays.
            lines.removeIf(String::isEmpty);
            return lines.toArray(new String[0]);
        } catch (IOException e) {
            logger.warn("读取文件{}失败：{}", path, e.getMessage());
            return new String[0];
        }
    }

    /**
     * Writes text to the file in UTF-8, after what it holds when append is true.
     */
    public static void WriteFile(String path, String text, boolean append) {
        try {
            // CREATE makes a missing file but not missing parent folders, which end in the logged
            // failure. Without append, TRUNCATE_EXISTING replaces the old content.
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE, append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            logger.warn("写入文件{}失败：{}", path, e.getMessage());
        }
    }
}
