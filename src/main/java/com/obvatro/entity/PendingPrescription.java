/*
 * Holds an int code, a message and an ArrayList of Item rows in public fields with no accessors,
 * so whatever fills it writes the fields directly.
 */
package com.obvatro.entity;

import java.util.ArrayList;

/**
 * 待审处方
 */
public class PendingPrescription {

    public int code;
    public String message;
    public ArrayList<Item> data ;
    public static class Item{
        public String order_id;    //处方id
       public String add_time;    //时间
        public String user_id;    //病人的id
        public String user_name;    //病人名字
        public String sex;    //病人性别
        /**
         * An int, so it reads 0 when never assigned, rather than null.
         */
        public int age;    //病人年龄
        @Override
        public String toString() {
            return "Item{" +
                    "order_id='" + order_id + '\'' +
                    ", add_time='" + add_time + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", user_name='" + user_name + '\'' +
                    ", sex='" + sex + '\'' +
                    ", age=" + age +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Quotes the int code like a string, so code 0 prints as code='0'. Prints data through
        // ArrayList's own form, which calls each Item's toString.
        return "PendingPrescription{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }


}
