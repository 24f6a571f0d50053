package com.altefen.time;

/**
 * Plain holder for a date. The month base and the unit of timeMills depend on which AndroidTimer
 * path filled it.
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
