package com.torrono.ott.lib.animation.animationpath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The points of a path in order, for ObjectAnimator.ofObject with PathEvaluator.
 */
public class AnimatorPath {
    private final List<PathPoint> mPoints = new ArrayList<>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    /** A quadratic curve from the last point to (x, y) through control point (c0X, c0Y). */
    public void secondBesselCurveTo(float c0X, float c0Y, float x, float y) {
        PathPoint point = PathPoint.moveTo(x, y);
        point.mOperation = 2;
        point.mContorl0X = c0X;
        point.mContorl0Y = c0Y;
        mPoints.add(point);
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
