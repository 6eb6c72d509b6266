/*
 * Extracts display fields from an NLP Result that wraps a BackMessage. Each method returns a
 * fallback (null, 0 or fixed text) when the result is null. Most methods also fall back when the
 * result code is 0 or there is no model. NLPLogicalMessage and NLPLogicalMessageType instead treat
 * code 0 as an error message to show.
 */
package com.ibm.xiaoM.utils;

import com.ibm.callcenter.model.BackMessage;

import java.util.ArrayList;
import java.util.List;

public class NLPMessageUtil {

    public static String NLPLogicalMessage(Result<BackMessage> message) {
        String messageFromNLP = null;
        // A missing result and a missing model both give the same fixed fallback text.
        if (message == null) {
            messageFromNLP = "服务器异常";
        }

        else if (message.getResult() == 0) {
            // Code 0 carries its own error text in getMessage, which is shown in place of model
            // content.
            messageFromNLP = (message.getMessage() == null ? "服务器异常" : message.getMessage());
        }
        else {
            // Any code other than 0, not only 1, reads the model content.
            BackMessage backMessage = message.getModel();
            messageFromNLP = (backMessage == null) ? "服务器异常" : backMessage.getContent();
        }
        return messageFromNLP;


    }

    public static int NLPLogicalMessageType(Result<BackMessage> message) {
        int messageType = 0;
        if (message != null && message.getResult() == 0) {
            // Type 1 marks the code-0 error text. Code 1 with a model takes the model's content
            // type, and everything else, including other codes, stays 0.
            messageType = 1;
        }
        else if (message != null && message.getResult() == 1 && message.getModel() != null) {
            messageType = message.getModel().getContentType();
        }
        return messageType;


    }

    public static String NLPPairMessage(Result<BackMessage> message) {
        if (message == null || message.getResult() == 0 || message.getModel() == null) {
            return null;
        }

        List<String> pair = message.getModel().getPair();
        if (pair == null || pair.size() <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String s : pair) {
            // Skips nulls, empty strings and the "No Source matching" marker; e.g. ["a", "No
            // Source matching", "", "b"] builds "a,b,".
            if (s != null && !s.equals("No Source matching") && s.length() > 0) {
                sb.append(s);
                sb.append(",");
            }
        }
        // Drops the trailing comma, so the example gives "a,b"; if every entry was skipped, the
        // result is an empty string, not null.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static int NLPStatusMessage(Result<BackMessage> message) {
        if (message == null || message.getResult() == 0 || message.getModel() == null) {
            return 0;
        }
        return message.getModel().getFlag();
    }

    public static List<String> NLPUrlMessage(Result<BackMessage> message) {
        if (message == null
            || message.getResult() == 0
            || message.getModel() == null
            || message.getModel().getAnswerURL() == null) {
            return null;
        }

        // Copies the URLs into a new list; an empty URL list gives null rather than an empty list.
        List<String> arr = new ArrayList<>();
        if (message.getModel().getAnswerURL() != null) {
            arr.addAll(message.getModel().getAnswerURL());
        }
        if (arr.size() > 0) {
            return arr;
        }
        else {
            return null;
        }
    }

    public static List<String> NLPRecList(Result<BackMessage> message) {
        if (message == null || message.getResult() == 0 || message.getModel() == null) {
            return null;
        }

        List<String> arr = new ArrayList<>();
        // The main content always comes first, as an empty string when missing, followed by any
        // recommendations.
        arr.add(message.getModel().getContent() == null ? "" : message.getModel().getContent());
        if (message.getModel().getRecList() != null) {
            arr.addAll(message.getModel().getRecList());
        }
        if (arr.size() > 0) {
            return arr;
        }
        else {
            return null;
        }
    }

    public static List<String> NLPBusinessKeys(Result<BackMessage> message) {
        if (message == null || message.getResult() == 0 || message.getModel() == null) {
            return null;
        }

        List<String> arr = null;
        if (message.getModel().getBusinessKeys() != null) {
            arr = message.getModel().getBusinessKeys();
        }
        // An empty key list is returned as null, the same as a missing one.
        if (arr != null && arr.size() > 0) {
            return arr;
        }
        else {
            return null;
        }
    }

    public static String NLPQuestionT(Result<BackMessage> message) {
        if (message == null || message.getResult() == 0 || message.getModel() == null) {
            return null;
        }
        return message.getModel().getQuestionT();

    }

    public static List<Double> NLPEmotion(Result<BackMessage> message) {
        if (message == null || message.getResult() == 0 || message.getModel() == null) {
            return null;
        }

        List<Double> arr = null;
        if (message.getModel().getEmotion() != null) {
            arr = message.getModel().getEmotion();
        }
        if (arr != null && arr.size() > 0) {
            return arr;
        }
        else {
            return null;
        }
    }

}
