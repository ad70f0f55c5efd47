/*
 * Adds two ints to HotDrug; both start at 0, so a new object has num 0 and state 0 until set.
 */
package com.obvatro.entity;

/**
 * 中药: the HotDrug fields plus num and state.
 * state: 0 not chosen, 1 chosen.
 */
public class TcmStateList extends HotDrug {

    private int num;
    private int state;

    public TcmStateList() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
