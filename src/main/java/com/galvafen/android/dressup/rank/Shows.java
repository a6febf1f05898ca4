/*
 * Holds a pair of Show objects, first and second; the constructor sets both, and each can be read
 * or replaced through its own accessor.
 */
package com.galvafen.android.dressup.rank;

public class Shows{
    Show show1,show2;
    public Show getShow1() {
        return show1;
    }

    public void setShow1(Show show1) {
        this.show1 = show1;
    }

    public Show getShow2() {
        return show2;
    }

    public void setShow2(Show show2) {
        this.show2 = show2;
    }
    public Shows(Show show1, Show show2) {
        this.show1 = show1;
        this.show2 = show2;
    }
}
