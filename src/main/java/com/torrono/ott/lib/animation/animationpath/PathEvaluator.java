/*
 * Interpolates positions between two PathPoints for an ObjectAnimator. The end point's mOperation
 * selects the curve: 3 is cubic with two control points, 2 is quadratic with one, 1 is a straight
 * line, and any other value jumps to the end. Each result is a new point built with
 * PathPoint.moveTo.
 */
package com.torrono.ott.lib.animation.animationpath;

import android.animation.TypeEvaluator;

/**
 * Description：运动路径计算类
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float fraction, PathPoint startPoint, PathPoint endPoint) {

        PathPoint pathPoint = null;

        float x;
        float y;

        float oneMinus = 1 - fraction;

        // 三次方贝塞尔曲线的位置计算
        if (endPoint.mOperation == 3) {
            // Cubic Bernstein weights; at fraction 0.5 they are 1/8, 3/8, 3/8 and 1/8 for start,
            // control 0, control 1 and end.
            x = startPoint.mX * oneMinus * oneMinus * oneMinus
                    + 3 * endPoint.mContorl0X * fraction * oneMinus * oneMinus
                    + 3 * endPoint.mContorl1X * fraction * fraction * oneMinus
                    + endPoint.mX * fraction * fraction * fraction;

            y = startPoint.mY * oneMinus * oneMinus * oneMinus
                    + 3 * endPoint.mContorl0Y * fraction * oneMinus * oneMinus
                    + 3 * endPoint.mContorl1Y * fraction * fraction * oneMinus
                    + endPoint.mY * fraction * fraction * fraction;
            // 二次方贝塞尔曲线的位置计算
        } else if (endPoint.mOperation == 2) {
            // Quadratic weights; at fraction 0.5 with start x 0, control x 0 and end x 100, x =
            // 0.25*0 + 0.5*0 + 0.25*100 = 25.
            x = (1-fraction) * (1-fraction) * startPoint.mX
                    + 2 * fraction * (1-fraction) * endPoint.mContorl0X
                    + fraction * fraction * endPoint.mX;

            y = (1-fraction) * (1-fraction) * startPoint.mY
                    + 2 * fraction * (1-fraction) * endPoint.mContorl0Y
                    + fraction * fraction * endPoint.mY;

        } else if (endPoint.mOperation == 1) {
            // Straight line; start x 10, end x 30 and fraction 0.25 give 10 + 20*0.25 = 15.
            x = startPoint.mX + ((endPoint.mX - startPoint.mX) * fraction);
            y = startPoint.mY + ((endPoint.mY - startPoint.mY) * fraction);

        } else {
            // A segment of any other operation, such as a plain move, sits at its end point for
            // the whole segment.
            x = endPoint.mX;
            y = endPoint.mY;
        }
        pathPoint = PathPoint.moveTo(x, y);
        return pathPoint;
    }

}
