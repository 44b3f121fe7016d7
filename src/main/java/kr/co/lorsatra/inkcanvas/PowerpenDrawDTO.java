package kr.co.lorsatra.inkcanvas;

import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import java.io.Serializable;
import java.util.Stack;

/**
 * Holds the drawn items of one canvas in a DrawableCollection. Draw and DrawBackgroundColor are
 * inner classes, so creating one needs a PowerpenDrawDTO instance.
 */
public class PowerpenDrawDTO implements Serializable {
	public static String TAG = "PowerpenDrawDTO";
	
	/**
	 * Pool of reusable Draw objects. getNewDraw pops from it before it creates a new Draw.
	 */
	public static Stack<PowerpenDrawDTO.Draw> gDraw = new Stack<PowerpenDrawDTO.Draw>();
	
	/**
	 * One stroke: a path and the paint it is drawn with. isStylus is only a flag and does not
	 * change how the stroke is stored.
	 */
	public class Draw implements UndoRedoPossible {
		public Path path;
		public Paint paint;
		public boolean isStylus = false;
		
		public Draw() {}
		
		/**
		 * Keeps the caller's Paint reference, so later changes to that Paint also change this
		 * stroke.
		 */
		public Draw(Path _path, Paint _paint) {
			path = _path;
			paint = _paint;
		}
		
		public Draw(Path _path, int _color, float _width) {
			path = _path;
			paint = new Paint();
			paint.setColor(_color);
			paint.setStrokeWidth(_width);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}
		
		/**
		 * Copies _paint through Paint.set, so later edits to _paint do not reach this stroke. Only
		 * the width is replaced.
		 */
		public Draw(Path _path, Paint _paint, float _width) {
			path = _path;
			paint = new Paint();
			paint.set(_paint);
			paint.setStrokeWidth(_width);

		}
		
		public Path getPath() {
			return path ;
		}
		public void setPath(Path _path) {
			path = _path ;
		}
		public int getColor() {
			return paint.getColor();
		}
		public void setColor(int _color) {
			paint.setColor(_color);
		}
		public float getWidth() {
			return paint.getStrokeWidth();
		}
		public void setWidth(float _width) {
			paint.setStrokeWidth(_width);
		}
		public Paint getPaint() {
			return paint ;
		}
		
		public int getAlpha() {
			return paint.getAlpha();
		}
		
		public void setAntialias() {
			paint.setAntiAlias(true);
		}
		public void setIsStylus(boolean b) {
			isStylus = b;
		}

		/**
		 * Refills a pooled Draw in place, keeping the given references as they are. isStylus keeps
		 * its previous value.
		 */
		public void set(Path mPath1, Paint refPaint) {
			this.path = mPath1;
			this.paint = refPaint;
		}
	}
	
	/**
	 * An undoable background color change. equals compares only the color, and never matches a
	 * subclass.
	 */
	public class DrawBackgroundColor implements UndoRedoPossible {
		int backgroundColor;
		
		public DrawBackgroundColor(int color) {
			this.backgroundColor = color;
		}
		
		public int getBackgroundColor() {
			return this.backgroundColor;
		}
		
		public void setBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + backgroundColor;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!getClass().equals(obj.getClass()))
				return false;
			DrawBackgroundColor other = (DrawBackgroundColor) obj;
			if (backgroundColor != other.backgroundColor)
				return false;
			return true;
		}
	}

	
	private DrawableCollection mDraws;
	
	public PowerpenDrawDTO() {
		mDraws = new DrawableCollection();
	}

	/**
	 * Replaces the collection rather than clearing it. Anyone still holding the old collection
	 * keeps the old items.
	 */
	public void init() {
		if(mDraws != null) {
			mDraws = null;
		}
		mDraws = new DrawableCollection();
	}
	
	/**
	 * Returns 0 when setDraws was given null.
	 */
	public int size() {
		return mDraws == null ? 0 : mDraws.size();
	}
	
	public DrawableCollection getDraws() {
		return mDraws;
	}
	
	public void setDraws(DrawableCollection draws) {
		mDraws = draws;
	}
	
	/**
	 * A null paint is rejected here, because the Draw getters call methods on paint.
	 */
	public void addDraw(Path _path, Paint _paint) {
		if(_paint == null) {
			throw new RuntimeException("_paint is null Error!!!");
		}
		mDraws.add(new Draw(_path, _paint));
	}
	
	/**
	 * The int width is widened to float for the stroke width.
	 */
	public void addDraw(Path _path, int _color, int _width) {
		mDraws.add(new Draw(_path, _color, _width));
	}

	/**
	 * Removes the element found at idx, by element rather than by index.
	 */
	public boolean remove(int idx) {
		return mDraws.remove(mDraws.get(idx));
	}
	
	
	/**
	 * Returns null only when the collection is null. The cast fails if the item at idx is not a
	 * Draw.
	 */
	public Draw getDraw(int idx) {
		if(mDraws==null) {
			return null;
		}else {
			return mDraws.get(idx);	
		}		
	}
	
	/**
	 * True when point (a,b) lies within the average of w1 and w2 of the segment (x1,y1)-(x2,y2).
	 * (x,y) is the foot of the perpendicular from (a,b) onto the line through the segment.
	 */
	public static boolean isCollision(float x1,float y1, float x2, float y2
			, float a, float b, float w1, float w2) {
		// 수직 교차한 교차점p의 좌표를 (x,y) 라고 한다.
    	double x = 0;           double y = 0;
    	double A = x2 - x1;     double B = y2 - y1;
    	double k=0;     //수직 교차점까지의 거리를 나타낸다.
    	boolean retVal = false;
    	
    	if (A == 0 && B == 0)       { //경로의 시작점 (x1,y1)와 종료점 (x2,y2)이 같은 점
    	    x = x1;
    	    y = y1;
    	}
    	else if(A == 0)       { // 경로와 수직선이 허수선일 경우 기울기가 무한대가 되어 계산 할 수 없기 때문에...
    	    x = x1;
    	    y = b;
    	}
    	else if(B == 0)       { // 경로와 수직선이 실선일 경우 기울기가 0이 되어 계산 할 수 없기 때문에...
    	    x = a;
    	    y = y1;
    	}
    	// 실선도 허수도 아닐 경우
    	// B / A : 특정한 점(a,b)를 지나고 기울기가 B / A(= (y2 - y1) / (x2 - x1))인 수직선 수식.
    	// A / B : 특정한 점(a,b)를 지나고 기울기가 A / B(= (x2 - x1) / (y2 - y1))인 수직선 수식.
    	else       {
    	    // Example: segment (0,0)-(10,10) and point (0,10) give A=B=10. Then x =
    	    // (0-0+0+10)/((100+100)/100) = 5 and y = 5.
    	    x = (
    	           (B / A) * x1 - y1 + (A / B) * a + b
    	        ) / (
    	            (Math.pow(A, 2) + Math.pow(B, 2)) / (A * B)
    	        );
    	    y = (B / A) * (x - x1) + y1;
    	}
    	// theta is the segment's angle to the x axis, in 0..π/2. It splits wL into x and y padding
    	// for the bounding box.
    	double theta = Math.atan2(Math.abs(B), Math.abs(A));
    	// Average of the two widths, for example 4 and 6 give 5. It is the allowed distance.
    	float wL = (w1+w2)/2;

    	double x_d = 0;
    	double y_d = 0;
    	
    	// A zero-length segment is padded by wL on both axes.
    	if (A == 0 && B == 0)       { //경로의 시작점 (x1,y1)와 종료점 (x2,y2)이 같은 점
    	    x_d = wL;
    	    y_d = wL;
    	}else {
    		x_d = wL * Math.cos(theta);
        	y_d = wL * Math.sin(theta);
    	}
    	
    	double x_min,x_max,y_min,y_max;
    	if(x1<x2) {
	    	x_min = x1-x_d;
	    	x_max = x2+x_d;
    	}else {
    		x_min = x2-x_d;
	    	x_max = x1+x_d;
    	}

    	if(y1<y2) {
	    	y_min = y1-y_d;
	    	y_max = y2+y_d;
    	}else {
    		y_min = y2-y_d;
    		y_max = y1+y_d;
    	}
    	
		// The foot must fall inside the segment's padded box. A point near the line's extension
		// beyond the ends is not a hit.
		if(x_min<=x && x<=x_max && y_min<=y && y<=y_max) {//수직선이 경로 직선상에 존재
			//두 점 사이의 거리
			k = Math.pow(
		            Math.pow(x - a, 2) + Math.pow(y - b, 2),
		            0.5
		        );
			// k is the distance from (a,b) to the foot. For example, segment (0,0)-(10,0) with
			// point (5,3) gives k=3, which hits when wL≥3.
			if(k<=wL) {
			    retVal = true;
			}else {
				retVal = false;
			}
			
			if(retVal) {
				Log.i(TAG,"충돌!x="+x+",y="+y
						+",직선과 점사이의 거리:"+k
						+",점의 두께로 인한 허용정도:"+wL);
			}
		}
		return retVal;

	}
	
	/**
	 * True when the line through the stroke segment meets the movement from (a,b) to (_mX,_mY) at
	 * a point inside both padded boxes.
	 */
	public static boolean isCollision2(float x1,float y1, float x2, float y2
			, float a, float b,float _mX, float _mY, float w1, float w2) {
		// 수직 교차한 교차점p의 좌표를 (x,y) 라고 한다.
    	double x = 0;           double y = 0;
    	double A = x2 - x1;     double B = y2 - y1;
    	boolean retVal = false;
    	double x_d = 0;
    	double y_d = 0;
    	
    	if (A == 0 && B == 0)       { //경로의 시작점 (x1,y1)와 종료점 (x2,y2)이 같은 점
    	    x = x1;
    	    y = y1;
    	}
    	else if(A == 0)       { // 경로와 수직선이 허수선일 경우 기울기가 무한대가 되어 계산 할 수 없기 때문에...
    	    x = x1;
    	    y = (a == _mX) ? b : b + (_mY - b) * (x1 - a) / (_mX - a);
    	}
    	else if(B == 0)       { // 경로와 수직선이 실선일 경우 기울기가 0이 되어 계산 할 수 없기 때문에...
    	    x = (b == _mY) ? a : a + (_mX - a) * (y1 - b) / (_mY - b);
    	    y = y1;
    	}
    	// 실선도 허수도 아닐 경우: 이동 선분 (a,b)-(_mX,_mY) 와 경로 직선의 교차점
    	else       {
    		float C = a - _mX;
    		float D = b - _mY;
    	    if(C == 0) {
    	    	x = a;
    	    	y = (B / A) * (x - x1) + y1;
    	    }else {

        	    // This is the intersection of the two lines. Example: path (0,0)-(10,10) and move
        	    // (0,10)-(10,0) give C=-10, D=10, so x = 10/((-100-100)/-100) = 5 and y = 5.
        	    x = (
     	    	           ((-1*D)/C) * a + b + (B / A) * x1 - y1
     	    	        ) / (
     	    	        		(C*B - D*A) / (C*A)
     	    	        );
     	    	y = (B / A) * (x - x1) + y1;
    	    }
		
    	}
    	double theta = Math.atan2(Math.abs(B), Math.abs(A));
    	float wL = (w1+w2)/2;

    	x_d = wL * Math.cos(theta);
    	y_d = wL * Math.sin(theta);
    	
    	double x_min,x_max,y_min,y_max;
    	if(x1<x2) {
	    	x_min = x1-x_d;
	    	x_max = x2+x_d;
    	}else {
    		x_min = x2-x_d;
	    	x_max = x1+x_d;
    	}

    	if(y1<y2) {
	    	y_min = y1-y_d;
	    	y_max = y2+y_d;
    	}else {
    		y_min = y2-y_d;
    		y_max = y1+y_d;
    	}
    	
    	double xx_min,xx_max,yy_min,yy_max;
    	if(a<_mX) {
    		xx_min = a-x_d;
			xx_max = _mX+x_d;
		}else {
			xx_min = _mX-x_d;
			xx_max = a+x_d;
		}

		if(b<_mY) {
			yy_min = b-y_d;
			yy_max = _mY+y_d;
		}else {
			yy_min = _mY-y_d;
			yy_max = b+y_d;
		}
		
    	
		if(x_min<=x && x<=x_max && y_min<=y && y<=y_max) {
			if(xx_min<=x && x<xx_max && yy_min<=y && y<=yy_max) {
				retVal = true;
			}
		}
		return retVal;

	}

	/**
	 * The returned Draw shares mPath1 and refPaint with the caller, whether it was pooled or new.
	 */
	public UndoRedoPossible getNewDraw(Path mPath1, Paint refPaint) {
		Draw draw;
		// 재사용 가능한 Draw 가 있으면 꺼내 쓴다.
		if(gDraw.size() > 0) {
			draw = gDraw.pop();
			draw.set(mPath1, refPaint);
		}else {
			draw = new Draw(mPath1, refPaint);
		}
		return draw;
	}

}
