package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

import org.ubiworks.mobile.protocol.mdbc.android.MTable;

/**
 * One layer of a model: its objects in the order they were added, indexed by a quadtree, and the
 * paint that its objects take by default.
 */
public class GraphicLayer {
	private GraphicModel model;
	private int index;
	private String name;
	private MTable table;
	private Paint paint = new Paint();
	private Color selectedColor;
	private boolean selectionFlag = true;
	private boolean visible = true;
	private Vector objects;
	private SimpleQuadtree quadtree;

	public GraphicLayer(GraphicModel model, int index, int layerSize, int maxInList) {
		this.model = model;
		this.index = index;
		objects = new Vector(layerSize);
		quadtree = new SimpleQuadtree(maxInList, null);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Sets the layer's index, and the layer index of each of its objects.
	 */
	public void setIndex(int index) {
		this.index = index;
		for (int i = 0; i < objects.size(); i++)
			((ShapeObject) objects.get(i)).setIndex(index);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MTable getTable() {
		return table;
	}

	public void setTable(MTable table) {
		this.table = table;
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * Objects that use the layer's paint take the new one.
	 */
	public void setPaint(Paint p) {
		for (int i = 0; i < objects.size(); i++) {
			ShapeObject so = (ShapeObject) objects.get(i);
			if (so.getPaint() == paint)
				so.setPaint(p);
		}
		paint = p;
	}

	/**
	 * Sets the colour of the layer's paint, and the colour that marks its selected objects.
	 */
	public void setColor(Color normal, Color selected) {
		paint.setColor(normal.toArgb());
		selectedColor = selected;
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public boolean getSelectionFlag() {
		return selectionFlag;
	}

	public void setSelectionFlag(boolean flag) {
		selectionFlag = flag;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean flag) {
		visible = flag;
	}

	public boolean isVisible(GraphicView v) {
		return v.isVisible(index);
	}

	/**
	 * Called before an object's visible flag flips: the quadtree's cached bounds go stale.
	 */
	void prepareVisibilityChange(ShapeObject so) {
		SimpleQuadtree leaf = quadtree.findLeaf(so, so.getMBR(null));
		if (leaf != null)
			leaf.invalidateBounds();
	}

	/**
	 * The visible object at the point, the last added first.
	 */
	ShapeObject getObject(SimplePoint modelPt, SimplePoint viewPt, Transform2D t) {
		return quadtree.pickVisible(modelPt, viewPt, t);
	}

	void fire(ShapeProcessing processing, Object userData) {
		Object[] all = objects.toArray();
		for (int i = 0; i < all.length; i++)
			processing.proceed((ShapeObject) all[i], userData);
	}

	void fireInside(SimpleRectangle modelRect, SimpleRectangle viewRect, ShapeProcessing processing, Object userData, Transform2D t) {
		quadtree.forEachInside(modelRect, viewRect, processing, userData, t);
	}

	void fireIntersects(SimpleRectangle modelRect, SimpleRectangle viewRect, ShapeProcessing processing, Object userData, Transform2D t) {
		quadtree.forEachIntersecting(modelRect, viewRect, processing, userData, t);
	}

	ShapeObject getObjectWithGID(int gid) {
		for (int i = 0; i < objects.size(); i++)
			if (((ShapeObject) objects.get(i)).getGID() == gid)
				return (ShapeObject) objects.get(i);
		return null;
	}

	public ShapeIterator getIterator() {
		ShapeObjectContainer c = new ShapeObjectContainer(objects.size());
		for (int i = 0; i < objects.size(); i++)
			c.addElement((ShapeObject) objects.get(i));
		return c.elements();
	}

	void addObject(ShapeObject so) {
		objects.add(so);
		quadtree.add(so);
	}

	/**
	 * Takes the object off the layer; the model then lets it go.
	 */
	void removeObject(ShapeObject so) {
		if (objects.remove(so)) {
			quadtree.remove(so);
			model.notifyObjectRemoved(so);
		}
	}

	public int countObject() {
		return objects.size();
	}

	void addToQuadtree(ShapeObject so) {
		quadtree.add(so);
	}

	void removeFromQuadtree(ShapeObject so) {
		quadtree.remove(so);
	}

	/**
	 * Draws the visible objects that meet the canvas's clip, if the layer shows in the view.
	 */
	void draw(Canvas canvas, GraphicView view) {
		if (!model.isVisible(view, index))
			return;
		Transform2D t = view.transformerReference();
		Rect c = canvas.getClipBounds();
		SimpleRectangle clip = new SimpleRectangle(c.left, c.top, c.width(), c.height());
		for (int i = 0; i < objects.size(); i++) {
			ShapeObject so = (ShapeObject) objects.get(i);
			if (so.isVisible() && ShapeObject.touches(so.getMBR(t), clip))
				so.draw(canvas, t);
		}
	}

	/**
	 * The union of the visible objects' bounds, empty when there are none.
	 */
	public SimpleRectangle calculateMBR(Transform2D t) {
		SimpleRectangle mbr = new SimpleRectangle();
		for (int i = 0; i < objects.size(); i++) {
			ShapeObject so = (ShapeObject) objects.get(i);
			if (!so.isVisible())
				continue;
			SimpleRectangle r = so.getMBR(t);
			if (mbr.isEmpty())
				mbr = r;
			else
				mbr.add(r);
		}
		return mbr;
	}
}
