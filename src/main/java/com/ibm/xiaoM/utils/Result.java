/*
 * A plain generic reply bean with no checks of its own. Its getters give the JSON keys result,
 * message and model that callers and tests read, e.g. "result":1.
 */
package com.ibm.xiaoM.utils;

/**
 * The reply of the back office, the NLP service and this app's JSON endpoints: result 1 means
 * done, message tells what happened, model holds the data.
 */
public class Result<T> {
    private int result;

    private String message;

    /**
     * Stays null unless it is set, and any type can go here, such as a PageBean.
     */
    private T model;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    @Override
    public String toString() {
        return "Result{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", model=" + model +
                '}';
    }
}
