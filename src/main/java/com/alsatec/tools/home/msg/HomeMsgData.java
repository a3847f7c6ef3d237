/*
 * Holds a message type fixed at construction and a typed payload that can be replaced at any time;
 * data stays null until setData is called.
 */
package com.alsatec.tools.home.msg;

public class HomeMsgData<T> {

    protected int type;

    protected T data;

    public HomeMsgData(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public void setData(T data) {
        this.data = data;
    }

}
