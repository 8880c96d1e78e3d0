/*
 * Holds running sums for one colour: add each pixel's x and y and count it in num; the centre is
 * then x / num, y / num. E.g. pixels at x 2, 4 and 6 give x = 12, num = 3, so the centre's x is 4.
 */
package com.tuya.reactnativesweeper.bean;

/**
 * Sums of the x and y of the pixels of one colour and their number, to find the colour's centre.
 */
public class ColorDistributionInfo {
    private int x;
    private int y;
    private int num;

    public ColorDistributionInfo(int x, int y, int num) {
        this.x = x;
        this.y = y;
        this.num = num;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
