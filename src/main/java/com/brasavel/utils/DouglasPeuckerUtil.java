/*
 * Marks the points to keep in a boolean array, starting with both ends. simplify then recursively
 * marks the farthest point of each span while that point lies more than TOLERANCE from the span's
 * chord. getFilterList copies the marked points out in their original order. Distances come from a
 * flat projection around each span's first point.
 */
package com.brasavel.utils;

import com.brasavel.capsule.bean.HolderPositionDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Douglas-Peucker simplification of a track: points closer than TOLERANCE metres to the line
 * between the points kept around them are dropped. The first and last points always stay.
 */
public class DouglasPeuckerUtil {

    /** Metres. */
    private static final double TOLERANCE = 20;
    private static final double EARTH_RADIUS = 6371000;

    public static List<HolderPositionDto> getFilterList(List<HolderPositionDto> points) {
        List<HolderPositionDto> result = new ArrayList<HolderPositionDto>();
        if (points == null || points.isEmpty()) {
            return result;
        }
        boolean[] keep = new boolean[points.size()];
        keep[0] = true;
        // With one point both marks fall on index 0, and simplify finds nothing between first and
        // last.
        keep[points.size() - 1] = true;
        simplify(points, 0, points.size() - 1, keep);
        for (int i = 0; i < points.size(); i++) {
            if (keep[i]) {
                result.add(points.get(i));
            }
        }
        return result;
    }

    private static void simplify(List<HolderPositionDto> points, int first, int last, boolean[] keep) {
        double maxDistance = 0;
        int farthest = -1;
        for (int i = first + 1; i < last; i++) {
            double d = distanceToSegment(points.get(i), points.get(first), points.get(last));
            if (d > maxDistance) {
                maxDistance = d;
                farthest = i;
            }
        }
        // farthest stays -1 when every inner point lies exactly on the chord, since only a
        // strictly greater distance replaces 0.
        if (farthest != -1 && maxDistance > TOLERANCE) {
            keep[farthest] = true;
            simplify(points, first, farthest, keep);
            simplify(points, farthest, last, keep);
        }
    }

    /** Distance in metres from p to the segment a-b, on a local flat projection around a. */
    private static double distanceToSegment(HolderPositionDto p, HolderPositionDto a, HolderPositionDto b) {
        double cosLat = Math.cos(Math.toRadians(a.getLatitude()));
        double px = Math.toRadians(p.getLongitude() - a.getLongitude()) * cosLat * EARTH_RADIUS;
        // Near the equator, 0.0002 degrees of latitude is about 22.2 m, above the 20 m tolerance,
        // so a point that far off an east-west chord is kept.
        double py = Math.toRadians(p.getLatitude() - a.getLatitude()) * EARTH_RADIUS;
        double bx = Math.toRadians(b.getLongitude() - a.getLongitude()) * cosLat * EARTH_RADIUS;
        double by = Math.toRadians(b.getLatitude() - a.getLatitude()) * EARTH_RADIUS;
        double lengthSquared = bx * bx + by * by;
        // t is p's projection onto a-b clamped to 0..1, so a point beyond an end is measured to
        // that end; when a and b coincide, t is 0 and the distance is to a.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / lengthSquared));
        return Math.hypot(px - t * bx, py - t * by);
    }
}
