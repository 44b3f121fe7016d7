package org.dallarel.iview.graphic;

import java.util.Hashtable;

/**
 * Holds stroke settings shared between shapes. Each distinct combination of width, cap, join, dash
 * phase and dashes exists once in a static cache and is reference counted by the shapes it is
 * attached to. A shape with no property reports the defaults: width 0, cap 2, join 1, phase 0 and
 * no dashes.
 */
final class StrokeProperty
{
    private float strokeWidth;
    private int refCount;
    private float dashPhase;
    private int join;
    private int cap;
    private float dashes[];

    private StrokeProperty(float width, int capStyle, int joinStyle, float phase, float dashArray[])
    {
        refCount = 0;
        strokeWidth = 0.0F;
        join = 1;
        cap = 2;
        dashPhase = 0.0F;
        dashes = null;
        strokeWidth = width;
        cap = capStyle;
        join = joinStyle;
        dashPhase = phase;
        // A copy of the dash array is kept, so that a caller changing its array afterwards changes
        // neither the shapes using this property nor the hash it is cached under.
        dashes = dashArray == null ? null : (float[])dashArray.clone();
    }

    /**
     * Remove StrokeProperty for a ShapeObject.
     *
     * @param   shapeobject    the ShapeObject
     */
    static synchronized void releaseStroke(ShapeObject shapeobject)
    {
        StrokeProperty strokeproperty = findProperty(shapeobject);
        if(strokeproperty != null)
            strokeproperty.release();
    }


    /**
     * Get the stroke cap for a ShapeObject.
     * The stroke cap specifies the shape to be used at the ends of open
     * subpaths when they are stroked.
     *
     * @param   shapeobject    the ShapeObject
     */
    static synchronized int getCap(ShapeObject shapeobject)
    {
        int ret = 2;
        StrokeProperty strokeproperty = findProperty(shapeobject);
        if(strokeproperty != null)
            ret = strokeproperty.cap;
		return ret;
    }

    /**
     * Get the stroke join for a ShapeObject.
     * The stroke join specifies the shape to be drawn at joins in the path
     * segments when they are stroked.
     *
     * @param   shapeobject    the ShapeObject
     */
    static synchronized int getJoin(ShapeObject shapeobject)
    {
    	int ret = 1;
        StrokeProperty strokeproperty = findProperty(shapeobject);
        if(strokeproperty != null)
            ret = strokeproperty.join;
		return ret;
    }

    /**
     * Get the stroke dashes for a ShapeObject.
     *
     * @param   shapeobject    the ShapeObject
     */
    static synchronized float[] getDashes(ShapeObject shapeobject)
    {
    	float[] ret = null;
        StrokeProperty strokeproperty = findProperty(shapeobject);
        if(strokeproperty != null && strokeproperty.dashes != null)
            ret = (float[])strokeproperty.dashes.clone();
		return ret;
    }

    /**
     * Get the stroke width for a ShapeObject.
     *
     * @param   shapeobject    the ShapeObject
     */
    static synchronized float getStrokeWidth(ShapeObject shapeobject)
    {
        float ret = 0.0F;
        StrokeProperty strokeproperty = findProperty(shapeobject);
        if(strokeproperty != null)
            ret = strokeproperty.strokeWidth;
		return ret;
    }


    /**
     * Get the stroke start phase for a ShapeObject.
     * The stroke start phase provides the start offset phase for the
     * repeating dash pattern.
     * The phase value is distance from the start of the dash pattern.
	 *
     * @param   shapeobject    the ShapeObject
     */
    static synchronized float getDashPhase(ShapeObject shapeobject)
    {
    	float ret = 0.0F;
        StrokeProperty strokeproperty = findProperty(shapeobject);
        if(strokeproperty != null)
            ret = strokeproperty.dashPhase;
		return ret;
    }

	// Simple cache
	private static Hashtable cache;
    /**
     * A one-entry lookup cache. attach clears it whenever the attached shape's property changes.
     */
    private static ShapeObject lastShape;
    private static StrokeProperty lastProperty;

    private static StrokeProperty obtainProperty(float width, int capStyle, int joinStyle,
												 float phase, float dashArray[])
    {
        StrokeProperty strokeproperty;
        StrokeBucket strokebucket;
        int hashcode = computeHash(width, capStyle, joinStyle, phase, dashArray);
        if(cache == null) {
            cache = new Hashtable(5);
            strokebucket = null;
        } else {
            // A bucket can hold properties whose values differ but whose hashes are equal, so a
            // hit still has to be confirmed with findMatch.
            strokebucket = (StrokeBucket)cache.get(String.valueOf(hashcode));
        }
        if(strokebucket == null) {
            strokeproperty = new StrokeProperty(width, capStyle, joinStyle, phase, dashArray);
            strokebucket = new StrokeBucket(strokeproperty);
            cache.put(String.valueOf(hashcode), strokebucket);
        } else {
            strokeproperty = strokebucket.findMatch(width, capStyle, joinStyle, phase, dashArray);
            if(strokeproperty == null) {
                strokeproperty = new StrokeProperty(width, capStyle, joinStyle, phase, dashArray);
                strokebucket.add(strokeproperty);
            }
        }
        return strokeproperty;
    }


    private static StrokeProperty findProperty(ShapeObject shapeobject)
    {
        StrokeProperty strokeproperty;
        // While the cache is empty, no shape can hold a live property, so the attribute is not
        // read at all.
        if(cache == null) {
            strokeproperty = null;
        } else {
            if(shapeobject == lastShape) {
                strokeproperty = lastProperty;
            } else {
                lastShape = shapeobject;
                lastProperty = strokeproperty = (StrokeProperty)shapeobject.getAttribute("__StrokeProperty");
            }
        }
        return strokeproperty;
    }

    /**
     * The key is the bit pattern of a weighted float sum, and the dashes count only by their
     * total. For example, width 1, cap 2, join 1, phase 0 and no dashes gives 1 + 0.21067 + 9.1353
     * = 10.34597. Dashes {2, 4} and {4, 2} share a key, so they are told apart by matches.
     * obtainProperty and release must pass the arguments in the same order, (width, cap, join,
     * phase, dashes).
     */
    private static int computeHash(float width, int capStyle, int joinStyle, float phase, float dashArray[])
    {
        float dashSum = 0.0F;
        if(dashArray != null) {
            for(int l = 0; l < dashArray.length; l++)
                dashSum += dashArray[l];
        }
        return Float.floatToIntBits(1.20798F * phase + width + 0.21067F * joinStyle + 4.56765F * capStyle + dashSum);
    }

    /**
     * Set the end cap style for the specified shape object.
     *
     * @param shapeobject the shape object.
     * @param capStyle An integer constant representing the end cap style.
     */
    static synchronized void setCap(ShapeObject shapeobject, int capStyle)
    {
        StrokeProperty oldProperty = findProperty(shapeobject);
		StrokeProperty strokeproperty;

        if(oldProperty == null) {
            // Setting the default value on a shape that has no property stores nothing. The same
            // holds in the other setters.
            if(capStyle != 2) {
                strokeproperty = obtainProperty(0.0F, capStyle, 1, 0.0F, null);
                attach(shapeobject, strokeproperty);
            }
        } else {
            strokeproperty = obtainProperty(oldProperty.strokeWidth, capStyle, oldProperty.join, oldProperty.dashPhase, oldProperty.dashes);
            // The new property is attached before the old one is released. When the value is
            // unchanged, both are the same instance, so its count goes up before it comes down and
            // it is never evicted.
            attach(shapeobject, strokeproperty);
            oldProperty.release();
        }
    }

    /**
     * Set the join style for the specified shape object.
     *
     * @param shapeobject the shape object.
     * @param joinStyle An integer constant representing the join style.
     */
	static synchronized void setJoin(ShapeObject shapeobject, int joinStyle)
    {
        StrokeProperty oldProperty = findProperty(shapeobject);
		StrokeProperty strokeproperty;

        if(oldProperty == null) {
            if(joinStyle != 1) {
                strokeproperty = obtainProperty(0.0F, 2, joinStyle, 0.0F, null);
                attach(shapeobject, strokeproperty);
            }
        } else {
            strokeproperty = obtainProperty(oldProperty.strokeWidth, oldProperty.cap, joinStyle, oldProperty.dashPhase, oldProperty.dashes);
            attach(shapeobject, strokeproperty);
            oldProperty.release();
        }
    }
    /**
     * Set the dashes for the specified shape object
     *
     * @param shapeobject the shape object.
     * @param dashArray float array indicates the dashes style
     */
    static synchronized void setDashes(ShapeObject shapeobject, float dashArray[])
    {
        StrokeProperty oldProperty = findProperty(shapeobject);
		StrokeProperty strokeproperty;

        if(oldProperty == null) {
            if(dashArray != null) {
                strokeproperty = obtainProperty(0.0F, 2, 1, 0.0F, dashArray);
                attach(shapeobject, strokeproperty);
            }
        } else {
            strokeproperty = obtainProperty(oldProperty.strokeWidth, oldProperty.cap, oldProperty.join, oldProperty.dashPhase, dashArray);
            attach(shapeobject, strokeproperty);
            oldProperty.release();
        }
    }

    /**
     * Set the stroke width for the specified shape object
     *
     * @param shapeobject the shape object.
     * @param width float indicates the stroke width
     */
    static synchronized void setStrokeWidth(ShapeObject shapeobject, float width)
    {
        StrokeProperty oldProperty = findProperty(shapeobject);
		StrokeProperty strokeproperty;

        if(oldProperty == null) {
            if(width != 0.0F) {
                strokeproperty = obtainProperty(width, 2, 1, 0.0F, null);
                attach(shapeobject, strokeproperty);
            }
        } else {
            strokeproperty = obtainProperty(width, oldProperty.cap, oldProperty.join, oldProperty.dashPhase, oldProperty.dashes);
            attach(shapeobject, strokeproperty);
            oldProperty.release();
        }
    }

    /**
     * Set the start phase for the specified shape object
     *
     * @param shapeobject the shape object.
     * @param phase float indicates the start phase
     */
    static synchronized void setDashPhase(ShapeObject shapeobject, float phase)
    {
        StrokeProperty oldProperty = findProperty(shapeobject);
		StrokeProperty strokeproperty;

        if(oldProperty == null) {
            if(phase != 0.0F) {
                strokeproperty = obtainProperty(0.0F, 2, 1, phase, null);
                attach(shapeobject, strokeproperty);
            }
        } else {
            strokeproperty = obtainProperty(oldProperty.strokeWidth, oldProperty.cap, oldProperty.join, phase, oldProperty.dashes);
            attach(shapeobject, strokeproperty);
            oldProperty.release();
        }
    }

    private static void attach(ShapeObject shapeobject, StrokeProperty strokeproperty)
    {
        if(shapeobject == lastShape) {
            lastShape = null;
        }
        if(strokeproperty != null) {
            // The count is incremented even for the all-default case. This balances the release
            // that follows straight after, which drops a default property from the cache once no
            // shape holds it.
            strokeproperty.refCount++;
            // default stroke values are not stored on the shape
            if(strokeproperty.dashPhase == 0.0F && strokeproperty.join == 1 && strokeproperty.strokeWidth == 0.0F && strokeproperty.cap == 2 && strokeproperty.dashes == null) {
                strokeproperty.release();
                shapeobject.setAttribute("__StrokeProperty", null);
            } else {
                shapeobject.setAttribute("__StrokeProperty", strokeproperty);
            }
        }
    }

    final boolean matches(float width, int capStyle, int joinStyle, float phase, float dashArray[])
    {
        boolean bMatch = false;

        // The floats are compared with ==, so a NaN field never matches.
        if(phase == dashPhase && joinStyle == join && width == strokeWidth && capStyle == cap) {
            // Arrays match by reference first, then element by element. A null array never matches
            // a non-null one.
            if(dashArray == dashes)
                return true;
            if(dashArray != null && dashes != null && dashes.length == dashArray.length) {
                int l = dashArray.length;
                for(int k = 0; k < l; k++)
                    if(dashes[k] != dashArray[k])
                        return false;

                return true;
            }
        }
        return bMatch;
    }

    private final void release()
    {
        refCount--;
        // When the last reference goes, the property is dropped from its bucket, and the whole
        // bucket is dropped if this was its only entry.
        if(refCount <= 0 && cache != null) {
            int hashcode = computeHash(strokeWidth, cap, join, dashPhase, dashes);
            StrokeBucket strokebucket = (StrokeBucket)cache.get(String.valueOf(hashcode));
            if(strokebucket != null) {
                if(strokebucket.hasSingleEntry() && strokebucket.first() == this) {
                    cache.remove(String.valueOf(hashcode));
                    if(cache.size() == 0)
                        cache = null;
                } else {
                    strokebucket.remove(this);
                }
            }
        }
    }

}
