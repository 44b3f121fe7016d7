/*
 * Turns a polyline into a wide stroke made of filled quadrilaterals, one per non-degenerate
 * segment, with join polygons or discs between segments and optional round or square end caps. The
 * same geometry serves three uses: drawing on an Android canvas, computing bounds and hit testing
 * a point. Each entry point runs the vertices through the optional Transform2D, skips zero-length
 * segments and repeated vertices, and hands thin strokes to PolylineHelper. Corner, join and
 * intersection results pass between helpers through static arrays and fields, so each entry point
 * works while holding the shared lock. A segment's corners are copied into the previous-corner
 * arrays before the next segment overwrites them. Join style 0 is bevel, 1 miter and 2 round; cap
 * style 1 is round and 2 square, and other cap values leave flat ends.
 */
package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

final class PolylineStroker {
   /**
    * Scratch buffers shared by every call. drawStroke, computeStrokeBounds and hitTestStroke hold
    * lock while they fill and read them, because the corner arrays and intersection results carry
    * state between helper calls.
    */
   private static SimpleRectangle tempBounds = new SimpleRectangle();
   /**
    * Corners of the current segment quad in drawStroke, in the order start plus left offset, start
    * minus right offset, end minus right offset, end plus left offset, so walking 0 to 3 traces
    * the outline; hitTestSegment also copies its corners here.
    */
   private static float[] cornerX = new float[4];
   private static float[] cornerY = new float[4];
   /**
    * Corners of the previously drawn quad, which the join code pairs with cornerX; indices 2 and 3
    * are its end side.
    */
   private static float[] prevCornerX = new float[4];
   private static float[] prevCornerY = new float[4];
   /**
    * Same corner layout as cornerX, used by computeStrokeBounds and hitTestStroke with float
    * offsets instead of drawStroke's pixel-rounded ones.
    */
   private static float[] segCornerX = new float[4];
   private static float[] segCornerY = new float[4];
   /**
    * The previous segment's segCornerX/Y, used for miter tips and bevel tests.
    */
   private static float[] prevSegCornerX = new float[4];
   private static float[] prevSegCornerY = new float[4];
   /**
    * Join polygon vertices: four for a bevel, six for a miter, read by fillPolygon or
    * isInsidePolygon right after they are filled.
    */
   private static float[] polyX = new float[6];
   private static float[] polyY = new float[6];
   /**
    * Four reusable points: 0 is the vertex before the current segment, 1 its start, 2 its end and
    * 3 the look-ahead vertex.
    */
   private static SimplePoint[] scratchPoints;
   /**
    * Output of intersectLines, meaningful only right after it returns true.
    */
   private static float intersectX;
   private static float intersectY;
   /**
    * The number of vertices that the last join measure left in polyX and polyY.
    */
   private static int joinPoints;
   /**
    * Cosine threshold for miter joins: when the cosine between the outgoing segment and the vector
    * back to the previous vertex exceeds it, the path folds back sharply and the corner is treated
    * as a bevel.
    */
   private static float cosMaxJoinAngle = (float)Math.cos(0.5235987755982988D);
   private static Object lock = new Object();

   /**
    * Draws the polyline as a stroke whose width is in untransformed units scaled by the zoom;
    * paint supplies colour and other attributes.
    */
   static void drawStroke(Canvas canvas, SimplePoint[] points, int count, Transform2D transform, float width, int joinStyle, int capStyle, Paint paint) {
      float zoom = transform == null?1.0F:transform.zoomFactor();
      // Width is floored after zooming, e.g. zoom 1.5 and width 3 give 4.5, floored to 4; anything
      // at or below one pixel is drawn as a hairline by PolylineHelper.
      width = (float)Math.floor(zoom * width);
      if(width <= 1.0F) {
         PolylineHelper.drawPolyline(canvas, points, count, transform, paint);
      } else synchronized(lock) {
         // A wide stroke needs at least one segment, so a single point draws nothing.
         if(count < 2) {
            return;
         }

         // Segments, joins and caps are filled shapes.
         Paint fill = new Paint(paint);
         fill.setStyle(Paint.Style.FILL);
         // Clip rectangle in canvas coordinates, used to skip segment quads that lie wholly
         // outside it.
         SimpleRectangle clip = new SimpleRectangle();
         Rect clipBounds = canvas.getClipBounds();
         clip.x = clipBounds.left;
         clip.y = clipBounds.top;
         clip.width = clipBounds.right - clipBounds.left;
         clip.height = clipBounds.bottom - clipBounds.top;
         // first stays true until the first non-degenerate segment is drawn; it decides where the
         // start cap goes and suppresses the join on that segment.
         boolean first = true;
         ensureScratchPoints();
         SimplePoint previous = scratchPoints[0];
         SimplePoint start = scratchPoints[1];
         start.move(points[0].x, points[0].y);
         SimplePoint end = scratchPoints[2];
         if(transform != null) {
            transform.apply(start);
         }

         for(int index = 1; index < count; ++index) {
            end.move(points[index].x, points[index].y);
            if(transform != null) {
               transform.apply(end);
            }

            // A segment whose transformed ends coincide is skipped without advancing start, so the
            // next vertex is measured from the same start.
            if(start.x != end.x || start.y != end.y) {
               if(index + 1 < count) {
                  scratchPoints[3].move(points[index + 1].x, points[index + 1].y);
                  if(transform != null) {
                     transform.apply(scratchPoints[3]);
                  }

                  // skip a point that coincides with the next one
                  if(scratchPoints[3].x == end.x && scratchPoints[3].y == end.y) {
                     // Leaving start in place makes the duplicate the end of the next pass, so a
                     // run of equal vertices yields one segment, and last is set correctly on the
                     // final copy.
                     continue;
                  }
               }

               boolean last;
               if(index == count - 1) {
                  last = true;
               } else {
                  last = false;
               }

               if(start.x != end.x || start.y != end.y) {
                  float dx = end.x - start.x;
                  float dy = end.y - start.y;
                  float lineWidth = (float)Math.floor(width);
                  // Integer half-widths on each side of the centre pixel: width 5 gives 2 and 2,
                  // width 4 gives 2 and 1, so leftHalf plus rightHalf plus one covers the width.
                  int leftHalf = (int)lineWidth / 2;
                  int rightHalf = (int)lineWidth - leftHalf - 1;
                  if(dx == 0.0F && dy == 0.0F) {
                     throw new IllegalArgumentException("cannot compute: from == to");
                  }

                  // leftX/leftY are added for the left edge and rightX/rightY subtracted for the
                  // right edge; axis-aligned and two- or three-pixel diagonal lines get exact
                  // pixel offsets, others a rounded perpendicular.
                  int rightY;
                  int leftX;
                  int rightX;
                  int leftY;
                  // Vertical segment: offsets lie on x and flip sign with the direction of travel,
                  // so the left edge stays on the same side relative to travel.
                  if(dx == 0.0F) {
                     leftX = dy <= 0.0F ? leftHalf : -leftHalf;
                     if(!(dy <= 0.0F)) {
                        rightHalf = -rightHalf;
                     }

                     rightY = 0;
                     rightX = rightHalf;
                     leftY = 0;
                  } else if(dy == 0.0F) {
                     leftY = dx <= 0.0F ? -leftHalf : leftHalf;
                     if(dx <= 0.0F) {
                        rightHalf = -rightHalf;
                     }

                     leftX = 0;
                     rightX = 0;
                     rightY = rightHalf;
                  } else if(lineWidth == 2.0F) {
                     rightX = 0;
                     rightY = 0;
                     leftX = dy <= 0.0F ? 1 : -1;
                     leftY = dx <= 0.0F ? -1 : 1;
                  } else if(lineWidth == 3.0F) {
                     if(dx <= 0.0F) {
                        rightY = -1;
                     } else {
                        rightY = 1;
                     }

                     if(dy <= 0.0F) {
                        rightX = 1;
                     } else {
                        rightX = -1;
                     }

                     leftX = rightX;
                     leftY = rightY;
                  } else {
                     // The perpendicular (-dy, dx) scaled to half the width and rounded to whole
                     // pixels; rightX and leftY carry its components until the overshoot check
                     // splits them between the two edges.
                     float half = lineWidth / 2.0F;
                     float length = (float)Math.sqrt(dx * dx + dy * dy);
                     if(dy <= 0.0F) {
                        rightX = (int)Math.rint(-(half * dy / length));
                     } else {
                        rightX = -((int)Math.rint(half * dy / length));
                     }

                     if(dx <= 0.0F) {
                        leftY = -((int)Math.rint(-(half * dx / length)));
                     } else {
                        leftY = (int)Math.rint(half * dx / length);
                     }

                     // pull the rounded offset back in when it overshoots the line width
                     if((float)Math.sqrt((rightX + rightX) * (rightX + rightX) + (leftY + leftY) * (leftY + leftY)) > lineWidth) {
                        // Example: width 5 on a 45-degree segment with dx and dy positive gives
                        // rightX -2 and leftY 2; the doubled length sqrt(32), about 5.66, exceeds
                        // 5, and the tie takes the y branch, leaving left offset (-2, 1) and right
                        // offset (-2, 2).
                        if(Math.abs(rightX) > Math.abs(leftY)) {
                           if(rightX > 0) {
                              leftX = rightX - 1;
                              rightY = leftY;
                           } else {
                              leftX = rightX + 1;
                              rightY = leftY;
                           }
                        } else if(leftY > 0) {
                           rightY = leftY;
                           --leftY;
                           leftX = rightX;
                        } else {
                           rightY = leftY;
                           ++leftY;
                           leftX = rightX;
                        }
                     } else {
                        leftX = rightX;
                        rightY = leftY;
                     }
                  }

                  // Square start cap: both start corners move back along the segment by the
                  // offsets turned a quarter turn, adding about half the width beyond the first
                  // vertex.
                  if(first && capStyle == 2) {
                     cornerX[0] = (int)Math.floor(start.x + leftX - rightY);
                     cornerY[0] = (int)Math.floor(start.y + leftY + leftX);
                     cornerX[1] = (int)Math.floor(start.x - rightX - rightY);
                     cornerY[1] = (int)Math.floor(start.y - rightY + leftX);
                  } else {
                     cornerX[0] = (int)Math.floor(start.x + leftX);
                     cornerY[0] = (int)Math.floor(start.y + leftY);
                     cornerX[1] = (int)Math.floor(start.x - rightX);
                     cornerY[1] = (int)Math.floor(start.y - rightY);
                  }

                  // Square end cap: the same shift, forward past the last vertex.
                  if(last && capStyle == 2) {
                     cornerX[2] = (int)Math.floor(end.x - rightX + leftY);
                     cornerY[2] = (int)Math.floor(end.y - rightY - rightX);
                     cornerX[3] = (int)Math.floor(leftX + end.x + leftY);
                     cornerY[3] = (int)Math.floor(leftY + end.y - rightX);
                  } else {
                     cornerX[2] = (int)Math.floor(end.x - rightX);
                     cornerY[2] = (int)Math.floor(end.y - rightY);
                     cornerX[3] = (int)Math.floor(leftX + end.x);
                     cornerY[3] = (int)Math.floor(leftY + end.y);
                  }

                  // Pixel-inclusive bounding box of the quad, hence the extra one on width and
                  // height.
                  tempBounds.x = Math.min(Math.min(Math.min(cornerX[0], cornerX[1]), cornerX[2]), cornerX[3]);
                  tempBounds.y = Math.min(Math.min(Math.min(cornerY[0], cornerY[1]), cornerY[2]), cornerY[3]);
                  float maxX = Math.max(Math.max(Math.max(cornerX[0], cornerX[1]), cornerX[2]), cornerX[3]);
                  float maxY = Math.max(Math.max(Math.max(cornerY[0], cornerY[1]), cornerY[2]), cornerY[3]);
                  tempBounds.width = maxX - tempBounds.x + 1.0F;
                  tempBounds.height = maxY - tempBounds.y + 1.0F;
                  boolean outsideClip;
                  if(!clip.intersects(tempBounds)) {
                     outsideClip = true;
                  } else {
                     outsideClip = false;
                  }

                  // Only the quad is culled; joins and caps are drawn even when this segment lies
                  // outside the clip.
                  if(!outsideClip) {
                     fillPolygon(canvas, cornerX, cornerY, 4, fill);
                  }

                  // Joins start from the second drawn segment and use prevCornerX/Y, which still
                  // hold the previous quad at this point.
                  if(!first) {
                     switch(joinStyle) {
                     case 0:
                        measureBevelJoin(prevCornerX, prevCornerY, cornerX, cornerY, clip);
                        fillPolygon(canvas, polyX, polyY, joinPoints, fill);
                        break;
                     case 1:
                        measureMiterJoin(canvas, previous, start, end, prevCornerX, prevCornerY, cornerX, cornerY, clip);
                        fillPolygon(canvas, polyX, polyY, joinPoints, fill);
                        break;
                     case 2:
                        // Round join: a disc of the full width centred on the shared vertex.
                        canvas.drawCircle(start.x, start.y, width / 2.0F, fill);
                        break;
                     // Any other join style leaves the corner gap unfilled.
                     default:
                        break;
                     }
                  }

                  // Round caps are discs at the first start and the last end; square caps are
                  // already folded into the quad corners.
                  if(capStyle == 1) {
                     if(first) {
                        canvas.drawCircle(start.x, start.y, width / 2.0F, fill);
                     }

                     if(last) {
                        canvas.drawCircle(end.x, end.y, width / 2.0F, fill);
                     }
                  }

                  // Saved after the join is drawn so that the next segment's join sees this quad
                  // as the previous one.
                  System.arraycopy(cornerX, 0, prevCornerX, 0, 4);
                  System.arraycopy(cornerY, 0, prevCornerY, 0, 4);
               }

               first = false;
               // previous advances only past drawn segments, so join angles ignore skipped
               // duplicates.
               previous.move(start.x, start.y);
               start.move(end.x, end.y);
            }
         }

      }
   }

   // Counts edge crossings; the last edge closes the polygon back to the first vertex.
   private static boolean isInsidePolygon(SimplePoint point, int count, float[] xs, float[] ys) {
      float prevX = xs[0];
      float prevY = ys[0];
      float lastX = 0.0F;
      float lastY = 0.0F;
      int crossings = 0;
      // Tolerance is forced to zero for exact edge tests and restored before returning.
      int savedTolerance = LineMath.getTolerance();
      LineMath.setTolerance(0);

      int index = 1;
      while(index < count) {
         float curX = xs[index];
         float curY = ys[index];
         if(LineMath.rayCrossesEdge(point.x, point.y, prevX, prevY, curX, curY)) {
            ++crossings;
         }

         // On the final edge, current and previous are swapped so that after the shift below
         // lastX/lastY hold the final vertex for the closing edge.
         if(index + 1 >= count) {
            float swapY = curY;
            curY = prevY;
            prevY = swapY;
            float swapX = curX;
            curX = prevX;
            prevX = swapX;
         }

         ++index;
         lastY = prevY;
         prevY = curY;
         lastX = prevX;
         prevX = curX;
      }

      float firstX = xs[0];
      float firstY = ys[0];
      // Closing edge from the first vertex to the last; with count vertices this gives count edges
      // in all, e.g. four for a quad.
      if(LineMath.rayCrossesEdge(point.x, point.y, firstX, firstY, lastX, lastY)) {
         ++crossings;
      }

      LineMath.setTolerance(savedTolerance);
      // An odd number of crossings means the point is inside.
      if(crossings != 0 && (crossings & 1) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the rectangle the stroke covers in transformed coordinates, using float offsets as
    * the hit test does rather than drawStroke's pixel-rounded ones.
    */
   static SimpleRectangle computeStrokeBounds(SimplePoint[] points, int count, Transform2D transform, int width, int joinStyle, int capStyle) {
      float zoom;
      if(transform == null) {
         zoom = 1.0F;
      } else {
         zoom = transform.zoomFactor();
      }

      // The scaled width is truncated, e.g. zoom 0.4 and width 2 give 0.8 and then 0, in which
      // case the bare polyline bounds are returned.
      int strokeWidth = (int)(zoom * width);
      SimpleRectangle bounds;
      if(strokeWidth == 0) {
         bounds = PolylineHelper.computeBounds(points, count, transform);
      } else {
         // An empty point array is rejected with an exception.
         if(count < 1) {
            throw new IllegalArgumentException("no points");
         }

         synchronized(lock) {
            boolean first = true;
            ensureScratchPoints();
            SimplePoint previous = scratchPoints[0];
            SimplePoint start = scratchPoints[1];
            start.move(points[0].x, points[0].y);
            SimplePoint end = scratchPoints[2];
            if(transform != null) {
               transform.apply(start);
            }

            if(count < 2) {
               // A single point yields a square of the stroke width around it; e.g. (10, 10) with
               // width 5 gives x and y 8 and size 5, because 5 / 2 is 2 in integer division.
               bounds = new SimpleRectangle((int)(start.x - strokeWidth / 2), (int)(start.y - strokeWidth / 2), strokeWidth, strokeWidth);
            } else {
               // bounds stays null until the first real segment; every later corner is added to
               // it.
               bounds = null;

               for(int index = 1; index < count; ++index) {
                  end.move(points[index].x, points[index].y);
                  if(transform != null) {
                     transform.apply(end);
                  }

                  if(start.x != end.x || start.y != end.y) {
                     if(index + 1 < count) {
                        scratchPoints[3].move(points[index + 1].x, points[index + 1].y);
                        if(transform != null) {
                           transform.apply(scratchPoints[3]);
                        }

                        if(scratchPoints[3].x == end.x && scratchPoints[3].y == end.y) {
                           continue;
                        }
                     }

                     boolean last;
                     if(index == count - 1) {
                        last = true;
                     } else {
                        last = false;
                     }

                     if(start.x != end.x || start.y != end.y) {
                        float lineWidth = strokeWidth;
                        float cap = capStyle;
                        float dx = end.x - start.x;
                        float dy = end.y - start.y;
                        float leftHalf = lineWidth / 2.0F;
                        // The halves are floats and equal, so the edges sit exactly half the width
                        // from the centre line.
                        float rightHalf = lineWidth - leftHalf;
                        if(dx == 0.0F && dy == 0.0F) {
                           throw new IllegalArgumentException("cannot compute: from == to");
                        }

                        float leftX;
                        float rightY;
                        float rightX;
                        float leftY;
                        if(dx == 0.0F) {
                           if(dy <= 0.0F) {
                              leftX = leftHalf;
                           } else {
                              leftX = -leftHalf;
                           }

                           if(!(dy <= 0.0F)) {
                              rightHalf = -rightHalf;
                           }

                           rightY = 0.0F;
                           rightX = rightHalf;
                           leftY = 0.0F;
                        } else if(dy == 0.0F) {
                           leftX = 0.0F;
                           leftY = dx <= 0.0F ? -leftHalf : leftHalf;
                           if(dx <= 0.0F) {
                              rightHalf = -rightHalf;
                           }

                           rightX = 0.0F;
                           rightY = rightHalf;
                        } else {
                           float length = (float)Math.sqrt(dx * dx + dy * dy);
                           leftX = -leftHalf * dy / length;
                           rightX = -rightHalf * dy / length;
                           rightY = rightHalf * dx / length;
                           leftY = leftHalf * dx / length;
                        }

                        if(first && cap == 2.0F) {
                           // Corners are truncated toward zero by the int casts and use the same
                           // layout and square-cap shift as drawStroke.
                           segCornerX[0] = (int)(start.x + leftX - rightY);
                           segCornerY[0] = (int)(start.y + leftY + leftX);
                           segCornerX[1] = (int)(start.x - rightX - rightY);
                           segCornerY[1] = (int)(start.y - rightY + leftX);
                        } else {
                           segCornerX[0] = (int)(start.x + leftX);
                           segCornerY[0] = (int)(start.y + leftY);
                           segCornerX[1] = (int)(start.x - rightX);
                           segCornerY[1] = (int)(start.y - rightY);
                        }

                        if(last && cap == 2.0F) {
                           segCornerX[2] = (int)(end.x - rightX + leftY);
                           segCornerY[2] = (int)(end.y - rightY - rightX);
                           segCornerX[3] = (int)(leftX + end.x + leftY);
                           segCornerY[3] = (int)(leftY + end.y - rightX);
                        } else {
                           segCornerX[2] = (int)(end.x - rightX);
                           segCornerY[2] = (int)(end.y - rightY);
                           segCornerX[3] = (int)(leftX + end.x);
                           segCornerY[3] = (int)(leftY + end.y);
                        }

                        // The first corner seeds a zero-size rectangle; add grows it to include
                        // each further point.
                        if(bounds == null) {
                           bounds = new SimpleRectangle(segCornerX[0], segCornerY[0], 0.0F, 0.0F);
                        } else {
                           bounds.add(segCornerX[0], segCornerY[0]);
                        }

                        bounds.add(segCornerX[1], segCornerY[1]);
                        bounds.add(segCornerX[2], segCornerY[2]);
                        bounds.add(segCornerX[3], segCornerY[3]);
                        if(!first) {
                           // Bevel joins add nothing, because their vertices are segment corners
                           // already included.
                           switch(joinStyle) {
                           case 1: {
                              float segDx = end.x - start.x;
                              float segDy = end.y - start.y;
                              float backDx = previous.x - start.x;
                              float backDy = previous.y - start.y;
                              // The dot product is normalized only when positive; a zero or
                              // negative value already lies below the positive threshold, so the
                              // miter branch is taken without division.
                              float cos = segDx * backDx + segDy * backDy;
                              if(cos > 0.0F) {
                                 cos = (float)(cos / (Math.sqrt(segDx * segDx + segDy * segDy) * Math.sqrt(backDx * backDx + backDy * backDy)));
                              }

                              // sharp corners extend the bounds to the miter tips
                              if(!(cos > cosMaxJoinAngle)) {
                                 if(intersectLines(segCornerX[2], segCornerY[2], segCornerX[1], segCornerY[1], prevSegCornerX[1], prevSegCornerY[1], prevSegCornerX[2], prevSegCornerY[2])) {
                                    bounds.add(intersectX, intersectY);
                                 }

                                 if(intersectLines(segCornerX[3], segCornerY[3], segCornerX[0], segCornerY[0], prevSegCornerX[0], prevSegCornerY[0], prevSegCornerX[3], prevSegCornerY[3])) {
                                    bounds.add(intersectX, intersectY);
                                 }
                              }
                              break;
                           }
                           case 2:
                              // Round join: a square of the stroke width around the shared vertex
                              // covers the disc.
                              bounds = addCapToBounds(bounds, start, strokeWidth);
                              break;
                           default:
                              break;
                           }
                        }

                        if(capStyle == 1) {
                           if(first) {
                              bounds = addCapToBounds(bounds, start, strokeWidth);
                           }

                           if(last) {
                              bounds = addCapToBounds(bounds, end, strokeWidth);
                           }
                        }

                        // Copied so that the next segment's miter intersections can use this
                        // segment's edges.
                        System.arraycopy(segCornerX, 0, prevSegCornerX, 0, 4);
                        System.arraycopy(segCornerY, 0, prevSegCornerY, 0, 4);
                     }

                     first = false;
                     previous.move(start.x, start.y);
                     start.move(end.x, end.y);
                  }
               }

               // All vertices coincided, so no segment was measured; fall back to the single-point
               // square.
               if(bounds == null) {
                  scratchPoints[0].move(points[0].x, points[0].y);
                  if(transform != null) {
                     transform.apply(scratchPoints[0]);
                  }

                  bounds = new SimpleRectangle((int)(scratchPoints[0].x - strokeWidth / 2), (int)(scratchPoints[0].y - strokeWidth / 2), strokeWidth, strokeWidth);
               }
            }
         }
      }

      return bounds;
   }

   /**
    * Tells whether point, in the same transformed coordinates as the stroke, lies on it, returning
    * at the first segment, join or cap that contains it.
    */
   static boolean hitTestStroke(SimplePoint point, SimplePoint[] points, int count, Transform2D transform, float width, int joinStyle, int capStyle) {
      float zoom;
      if(transform == null) {
         zoom = 1.0F;
      } else {
         zoom = transform.zoomFactor();
      }

      width = zoom * width;
      boolean hit;
      if(width <= 1.0F) {
         hit = PolylineHelper.hitTest(point, points, count, transform, false);
      } else {
         // The hit zone is never narrower than LineMath's tolerance: a stroke 2 wide with
         // tolerance 6 is tested as 6 wide, half width 3.
         float halfWidth = Math.max(width, LineMath.getTolerance()) / 2.0F;
         if(count < 1) {
            throw new IllegalArgumentException("no points");
         }

         synchronized(lock) {
            boolean first = true;
            ensureScratchPoints();
            SimplePoint previous = scratchPoints[0];
            SimplePoint start = scratchPoints[1];
            start.move(points[0].x, points[0].y);
            SimplePoint end = scratchPoints[2];
            if(transform != null) {
               transform.apply(start);
            }

            // A lone point has no segment and is never hit when the stroke is wide.
            if(count < 2) {
               hit = false;
            } else {
               for(int index = 1; index < count; ++index) {
                  end.move(points[index].x, points[index].y);
                  if(transform != null) {
                     transform.apply(end);
                  }

                  if(start.x != end.x || start.y != end.y) {
                     if(index + 1 < count) {
                        scratchPoints[3].move(points[index + 1].x, points[index + 1].y);
                        if(transform != null) {
                           transform.apply(scratchPoints[3]);
                        }

                        if(scratchPoints[3].x == end.x && scratchPoints[3].y == end.y) {
                           continue;
                        }
                     }

                     boolean last;
                     if(index == count - 1) {
                        last = true;
                     } else {
                        last = false;
                     }

                     boolean segmentHit;
                     test: {
                        if(start.x == end.x && start.y == end.y) {
                           segmentHit = false;
                        } else if(hitTestSegment(point, start, end, halfWidth, capStyle, first, last)) {
                           segmentHit = true;
                        } else {
                           if(!first) {
                              switch(joinStyle) {
                              case 0:
                                 if(isInsideBevel(point, prevSegCornerX, prevSegCornerY, segCornerX, segCornerY)) {
                                    segmentHit = true;
                                    break test;
                                 }
                                 break;
                              case 1: {
                                 float segDx = end.x - start.x;
                                 float segDy = end.y - start.y;
                                 float backDx = previous.x - start.x;
                                 float backDy = previous.y - start.y;
                                 float cos = segDx * backDx + segDy * backDy;
                                 if(cos > 0.0F) {
                                    double segLength = Math.sqrt(segDx * segDx + segDy * segDy);
                                    cos = (float)(cos / (Math.sqrt(backDx * backDx + backDy * backDy) * segLength));
                                 }

                                 boolean insideJoin;
                                 // When the cosine exceeds the threshold the corner is tested as a
                                 // bevel; otherwise a six-vertex miter polygon is built with the
                                 // same vertex order as measureMiterJoin.
                                 if(cos > cosMaxJoinAngle) {
                                    insideJoin = isInsideBevel(point, prevSegCornerX, prevSegCornerY, segCornerX, segCornerY);
                                 } else {
                                    polyX[0] = segCornerX[0];
                                    polyY[0] = segCornerY[0];
                                    polyX[1] = prevSegCornerX[2];
                                    polyY[1] = prevSegCornerY[2];
                                    polyX[3] = segCornerX[1];
                                    polyY[3] = segCornerY[1];
                                    polyX[4] = prevSegCornerX[3];
                                    polyY[4] = prevSegCornerY[3];
                                    // Right miter tip, where this segment's right edge meets the
                                    // previous right edge; parallel edges use the previous end
                                    // corner instead.
                                    if(intersectLines(segCornerX[2], segCornerY[2], segCornerX[1], segCornerY[1], prevSegCornerX[1], prevSegCornerY[1], prevSegCornerX[2], prevSegCornerY[2])) {
                                       polyX[2] = intersectX;
                                       polyY[2] = intersectY;
                                    } else {
                                       polyX[2] = prevSegCornerX[2];
                                       polyY[2] = prevSegCornerY[2];
                                    }

                                    if(intersectLines(segCornerX[3], segCornerY[3], segCornerX[0], segCornerY[0], prevSegCornerX[0], prevSegCornerY[0], prevSegCornerX[3], prevSegCornerY[3])) {
                                       polyX[5] = intersectX;
                                       polyY[5] = intersectY;
                                    } else {
                                       polyX[5] = prevSegCornerX[3];
                                       polyY[5] = prevSegCornerY[3];
                                    }

                                    insideJoin = isInsidePolygon(point, 6, polyX, polyY);
                                 }

                                 if(insideJoin) {
                                    segmentHit = true;
                                    break test;
                                 }
                                 break;
                              }
                              case 2:
                                 // Round join: isWithinRadius halves its diameter argument, so
                                 // this is a disc of radius halfWidth.
                                 if(isWithinRadius(point, start, 2.0F * halfWidth)) {
                                    segmentHit = true;
                                    break test;
                                 }
                                 break;
                              default:
                                 break;
                              }
                           }

                           if(capStyle == 1) {
                              if(first && isWithinRadius(point, start, 2.0F * halfWidth)) {
                                 segmentHit = true;
                              } else if(last && isWithinRadius(point, end, 2.0F * halfWidth)) {
                                 segmentHit = true;
                              } else {
                                 // Corners are saved only when nothing was hit, since a hit
                                 // returns at once.
                                 System.arraycopy(segCornerX, 0, prevSegCornerX, 0, 4);
                                 System.arraycopy(segCornerY, 0, prevSegCornerY, 0, 4);
                                 segmentHit = false;
                              }
                           } else {
                              System.arraycopy(segCornerX, 0, prevSegCornerX, 0, 4);
                              System.arraycopy(segCornerY, 0, prevSegCornerY, 0, 4);
                              segmentHit = false;
                           }
                        }
                     }

                     if(segmentHit) {
                        return true;
                     }

                     first = false;
                     previous.move(start.x, start.y);
                     start.move(end.x, end.y);
                  }
               }

               // Every segment, join and cap missed.
               hit = false;
            }
         }
      }

      return hit;
   }

   // Measures the bevel join polygon; the extents are not used further.
   private static void measureBevelJoin(float[] prevX, float[] prevY, float[] curX, float[] curY, SimpleRectangle clip) {
      int index = 1;
      // Vertex order: previous end-right, current start-right, previous end-left, current
      // start-left, bridging the gap between the two quads at the shared vertex.
      polyX[0] = prevX[2];
      polyY[0] = prevY[2];
      polyX[1] = curX[1];
      polyY[1] = curY[1];
      polyX[2] = prevX[3];
      polyY[2] = prevY[3];
      polyX[3] = curX[0];
      polyY[3] = curY[0];
      joinPoints = 4;
      float maxX = polyX[0];
      float maxY = polyY[0];
      float minX = maxX;
      float minY = maxY;

      for(; index < 4; ++index) {
         maxX = Math.max(maxX, polyX[index]);
         maxY = Math.max(maxY, polyY[index]);
         minX = Math.min(minX, polyX[index]);
         minY = Math.min(minY, polyY[index]);
      }

   }

   // Measures the miter join polygon, falling back to a bevel for shallow angles; the extents are not used further.
   private static void measureMiterJoin(Canvas canvas, SimplePoint previous, SimplePoint start, SimplePoint end, float[] prevX, float[] prevY, float[] curX, float[] curY, SimpleRectangle clip) {
      float segDx = end.x - start.x;
      float segDy = end.y - start.y;
      float backDx = previous.x - start.x;
      float backDy = previous.y - start.y;
      float dot = segDx * backDx + segDy * backDy;
      // Only a positive dot product is normalized into a cosine; otherwise the raw value is kept,
      // which cannot exceed the positive threshold.
      float cos = dot;
      if(dot > 0.0F) {
         cos = (float)(dot / (Math.sqrt(segDx * segDx + segDy * segDy) * Math.sqrt(backDx * backDx + backDy * backDy)));
      }

      if(cos > cosMaxJoinAngle) {
         // The bevel reads the shared corner arrays, which are the ones drawStroke passes in as
         // prevX/curX.
         measureBevelJoin(prevCornerX, prevCornerY, cornerX, cornerY, clip);
      } else {
         // Six vertices: current start-left, previous end-right, right miter tip, current
         // start-right, previous end-left, left miter tip; indices 2 and 5 are filled from the
         // intersections below.
         polyX[0] = curX[0];
         polyY[0] = curY[0];
         polyX[1] = prevX[2];
         polyY[1] = prevY[2];
         polyX[3] = curX[1];
         polyY[3] = curY[1];
         polyX[4] = prevX[3];
         polyY[4] = prevY[3];
         // Right tip: intersection of the line through the current right edge with the previous
         // right edge; if they are parallel, the previous end corner is used.
         if(intersectLines(curX[2], curY[2], curX[1], curY[1], prevX[1], prevY[1], prevX[2], prevY[2])) {
            polyX[2] = intersectX;
            polyY[2] = intersectY;
         } else {
            polyX[2] = prevX[2];
            polyY[2] = prevY[2];
         }

         // Left tip, built the same way from the two left edges.
         if(intersectLines(curX[3], curY[3], curX[0], curY[0], prevX[0], prevY[0], prevX[3], prevY[3])) {
            polyX[5] = intersectX;
            polyY[5] = intersectY;
         } else {
            polyX[5] = prevX[3];
            polyY[5] = prevY[3];
         }

         joinPoints = 6;
         float maxX = polyX[0];
         float maxY = polyY[0];
         float minX = maxX;
         float minY = maxY;

         for(int index = 1; index < 6; ++index) {
            maxX = Math.max(maxX, polyX[index]);
            maxY = Math.max(maxY, polyY[index]);
            minX = Math.min(minX, polyX[index]);
            minY = Math.min(minY, polyY[index]);
         }

      }
   }

   // Fills the first count vertices of xs and ys as one polygon.
   private static void fillPolygon(Canvas canvas, float[] xs, float[] ys, int count, Paint paint) {
      // A new Path on each call; close adds the edge back to the first vertex.
      Path path = new Path();
      path.moveTo(xs[0], ys[0]);
      for(int index = 1; index < count; ++index) {
         path.lineTo(xs[index], ys[index]);
      }

      path.close();
      canvas.drawPath(path, paint);
   }

   private static void ensureScratchPoints() {
      // Every caller runs this while holding lock, so the four points are created once and then
      // reused.
      if(scratchPoints == null) {
         scratchPoints = new SimplePoint[4];
         scratchPoints[0] = new SimplePoint();
         scratchPoints[1] = new SimplePoint();
         scratchPoints[2] = new SimplePoint();
         scratchPoints[3] = new SimplePoint();
      }

   }

   /**
    * Builds the same four-vertex bevel polygon as measureBevelJoin in polyX/polyY and tests the
    * point against it.
    */
   private static boolean isInsideBevel(SimplePoint point, float[] prevX, float[] prevY, float[] curX, float[] curY) {
      polyX[0] = prevX[2];
      polyY[0] = prevY[2];
      polyX[1] = curX[1];
      polyY[1] = curY[1];
      polyX[2] = prevX[3];
      polyY[2] = prevY[3];
      polyX[3] = curX[0];
      polyY[3] = curY[0];
      return isInsidePolygon(point, 4, polyX, polyY);
   }

   /**
    * Takes a diameter and compares squared distances, so points exactly on the circle count as
    * inside; e.g. diameter 6 accepts a point 3 away from the centre.
    */
   private static boolean isWithinRadius(SimplePoint point, SimplePoint center, float diameter) {
      float radius = diameter / 2.0F;
      return (point.x - center.x) * (point.x - center.x) + (point.y - center.y) * (point.y - center.y) <= radius * radius;
   }

   /**
    * Builds the segment's stroke quad in segCornerX/Y, with float offsets truncated by int casts
    * and both ends pushed out by halfWidth for square caps, then runs the crossing test on it.
    */
   private static boolean hitTestSegment(SimplePoint point, SimplePoint from, SimplePoint to, float halfWidth, float capStyle, boolean first, boolean last) {
      float dx = to.x - from.x;
      float dy = to.y - from.y;
      if(dx == 0.0F && dy == 0.0F) {
         throw new IllegalArgumentException("cannot compute: from == to");
      } else {
         float offsetX;
         float offsetY;
         if(dx == 0.0F) {
            offsetY = 0.0F;
            if(!(dy <= 0.0F)) {
               offsetX = -halfWidth;
            } else {
               offsetX = halfWidth;
            }
         } else if(dy == 0.0F) {
            if(dx <= 0.0F) {
               offsetY = -halfWidth;
            } else {
               offsetY = halfWidth;
            }

            offsetX = 0.0F;
         } else {
            // The offset is the left perpendicular (-dy, dx) scaled to halfWidth; (offsetY,
            // -offsetX) then points forward along the segment, which the square-cap branches use.
            float length = (float)Math.sqrt(dx * dx + dy * dy);
            offsetY = dx * halfWidth / length;
            offsetX = -halfWidth * dy / length;
         }

         // Example: from (0, 0) to (10, 0) with halfWidth 3 gives offset (0, 3); with square caps
         // at both ends the corners are (-3, 3), (-3, -3), (13, -3) and (13, 3).
         if(first && capStyle == 2.0F) {
            segCornerX[0] = (int)(from.x + offsetX - offsetY);
            segCornerY[0] = (int)(from.y + offsetY + offsetX);
         } else {
            segCornerX[0] = (int)(from.x + offsetX);
            segCornerY[0] = (int)(from.y + offsetY);
         }

         if(first && capStyle == 2.0F) {
            segCornerX[1] = (int)(from.x - offsetX - offsetY);
            segCornerY[1] = (int)(from.y - offsetY + offsetX);
         } else {
            segCornerX[1] = (int)(from.x - offsetX);
            segCornerY[1] = (int)(from.y - offsetY);
         }

         if(last && capStyle == 2.0F) {
            segCornerX[2] = (int)(to.x - offsetX + offsetY);
            segCornerY[2] = (int)(to.y - offsetY - offsetX);
         } else {
            segCornerX[2] = (int)(to.x - offsetX);
            segCornerY[2] = (int)(to.y - offsetY);
         }

         if(last && capStyle == 2.0F) {
            segCornerX[3] = (int)(to.x + offsetX + offsetY);
            segCornerY[3] = (int)(offsetY + to.y - offsetX);
         } else {
            segCornerX[3] = (int)(to.x + offsetX);
            segCornerY[3] = (int)(offsetY + to.y);
         }

         // The crossing test runs on cornerX/Y, overwriting what drawStroke keeps there; the lock
         // keeps the two uses apart.
         for(int index = 0; index < 4; ++index) {
            cornerX[index] = segCornerX[index];
            cornerY[index] = segCornerY[index];
         }

         return isInsidePolygon(point, 4, cornerX, cornerY);
      }
   }

   // Intersects the line through (x1,y1)-(x2,y2) with the line through (x3,y3)-(x4,y4); result goes to intersectX/intersectY.
   private static boolean intersectLines(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
      // cross1 equal to cross2 means the direction vectors have zero cross product, so the lines
      // are parallel or coincident and no point is written.
      float cross1 = (x2 - x1) * (y4 - y3);
      float cross2 = (x4 - x3) * (y2 - y1);
      if(cross1 == cross2) {
         return false;
      } else {
         // Example: (0, 0)-(2, 2) against (0, 2)-(2, 0) gives cross1 -4 and cross2 4, so x is 8 /
         // 8 = 1 and y is -8 / -8 = 1.
         intersectX = (x2 - x1) * (x4 - x3) * (y3 - y1) + (x1 * cross2 - x3 * cross1);
         intersectX /= cross2 - cross1;
         intersectY = (y2 - y1) * (y4 - y3) * (x3 - x1) + (y1 * cross1 - y3 * cross2);
         intersectY /= cross1 - cross2;
         return true;
      }
   }

   /**
    * Grows bounds in place by a square of side size centred on center, halving size with integer
    * division, and returns the same object; bounds must already be non-null.
    */
   private static SimpleRectangle addCapToBounds(SimpleRectangle bounds, SimplePoint center, int size) {
      bounds.add(center.x - size / 2, center.y - size / 2);
      bounds.add(center.x + size / 2, center.y + size / 2);
      return bounds;
   }
}
