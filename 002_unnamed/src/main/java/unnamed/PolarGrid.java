package unnamed;

import geometry.GridIndex;

public class PolarGrid
{
    private int maxVal;
    private int currentSector;
    private int angleRange;
    private int radiusRange;
    private int radialLimit;
    private GridIndex[][] nodes;
    private int heightLimit;
    private int sectorCount;

    public GridIndex[][] getNodes() {
        return nodes;
    }

    private int ringCount;

    /**
     * Converts an angle, shifted by the current sector origin, to a fractional sector index.
     *
     * @param angle    Angle within the angle range
     * @return  Fractional sector index
     */
    public float angleToSector(final float angle) {
        float sector = angle + this.currentSector;
        if (sector < 0.0f) {
            sector += (float)this.angleRange;
        }
        sector %= this.angleRange;
        sector = sector * this.sectorCount / this.angleRange;
        return sector;
    }

    /**
     * Converts a radial distance to a fractional ring index.
     *
     * @param distance  Radial distance within the radius range
     * @return  Fractional ring index
     */
    public float radiusToRing(final float distance) {
        return distance * this.ringCount / this.radiusRange;
    }

    public float sectorToAngle(final float sector) {
        float angle = sector * this.angleRange / this.sectorCount - this.currentSector;
        if (angle < 0.0f) {
            angle += this.angleRange;
        }
        angle %= this.angleRange;
        return angle;
    }

    public float ringToRadius(final float ring) {
        return ring * this.radiusRange / this.ringCount;
    }

    public PolarGrid(int numRings, int totalAngle, int radiusRange, int hours, int minutes, int seconds, int[] mapValues, int[] rawValues, int maxVal, double factor) {
        this.nodes = null;
        this.currentSector = 0;
        this.ringCount = numRings;
        this.sectorCount = 2 * this.ringCount;
        this.nodes = new GridIndex[this.sectorCount][this.ringCount];
        this.angleRange = totalAngle;
        this.radiusRange = radiusRange;
        this.radialLimit = hours;
        this.maxVal = minutes;
        this.heightLimit = seconds;
        this.currentSector = 0;

        boolean complete = false;

        // Shift the sector origin until every node can be filled (empty nodes are only accepted on the last sector of a turn).
        while (!complete) {
            complete = true;
            final boolean isLastSector = (this.currentSector + 1) % this.sectorCount == 0;
            scan:
            for (int sector = 0; sector < this.sectorCount; ++sector) {
                final float start = this.sectorToAngle(sector);
                for (int ring = 0; ring < this.ringCount; ++ring) {
                    final float radius = this.ringToRadius(ring);
                    final GridIndex gridIndex = interpolateNode((int) radius, (int) start, minutes, seconds, totalAngle, radiusRange, hours, mapValues, rawValues, maxVal, factor);
                    if (gridIndex == null && !isLastSector) {
                        complete = false;
                        break scan;
                    }

                    this.nodes[sector][ring] = gridIndex;
                }
            }
            if (!complete) {
                ++this.currentSector;
            }
        }

    }



    /**
     * Estimates the node at the given radial and angular position by interpolating between the nearest
     * filled entries of the raw table above and below it along the radial axis.
     *
     * @param radIdx          Radial position of the node
     * @param angIdx          Angular position of the node
     * @param maxAngle        Period by which raw values wrap around
     * @param stripLength     Upper bound (exclusive) for the interpolated depth
     * @param angleRange      Row length of both tables
     * @param radiusRange     Radius range of the grid
     * @param radialLimit     Radial size of the tables
     * @param intensityTable  Table of depth values
     * @param rawArray        Table of raw values, -1 marks an empty entry
     * @param maxDepth        Largest distance to both neighbours for which the node is flagged
     * @param cutoffDepth     Cutoff value
     * @return A GridIndex for this node, or null if no filled entry was found
     */
    public static GridIndex interpolateNode(final int radIdx, final int angIdx, final int maxAngle, final int stripLength, final int angleRange, final int radiusRange, final int radialLimit, final int[] intensityTable, final int[] rawArray, final int maxDepth, final double cutoffDepth) {
        int upperDist = 0;
        boolean distBelow = false;
        boolean distAbove = false;
        if (radIdx < radialLimit - 1) {
            for (int upperDist2 = 1; upperDist2 < radialLimit - radIdx; ++upperDist2) {
                if (rawArray[(radIdx + upperDist2) * angleRange + angIdx] != -1) {
                    distAbove = true;
                    upperDist = upperDist2;
                    break;
                }
            }
        }
        int lowerDist = 0;
        if (radIdx > 100) {
            for (int n = 1; n <= radIdx - 100; ++n) {
                if (rawArray[(radIdx - n) * angleRange + angIdx] != -1) {
                    distBelow = true;
                    lowerDist = n;
                    break;
                }
            }
        }
        if (!distAbove && !distBelow) {
            int n = rawArray[radIdx * angleRange + angIdx];
            return null;
        }
        int index = -1;
        int distance = -1;
        boolean anchored = false;
        int pickedUp = 0;
        if (distAbove && distBelow) {
            float lowerAngle = rawArray[(radIdx + upperDist) * angleRange + angIdx];
            float upperAngle = rawArray[(radIdx - lowerDist) * angleRange + angIdx];
            final float lowerWeight = intensityTable[(radIdx + upperDist) * angleRange + angIdx];
            final float upperWeight = intensityTable[(radIdx - lowerDist) * angleRange + angIdx];
            final float sectorAngle = (upperWeight * upperDist + lowerWeight * lowerDist) / (lowerDist + upperDist);
            if (Math.abs(lowerAngle - upperAngle) > 0.5 * maxAngle) {
                if (upperAngle < lowerAngle) {
                    upperAngle += maxAngle;
                }
                else {
                    lowerAngle += maxAngle;
                }
            }
            int itemIndex = Math.round((upperAngle * upperDist + lowerAngle * lowerDist) / (lowerDist + upperDist));
            int itemDepth = Math.round(sectorAngle);
            if (itemIndex < 0) {
                itemIndex += maxAngle;
            }
            if (itemIndex >= maxAngle) {
                itemIndex -= maxAngle;
            }
            if (itemDepth < 0) {
                itemDepth = 0;
            }
            if (itemDepth >= stripLength) {
                itemDepth = stripLength - 1;
            }
            anchored = (upperDist <= maxDepth && lowerDist <= maxDepth);
            if (anchored) {
                pickedUp = 1;
            }
            index = itemIndex;
            distance = itemDepth;
        }
        else {
            float itemIndex;
            float itemDepth;
            if (distAbove) {
                itemIndex = rawArray[(radIdx + upperDist) * angleRange + angIdx];
                itemDepth = (float) intensityTable[(radIdx + upperDist) * angleRange + angIdx] * radIdx / (radIdx + upperDist);
            }
            else {
                itemIndex = rawArray[(radIdx - lowerDist) * angleRange + angIdx];
                if (lowerDist + radialLimit - radIdx == 0) {
                    itemDepth = (float) stripLength * radIdx / radialLimit;
                }
                else {
                    itemDepth = (radialLimit - radIdx) / (float)(lowerDist + radialLimit - radIdx) * intensityTable[(radIdx - lowerDist) * angleRange + angIdx] + (lowerDist / (float)(lowerDist + radialLimit - radIdx)) * stripLength;
                }
            }
            index = Math.round(itemIndex);
            distance = Math.round(itemDepth);
        }
        return new GridIndex(index, distance, pickedUp);
    }



    /**
     * Bilinearly interpolates the grid at the given position.
     *
     * @param distance       Radial distance
     * @param rotation       Angle
     * @return  An interpolated GridIndex, or null outside the grid or next to an empty node
     */
    public GridIndex sampleNode(final int distance, final int rotation) {
        float sector = this.angleToSector(rotation);
        float ring = this.radiusToRing(distance);
        final int s = (int)sector;
        final int r = (int)ring;
        if (r + 1 >= this.ringCount) {
            return null;
        }
        final GridIndex i0 = this.nodes[s][r];
        final GridIndex i2 = this.nodes[(s + 1) % this.sectorCount][r];
        final GridIndex i3 = this.nodes[s][r + 1];
        final GridIndex i4 = this.nodes[(s + 1) % this.sectorCount][r + 1];
        if (i0 == null || i3 == null || i2 == null || i4 == null) {
            return null;
        }
        sector -= s;
        ring -= r;
        final float j0 = i2.y + ring * (i4.y - i2.y);
        final float j2 = i0.y + ring * (i3.y - i0.y);
        float d0 = i0.x;
        float d2 = i2.x;
        float d3 = i3.x;
        float d4 = i4.x;
        final boolean w0 = d0 < d2;
        final boolean w2 = d3 < d4;
        final float dw0 = Math.abs(d0 - d3);
        final float dw2 = Math.abs(d2 - d4);
        if (w0 && w2) {
            d0 += this.maxVal;
            d3 += this.maxVal;
        }
        else if (w0) {
            if (dw2 < dw0) {
                d0 += this.maxVal;
            }
            else {
                d2 -= this.maxVal;
            }
        }
        else if (w2) {
            if (dw2 < dw0) {
                d3 += this.maxVal;
            }
            else {
                d4 -= this.maxVal;
            }
        }
        final float dj0 = Math.abs(d0 - d3);
        final float dj2 = Math.abs(d2 - d4);
        final float dd0 = Math.abs(d0 - d2);
        final float dd2 = Math.abs(d3 - d4);
        final float wrap = 20.0f;
        if (dj0 > wrap) {
            if (dd0 > dd2) {
                d0 = d3;
            }
            else {
                d3 = d0;
            }
        }
        else if (dj2 > wrap) {
            if (dd0 > dd2) {
                d2 = d4;
            }
            else {
                d4 = d2;
            }
        }
        final GridIndex gridIndex = new GridIndex((int)(ring * (d3 + sector * (d4 - d3)) + (1.0f - ring) * (d0 + sector * (d2 - d0))), (int)(sector * j0 + (1.0f - sector) * j2), 0);

        return gridIndex;
    }

    /**
     * Replaces outlying x values in each sector, either with the wrapped average of both angular neighbours
     * or with the most common x value of the sector.
     *
     * @param maxVal  Number of possible x values, also the period by which they wrap
     */
    public void smoothValues(final int maxVal) {
        final int maxJump = 50;
        final int[] ringMax = new int[this.sectorCount];
        final int[] ringMaxValue = new int[this.sectorCount];
        for (int sector = 0; sector < this.sectorCount; ++sector) {
            final int[] distances = new int[maxVal];
            for (int i = 0; i < distances.length; ++i) {
                distances[i] = 0;
            }
            for (int ring = 0; ring < this.ringCount; ++ring) {
                final GridIndex gridIndex = this.nodes[sector][ring];
                if (gridIndex != null) {
                    final int[] array = distances;
                    final int x = gridIndex.x;
                    ++array[x];
                }
            }
            ringMax[sector] = -1;
            ringMaxValue[sector] = 0;
            for (int i = 0; i < distances.length; ++i) {
                if (distances[i] != 0 && distances[i] > ringMaxValue[sector]) {
                    ringMax[sector] = i;
                    ringMaxValue[sector] = distances[i];
                }
            }
        }
        final boolean[][] bad = new boolean[this.sectorCount][this.ringCount];
        for (int sector = 0; sector < this.sectorCount; ++sector) {
            for (int ring = 0; ring < this.ringCount; ++ring) {
                bad[sector][ring] = false;
            }
        }
        for (int sector = 0; sector < this.sectorCount; ++sector) {
            for (int ring = 0; ring < this.ringCount; ++ring) {
                final GridIndex gridIndex = this.nodes[sector][ring];
                if (gridIndex != null && Math.abs(gridIndex.x - ringMax[sector]) <= maxJump) {

                    bad[sector][ring] = true;
                }
            }
        }
        for (int sector = 0; sector < this.sectorCount; ++sector) {
            for (int ring = 0; ring < this.ringCount; ++ring) {
                final GridIndex gridIndex = this.nodes[sector][ring];
                if (gridIndex != null && Math.abs(gridIndex.x - ringMax[sector]) > maxJump) {
                    if (bad[(sector - 1 + this.sectorCount) % this.sectorCount][ring] && bad[(sector + 1) % this.sectorCount][ring]) {
                        final GridIndex gridIndex2 = this.nodes[(sector - 1 + this.sectorCount) % this.sectorCount][ring];
                        final GridIndex gridIndex3 = this.nodes[(sector + 1) % this.sectorCount][ring];
                        int a = gridIndex2.x;
                        int b = gridIndex3.x;
                        if (a < b) {
                            a += maxVal;
                        }
                        gridIndex.x = (int)(0.5 * (a + b)) % maxVal;
                    }
                    else {
                        gridIndex.x = ringMax[sector];
                    }
                }
            }
        }
    }
}
