/*
 * Builds a demo drawing when the activity is created. A GraphicModel is filled with sample lines,
 * a polyline, a polygon, a rectangle, a spline, a point, two text labels, a bitmap marker and a
 * button-backed view shape, and a GraphicView over that model becomes the content view. Paints are
 * prepared first and then attached either to single shapes or, for layer 0, through the model. The
 * button shape gets a StartButtonController that shows a toast, and the view gets a
 * ZoomInController.
 */
package org.dallarel.iview.stage01;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import org.dallarel.iview.graphic.FilledLabelShape;
import org.dallarel.iview.graphic.GraphicModel;
import org.dallarel.iview.graphic.GraphicView;
import org.dallarel.iview.graphic.ImageMarker;
import org.dallarel.iview.graphic.LabelShape;
import org.dallarel.iview.graphic.LineShape;
import org.dallarel.iview.graphic.PointShape;
import org.dallarel.iview.graphic.PolygonShape;
import org.dallarel.iview.graphic.PolylineShape;
import org.dallarel.iview.graphic.RectangleShape;
import org.dallarel.iview.graphic.ShapeObject;
import org.dallarel.iview.graphic.ShapeObjectController;
import org.dallarel.iview.graphic.ShapeObjectControllerContext;
import org.dallarel.iview.graphic.SimplePoint;
import org.dallarel.iview.graphic.SimpleRectangle;
import org.dallarel.iview.graphic.SplineShape;
import org.dallarel.iview.graphic.ViewShape;
import org.dallarel.iview.graphic.ZoomInController;

public class IViewActivity extends Activity {
	
	/**
	 * Log tag for onCreate. The inner controller logs under its own tag string instead.
	 */
	public static final String TAG = "IViewActivity";
	
	private GraphicModel model;
	
	private GraphicView view;
	
	/**
	 * Reused as a holder for each shape built in onCreate. Once onCreate returns it refers to the
	 * image marker.
	 */
	private ShapeObject objShape;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the view engine
        model = new GraphicModel();
        
        view = new GraphicView(this, model);
        view.setBackgroundColor(Color.WHITE);
        view.setDoubleBuffering(true);
        view.keepRatio(true);
        
        // The view is set as content before any shape is added. All shapes go into the same model
        // instance the view was built with.
        setContentView(view);
        
        
        // set the paints
        Paint lineShapePaint = new Paint();
        lineShapePaint.setAntiAlias(true); 
        // Android colors are ARGB ints, so 0xFF0000FF is opaque blue; paint1 is opaque black and
        // paint2 opaque cyan.
        lineShapePaint.setColor(0xFF0000FF);
        lineShapePaint.setStrokeWidth(3f);
        lineShapePaint.setStrokeCap(Paint.Cap.ROUND);
        lineShapePaint.setStrokeJoin(Paint.Join.ROUND);
        
        // Layer 0 paint
        model.setLayerPaint(0, lineShapePaint);
        
        Paint paint1 = new Paint();
        paint1.setColor(0xFF000000);
        
        Paint paint2 = new Paint();
        paint2.setColor(0xFF00FFFF);
        paint2.setStyle(Paint.Style.FILL);

        Paint paint3 = new Paint();
        paint3.setAntiAlias(true);
        paint3.setColor(0xFFFF00FF);
        paint3.setStyle(Paint.Style.FILL);
        
        Paint paint4 = new Paint();
        paint4.setAntiAlias(true);
        paint4.setColor(0xFFFF0000);
        paint4.setStyle(Paint.Style.FILL);
        // This text size applies to both labels, which share paint4.
        paint4.setTextSize(28f);
        
        
        // Draw a line
        objShape = new LineShape(100f, 20f, 50f, 200f);
        objShape.setPaint(paint1);
        model.addObject(objShape, false);
        
        // No paint is set on this second line, unlike the first, which uses paint1.
        objShape = new LineShape(200f, 150f, 300f, 400f);
        model.addObject(objShape, false);
        
    	// Draw a polyline
        SimplePoint[] polyline = new SimplePoint[5];
        polyline[0] = new SimplePoint(30f, 50f);
        polyline[1] = new SimplePoint(80f, 50f);
        polyline[2] = new SimplePoint(150f, 30f);
        polyline[3] = new SimplePoint(180f, 10f);
        polyline[4] = new SimplePoint(210f, 80f);
        
        PolylineShape polylineShape = new PolylineShape(polyline);
        polylineShape.setArrowDirection(3);
        polylineShape.setArrowType(0);
        // The polyline is added through the overload that takes an extra 0 argument, while every
        // other shape uses the two-argument form.
        model.addObject(polylineShape, 0, false);
        
        
    	// Draw a polygon
        SimplePoint[] polygon = new SimplePoint[5];
        polygon[0] = new SimplePoint(10f, 420f);
        polygon[1] = new SimplePoint(130f, 610f);
        polygon[2] = new SimplePoint(210f, 580f);
        polygon[3] = new SimplePoint(170f, 480f);
        polygon[4] = new SimplePoint(60f, 400f);
        
        objShape = new PolygonShape(polygon);
        objShape.setPaint(paint3);
        model.addObject(objShape, false);
        
        
        // Draw a rectangle
        objShape = new RectangleShape(new SimpleRectangle(350f, 400f, 100f, 50f));
        objShape.setPaint(paint2);
        model.addObject(objShape, false);

        
        // Draw a spline line
        SimplePoint[] spline = new SimplePoint[5];
        spline[0] = new SimplePoint(230f, 50f);
        spline[1] = new SimplePoint(310f, 20f);
        spline[2] = new SimplePoint(370f, 50f);
        spline[3] = new SimplePoint(400f, 10f);
        spline[4] = new SimplePoint(430f, 80f);
        
        
        // Uses the same five-point layout as the polyline, shifted to the right.
        objShape = new SplineShape(spline);
        model.addObject(objShape, false);

        // Draw a point
        PointShape point1 = new PointShape(350f, 350f);
        point1.setType(128);
        point1.setSize(10);
        model.addObject(point1, false);
        
        
        // Draw some text
        LabelShape lshape1 = new LabelShape(new SimplePoint(320f, 240f), "Hello 아이뷰");
        lshape1.setFont(Typeface.SANS_SERIF);
        lshape1.setPaint(paint4);
        // Both labels get paint4 and this same opaque foreground color. They differ only in
        // typeface and in position, at y 240 and y 300.
        lshape1.setForeground(Color.argb(255, 170, 140, 95));
        model.addObject(lshape1, false);
        
        FilledLabelShape fshape = new FilledLabelShape(new SimplePoint(320f, 300f), "Hello 아이뷰");
        fshape.setFont(Typeface.SERIF);
        fshape.setPaint(paint4);
        fshape.setForeground(Color.argb(255, 170, 140, 95));
        model.addObject(fshape, false);

        
        // Draw a bitmap image
        objShape = new ImageMarker(getResources(), R.drawable.icon, new SimpleRectangle(120f, 250f, 16f, 16f));
        model.addObject(objShape, false);
        

        // Draw a view (button)
        Button button = new Button(this);
        button.setText("Start");
        
        // The button is placed in a 140 by 80 rectangle starting at 230, 110.
        ViewShape vShape = new ViewShape(button, new SimpleRectangle(230f, 110f, 140f, 80f));

        StartButtonController controller = new StartButtonController();
        // The controller is registered through the model for this shape before the shape itself is
        // added.
        model.setObjectController(vShape, controller);
        model.addObject(vShape, false);
        
        
        // Set a view controller
        ZoomInController zic = new ZoomInController();
        // The zoom controller is attached to the view, not to any shape.
        view.setController(zic);
        
        Log.d(TAG, "ZoomInController registered.");
    }

	
	/**
	 * A controller for a view object
	 * 
	 * 
	 */
	final class StartButtonController extends ShapeObjectController {

		/**
		 * Captures the enclosing activity at construction; its application context is used for the
		 * toast.
		 */
		private IViewActivity activity;
		
		StartButtonController() {
			activity = IViewActivity.this;
		}
		
		 /**
		  * Checks nothing about the event's action, so each call logs the coordinates, shows the
		  * toast and returns true.
		  */
		 @Override
		 public final boolean processMotionEvent(ShapeObject shape, MotionEvent event, ShapeObjectControllerContext controllerContext) {
			 Log.d("ButtonObjectController", "processMotionEvent() called : " + event.getX() + ", " + event.getY());
			 
			 Toast.makeText(activity.getApplicationContext(), "Start button clicked!!!", Toast.LENGTH_SHORT).show();
			 
			 return true;
		 }
	}

}
