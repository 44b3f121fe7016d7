/*
 * Keeps drawable shapes in a quadtree keyed by their bounding rectangles (MBRs), so that region
 * queries, point picks and bound sums can skip whole subtrees. add grows the root to cover a new
 * MBR, by stretching an unsplit root or doubling a split one. insert then passes the shape down
 * through the nodes that rectQuadrant chooses, splitting a node once its subtree count reaches
 * maxObjects and keeping at each node the shapes that straddle its center lines. The forEach
 * methods and computeVisibleBounds walk the tree against a rectangle, the pick methods follow one
 * quadrant path per level, and remove follows the route that the shape's current MBR selects.
 */
package org.dallarel.iview.graphic;

import android.util.Log;

/*
 * Quadrant codes used by pointQuadrant/rectQuadrant/getChild:
 * 1 = right half, 2 = left half, 4 = lower half, 8 = upper half,
 * combined as 5, 6, 9, 10; 0xFFFF means the area cannot be placed in a single child.
 */
final class SimpleQuadtree {
    /**
     * Children are named by the quadrant codes in the class comment, with south as the half of
     * smaller y: southEast takes code 5, southWest 6, northEast 9 and northWest 10. Each child is
     * created only when a shape first lands in it, and may stay null.
     */
    private SimpleQuadtree southWest = null;
    private SimpleQuadtree southEast = null;
    private SimpleQuadtree northWest = null;
    private SimpleQuadtree northEast = null;
    /**
     * Only the first objectCount slots are in use. In a split node the list holds the shapes that
     * rectQuadrant could not place in a single child. Entries keep insertion order, and the pick
     * methods scan them from the end.
     */
    private ShapeObject[] objects = null;
    private int objectCount = 0;
    private boolean subdivided = false;
    /**
     * A node splits on the insert that brings size up to this value; with the default of 30, the
     * 30th shape triggers the split.
     */
    private int maxObjects = 30;
    /**
     * Counts the shapes in this whole subtree, not just in objects. insert raises it on every node
     * along the path, and removeNode lowers it on each node it passes when a removal succeeds.
     */
    private int size = 0;
    /**
     * originX and originY are the node's lowest corner. The node covers originX to
     * originX+nodeWidth and originY to originY+nodeHeight, edges included.
     */
    private float originX = 0.0F;
    private float originY = 0.0F;
    private float nodeWidth = 0.0F;
    private float nodeHeight = 0.0F;
    /**
     * Cached union of the MBRs of this node's own zoomable, visible shapes; it is valid only while
     * boundsValid is true.
     */
    private final SimpleRectangle bounds = new SimpleRectangle();
    private boolean boundsValid = false;
    /**
     * Static, so it applies to every tree at once. While it is true, add and remove skip findLeaf,
     * so a shape can be added twice and remove reports a missing shape by returning false instead
     * of throwing.
     */
    private static boolean skipChecks = true;

    /**
     * Children built here start with the default root extent; insert overwrites their origin and
     * size right after.
     */
    private SimpleQuadtree(int maxObjects) {
        this(maxObjects, null);
    }

    /**
     * A new root spans -10000 to 10000 on both axes, a 20000 by 20000 square centered on zero,
     * until add stretches or doubles it.
     */
    SimpleQuadtree(int maxObjects, SimpleRectangle rectangle) {
        this.maxObjects = maxObjects;
        this.originX = -1.0E4F;
        this.originY = -1.0E4F;
        this.nodeWidth = 20000.0F;
        this.nodeHeight = 20000.0F;
    }

    /**
     * Used by expandToContain to push a root down one level. Children and the object array are
     * shared rather than copied, so the new node takes over the old root's subtree. The bounds
     * cache is copied but marked invalid.
     */
    private SimpleQuadtree(SimpleQuadtree other) {
        this.southWest = other.southWest;
        this.southEast = other.southEast;
        this.northWest = other.northWest;
        this.northEast = other.northEast;
        this.objects = other.objects;
        this.subdivided = other.subdivided;
        this.maxObjects = other.maxObjects;
        this.size = other.size;
        this.objectCount = other.objectCount;
        this.originX = other.originX;
        this.originY = other.originY;
        this.nodeWidth = other.nodeWidth;
        this.nodeHeight = other.nodeHeight;
        this.boundsValid = false;
        this.bounds.reshape(other.bounds.x, other.bounds.y, other.bounds.width, other.bounds.height);
    }

    /**
     * Only an MBR that is not wholly inside this node's extent changes the extent; after that,
     * insert places the shape starting from this node.
     */
    final void add(ShapeObject shape) {
        SimpleRectangle mbr = shape.getMBR(null);
        // Because of the short-circuit, findLeaf runs only when skipChecks is cleared, and only
        // then can a shape already present reach the exception.
        if(skipChecks || this.findLeaf(shape, mbr) == null) {
            if (!(mbr.x >= this.originX && mbr.x+mbr.width <= this.originX+this.nodeWidth && mbr.y >= this.originY && mbr.y+mbr.height <= this.originY+this.nodeHeight)) {
                float minX;
                float maxX;
                float minY;
                float maxY;
                if (!this.subdivided) {
                    // An unsplit node is simply stretched to the union of its extent and the MBR,
                    // so it may become non-square. A zero-width or zero-height MBR, as a point's
                    // or a straight line's, stretches it too.
                    if (mbr.width >= 0.0F && mbr.height >= 0.0F) {
                        minX = Math.min(this.originX, mbr.x);
                        maxX = Math.max(this.originX + this.nodeWidth, mbr.x + mbr.width);
                        minY = Math.min(this.originY, mbr.y);
                        maxY = Math.max(this.originY + this.nodeHeight, mbr.y + mbr.height);
                        // Example: with the default extent and an MBR at x 15000 with width 1000,
                        // maxX becomes 16000, so nodeWidth becomes 26000 while originX stays
                        // -10000. An MBR with negative width or height leaves the extent as it is.
                        this.originX = minX;
                        this.originY = minY;
                        this.nodeWidth = maxX - minX;
                        this.nodeHeight = maxY - minY;
                    }
                } else {
                    // Stretching a split node would leave its children out of step with its
                    // halves, so a split root is doubled instead, once for the MBR's low corner
                    // and once for its high corner.
                    this.expandToContain(mbr.x, mbr.y);
                    this.expandToContain(mbr.x + mbr.width, mbr.y + mbr.height);
                }
            }

            // Reached whether or not the extent changed, and not reached when findLeaf finds the
            // shape already present.
            this.insert(shape, mbr);
        } else {
            throw new RuntimeException("Quadtree.add: " + shape + " [" + mbr + "] Already in quadtree");
        }
    }

    /**
     * Reports every shape in the subtree with no geometric test: this node's own list first, then
     * the children in the order southWest, southEast, northWest, northEast.
     */
    private void processAll(ShapeProcessing processing, Object data) {
        int index;
        for(index = 0; index < this.objectCount; ++index) {
            processing.proceed(this.objects[index], data);
        }

        if(this.southWest != null) {
            this.southWest.processAll(processing, data);
        }

        if(this.southEast != null) {
            this.southEast.processAll(processing, data);
        }

        if(this.northWest != null) {
            this.northWest.processAll(processing, data);
        }

        if(this.northEast != null) {
            this.northEast.processAll(processing, data);
        }

    }

    /**
     * rect decides which nodes are visited; rect, sourceRect and transform are all handed to each
     * shape's own inside test.
     */
    final void forEachInside(SimpleRectangle rect, SimpleRectangle sourceRect, ShapeProcessing processing, Object data, Transform2D transform) {
        // When this node's whole extent lies within rect, every shape below it is reported without
        // calling inside on it.
        if(this.containsRect(rect)) {
            this.processAll(processing, data);
        } else {
            // A node that only touches rect still counts as overlapping, because intersectsRect
            // compares with closed bounds.
            if(!this.intersectsRect(rect)) {
                return;
            }

            // This node's own shapes are tested one by one, then each child makes the same
            // three-way choice.
            for(int index = 0; index < this.objectCount; ++index) {
                ShapeObject shape = this.objects[index];
                if(shape.inside(rect, sourceRect, transform)) {
                    processing.proceed(shape, data);
                }
            }

            if(this.southWest != null) {
                this.southWest.forEachInside(rect, sourceRect, processing, data, transform);
            }

            if(this.southEast != null) {
                this.southEast.forEachInside(rect, sourceRect, processing, data, transform);
            }

            if(this.northWest != null) {
                this.northWest.forEachInside(rect, sourceRect, processing, data, transform);
            }

            if(this.northEast != null) {
                this.northEast.forEachInside(rect, sourceRect, processing, data, transform);
            }

        }
    }

    /**
     * Same walk as forEachInside, but when a node is only partly covered each shape is tested with
     * intersects instead of inside.
     */
    final void forEachIntersecting(SimpleRectangle rect, SimpleRectangle sourceRect, ShapeProcessing processing, Object data, Transform2D transform) {
        if(this.containsRect(rect)) {
            this.processAll(processing, data);
        } else {
            if(!this.intersectsRect(rect)) {
                return;
            }

            for(int index = 0; index < this.objectCount; ++index) {
                ShapeObject shape = this.objects[index];
                if(shape.intersects(rect, sourceRect, transform)) {
                    processing.proceed(shape, data);
                }
            }

            if(this.southWest != null) {
                this.southWest.forEachIntersecting(rect, sourceRect, processing, data, transform);
            }

            if(this.southEast != null) {
                this.southEast.forEachIntersecting(rect, sourceRect, processing, data, transform);
            }

            if(this.northWest != null) {
                this.northWest.forEachIntersecting(rect, sourceRect, processing, data, transform);
            }

            if(this.northEast != null) {
                this.northEast.forEachIntersecting(rect, sourceRect, processing, data, transform);
            }

        }
    }

    /**
     * Like processAll, but reports only the shapes whose getZoomable is true.
     */
    private void processZoomable(ShapeProcessing processing, Object data) {
        int index;
        ShapeObject shape;
        for(index = 0; index < this.objectCount; ++index) {
            shape = this.objects[index];
            if(shape.getZoomable()) {
                processing.proceed(shape, data);
            }
        }

        if(this.southWest != null) {
            this.southWest.processZoomable(processing, data);
        }

        if(this.southEast != null) {
            this.southEast.processZoomable(processing, data);
        }

        if(this.northWest != null) {
            this.northWest.processZoomable(processing, data);
        }

        if(this.northEast != null) {
            this.northEast.processZoomable(processing, data);
        }

    }

    /**
     * Same walk as forEachInside, limited to zoomable shapes; in a fully covered node they are
     * reported without the inside test.
     */
    final void forEachZoomableInside(SimpleRectangle rect, SimpleRectangle sourceRect, ShapeProcessing processing, Object data, Transform2D transform) {
        if(this.containsRect(rect)) {
            this.processZoomable(processing, data);
        } else {
            if(!this.intersectsRect(rect)) {
                return;
            }

            for(int index = 0; index < this.objectCount; ++index) {
                ShapeObject shape = this.objects[index];
                if(shape.getZoomable() && shape.inside(rect, sourceRect, transform)) {
                    processing.proceed(shape, data);
                }
            }

            if(this.southWest != null) {
                this.southWest.forEachZoomableInside(rect, sourceRect, processing, data, transform);
            }

            if(this.southEast != null) {
                this.southEast.forEachZoomableInside(rect, sourceRect, processing, data, transform);
            }

            if(this.northWest != null) {
                this.northWest.forEachZoomableInside(rect, sourceRect, processing, data, transform);
            }

            if(this.northEast != null) {
                this.northEast.forEachZoomableInside(rect, sourceRect, processing, data, transform);
            }

        }
    }

    /**
     * Same walk as forEachIntersecting, limited to zoomable shapes.
     */
    final void forEachZoomableIntersecting(SimpleRectangle rect, SimpleRectangle sourceRect, ShapeProcessing processing, Object data, Transform2D transform) {
        if(this.containsRect(rect)) {
            this.processZoomable(processing, data);
        } else {
            if(!this.intersectsRect(rect)) {
                return;
            }

            for(int index = 0; index < this.objectCount; ++index) {
                ShapeObject shape = this.objects[index];
                if(shape.getZoomable() && shape.intersects(rect, sourceRect, transform)) {
                    processing.proceed(shape, data);
                }
            }

            if(this.southWest != null) {
                this.southWest.forEachZoomableIntersecting(rect, sourceRect, processing, data, transform);
            }

            if(this.southEast != null) {
                this.southEast.forEachZoomableIntersecting(rect, sourceRect, processing, data, transform);
            }

            if(this.northWest != null) {
                this.northWest.forEachZoomableIntersecting(rect, sourceRect, processing, data, transform);
            }

            if(this.northEast != null) {
                this.northEast.forEachZoomableIntersecting(rect, sourceRect, processing, data, transform);
            }

        }
    }

    /**
     * Grows result to cover the MBRs of the zoomable, visible shapes in the tree, adding to
     * whatever result already holds. While result is empty, the first non-empty node union is
     * copied into it rather than merged.
     */
    final void computeVisibleBounds(SimpleRectangle result) {
        // The test uses strict inequalities, so a node that touches the edge of result is still
        // visited. A skipped node's children are skipped with it, and because result grows as the
        // walk goes on, the visiting order decides which later nodes pass this test.
        if(this.originX > result.x && this.originY > result.y && this.originX+this.nodeWidth < result.x+result.width && this.originY+this.nodeHeight < result.y+result.height) {
            // this node lies strictly inside the bounds collected so far
        } else {
            int index;
            ShapeObject shape;
            // The cache covers only this node's own list, and children are visited below. A node
            // with no qualifying shape caches a width of -1.
            if(!this.boundsValid) {
                // The -1 width marks the cache as holding no MBR yet. The loop copies the first
                // qualifying MBR into it and merges the later ones.
                this.bounds.reshape(0.0F, 0.0F, -1.0F, -1.0F);

                for(index = 0; index < this.objectCount; ++index) {
                    shape = this.objects[index];
                    // Visibility and the zoomable flag are read only when the cache is rebuilt, so
                    // a change to either is seen only after boundsValid is cleared by a list
                    // change or by invalidateBounds.
                    if(shape.getZoomable() && shape.isVisible()) {
                        SimpleRectangle mbr = shape.getMBR(null);
                        if(this.bounds.isEmpty()) {
                            this.bounds.reshape(mbr.x, mbr.y, mbr.width, mbr.height);
                        } else {
                            this.bounds.add(mbr);
                        }
                    }
                }

                this.boundsValid = true;
            }

            if(this.bounds.width < 0.0F) {
                // no qualifying shape here, so nothing to add
            } else if(result.isEmpty()) {
                result.reshape(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            } else {
                result.add(this.bounds);
            }

            // Children are visited even when this node's own list added nothing.
            if(this.southWest != null) {
                this.southWest.computeVisibleBounds(result);
            }

            if(this.southEast != null) {
                this.southEast.computeVisibleBounds(result);
            }

            if(this.northWest != null) {
                this.northWest.computeVisibleBounds(result);
            }

            if(this.northEast != null) {
                this.northEast.computeVisibleBounds(result);
            }

        }
    }

    /**
     * Compares by identity, so an equal but distinct shape object is not found.
     */
    private boolean hasObject(ShapeObject shape) {
        boolean found = false;
        if(this.objects == null) {
            return false;
        } else {
            for(int index = 0; index < this.objectCount; ++index) {
                if(shape == this.objects[index]) {
                    return true;
                }
            }

            return found;
        }
    }

    /**
     * Drops the children and the list; the extent stays as it was.
     */
    final void clear() {
        this.southWest = this.southEast = this.northWest = this.northEast = null;
        this.objects = null;
        this.boundsValid = false;
        this.objectCount = 0;
    }

    /**
     * The first allocation takes max(maxObjects, required) slots. Later growth doubles the array,
     * or jumps to required when doubling is not enough, and copies only the used slots.
     */
    private void ensureCapacity(int required) {
        if(this.objects == null) {
            this.objects = new ShapeObject[Math.max(this.maxObjects, required)];
        } else {
            int length = this.objects.length;
            if(required > length) {
                ShapeObject[] oldObjects = this.objects;
                int doubled = length << 1;
                // Example: with length 30 and required 31, doubled is 60, which covers 31, so 60
                // slots are allocated.
                this.objects = new ShapeObject[doubled >= required?doubled:required];
                System.arraycopy(oldObjects, 0, this.objects, 0, this.objectCount);
            }

        }
    }

    /**
     * A point on the vertical center line counts as right, and one on the horizontal center line
     * as upper. Example: for a node spanning 0 to 100 on both axes, the point (50, 20) has x
     * reaching 50, so right, and y below 50, so lower, giving 5. A node 1e-5 wide or high or less
     * returns 0xFFFF, so no child is chosen.
     */
    private int pointQuadrant(SimplePoint point) {
        return !(this.nodeWidth <= 1.0E-5F) && !(this.nodeHeight <= 1.0E-5F)?(point.x >= this.originX + this.nodeWidth / 2.0F?(point.y < this.originY + this.nodeHeight / 2.0F?5:9):(point.y < this.originY + this.nodeHeight / 2.0F?6:10)):0xFFFF;
    }

    /**
     * A rectangle fits a child only if it lies on one side of both center lines; an edge exactly
     * on a line is allowed. Example: in a node spanning 0 to 100, a rect at x 40 with width 10
     * ends at 50, not past it, so it is left (2); with y 60 it is upper (8), giving 10.
     */
    private int rectQuadrant(SimpleRectangle rect) {
        byte quadrant = 0;
        if(this.nodeWidth <= 1.0E-5F) {
            return 0xFFFF;
        } else if(this.nodeHeight <= 1.0E-5F) {
            return 0xFFFF;
        } else {
            float centerX = this.originX + this.nodeWidth / 2.0F;
            if(rect.x < centerX) {
                // Crossing the vertical center line means no single child can hold the rectangle.
                if(rect.x+rect.width > centerX) {
                    quadrant = 0;
                } else {
                    quadrant = 2;
                }
            } else {
                // A rectangle that starts at or right of the center is on the right side, whatever
                // its width.
                quadrant = 1;
            }

            // quadrant is 0 only when the rectangle straddles the vertical line.
            if(quadrant == 0) {
                return 0xFFFF;
            } else {
                float centerY = this.originY + this.nodeHeight / 2.0F;
                // Same test against the horizontal center line, adding 4 for the lower half or 8
                // for the upper.
                if(rect.y < centerY) {
                    if(rect.y+rect.height > centerY) {
                        return 0xFFFF;
                    } else {
                        quadrant |= 4;
                        return quadrant;
                    }
                } else {
                    quadrant |= 8;
                    return quadrant;
                }
            }
        }
    }

    // Grows the root by doubling until the point is covered, pushing the old root down as a child.
    private void expandToContain(float x, float y) {
        // The growth direction is fixed by comparing the point with the origin corner, not the
        // center. An x above originX grows the root right (1), otherwise left (2); a y above
        // originY grows it up (8), otherwise down (4).
        if(!this.containsPoint(x, y)) {
            int direction = 0;
            direction |= this.originX < x?1:2;
            direction |= this.originY < y?8:4;
            // The root's own list is handed to the first pushed-down child, which covers the old
            // extent; the root itself ends with an empty list.
            ShapeObject[] oldObjects = this.objects;
            boolean firstChild = true;
            int oldCount = this.objectCount;
            this.objects = null;
            this.boundsValid = false;
            this.objectCount = 0;
            SimpleQuadtree child;
            // Each case places the old root at the corner opposite the growth: right and down (5)
            // leaves it northWest, left and down (6) northEast, right and up (9) southWest, left
            // and up (10) southEast.
            switch(direction) {
                case 5:
                    // Each pass wraps the current root, with its current children, into one child
                    // and doubles both sides, so several passes nest the old root several levels
                    // deep. Example: the default root and the point (25000, 0) take direction 9,
                    // and one pass makes the root span -10000 to 30000, which covers the point.
                    while(!this.containsPoint(x, y)) {
                        child = new SimpleQuadtree(this);
                        if(firstChild) {
                            firstChild = false;
                            // Only the first wrapped node gets the saved list; later wraps copy a
                            // root whose list is already empty.
                            child.objects = oldObjects;
                            child.objectCount = oldCount;
                        } else {
                            child.objects = null;
                            child.objectCount = 0;
                        }

                        child.originX = this.originX;
                        child.originY = this.originY;
                        child.nodeWidth = this.nodeWidth;
                        child.nodeHeight = this.nodeHeight;
                        // Growing down moves originY back by one old height, while the width grows
                        // to the right from the unchanged originX.
                        this.originY -= this.nodeHeight;
                        this.nodeWidth *= 2.0F;
                        this.nodeHeight *= 2.0F;
                        this.northWest = child;
                        this.northEast = this.southEast = this.southWest = null;
                    }

                    // The root is marked split and keeps no list of its own. Its size is
                    // unchanged, since the same shapes now sit one or more levels further down.
                    this.subdivided = true;
                    this.objects = null;
                    this.boundsValid = false;
                    this.objectCount = 0;
                    return;
                case 6:
                    while(!this.containsPoint(x, y)) {
                        child = new SimpleQuadtree(this);
                        if(firstChild) {
                            firstChild = false;
                            child.objects = oldObjects;
                            child.objectCount = oldCount;
                        } else {
                            child.objects = null;
                            child.objectCount = 0;
                        }

                        child.originX = this.originX;
                        child.originY = this.originY;
                        child.nodeWidth = this.nodeWidth;
                        child.nodeHeight = this.nodeHeight;
                        // Growing left and down moves both origin coordinates back, by one old
                        // width and one old height.
                        this.originX -= this.nodeWidth;
                        this.originY -= this.nodeHeight;
                        this.nodeWidth *= 2.0F;
                        this.nodeHeight *= 2.0F;
                        this.northEast = child;
                        this.southWest = this.southEast = this.northWest = null;
                    }

                    this.subdivided = true;
                    this.objects = null;
                    this.boundsValid = false;
                    this.objectCount = 0;
                    return;
                case 9:
                default:
                    while(!this.containsPoint(x, y)) {
                        child = new SimpleQuadtree(this);
                        if(firstChild) {
                            firstChild = false;
                            child.objects = oldObjects;
                            child.objectCount = oldCount;
                        } else {
                            child.objects = null;
                            child.objectCount = 0;
                        }

                        child.originX = this.originX;
                        child.originY = this.originY;
                        child.nodeWidth = this.nodeWidth;
                        child.nodeHeight = this.nodeHeight;
                        // Growing right and up keeps the origin, so only the width and height
                        // double.
                        this.nodeWidth *= 2.0F;
                        this.nodeHeight *= 2.0F;
                        this.southWest = child;
                        this.northEast = this.northWest = this.southEast = null;
                    }

                    this.subdivided = true;
                    this.objects = null;
                    this.boundsValid = false;
                    this.objectCount = 0;
                    return;
                case 10:
                    while(!this.containsPoint(x, y)) {
                        child = new SimpleQuadtree(this);
                        if(firstChild) {
                            firstChild = false;
                            child.objects = oldObjects;
                            child.objectCount = oldCount;
                        } else {
                            child.objects = null;
                            child.objectCount = 0;
                        }

                        child.originX = this.originX;
                        child.originY = this.originY;
                        child.nodeWidth = this.nodeWidth;
                        child.nodeHeight = this.nodeHeight;
                        // Growing left and up moves originX back by one old width and keeps
                        // originY.
                        this.originX -= this.nodeWidth;
                        this.nodeWidth *= 2.0F;
                        this.nodeHeight *= 2.0F;
                        this.southEast = child;
                        this.southWest = this.northWest = this.northEast = null;
                    }

                    this.subdivided = true;
                    this.objects = null;
                    this.boundsValid = false;
                    this.objectCount = 0;
                    return;
            }
        }
    }

    /**
     * Closed test: a point on any edge counts as inside.
     */
    private boolean containsPoint(float x, float y) {
        return x >= this.originX && x <= this.originX + this.nodeWidth && y >= this.originY && y <= this.originY + this.nodeHeight;
    }

    /**
     * Closed overlap test: a node and a rectangle that only share an edge count as intersecting.
     */
    private boolean intersectsRect(SimpleRectangle rect) {
        return this.originX <= rect.x + rect.width && this.originX + this.nodeWidth >= rect.x && this.originY <= rect.y + rect.height && this.originY + this.nodeHeight >= rect.y;
    }

    /**
     * Forces computeVisibleBounds to rebuild this node's own cache on its next visit; the
     * children's caches are not touched.
     */
    final void invalidateBounds() {
        this.boundsValid = false;
    }

    /**
     * True when this node's extent lies within rect, edges included; here rect is the outer
     * rectangle.
     */
    private boolean containsRect(SimpleRectangle rect) {
        return this.originX >= rect.x && this.originX + this.nodeWidth <= rect.x + rect.width && this.originY >= rect.y && this.originY + this.nodeHeight <= rect.y + rect.height;
    }

    /**
     * Returns the visible shape whose contains test accepts the point, preferring a deeper node
     * and, within a node, the later entry in its list. point drives the descent, while point,
     * sourcePoint and transform are all passed to each shape. A debug message is logged on every
     * call, recursive ones included.
     */
    final ShapeObject pickVisible(SimplePoint point, SimplePoint sourcePoint, Transform2D transform) {
        Log.d("SimpleQuadtree", "gz() called.");
        if(!this.containsPoint(point.x, point.y)) {
            return null;
        } else {
            ShapeObject shape;
            if(this.subdivided) {
                // Only the child for the point's quadrant is searched. If that child yields null,
                // or the node is too thin to divide, the search falls back to this node's own
                // list.
                SimpleQuadtree child = this.getChild(this.pointQuadrant(point));
                if(child != null) {
                    shape = child.pickVisible(point, sourcePoint, transform);
                    if(shape != null) {
                        return shape;
                    }
                }
            }

            if(this.objects != null && this.objectCount != 0) {
                // Scanning from the end gives priority to the shape added to this list last.
                for(int index = this.objectCount - 1; index >= 0; --index) {
                    shape = this.objects[index];
                    if(shape.isVisible() && shape.contains(point, sourcePoint, transform)) {
                        return shape;
                    }
                }

                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Same search as pickVisible, but it also requires getZoomable and does not log.
     */
    final ShapeObject pickZoomable(SimplePoint point, SimplePoint sourcePoint, Transform2D transform) {
        ShapeObject shape;
        if(this.containsPoint(point.x, point.y)) {
            SimpleQuadtree child;
            if(this.subdivided) {
                child = this.getChild(this.pointQuadrant(point));
                if(child != null) {
                    shape = child.pickZoomable(point, sourcePoint, transform);
                    if(shape != null) {
                        return shape;
                    }
                }
            }

            if(this.objects != null && this.objectCount != 0) {
                for(int index = this.objectCount - 1; index >= 0; --index) {
                    shape = this.objects[index];
                    if(shape.isVisible() && shape.getZoomable() && shape.contains(point, sourcePoint, transform)) {
                        return shape;
                    }
                }

                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Places the shape at this node or below it. The branches are, in order: append while the
     * subtree is under maxObjects and unsplit, append to a node too thin to split, split a full
     * node, or route the shape into a child of a split node.
     */
    private void insert(ShapeObject shape, SimpleRectangle mbr) {
        // size rises before the branch test, so it already includes the new shape when compared
        // with maxObjects.
        ++this.size;
        int index;
        if(this.size < this.maxObjects && !this.subdivided) {
            this.ensureCapacity(this.objectCount + 1);
            this.objects[this.objectCount++] = shape;
            this.boundsValid = false;
        } else if(!this.subdivided && Math.min(this.nodeWidth, this.nodeHeight) <= 1.0E-5F) {
            // A node 1e-5 or less wide or high never splits, so its list grows without limit.
            this.ensureCapacity(this.objectCount + 1);
            this.objects[this.objectCount++] = shape;
            this.boundsValid = false;
        } else if(this.size >= this.maxObjects && !this.subdivided) {
            // node is full: split it and redistribute its objects among the children
            this.subdivided = true;
            // objects can be null here, for example when maxObjects is 1 and this is the node's
            // first insert.
            if(this.objects == null) {
                this.objects = new ShapeObject[1];
                this.objectCount = 0;
            }

            // The new shape joins the old list so that it is redistributed together with the rest.
            this.objects[this.objectCount++] = shape;
            this.boundsValid = false;
            ShapeObject[] oldObjects = this.objects;
            int oldCount = this.objectCount;
            // The list is dropped before redistribution, so only shapes that straddle a center
            // line are appended back, into a fresh array.
            this.objects = null;
            this.objectCount = 0;

            for(index = 0; index < oldCount; ++index) {
                ShapeObject moved = oldObjects[index];
                SimpleRectangle movedMbr = moved.getMBR(null);
                // Each old shape's MBR is fetched again and sent to a child that is built on first
                // use. Each recursive insert raises that child's size and may split the child too.
                switch(this.rectQuadrant(movedMbr)) {
                    case 5:
                        if(this.southEast == null) {
                            this.southEast = new SimpleQuadtree(this.maxObjects);
                            this.southEast.originX = this.originX + this.nodeWidth / 2.0F;
                            this.southEast.originY = this.originY;
                            // East and north children get their width or height as the parent's
                            // far edge minus their own origin, rather than as half of the parent's
                            // size.
                            this.southEast.nodeWidth = this.originX + this.nodeWidth - this.southEast.originX;
                            this.southEast.nodeHeight = this.nodeHeight / 2.0F;
                        }

                        this.southEast.insert(moved, movedMbr);
                        break;
                    case 6:
                        if(this.southWest == null) {
                            this.southWest = new SimpleQuadtree(this.maxObjects);
                            this.southWest.originX = this.originX;
                            this.southWest.originY = this.originY;
                            this.southWest.nodeWidth = this.nodeWidth / 2.0F;
                            this.southWest.nodeHeight = this.nodeHeight / 2.0F;
                        }

                        this.southWest.insert(moved, movedMbr);
                        break;
                    case 9:
                        if(this.northEast == null) {
                            this.northEast = new SimpleQuadtree(this.maxObjects);
                            this.northEast.originX = this.originX + this.nodeWidth / 2.0F;
                            this.northEast.originY = this.originY + this.nodeHeight / 2.0F;
                            this.northEast.nodeWidth = this.originX + this.nodeWidth - this.northEast.originX;
                            this.northEast.nodeHeight = this.originY + this.nodeHeight - this.northEast.originY;
                        }

                        this.northEast.insert(moved, movedMbr);
                        break;
                    case 10:
                        if(this.northWest == null) {
                            this.northWest = new SimpleQuadtree(this.maxObjects);
                            this.northWest.originX = this.originX;
                            this.northWest.originY = this.originY + this.nodeHeight / 2.0F;
                            this.northWest.nodeWidth = this.nodeWidth / 2.0F;
                            this.northWest.nodeHeight = this.originY + this.nodeHeight - this.northWest.originY;
                        }

                        this.northWest.insert(moved, movedMbr);
                        break;
                    // Shapes that cross a center line stay at this node.
                    case 0xFFFF:
                        this.ensureCapacity(this.objectCount + 1);
                        this.objects[this.objectCount++] = moved;
                        this.boundsValid = false;
                }
            }
        } else {
            // The node is already split, so the shape goes to the child that rectQuadrant chooses,
            // or stays here if it crosses a center line.
            switch(this.rectQuadrant(mbr)) {
                case 5:
                    if(this.southEast == null) {
                        this.southEast = new SimpleQuadtree(this.maxObjects);
                        this.southEast.originX = this.originX + this.nodeWidth / 2.0F;
                        this.southEast.originY = this.originY;
                        this.southEast.nodeWidth = this.originX + this.nodeWidth - this.southEast.originX;
                        this.southEast.nodeHeight = this.nodeHeight / 2.0F;
                    }

                    this.southEast.insert(shape, mbr);
                    break;
                case 6:
                    if(this.southWest == null) {
                        this.southWest = new SimpleQuadtree(this.maxObjects);
                        this.southWest.originX = this.originX;
                        this.southWest.originY = this.originY;
                        this.southWest.nodeWidth = this.nodeWidth / 2.0F;
                        this.southWest.nodeHeight = this.nodeHeight / 2.0F;
                    }

                    this.southWest.insert(shape, mbr);
                    break;
                case 9:
                    if(this.northEast == null) {
                        this.northEast = new SimpleQuadtree(this.maxObjects);
                        this.northEast.originX = this.originX + this.nodeWidth / 2.0F;
                        this.northEast.originY = this.originY + this.nodeHeight / 2.0F;
                        this.northEast.nodeWidth = this.originX + this.nodeWidth - this.northEast.originX;
                        this.northEast.nodeHeight = this.originY + this.nodeHeight - this.northEast.originY;
                    }

                    this.northEast.insert(shape, mbr);
                    break;
                case 10:
                    if(this.northWest == null) {
                        this.northWest = new SimpleQuadtree(this.maxObjects);
                        this.northWest.originX = this.originX;
                        this.northWest.originY = this.originY + this.nodeHeight / 2.0F;
                        this.northWest.nodeWidth = this.nodeWidth / 2.0F;
                        this.northWest.nodeHeight = this.originY + this.nodeHeight - this.northWest.originY;
                    }

                    this.northWest.insert(shape, mbr);
                    break;
                case 0xFFFF:
                    this.ensureCapacity(this.objectCount + 1);
                    this.objects[this.objectCount++] = shape;
                    this.boundsValid = false;
            }

        }
    }

    /**
     * Follows the route that rectQuadrant gives for mbr and returns the node whose list holds
     * shape, or null. A node that mbr does not touch yields null at once; an unsplit node, or a
     * straddling mbr at a split node, is answered by an identity scan of the list.
     */
    final SimpleQuadtree findLeaf(ShapeObject shape, SimpleRectangle mbr) {
        SimpleQuadtree result;
        if(!this.intersectsRect(mbr)) {
            result = null;
        } else if(!this.subdivided) {
            result = this.hasObject(shape)?this:null;
        } else {
            result = null;
            // A missing child along the route ends the search with null; other branches are not
            // searched.
            switch(this.rectQuadrant(mbr)) {
                case 5:
                    result = this.southEast == null?null:this.southEast.findLeaf(shape, mbr);
                    break;
                case 6:
                    result = this.southWest == null?null:this.southWest.findLeaf(shape, mbr);
                    break;
                case 9:
                    result = this.northEast == null?null:this.northEast.findLeaf(shape, mbr);
                    break;
                case 10:
                    result = this.northWest == null?null:this.northWest.findLeaf(shape, mbr);
                    break;
                case 0xFFFF:
                    result = this.hasObject(shape)?this:null;
                    break;
                default:
                    result = null;
            }
        }

        return result;
    }

    /**
     * Removes along the route that mbr selects, decrementing size on every node passed when the
     * shape was found.
     */
    private boolean removeNode(ShapeObject shape, SimpleRectangle mbr) {
        // The shape's MBR must route the same way it did when the shape was inserted; if the MBR
        // has changed, the search may miss the shape and return false.
        boolean removed;
        if(this.subdivided) {
            switch(this.rectQuadrant(mbr)) {
                case 5:
                    if(this.southEast != null) {
                        removed = this.southEast.removeNode(shape, mbr);
                        // A child whose subtree count reaches zero is dropped.
                        if(this.southEast.size == 0) {
                            this.southEast = null;
                        }
                    } else {
                        removed = false;
                    }
                    break;
                case 6:
                    if(this.southWest != null) {
                        removed = this.southWest.removeNode(shape, mbr);
                        if(this.southWest.size == 0) {
                            this.southWest = null;
                        }
                    } else {
                        removed = false;
                    }
                    break;
                case 9:
                    if(this.northEast != null) {
                        removed = this.northEast.removeNode(shape, mbr);
                        if(this.northEast.size == 0) {
                            this.northEast = null;
                        }
                    } else {
                        removed = false;
                    }
                    break;
                case 10:
                    if(this.northWest != null) {
                        removed = this.northWest.removeNode(shape, mbr);
                        if(this.northWest.size == 0) {
                            this.northWest = null;
                        }
                    } else {
                        removed = false;
                    }
                    break;
                case 0xFFFF:
                    removed = this.objects == null?false:this.removeObject(shape);
                    break;
                default:
                    removed = false;
            }

            // With all children gone the node counts as unsplit again, so later inserts append to
            // its list until size reaches maxObjects.
            if(this.southWest == null && this.southEast == null && this.northWest == null && this.northEast == null) {
                this.subdivided = false;
            }
        } else {
            // An unsplit node is the end of the route, so only its own list is searched.
            removed = this.objects == null?false:this.removeObject(shape);
        }

        // Only a successful removal lowers size, so a failed search leaves every count along the
        // route as it was.
        if(removed) {
            --this.size;
        }

        return removed;
    }

    /**
     * With skipChecks set the existence check is skipped; otherwise a shape not found along its
     * MBR's route throws.
     */
    final boolean remove(ShapeObject shape) {
        SimpleRectangle mbr = shape.getMBR(null);
        boolean removed;
        if(skipChecks) {
            removed = this.removeNode(shape, mbr);
        } else {
            SimpleQuadtree leaf = this.findLeaf(shape, mbr);
            if(leaf == null) {
                throw new RuntimeException("Quadtree.remove: " + shape + " [" + mbr + "] not in quadtree");
            }

            removed = this.removeNode(shape, mbr);
        }

        // With skipChecks set, false means the shape was not found along its route.
        return removed;
    }

    /**
     * Removes the first identity match and shifts the later entries down one slot, keeping the
     * insertion order that the pick methods scan.
     */
    private boolean removeObject(ShapeObject shape) {
        boolean found = false;
        if(this.objects == null) {
            return false;
        } else {
            for(int index = 0; index < this.objectCount; ++index) {
                if(shape == this.objects[index]) {
                    // Example: with objectCount 4 and a match at index 1, the tail is 2, so slots
                    // 2 and 3 move to 1 and 2.
                    int tail = this.objectCount - index - 1;
                    if(tail > 0) {
                        System.arraycopy(this.objects, index + 1, this.objects, index, tail);
                    }

                    --this.objectCount;
                    // Clears the vacated last slot so the array no longer holds the removed shape.
                    this.objects[this.objectCount] = null;
                    this.boundsValid = false;
                    return true;
                }
            }

            return found;
        }
    }

    /**
     * Maps a quadrant code to the child it names. 0xFFFF and any other code give null, as does a
     * child not yet created.
     */
    private SimpleQuadtree getChild(int quadrant) {
        SimpleQuadtree child;
        switch(quadrant) {
            case 5:
                child = this.southEast;
                break;
            case 6:
                child = this.southWest;
                break;
            case 9:
                child = this.northEast;
                break;
            case 10:
                child = this.northWest;
                break;
            default:
                child = null;
        }

        return child;
    }
}
