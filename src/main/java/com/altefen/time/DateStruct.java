package com.altefen.time;

/**
 * Plain holder for a date. The month base depends on which AndroidTimer path filled it; timeMills
 * is always epoch milliseconds.
 */
public class DateStruct {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int milliSecond;
    public long timeMills;
}
