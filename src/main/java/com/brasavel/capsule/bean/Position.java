package com.brasavel.capsule.bean;

public class Position {
    public int x, y;

    private int buf;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The buffer starts at 0, so until this is called equals needs the coordinates to match
     * exactly.
     */
    public void setBuffer(int buf) {
        this.buf = buf;
    }

    // Positions count as equal when both coordinates lie within the buffer distance
    @Override
    public boolean equals(Object o) {
        if (o instanceof Position)
            return (Math.abs(this.x - ((Position) o).x) <= buf)
                    && (Math.abs(this.y - ((Position) o).y) <= buf);
        return false;
    }

    // Positions within the buffer of each other are equal, so all of them share one hash code
    @Override
    public int hashCode() {
        return 0;
    }
}
