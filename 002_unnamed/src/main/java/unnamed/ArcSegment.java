package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

public class ArcSegment extends Face {

    private static final String[] lookupStrings;

    private static final double defaultRatio = 1.3;
    public double innerRadius;
    public double outerRadius;
    public double sweepAngle;

    public ArcSegment(MultiValueStore multiValueStore) {
        super(lookupStrings[1], multiValueStore);
    }

    @Override
    protected Item5 build(boolean createModel, AppContext2 context, Material3 material, boolean dispose, boolean flag) {
        PipeElbow pipeElbow = null;
        try {
            pipeElbow = new PipeElbow(context, material);
            pipeElbow.setClosed(true);
            pipeElbow.setInnerRadius(this.innerRadius);
            pipeElbow.setOuterRadius(this.outerRadius);
            pipeElbow.setAngleRaw(this.sweepAngle);
            pipeElbow.setTransform(this.getTransform());
            if (dispose) {
                pipeElbow.updateGeometry(true);
            }
        } catch (Exception e) {
            Log.logger.error(lookupStrings[6]);
            Log.logger.error(Log.format(e));
        }
        return pipeElbow;
    }

    public static List<ArcSegment> connectNodes(List<Beam> list, double tolerance, double quarterAngle, double quarterRad, double minAngle, boolean allowEmpty, double maxAngle) {
        final List<ArcSegment> arcs = new ArrayList<ArcSegment>();
        if (CollectionUtil.isEmpty(list)) {
            return arcs;
        }
        final int size = list.size();
        final boolean[] connected = new boolean[size * size];
        for (int i = 0; i < connected.length; ++i) {
            connected[i] = false;
        }
        final ItemList[] itemLists = new ItemList[size];
        for (int i = 0; i < itemLists.length; ++i) {
            itemLists[i] = new ItemList();
        }
        // For every beam keep the nearest candidate arc on each of its two sides
        for (int sourceIndex = 0; sourceIndex < size; ++sourceIndex) {
            final Beam source = list.get(sourceIndex);
            final PointRecord[] entries = new PointRecord[2];
            for (int targetIndex = 0; targetIndex < size; ++targetIndex) {
                if (targetIndex != sourceIndex) {
                    final PointRecord candidate = tryConnect(source, list.get(targetIndex), tolerance, quarterAngle, quarterRad, minAngle);
                    if (candidate != null) {
                        candidate.startIndex = sourceIndex;
                        candidate.endIndex = targetIndex;
                        final int side = candidate.name.equalsIgnoreCase(lookupStrings[5]) ? 0 : 1;
                        if (entries[side] == null) {
                            entries[side] = candidate;
                        } else if (candidate.avgDist < entries[side].avgDist) {
                            entries[side] = candidate;
                        }
                    }
                }
            }
            for (int side = 0; side < 2; ++side) {
                final PointRecord entry = entries[side];
                if (entry != null) {
                    final int startIndex = entry.startIndex;
                    final int endIndex = entry.endIndex;
                    connected[startIndex * list.size() + endIndex] = true;
                    connected[endIndex * list.size() + startIndex] = true;
                    itemLists[startIndex].items.add(entry);
                    itemLists[endIndex].items.add(entry);
                }
            }
        }
        // Reduce each beam's candidates to the nearest one per side
        for (int index = 0; index < size; ++index) {
            final Beam beam = list.get(index);
            final ItemList itemList = itemLists[index];
            if (itemList != null) {
                final List<PointRecord> items = itemList.items;
                if (!CollectionUtil.isEmpty(items)) {
                    final int[] nearest = findNearestIndices(items, beam, maxAngle);
                    final PointRecord[] kept = new PointRecord[2];
                    for (int side = 0; side < 2; ++side) {
                        kept[side] = nearest[side] != -1 ? itemList.items.get(nearest[side]) : null;
                    }
                    for (int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
                        if (itemIndex != nearest[0] && itemIndex != nearest[1]) {
                            final PointRecord record = items.get(itemIndex);
                            final Beam start = record.start;
                            final Beam end = record.end;
                            final Beam other = start == beam ? end : start;
                            if (other != null) {
                                itemLists[list.indexOf(other)].items.remove(record);
                            }
                        }
                    }
                    items.clear();
                    for (int side = 0; side < 2; ++side) {
                        if (kept[side] != null) {
                            items.add(kept[side]);
                            if (!arcs.contains(kept[side].material)) {
                                arcs.add(kept[side].material);
                            }
                        }
                    }
                }
            }
        }
        if (!allowEmpty) {
            return arcs;
        }
        // Move the beam ends onto the tangent points of their arcs
        for (int index = 0; index < size; ++index) {
            final ItemList itemList = itemLists[index];
            if (itemList != null) {
                final List<PointRecord> items = itemList.items;
                if (!CollectionUtil.isEmpty(items)) {
                    for (final PointRecord record : items) {
                        final Beam start = record.start;
                        final Point3dExt startPoint = record.maxCorner;
                        start.setEndpoint(record.name.equalsIgnoreCase(lookupStrings[5]) ? 0 : 1, startPoint);
                        start.recompute();
                        start.setModified(false);
                        start.setFlag(RefreshMode.RECALCULATE_SHAPE, false);
                        final Beam end = record.end;
                        final Point3dExt endPoint = record.scale;
                        end.setEndpoint(record.description.equalsIgnoreCase(lookupStrings[5]) ? 0 : 1, endPoint);
                        end.recompute();
                        end.setModified(false);
                        end.setFlag(RefreshMode.RECALCULATE_SHAPE, false);
                    }
                }
            }
        }
        return arcs;
    }

    private static int[] findNearestIndices(final List<PointRecord> list, final Beam beam, final double maxDistance) {
        final int[] array = { -1, -1 };
        final double[] array2 = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
        for (int i = 0; i < list.size(); ++i) {
            final PointRecord material = list.get(i);
            final Beam start = material.start;
            final Beam end = material.end;
            final String ref = beam == start ? material.name : beam == end ? material.description : null;
            if (ref != null) {
                final int side = ref.equalsIgnoreCase(ArcSegment.lookupStrings[5]) ? 0 : 1;
                final double avgDist = material.avgDist;
                if (avgDist < maxDistance && avgDist < array2[side]) {
                    array2[side] = avgDist;
                    array[side] = i;
                }
            }
        }
        return array;
    }

    public static PointRecord createArc(final Point3dExt first, final Point3dExt second, final Point3dExt corner, final double halfWidth, final double minRatio) {
        final Vector3dExt toFirst = Geometry2.difference(corner, first);
        toFirst.normalize();
        final Vector3dExt toSecond = Geometry2.difference(corner, second);
        toSecond.normalize();
        final Vector3dExt normal = Geometry2.cross(toFirst, toSecond);
        normal.normalize();
        final Vector3dExt secondPerpendicular = Geometry2.cross(normal, toSecond);
        secondPerpendicular.normalize();
        final Vector3dExt binormal = Geometry2.cross(normal, secondPerpendicular);
        binormal.normalize();
        final Vector3dExt firstPerpendicular = Geometry2.cross(toFirst, normal);
        firstPerpendicular.normalize();
        final double radius = 2.6 * halfWidth;
        final Vector3dExt directionDelta = new Vector3dExt(toSecond.x - toFirst.x, toSecond.y - toFirst.y, toSecond.z - toFirst.z);
        final Vector3dExt perpendicularDelta = new Vector3dExt(secondPerpendicular.x - firstPerpendicular.x, secondPerpendicular.y - firstPerpendicular.y, secondPerpendicular.z - firstPerpendicular.z);
        final double deltaLength = Geometry2.dot((Tuple) directionDelta, (Tuple) directionDelta);
        // distance from the corner to the tangent points
        final double offset = radius * Geometry2.dot((Tuple) perpendicularDelta, (Tuple) directionDelta) / deltaLength;
        final Point3dExt firstTangent = Geometry2.offsetAlong(corner, toFirst, offset);
        final Point3dExt secondTangent = Geometry2.offsetAlong(corner, toSecond, offset);
        final Point3dExt center = Geometry2.intersect(firstTangent, firstPerpendicular, secondTangent, secondPerpendicular, false);
        if (center == null) {
            return null;
        }
        final double inner = radius - halfWidth;
        if (inner <= 0.0) {
            return null;
        }
        final double outer = radius + halfWidth;
        final double width = outer - inner;
        if (width < minRatio * (inner + 0.5 * width)) {
            return null;
        }
        double acos = Math.acos(Geometry2.dot((Tuple) firstPerpendicular, (Tuple) secondPerpendicular));
        if (Geometry2.dot((Tuple) Geometry2.cross(secondPerpendicular, firstPerpendicular), (Tuple) normal) < 0.0) {
            acos = 6.283185307179586 - acos;
        }
        final Matrix4dExt fromFrame = CoordTransform.fromFrame(new Point3dExt(center), new Vector3dExt(secondPerpendicular), new Vector3dExt(binormal), new Vector3dExt(normal));
        final ArcSegment arcSegment = new ArcSegment(null);
        arcSegment.setTransform(fromFrame);
        arcSegment.sweepAngle = acos;
        arcSegment.innerRadius = inner;
        arcSegment.outerRadius = outer;
        final PointRecord pointRecord = new PointRecord();
        pointRecord.material = arcSegment;
        pointRecord.center = first;
        pointRecord.minCorner = second;
        pointRecord.maxCorner = firstTangent;
        pointRecord.scale = secondTangent;
        pointRecord.offset = corner;
        pointRecord.avgDist = Geometry2.distance((Tuple3) pointRecord.center, (Tuple3) pointRecord.minCorner);
        return pointRecord;
    }

    public static PointRecord tryConnect(final Beam first, final Beam second, final double tolerance, final double quarterAngle, final double quarterRad, final double minAngle) {
        final Vector3dExt firstDirection = first.getDirection(false);
        final Point3dExt firstStart = first.getEndpoint(0, false);
        final Point3dExt firstEnd = first.getEndpoint(1, false);
        final double firstHalfWidth = 0.5 * first.getWidth(false);
        final double firstDepth = first.getDepth(false);
        final Vector3dExt secondDirection = second.getDirection(false);
        final Point3dExt secondStart = second.getEndpoint(0, false);
        final Point3dExt secondEnd = second.getEndpoint(1, false);
        final double secondHalfWidth = 0.5 * second.getWidth(false);
        if (!SegmentSplitter.isSplitBlocked(firstStart, secondStart, firstDirection, secondDirection, firstHalfWidth, secondHalfWidth, firstDepth, second.getDepth(false), tolerance, quarterAngle, quarterRad)) {
            return null;
        }
        final Point3dExt intersection = Geometry2.intersect(firstStart, firstDirection, secondStart, secondDirection, false);
        final double halfWidth = 0.5 * (firstHalfWidth + secondHalfWidth);
        // end of the first beam nearest to the intersection
        Point3dExt firstNearest = null;
        String firstSide = "";
        double firstBest = Double.POSITIVE_INFINITY;
        final double firstStartDistance = Geometry2.distanceSquared((Tuple) firstStart, (Tuple) intersection);
        if (firstStartDistance < firstBest) {
            firstBest = firstStartDistance;
            firstNearest = firstStart;
            firstSide = ArcSegment.lookupStrings[3];
        }
        final double firstEndDistance = Geometry2.distanceSquared((Tuple) firstEnd, (Tuple) intersection);
        if (firstEndDistance < firstBest) {
            firstBest = firstEndDistance;
            firstNearest = firstEnd;
            firstSide = ArcSegment.lookupStrings[0];
        }
        final double sqrt = Math.sqrt(firstBest);
        // end of the second beam nearest to the intersection
        Point3dExt secondNearest = null;
        String secondSide = "";
        double secondBest = Double.POSITIVE_INFINITY;
        final double secondStartDistance = Geometry2.distanceSquared((Tuple) secondStart, (Tuple) intersection);
        if (secondStartDistance < secondBest) {
            secondBest = secondStartDistance;
            secondNearest = secondStart;
            secondSide = ArcSegment.lookupStrings[5];
        }
        final double secondEndDistance = Geometry2.distanceSquared((Tuple) secondEnd, (Tuple) intersection);
        if (secondEndDistance < secondBest) {
            secondBest = secondEndDistance;
            secondNearest = secondEnd;
            secondSide = ArcSegment.lookupStrings[4];
        }
        final double sqrt2 = Math.sqrt(secondBest);
        final PointRecord arc = createArc(firstNearest, secondNearest, intersection, halfWidth, minAngle);
        if (arc == null) {
            return null;
        }
        arc.start = first;
        arc.name = firstSide;
        arc.end = second;
        arc.description = secondSide;
        arc.material.label = new StringBuilder(ArcSegment.lookupStrings[2]).append(first.getId()).append("").append(second.getId()).toString();
        arc.minDist = sqrt;
        arc.maxDist = sqrt2;
        return arc;
    }

    static {
        // Decodes the packed lookup strings: two sources of length-prefixed chunks
        final String[] strings = new String[7];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 20;
        boolean lastSource = false;
        while (true) {
            ++position;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = ""
                    .length();
            chunkLength = '\u0002';
            position = -1;
            key = 103;
            lastSource = true;
        }
        lookupStrings = strings;
    }
}
