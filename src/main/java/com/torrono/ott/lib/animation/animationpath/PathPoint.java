package com.torrono.ott.lib.animation.animationpath;

/**
 * One point of an AnimatorPath: where a segment ends, how it gets there (mOperation: 1 line,
 * 2 quadratic, 3 cubic, other jump) and its control points.
 */
public class PathPoint {
    public float mX, mY;
    public float mContorl0X, mContorl0Y;
    public float mContorl1X, mContorl1Y;
    public int mOperation;

    public static PathPoint moveTo(float x, float y) {
        PathPoint point = new PathPoint();
        point.mX = x;
        point.mY = y;
        return point;
    }
}
