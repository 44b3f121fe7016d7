package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.ubiworks.mobile.protocol.mdbc.android.MTable;

/**
 * 
 * 뷰 객체와 레이어 그리고 도형 객체를 등록하고 관리하는 역할을 담당한다. 레이어를 여러개 관리하기 위해서는 GraphicModel(int
 * layerCount)를 사용하면 된다. 이때 레이어 개수는 실제 필요한 개수보다 한개 더 많게 생성되는데 모든 도형 객체를 선택하는 레이어를 따로 두었기 때문이다.
 * 
 */
public class GraphicModel implements ShapeObjectBag {
	static boolean debugEnabled = false;
	static boolean strictMode = false;
	public static final String TAG = "GraphicModel";

	/**
	 * The layers to organize objects held in this manager.
	 */
	GraphicLayer[] layers;

	/**
	 * Indicates the status of the notification of selection change. Set by the setSelectingFlag method. If false and deferredSelection is not null, the deferred selected object is notified.
	 */
	transient boolean notifyingSelection;

	/**
	 * The shape object being processed by pen event.
	 */
	private transient ShapeObject touchedObject;

	/**
	 * The x position of the pen being touched.
	 */
	private transient float touchX;

	/**
	 * The y position of the pen being touched.
	 */
	private transient float touchY;

	/**
	 * The number of redraw depths.
	 */
	private transient int redrawDepth;

	/**
	 * A SelectionController instance.
	 */
	private transient SelectionController selectionController;

	/**
	 * Shape object whose selection is postponed when selecting is true.
	 */
	private transient ShapeObject deferredSelection;

	/**
	 * Views associated with the model.
	 */
	private transient Vector views = new Vector(2);

	/**
	 * Spatial index to dispatch events received by the view into the model.
	 */
	private Vector dispatchers = new Vector(2);

	/**
	 * The current layer.
	 */
	private int currentLayer = 0;

	/**
	 * Accumulated change flags.
	 */
	private int changeMask = 0;

	/**
	 * The node capacity of each layer's quadtree.
	 */
	private int maxInList = 1000;

	/**
	 * The default GraphicLayer size.
	 */
	private int layerSize = 1000;

	/**
	 * Set when a change was fired while change notification was disabled.
	 */
	private boolean objectChangePending = false;

	private transient ChangeNotifier changeNotifier = null;

	private transient boolean selectingFlag = false;

	/**
	 * If true, the screen has a touch on it.
	 */
	private boolean touchActive = false;

	/**
	 * File name currently held by the manager.
	 */
	private transient String fileName = null;

	/**
	 * The named values held by the manager.
	 */
	private Hashtable namedValues = null;

	/**
	 * A GraphicModelStreamFactory instance.
	 */
	private GraphicModelStreamFactory streamFactory = null;

	/**
	 * GraphicModelStreamFactory instance to be used by default.
	 */
	private static DefaultStreamFactory defaultStreamFactory;
	private boolean objectChangeEnabled;
	private ShapeSelectionFactory selectionFactory;
	private Vector tables;
	private Paint exposePaint;

	public GraphicModel(int layerCount, int maxInList, int layerSize) {
		this.layerSize = layerSize;
		try {
			init(layerCount, maxInList);
		} catch (Exception ex) {
		}

		objectChangeEnabled = true;
		selectionFactory = null;
		tables = new Vector();

		exposePaint = new Paint();
	}

	public GraphicModel() {
		this(1);
	}

	public GraphicModel(int layerCount) {
		this(layerCount, 1000);
	}

	public GraphicModel(int layerCount, int maxInList) {
		this(layerCount, maxInList, 1000);
	}

	protected void init(int layerCount, int maxInList) throws Exception {
		if (maxInList <= 0)
			throw new Exception("maxInList must be > 0");
		this.maxInList = maxInList;
		if (layerCount < 1)
			throw new Exception("A manager must have a least one layer");
		// There is one extra slot for the selection layer, which holds only ShapeSelection marks.
		// For layerCount 3, user layers are 0 to 2 and the selection layer is 3.
		layers = new GraphicLayer[layerCount + 1];
		for (int i = 0; i < layers.length; i++)
			layers[i] = createLayer(i);
		notifyingSelection = false;
		// One stream factory is shared by every model. It is created by the first model that
		// initializes.
		if (defaultStreamFactory == null)
			defaultStreamFactory = new DefaultStreamFactory();
		streamFactory = defaultStreamFactory;
	}

	/**
	 * 
	 * 레이어의 테이블을 설정한다.
	 * 
	 * @param layerIndex
	 * @param table
	 */
	public void setTableForLayer(int layerIndex, MTable table) {
		getLayer(layerIndex).setTable(table);
	}

	/**
	 * 
	 * 레이어의 테이블을 반환한다.
	 * 
	 * @param layerIndex
	 * @return
	 */
	public MTable getTableForLayer(int layerIndex) {
		return getLayer(layerIndex).getTable();
	}

	// These are methods to add tables
	/**
	 * 테이블을 추가한다.
	 * 
	 * @param table
	 */
	public void addTable(MTable table) {
		tables.add(table);
	}

	/**
	 * 지정된 인덱스의 테이블을 반환한다.
	 * 
	 * @param index
	 * @return MTable
	 */
	public MTable getTable(int index) {
		return (MTable) tables.get(index);
	}

	/**
	 * 지정된 인덱스의 테이블을 삭제한다.
	 * 
	 * @param index
	 */
	public void removeTable(int index) {
		tables.remove(index);
	}

	/**
	 * 테이블의 개수를 반환한다.
	 * 
	 * @return int
	 */
	public int countTable() {
		return tables.size();
	}

	/**
	 * 테이블 전체를 반환한다.
	 * 
	 * @return Vector
	 */
	public Vector getAllTable() {
		return tables;
	}

	/**
	 * 뷰가 사용하는 도형 객체를 그리도록 한다. 이는 다시 모든 레이어가 가지고 있는 도형 객체를 그리도록 한다.
	 * 
	 * @param canvas
	 *            도형을 그릴 캔버스 객체
	 * @param view
	 *            도형을 그릴 대상 뷰
	 */
	protected synchronized void draw(Canvas canvas, GraphicView view) {

		Log.d(TAG, "layer count in model : " + layers.length);

		for (int i = 0; i < layers.length; i++) {
			// The selection layer is last in the array, so selection marks are drawn over every
			// user layer. The controller's expose drawing comes after all of them.
			layers[i].draw(canvas, view);
		}

		if (view.getController() != null) {
			view.getController().handleExpose(canvas, exposePaint);
		}
	}

	// First version of the read method with the DataInputStream argument
	/**
	 * DataInputStream을 사용하여 입력 스트림을 읽어들인다.
	 * 
	 * @param in
	 *            입력 스트림
	 */
	public synchronized void read(DataInputStream in) throws IOException {
		RawInputStream r;
		r = createInputStream(in);

		boolean of = getObjectChangeFlag();
		// Change notification stays off while the stream loads the model. Restoring the old flag
		// in finally sends one combined notification if it was on.
		setObjectChangeFlag(false);
		try {
			r.read(this);
		} finally {
			setObjectChangeFlag(of);
		}
	}

	// Second version of the read method which takes the file name as argument
	// and reads the file
	/**
	 * 지정된 이름을 가진 파일에서 DataInputStream을 읽어들인다.
	 * 
	 * @param fileName
	 *            파일 이름
	 */
	public synchronized void read(String fileName) throws IOException {
		FileInputStream fin = null;
		BufferedInputStream bin = null;
		DataInputStream in = null;

		File file = new File(fileName);

		try {
			fin = new FileInputStream(file);
			bin = new BufferedInputStream(fin);
			in = new DataInputStream(bin);

			read(in);
			this.fileName = fileName;
		} catch (Exception e) {
			this.fileName = null;
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (bin != null)
					bin.close();
				if (fin != null)
					fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// First version of the write method which takes the DataOutputStream to
	// write to
	/**
	 * DataOutputStream으로 파일을 출력한다.
	 * 
	 * @param out
	 *            데이터 출력 스트림
	 */
	public synchronized void write(DataOutputStream out) throws IOException {
		write(out, false);
	}

	// Second version of the write method with the binary flag
	/**
	 * DataOutputStream으로 파일을 출력한다.
	 * 
	 * @param out
	 *            데이터 출력 스트림
	 * @param isBinary
	 *            바이너리 플래그
	 */
	public synchronized void write(DataOutputStream out, boolean isBinary) throws IOException {
		RawOutputStream w;
		w = createOutputStream(out);
		if (isBinary)
			w.setBinary();
		w.write(this);
		// The stream is flushed because it may be buffered. Closing it is left to the caller.
		w.flush();
	}

	// Third version of the write method which takes the file name and then
	// write to the file
	/**
	 * 파일의 이름을 가지고 파일에 출력한다.
	 * 
	 * @param fileName
	 *            저장할 파일의 이름
	 */
	public synchronized void write(String fileName) throws IOException {
		write(fileName, false);
	}

	// Fourth version of the write method with the binary flag
	/**
	 * 바이너리 플래그를 가지는 파일의 이름으로 파일에 출력한다.
	 * 
	 * @param fileName
	 *            저장할 파일의 이름
	 * @param isBinary
	 *            바이너리 플래그
	 */
	public synchronized void write(String fileName, boolean isBinary) throws IOException {
		FileOutputStream fout = null;
		BufferedOutputStream bout = null;
		DataOutputStream out = null;

		File file = new File(fileName);

		try {
			fout = new FileOutputStream(file);
			bout = new BufferedOutputStream(fout);
			out = new DataOutputStream(bout);

			write(out, isBinary);
		} finally {
			try {
				// Each wrapper is closed from the outermost inward, so buffered bytes reach the
				// file first.
				if (out != null)
					out.close();
				if (bout != null)
					bout.close();
				if (fout != null)
					fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 레이어를 추가한다.
	 * 
	 * @param gr
	 */
	public synchronized void addLayer(int gr) {
		addLayer(createLayer(gr));
	}

	/**
	 * GraphicLayer가 추가되어야 할 레이어인지 검사하여 적절하면 추가한다.
	 * 
	 * @param gr
	 *            GraphicLayer
	 */
	public synchronized void addLayer(GraphicLayer gr) {
		int i = gr.getIndex(), j;
		// An index outside the array places the new layer just before the selection layer, so
		// selection stays last.
		if (i < 0 || i > layers.length - 1)
			i = layers.length - 1;
		GraphicLayer[] oldLayers = layers;
		layers = new GraphicLayer[layers.length + 1];

		for (j = 0; j < i; j++)
			layers[j] = oldLayers[j];
		// Layers from the insertion point up shift one slot and take their new index. With slots
		// 0, 1 and selection 2, inserting at 1 moves layer 1 to 2 and selection to 3.
		for (j = i; j < oldLayers.length; j++) {
			layers[j + 1] = oldLayers[j];
			layers[j + 1].setIndex(j + 1);
		}
		layers[i] = gr;
		gr.setIndex(i);
		Iterator it = getAllView();
		while (it.hasNext())
			((GraphicView) it.next()).insertVisibility(layers.length - 1, i);
	}

	/**
	 * 레이어의 색을 설정한다.
	 * 
	 * @param i
	 *            인덱스
	 * @param newC
	 *            새로운 색상
	 * @param selectC
	 *            선택 시 적용할 색상
	 */
	public synchronized void setLayerColor(int i, Color newC, Color selectC) {
		getLayer(i).setColor(newC, selectC);
	}

	/**
	 * 레이어의 색을 설정한다.
	 * 
	 * @param i
	 *            레이어의 인덱스
	 * @param c
	 *            변경할 색상
	 */
	public synchronized void setLayerColor(int i, Color c) {
		getLayer(i).setColor(c, null);
	}

	/**
	 * 레이어에 적용할 페인트 객체를 설정한다.
	 * 
	 * @param index
	 *            레이어 인덱스
	 * @param paint
	 *            지정할 Paint
	 */
	public synchronized void setLayerPaint(int index, Paint paint) {
		getLayer(index).setPaint(paint);
	}

	/**
	 * 현재 레이어의 인덱스를 현재 레이어로 지정한다.
	 * 
	 * @param index
	 *            지정할 레이어의 인덱스
	 */
	public final void setCurrentLayer(int index) {
		currentLayer = index;
	}

	/**
	 * Creates a RawInputStream to read objects held in this manager.
	 */
	protected RawInputStream createInputStream(DataInputStream in) {
		return streamFactory.createInputStream(in);
	}

	/**
	 * Creates a RawOutputStream to write objects held in this manager.
	 */
	protected RawOutputStream createOutputStream(DataOutputStream out) {
		return streamFactory.createOutputStream(out);
	}

	public GraphicModelStreamFactory getStreamFactory() {
		return streamFactory;
	}

	public void setStreamFactory(GraphicModelStreamFactory s) {
		streamFactory = s;
	}

	/**
	 * Creates a ModelWriter.
	 */
	protected ModelWriter createModelWriter() {
		return new ModelWriter();
	}

	// Named association means e.g. the file name
	/**
	 * 이름에 할당된 값을 반환한다. 예를 들면 현재 처리하는 파일의 이름같은것들이다.
	 * 
	 * @param s
	 *            이름
	 * @return NamedValue
	 */
	public final NamedValue getNamedValue(String s) {
		return namedValues != null ? (NamedValue) namedValues
				.get(s) : null;
	}

	/**
	 * 값이 지정되어 있는 이름을 지운다.
	 * 
	 * @param s
	 *            지울 이름
	 */
	public final void removeNamedValue(String s) {
		if (namedValues != null)
			namedValues.remove(s);
	}

	/**
	 * 이름이 값에 할당되어있는 새로운 이름:값 쌍을 지정한다.
	 * 
	 * @param nameVal
	 *            NamedValue
	 * @return 기존에 값이 있었다면 그것을 반환한다, 그렇지 않으면 NULL을 반환한다.
	 */
	public final NamedValue setNamedValue(NamedValue nameVal) {
		NamedValue oldVal;
		// The table is created on the first set. Gets and removes before then find nothing.
		if (namedValues == null)
			namedValues = new Hashtable(10);
		// The old value for that name is read before being replaced and returned, or null if there
		// was none.
		oldVal = (NamedValue) namedValues.get(nameVal.getName());
		namedValues.put(nameVal.getName(), nameVal);
		return oldVal;
	}

	// manage shape objects
	/**
	 * 현재 객체가 선택될 수 있는지의 여부를 반환한다.
	 * 
	 * @param so
	 *            검사할 도형 객체
	 * @return boolean
	 */
	final synchronized boolean isAllowed(ShapeObject so) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		// An object without a property, for example one never added, counts as selectable.
		return op != null ? op.isSelectable() : true;
	}

	final synchronized void writeState(RawOutputStream out) throws IOException {
		NamedValue.writeAll(out, namedValues);
		out.writeLayers(layers);
	}

	// Selection
	/**
	 * 선택된 도형 객체들을 반환한다.
	 * 
	 * @return ShapeIterator
	 */
	public final synchronized ShapeIterator getSelectedObjects() {
		return new ShapeSelectionIterator(this);
	}

	// This method adds a spatial index to the model - this method is used to
	// dispatch
	// OS events into the screen model
	/**
	 * 공간 인덱스를 모델에 추가한다. 공간 인덱스란 OS event들을 스크린 모델들로 이동시키는데 사용된다.
	 * 
	 * @param dispatcher
	 *            spatial index
	 */
	public void addDispatcher(SpatialIndexBase dispatcher) {
		dispatchers.add(dispatcher);
	}

	// Same but return an iterator
	/**
	 * 모든 디스패처를 반환한다.
	 * 
	 * @return Iterator
	 */
	public Iterator getAllDispatcher() {
		return dispatchers.iterator();
	}

	// Same but only removes the first occurrence
	/**
	 * 디스패처를 삭제한다.
	 * 
	 * @param dispatcher
	 */
	public void removeDispatcher(SpatialIndexBase dispatcher) {
		dispatchers.remove(dispatcher);
	}

	/**
	 * 도형 객체의 이동 가능 여부를 설정한다.
	 * 
	 * @param so
	 *            지정할 도형 객체
	 * @param isTransFlag
	 *            TRUE면 이동할 수 있다.
	 */
	public synchronized void setMoveFlag(ShapeObject so, boolean isTransFlag) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		if (op != null)
			op.setMovable(isTransFlag);
	}

	/**
	 * 객체를 수정할 수 있는지의 설정과 삭제와 관련된 특성을 설정한다.
	 * 
	 * @param so
	 *            지정할 도형 객체
	 * @param isEditAndRemove
	 *            TRUE면 수정, 삭제 가능, FALSE면 수정, 삭제 불가능
	 */
	public synchronized void setEditable(ShapeObject so, boolean isEditAndRemove) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		if (op != null)
			op.setEditable(isEditAndRemove);
	}

	/**
	 * 현재 작업중인 레이어의 인덱스를 반환한다.
	 * 
	 * @return int
	 */
	public final int getCurrentLayer() {
		return currentLayer;
	}

	// selectability handle
	/**
	 * 레이어에 있는 객체들이 선택되도록 할 것인지의 설정
	 * 
	 * @param i
	 *            레이어의 색인
	 * @param isSelectFlag
	 *            TRUE면 레이어 안의 도형 객체들을 선택할 수 있다.
	 */
	public synchronized void setSelectable(int i, boolean isSelectFlag) {
		// The selection layer's index is rejected here. Only user layers take a selection flag.
		if (i < 0 || i >= layers.length - 1) {
			Log.d(TAG, "There is no layer matching");
		} else
			layers[i].setSelectionFlag(isSelectFlag);
	}

	/**
	 * 도형 객체가 선택되게 하거나 해제하도록 한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param isSelectFlag
	 *            TRUE면 선택될 수 있다.
	 */
	public synchronized void setSelectable(ShapeObject so, boolean isSelectFlag) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		if (op != null)
			op.setSelectable(isSelectFlag);
	}

	/**
	 * 레이어의 보이기를 활성화한다.
	 * 
	 * @param v
	 *            타겟 뷰
	 * @param ln
	 *            레이어 인덱스
	 * @param isVisible
	 *            TRUE면 보이기이다.
	 * @param redraw
	 *            TRUE이면 화면을 다시 출력하도록 한다.
	 */
	public synchronized void setVisible(GraphicView v, int ln, boolean isVisible, boolean redraw) {
		if (ln < 0 || ln >= layers.length) {
			Log.d(TAG, "There is no layer matching");
		} else {
			v.setVisible(ln, isVisible);
			if (redraw && isVisible(ln))
				v.invalidate();
		}
	}

	/**
	 * 레이어를 보이게 하거나 현 뷰에서 제거한다.
	 * 
	 * @param ln
	 *            레이어 인덱스
	 * @param isVisible
	 *            TRUE면 보이게 한다.
	 * @param redraw
	 *            TRUE면 화면을 리프레시한다.
	 */
	public synchronized void setVisible(int ln, boolean isVisible, boolean redraw) {
		Vector vec = null;
		if (ln < 0 || ln >= layers.length)
			Log.d(TAG, "There is no layer matching");
		// Asking for the state the layer already has does nothing and redraws nothing.
		if (isVisible(ln) == isVisible)
			return;

		if (redraw && !isVisible) {
			// Collect the views currently showing the layer
			Iterator it = getAllView();
			while (it.hasNext()) {
				GraphicView v = (GraphicView) it.next();
				if (isVisible(v, ln)) {
					if (vec == null)
						vec = new Vector(5);
					vec.add(v);
				}
			}
		}

		layers[ln].setVisible(isVisible);

		if (redraw) {
			// Invalidate the views
			if (isVisible) {
				Iterator it = getAllView();
				while (it.hasNext()) {
					GraphicView v = (GraphicView) it.next();
					if (isVisible(v, ln))
						v.invalidate();
				}
			} else if (vec != null) {
				// Update all previously active view
				Iterator it = vec.iterator();
				while (it.hasNext()) {
					((GraphicView) it.next()).invalidate();
				}
			}
		}
	}

	/**
	 * Sets the object visible or invisible
	 * 
	 * @param visible
	 *            TRUE라면 보이게 한다.
	 * @param so
	 *            도형 객체
	 * @param redraw
	 *            TRUE이면 화면을 다시 그린다.
	 */
	public void setVisible(ShapeObject so, boolean visible, boolean redraw) {
		boolean changed = false;
		synchronized (this) {
			ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
			if (op != null && so.isVisible() != visible) {
				ShapeSelection s = getSelection(so);
				// Repainting is needed only when the owning layer is visible.
				boolean mustRemove = op.layer.isVisible();
				// When hiding, the area is invalidated before the object's flag changes, while
				// isVisible(so, v) still reports it as shown. When showing, it is invalidated
				// after the change.
				if (!visible && redraw && mustRemove) {
					if (s != null)
						invalidateRegion(s);
					invalidateRegion(so);
				}
				// The layer is told before the visibility flag flips.
				op.layer.prepareVisibilityChange(so);
				so.setVisible(visible);
				if (visible && redraw && mustRemove) {
					if (s != null)
						invalidateRegion(s);
					invalidateRegion(so);
				}
				changed = true;
			}
		}
		// Type 8 marks a visibility change. It is fired outside the lock.
		if (changed)
			fireObjectChange(8);
	}

	/**
	 * 도형 객체가 속한 레이어를 반환한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return GraphicLayer
	 */
	public final synchronized GraphicLayer getLayerForShape(ShapeObject so) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		if (op != null && so.getShapeObjectBag() == this) {
			return op.layer;
		}

		Log.d(TAG, "The object is not in this model");
		return null;
	}

	/**
	 * Returns an object with scaling.
	 * 
	 * 주어진 좌표를 기반으로, 해당 도형객체를 얻는다.
	 * 
	 * @param pt
	 *            좌표
	 * @param i
	 *            레이어의 색인
	 * @param v
	 *            뷰 객체
	 * @return ShapeObject
	 */
	public synchronized ShapeObject getObject(SimplePoint pt, int i, GraphicView v) {
		// Unlike the overload below, this accepts the selection layer's index.
		if (i < 0 || i >= layers.length) // Assumes that length > 0
			throw new IllegalArgumentException("There is no layer matching");

		ShapeObject so = null;

		Transform2D trans = v.transformerReference();
		// Hit testing is done in model coordinates. The view point is passed too, for tests done
		// in view units.
		SimplePoint decPt = new SimplePoint(pt.x, pt.y);
		if (trans != null)
			trans.inverse(decPt);


		if (isVisible(v, i)) {
			so = layers[i].getObject(decPt, pt, trans);
			if (so != null)
				return so;
		}

		return null;
	}

	/**
	 * 주어진 좌표를 기반으로, 해당 도형객체를 얻는다.
	 * 
	 * @param pt
	 *            좌표
	 * @param v
	 *            뷰 객체
	 * @return ShapeObject 도형 객체
	 */
	public synchronized ShapeObject getObject(SimplePoint pt, GraphicView v) {
		ShapeObject so = null;

		Transform2D trans = v.transformerReference();
		SimplePoint decPt = new SimplePoint(pt.x, pt.y);
		if (trans != null)
			trans.inverse(decPt);

		// We must follow the order in the array!
		for (int i = layers.length - 2; i >= 0; i--) {
			if (isVisible(v, i)) {
				so = layers[i].getObject(decPt, pt, trans);
				if (so != null)
					return so;
			}
		}

		return null;
	}

	public boolean fireDispatcher(MotionEvent e, GraphicView v) {
		return handleDispatchers(e, v);
	}

	/**
	 * 해당 객체가 다른 레이어로 이동될 수 있는지의 여부를 반환한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return boolean
	 */
	public synchronized boolean getMoveFlag(ShapeObject so) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		// No property means movable.
		return op == null ? true : op.isMovable();
	}

	/**
	 * EventDispatcher
	 * 
	 * @param e
	 *            MotionEvent
	 * @param v
	 *            GraphicView
	 * @return boolean는 처리할 수 있으면 TRUE 그렇지 않으면 FALSE를 반환한다.
	 */
	protected boolean handleDispatchers(MotionEvent e, GraphicView v) {
		// Only a key event is treated as handled, and only when a dispatcher is registered
		Iterator it = dispatchers.iterator();
		while (it.hasNext()) {
			it.next();
			if ((Object) e instanceof KeyEvent)
				return true;
		}
		return false;
	}

	/**
	 * 해당 도형객체의 컨트롤러를 반환한다. 컨트롤러는 단순히 해당 도형객체의 이동, 삭제, 수정등 기본 기능을 처리하는 클래스이다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return ShapeObjectController
	 */
	public final synchronized ShapeObjectController getObjectController(ShapeObject so) {
		return (ShapeObjectController) so.getAttribute("$ObjectControllerProperty");
	}

	/**
	 * 도형 객체의 컨트롤러 객체를 지정한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param sc
	 *            ShapeObjectController
	 */
	public final synchronized void setObjectController(ShapeObject so, ShapeObjectController sc) {
		so.setAttribute("$ObjectControllerProperty", sc);
	}

	/**
	 * 해당 도형 객체의 편집 가능여부를 판단한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return boolean TRUE면 편집할 수 있다.
	 */
	public synchronized boolean getEditFlag(ShapeObject so) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		// No property means editable.
		return op != null ? op.isEditable() : true;
	}

	/**
	 * 도형 객체들을 선택하고 처리하기 위한 selection factory 객체를 반환한다.
	 * 
	 * @return ShapeSelectionFactory
	 */
	public ShapeSelectionFactory getSelectionFactory() {
		return selectionFactory;
	}

	/**
	 * 도형 객체들을 선택하고 처리하기 위한 selection factory 객체를 설정한다.
	 * 
	 * @param factory
	 */
	public void setSelectionFactory(ShapeSelectionFactory factory) {
		selectionFactory = factory;
	}

	/**
	 * 레이어의 도형 객체들을 선택할 수 있는지의 여부를 반환한다.
	 * 
	 * @param i
	 *            레이어의 인덱스
	 * @return boolean
	 */
	public synchronized boolean getSelectionFlag(int i) {
		// Same range as setSelectable(int, boolean): the selection layer's index is not accepted.
		if (i < 0 || i >= layers.length - 1)
			throw new IllegalArgumentException("There is no layer matching");
		return layers[i].getSelectionFlag();

	}

	/**
	 * 선택할 수 있는지 판단한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return boolean
	 */
	public synchronized boolean getSelectionFlag(ShapeObject so) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		// Selecting an object requires both its layer flag and its own flag. An object without a
		// property counts as selectable.
		return op != null ? op.layer.getSelectionFlag() && op.isSelectable() : true;
	}

	/**
	 * 선택 리스너를 제거한다.
	 * 
	 * @param sl
	 *            SelectionListener
	 */
	public synchronized void removeSelectionListener(SelectionListener sl) {
		if (selectionController != null) {
			selectionController.listeners.remove(sl);
			// The controller is dropped with its last listener, after which selectionChanged
			// notifies nobody.
			if (selectionController.listeners.size() == 0)
				selectionController = null;
		}
	}

	/**
	 * 선택 리스너를 추가한다.
	 * 
	 * @param sl
	 *            SelectionListener
	 */
	public synchronized void addSelectionController(SelectionListener sl) {
		// The controller is created lazily by the first listener.
		if (selectionController == null)
			selectionController = new SelectionController(this);
		selectionController.listeners.add(sl);
	}

	/**
	 * 도형 객체 처리기를 실행한다.
	 * 
	 * @param up
	 *            ShapeProcessing
	 * @param userObj
	 *            사용자 객체
	 */
	public synchronized void fire(ShapeProcessing up, Object userObj) {
		for (int i = 0; i < layers.length - 1; i++)
			layers[i].fire(up, userObj);
	}

	/**
	 * 화면에 보이는 도형 객체 처리기를 실행한다.
	 * 
	 * @param up
	 *            도형 객체 처리기
	 * @param userObj
	 *            사용자 객체
	 * @param vr
	 *            관심영역
	 * @param t
	 *            2D변환
	 */
	public synchronized void fireInside(ShapeProcessing up, Object userObj, SimpleRectangle vr, Transform2D t) {
		SimpleRectangle r = new SimpleRectangle(vr);
		if (t != null)
			t.inverse(r);
		for (int i = 0; i < layers.length - 1; i++)
			layers[i].fireInside(r, vr, up, userObj, t);
	}

	/**
	 * 화면에서 인터섹션 되는 도형 객체들을 처리합니다.
	 * 
	 * @param up
	 *            도형 객체 처리기
	 * @param userObj
	 *            사용자 객체
	 * @param vr
	 *            관심영역
	 * @param t
	 *            2D변환
	 */
	public synchronized void fireIntersects(ShapeProcessing up, Object userObj, SimpleRectangle vr, Transform2D t) {
		SimpleRectangle r = new SimpleRectangle(vr);
		if (t != null)
			t.inverse(r);
		for (int i = 0; i < layers.length - 1; i++)
			layers[i].fireIntersects(r, vr, up, userObj, t);
	}

	/**
	 * 도형 객체가 선택되어 있는지의 여부를 반환한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return boolean
	 */
	public synchronized boolean isSelectable(ShapeObject so) {
		// True while the object has a selection mark.
		return getSelection(so) != null;
	}

	/**
	 * This method is called when a new object is selected.
	 * 
	 * @param so
	 *            ShapeObject
	 */
	protected synchronized void selectionChanged(ShapeObject so) {
		if (selectionController != null) {
			SelectionController sc = selectionController;
			sc.event.object = so;
			sc.event.selecting = sc.model.getSelectingFlag();
			sc.event.notifying = sc.model.notifyingSelection;
			Iterator it = sc.listeners.iterator();
			while (it.hasNext())
				((SelectionListener) it.next()).selectionChanged(sc.event);
		}
	}

	/**
	 * 현재 도형 객체를 선택하고 있는지의 판단
	 * 
	 * @param flag
	 *            선택하고 있다면 TRUE를 입력, 그렇지 않은 경우 FALSE를 입력
	 */
	public void setSelectingFlag(boolean flag) {
		if (flag != selectingFlag) {
			// On leaving a selecting batch, the last deferred object is reported once with
			// notifying set. Listeners can tell this final report from the ones sent during the
			// batch.
			if (!flag && deferredSelection != null) {
				notifyingSelection = true;
				selectionChanged(deferredSelection);
				notifyingSelection = false;
				deferredSelection = null;
			}
			selectingFlag = flag;
		}
	}

	/**
	 * Returns <code>true</code> if the object change was requested while the object changed was disabled.
	 */
	public final boolean getObjectChangePending() {
		return objectChangePending;
	}

	/**
	 * Returns <code>false</code> if the object change should be disabled (i.e., a compound action is active).
	 */
	public boolean getObjectChangeFlag() {
		return objectChangeEnabled;
	}

	/**
	 * Changes the flag indicating whether object changed notification is disabled.
	 * 
	 * @param flag
	 *            TRUE면 활성화된 것이다.
	 */
	public void setObjectChangeFlag(boolean flag) {
		boolean repeat = false;
		synchronized (this) {
			objectChangeEnabled = flag;
			// Re-enabling with changes pending fires once with type 0, which delivers everything
			// accumulated meanwhile.
			repeat = flag && objectChangePending;
		}
		if (repeat)
			fireObjectChange(0);
	}

	/**
	 * Should be called when the objects change so that the behavior view can be notified in a timely manner.
	 */
	public void fireObjectChange() {
		fireObjectChange(0);
	}

	/**
	 * 변경 종류를 누적하고, 알림이 허용되어 있으면 contentsChanged를 호출한다.
	 * 
	 * @param changeType
	 *            예를 들어 무브, 업데이트, 수정등이다.
	 */
	public void fireObjectChange(int changeType) {
		boolean b = false;
		int n = 0;
		synchronized (this) {
			b = getObjectChangeFlag();
			if (b) {
				// When notification is on, the accumulated flags plus this type go out in one call
				// and the mask is reset. When it is off, they accumulate and pending is set.
				// Starting from an empty mask with notification off, firing 1 and then 4 leaves 5.
				// Turning notification on then delivers contentsChanged(5).
				changeMask |= changeType;
				objectChangePending = false;
				n = changeMask;
				changeMask = 0;
			} else {
				objectChangePending = true;
				changeMask |= changeType;
			}
		}
		if (b)
			contentsChanged(n);
	}

	// Action
	/**
	 * 관심영역을 지우고, QuadTree에서도 해당 도형 객체를 지운다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param redraw
	 *            TRUE면, 화면 출력을 다시 한다.
	 */
	private synchronized void removeFromIndex(ShapeObject so, boolean redraw) {
		GraphicLayer sl = getLayerForShape(so);
		ShapeSelection s = getSelection(so);
		// Invalidation happens before the object leaves the index, while its old bounds still mark
		// the area to repaint.
		if (redraw) {
			if (s != null)
				invalidateRegion(s);
			invalidateRegion(so);
		}
		sl.removeFromQuadtree(so);
		// The object's selection mark is reindexed in the selection layer too, so it follows the
		// object.
		if (s != null)
			layers[layers.length - 1].removeFromQuadtree(s);
	}

	/**
	 * 관심영역에 추가하고, QuadTree에도 해당 도형 객체를 추가한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param redraw
	 *            TRUE면, 화면 출력을 다시 한다.
	 */
	private synchronized void addToIndex(ShapeObject so, boolean redraw) {
		GraphicLayer sl = getLayerForShape(so);
		ShapeSelection s = getSelection(so);
		if (redraw) {
			if (s != null)
				invalidateRegion(s);
			invalidateRegion(so);
		}
		sl.addToQuadtree(so);
		if (s != null)
			layers[layers.length - 1].addToQuadtree(s);
	}

	// From the current selection, translation might be done in world
	// coordinates
	public void translateSelection(int tx, int ty, GraphicView v) {
		translateSelection((float) tx, (float) ty, v);
	}

	// From the current selection, translation might be done in world
	// coordinates
	/**
	 * 선택한 도형 객체를 이동하려한다.
	 * 
	 * @param dx
	 *            X축으로 이동할 좌표
	 * @param dy
	 *            Y축으로 이동할 좌표
	 * @param v
	 *            뷰 객체
	 */
	public void translateSelection(float dx, float dy, GraphicView v) {
		synchronized (this) {
			SimplePoint pt = new SimplePoint();

			if (dx == 0 && dy == 0)
				return;

			startRedraw();
			try {
				Transform2D trans = v.transformerReference();

				ShapeIterator it = getAllSelection();
				while (it.hasNext()) {
					ShapeObject so = ((ShapeSelection) it.next()).getObject();
					// Objects that may not move are skipped unless their property marks them
					// translatable.
					if (!getMoveFlag(so)) {
						// not moving requested
						ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
						if (op == null ? true : !op.isTranslatable())
							continue;
					}
					// The object leaves the spatial index before its geometry changes and rejoins
					// afterwards, so the index reflects the new bounds. The invalidation in each
					// step covers the old and the new area.
					removeFromIndex(so, true);
					if (trans != null) {
						// dx and dy are view units. The object's centre is mapped to the view,
						// shifted there, mapped back, and the difference becomes the world shift.
						// With a transform that only scales by 2, a view shift of 10 becomes a
						// world shift of 5.
						SimpleRectangle r = so.getMBR(null);
						pt.move(r.x + r.width / 2, r.y + r.height / 2);
						trans.apply(pt);

						pt.translate(dx, dy);
						trans.inverse(pt);
						so.translate(pt.x - (r.x + r.width / 2), pt.y - (r.y + r.height / 2));
					} else
						so.translate(dx, dy);
					addToIndex(so, true);
				}
			} finally {
				// This always closes the startRedraw above, even when a move throws.
				redrawAllView();
			}
		}
		// Type 4 marks a change of position or size. It is fired outside the lock.
		fireObjectChange(4);
	}

	/**
	 * 선택된 도형 객체의 개수를 반환합니다.
	 * 
	 * @return int
	 */
	public final synchronized int countSelection() {
		// This counts the marks in the selection layer, which is one per selected object.
		return layers[layers.length - 1].countObject();
	}

	// This method is called when the layer contents changed
	protected void contentsChanged() {
		contentsChanged(0);
	}

	protected void contentsChanged(int changeMask) {
	// By default, does nothing
	}

	/**
	 * 모든 도형 객체를 반환하는 Iterator를 반환한다.
	 * 
	 * @return ShapeIterator
	 */
	public final synchronized ShapeIterator getAllObject() {
		return new AllObjectIterator(this);
	}

	/**
	 * 특정 레이어에 속한 도형객체를 가지고 있는 Iterator를 반환한다.
	 * 
	 * @param layer
	 *            레이어 인덱스
	 * @return ShapeIterator
	 */
	public final synchronized ShapeIterator getAllObject(int layer) {
		return layers[layer].getIterator();
	}

	/**
	 * 전체 선택한 도형 객체를 가지고 있는 Iterator를 반환한다.
	 * 
	 * @return ShapeIterator
	 */
	public final synchronized ShapeIterator getAllSelection() {
		// This iterates selection marks, not the selected objects. Use getObject() on each mark.
		return layers[layers.length - 1].getIterator();
	}

	/**
	 * 현재 객체를 선택하고 있는 중인지 아닌지의 여부를 반환한다.
	 * 
	 * @return boolean
	 */
	public boolean getSelectingFlag() {
		return selectingFlag;
	}

	/**
	 * 선택한 도형 객체를 전부 해지한다.
	 * 
	 * @param redraw
	 *            TRUE면 화면 출력을 다시 한다.
	 */
	public synchronized void releaseAll(boolean redraw) {
		boolean flag = getObjectChangeFlag();
		// If no selecting batch is already open, one is opened here. All deselections are then
		// reported as a batch, and object-change notification is held back until the end.
		boolean selecting = !getSelectingFlag();
		if (selecting)
			setSelectingFlag(true);
		setObjectChangeFlag(false);
		if (redraw)
			startRedraw();
		try {
			ShapeIterator it = getAllSelection();
			while (it.hasNext()) {
				ShapeSelection s = (ShapeSelection) it.next();
				setSelected(s.getObject(), false, redraw);
				// Deselecting removes the mark from the selection layer. The iterator is fetched
				// again after each removal instead of being reused.
				it = getAllSelection();
			}
		} finally {
			if (redraw)
				redrawAllView();
			setObjectChangeFlag(flag);
			if (selecting)
				setSelectingFlag(false);
		}
	}

	// Checks if an object belongs to this screen manager
	/**
	 * 하나의 도형 객체가 현재 관리하고 있는 것인지 검사한다.
	 * 
	 * @return 자신이 관리하는 것이면 TRUE를 반환한다.
	 */
	public synchronized boolean checkObject(ShapeObject obj) {
		return obj.getShapeObjectBag() == this;
	}

	/**
	 * 도형 객체에 대한 선택 객체를 반환한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return ShapeSelection
	 */
	public final synchronized ShapeSelection getSelection(ShapeObject so) {
		return (ShapeSelection) so.getAttribute("$Selection");
	}

	/**
	 * 뷰 객체와 좌표를 가지고 선택 객체를 반환한다.
	 * 
	 * @param pt
	 *            좌표
	 * @param v
	 *            뷰 객체
	 * @return ShapeSelection
	 */
	public synchronized ShapeSelection getSelection(SimplePoint pt, GraphicView v) {
		Log.d(TAG, "getSelection() called. layer count : " + layers.length);

		Transform2D trans = v.transformerReference();
		SimplePoint decompt = new SimplePoint(pt.x, pt.y);
		if (trans != null)
			trans.inverse(decompt);

		// Only selection marks are hit-tested here. A hit is dropped when its object's layer is
		// hidden in this view.
		ShapeSelection ss = (ShapeSelection) layers[layers.length - 1].getObject(decompt, pt, trans);
		return (ss == null || !isVisible(v, getLayerIndexForShape(ss.getObject()))) ? null : ss;
	}

	/**
	 * 해당 도형 객체를 가진 레이어의 색인을 반환한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return int
	 */
	public final synchronized int getLayerIndexForShape(ShapeObject so) {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		if (op == null || so.getShapeObjectBag() != this)
			throw new IllegalArgumentException("The object is not in this model");
		return op.layer.getIndex();
	}

	// Sets the selection flag on shape object (no direct selection is allowed)
	private synchronized void setSelectionAttribute(ShapeObject so, ShapeSelection sh) {
		so.setAttribute("$Selection", sh);
	}

	/**
	 * 도형 객체의 선택 여부를 설정한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param v
	 *            TRUE면 선택
	 * @param redraw
	 *            TRUE면 화면 출력을 다시 한다.
	 */
	public synchronized void setSelected(ShapeObject so, boolean v, boolean redraw) {
		if (so == null)
			throw new IllegalArgumentException("Object cannot be null");
		if (!checkObject(so))
			throw new IllegalArgumentException("The object is not in this model");

		ShapeSelection s = getSelection(so);
		if (v) {
			// selects the object
			if (s != null)
				return;
			if (!getSelectionFlag(so))
				return;
			// The selection mark comes from the configured factory first, then from this model if
			// it is a factory, and last from the object itself.
			if (selectionFactory != null)
				s = selectionFactory.makeSelection(so);
			if (s == null && this instanceof ShapeSelectionFactory)
				s = ((ShapeSelectionFactory) this).makeSelection(so);
			if (s == null)
				s = so.createSelection();
			setSelectionAttribute(so, s);
			addObject(s, layers.length - 1, false);
			if (redraw)
				redrawObject(s);
		} else {
			if (s == null)
				return;
			// Deselection removes the mark from the selection layer and clears the attribute. The
			// object itself stays on its layer.
			layers[layers.length - 1].removeObject(s);
			setSelectionAttribute(so, null);
			if (redraw)
				redrawObject(s);
		}

		// A selection still waiting from an earlier call is reported before it is replaced. Within
		// a selecting batch, every object but the last is therefore reported as the next one
		// arrives.
		if (deferredSelection != null)
			selectionChanged(deferredSelection);

		// While the selecting flag is set, the report for this object waits in deferredSelection
		// until setSelectingFlag(false).
		if (selectingFlag)
			deferredSelection = so;
		else {
			deferredSelection = null;
			selectionChanged(so);
		}
	}

	// End of shape management

	// Methods dealing with the layers
	/**
	 * 레이어를 생성합니다.
	 * 
	 * @param index
	 *            레이어 인덱스
	 * @return GraphicLayer
	 */
	protected GraphicLayer createLayer(int index) {
		return new GraphicLayer(this, index, layerSize, maxInList);
	}

	/**
	 * 지정된 인덱스의 레이어를 반환한다.
	 * 
	 * @param index
	 *            레이어 인덱스
	 * @return GraphicLayer
	 */
	public final synchronized GraphicLayer getLayer(int index) {
		if (index < 0 || index >= layers.length)
			throw new IllegalArgumentException("There is no layer matching");
		return layers[index];
	}

	/**
	 * 레이어 이름을 사용하여 레이어를 반환한다.
	 * 
	 * @param name
	 *            레이어 이름
	 * @return GraphicLayer
	 */
	public synchronized GraphicLayer getLayer(String name) {
		int size = layers.length;
		for (int i = 0; i < size; i++) {
			String s = layers[i].getName();
			if (s != null && s.equals(name))
				return layers[i];
		}
		return null;
	}

	/**
	 * 도형 객체가 보이는 상태인지 반환한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return boolean
	 */
	public synchronized boolean isVisible(ShapeObject so) {
		return so.isVisible();
	}

	/**
	 * 레이어가 활성화 보이기 상태인지 반환한다.
	 * 
	 * @param layer
	 *            레이어 인덱스
	 * @return boolean
	 */
	public synchronized boolean isVisible(int layer) {
		if (layer < 0 || layer >= layers.length)
			throw new IllegalArgumentException("There is no layer matching");
		return layers[layer].isVisible();
	}

	/**
	 * 뷰를 기준으로 도형 객체가 화면에 보이는지 반환한다.
	 * 
	 * @param so
	 *            타겟 도형 객체
	 * @param v
	 *            타겟 뷰
	 * @return boolean
	 */
	public synchronized boolean isVisible(ShapeObject so, GraphicView v) {
		// hide only if the "shape object bag" is yours.
		return !so.isVisible() || so.getShapeObjectBag() != this ? so.isVisible() : isVisible(v, so.getIndex());
	}

	/**
	 * 뷰를 기준으로 레이어가 화면에 보이는지 반환한다.
	 * 
	 * @param v
	 *            타겟 뷰
	 * @param i
	 *            레이어 인덱스
	 * @return boolean
	 */
	public synchronized boolean isVisible(GraphicView v, int i) {
		if (i < 0 || i >= layers.length)
			throw new IllegalArgumentException("There is no layer matching");
		// A layer is shown in a view only when it is visible overall and in that view.
		return isVisible(i) && layers[i].isVisible(v);
	}

	/**
	 * 뷰를 모델에 등록한다.
	 * 
	 * @param v
	 *            GraphicView
	 */
	final void addView(GraphicView v) {
		if (views == null)
			views = new Vector(2);
		synchronized (views) {
			views.add(v);
			// The view is sized for every slot, including the selection layer.
			v.resetVisibility(layers.length);
		}
	}

	final void notifyObjectRemoved(ShapeObject so) {
		objectRemoved(so);
	}

	// If you override this method, you must call super.objectRemoved(so)
	/**
	 * 도형 객체가 삭제되었다면 속성들을 삭제한다.
	 * 
	 * @param so
	 *            도형 객체
	 */
	protected synchronized void objectRemoved(ShapeObject so) {
		// The bag is cleared first. A touched object is then dropped on the next event, and the
		// object can be added to a model again.
		so.setShapeObjectBag(null);
		so.removeAttribute("$Selection");
		so.removeAttribute("$ObjectProperty");
	}

	/**
	 * 레이어의 개수를 반환한다.
	 * 
	 * @return int
	 */
	public synchronized int countLayer() {
		// Indexes 0 to countLayer() - 1 are user layers. countLayer() itself is the selection
		// layer.
		return layers.length - 1; // Do not count last layer (selection layer)
	}

	/**
	 * 현재 활성화된 위치의 레이어에 도형 객체를 추가한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param where
	 *            추가할 위치
	 * @param redraw
	 *            TRUE면 화면 출력을 다시 한다.
	 */
	public void addObject(ShapeObject so, int where, boolean redraw) {
		if (so == null)
			throw new IllegalArgumentException("Object cannot be null");
		if (so.getShapeObjectBag() != null)
			throw new IllegalArgumentException("Object is already in a bag.");

		boolean rc = false;
		synchronized (this) {
			if (so instanceof ShapeSelection) {
				// force selection only object on the last layer
				where = layers.length - 1;
			} else {
				if (where < 0)
					where = 0;
				if (where >= layers.length - 1) {
					// A layer index at or beyond the selection slot grows the array. Afterwards
					// where is a user layer, and the selection layer sits above it.
					ensureLayerCapacity(where + 1);
				}
			}
			// The property is attached before the layer receives the object. The layer and later
			// lookups then find the owning layer through it.
			ShapeObjectProperty op = createObjectProperty(so);
			so.setShapeObjectBag(this);

			so.setIndex(where);
			// An object without its own paint takes the paint of its target layer.
			if (so.getPaint() == null)
				so.setPaint(layers[where].getPaint());

			so.setAttribute("$ObjectProperty", op);

			GraphicLayer sl = layers[where];
			ShapeObjectProperty op2 = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
			if (op2 == null || so.getShapeObjectBag() != this)
				Log.d(TAG, "The object is not in this model");
			else {
				op2.layer = sl;
			}

			layers[where].addObject(so);

			String s = so.getName();
			if (s != null)
				setObjectName(so, s);
			if (redraw)
				redrawObject(so);
			// Adding a selection mark is not a content change, so only objects placed on user
			// layers fire change type 1.
			rc = where != layers.length - 1;
		}
		if (rc)
			fireObjectChange(1);
	}

	/**
	 * 선택된 도형 객체를 전부 삭제한다.
	 * 
	 * @param redraw
	 *            TRUE면 화면 다시 그리기를 한다.
	 */
	public synchronized void removeAllSelection(boolean redraw) {
		boolean of = getObjectChangeFlag();
		setObjectChangeFlag(false);
		if (redraw)
			startRedraw();
		try {
			// Owners of the selected marks are collected first. Removing an object deselects it,
			// which changes the selection layer being walked.
			ShapeObjectContainer owners = new ShapeObjectContainer(100);
			ShapeIterator it = getAllSelection();
			while (it.hasNext()) {
				ShapeSelection s = (ShapeSelection) it.next();
				owners.addElement(s.getObject());
			}
			it = owners.elements();
			while (it.hasNext()) {
				ShapeObject sn = it.next();
				// An object that has already left this model by the time it comes up is skipped.
				if (sn.getShapeObjectBag() == this)
					removeObject(sn, redraw);
			}
		} finally {
			setObjectChangeFlag(of);
			if (redraw)
				redrawAllView();
		}
	}

	/**
	 * 도형 객체의 속성 객체를 만든다.
	 * 
	 * @param so
	 *            도형 객체
	 * @return ShapeObjectProperty
	 */
	public ShapeObjectProperty createObjectProperty(ShapeObject so) {
		return new ShapeObjectProperty();
	}

	// This is a convenience method, and does not require graphics context,
	// because a similar clip step will be performed by redraw on all views
	// affected
	@Override
	public synchronized void redrawObject(ShapeObject so) {
		startRedraw();
		try {
			invalidateRegion(so);
		} finally {
			redrawAllView();
		}
	}

	// Ends a redraw begun by startRedraw(); the views are redrawn when the outermost one ends
	public synchronized void redrawAllView() {
		// redrawAllView without a matching startRedraw is logged and otherwise ignored.
		if (redrawDepth == 0)
			Log.d(TAG, "model.redrawAllView without startRedraw");
		if (redrawDepth != 0) {
			redrawDepth--;
			// Only the end of the outermost redraw repaints the views. Nested calls just unwind
			// the depth.
			if (redrawDepth == 0) {
				Iterator it = getAllView();
				while (it.hasNext()) {
					GraphicView v = (GraphicView) it.next();
					v.redrawAllView();
				}
			}
		}
	}

	/**
	 * Current redrawDepth check
	 * 
	 * @return boolean
	 */
	public synchronized boolean isInvalidating() {
		return redrawDepth != 0;
	}

	/**
	 * Starts a redraw; the regions of all views are cleared when the outermost redraw starts.
	 */
	public synchronized void startRedraw() {
		redrawDepth++;
		if (redrawDepth == 0)
			Log.d(TAG, "Error in GraphicModel : no startRedraw()");


		// View regions are emptied only when the outermost redraw starts. Invalidations from
		// nested calls then gather into one repaint.
		if (redrawDepth == 1) {
			// Clear views
			Iterator it = getAllView();
			while (it.hasNext()) {
				GraphicView v = (GraphicView) it.next();
				v.getRegion().empty();
			}
		}
	}

	/**
	 * Applies the processing to the object and reindexes it.
	 * 
	 * @param object
	 *            ShapeObject
	 * @param shapeProcessing
	 *            SO을 인자로 받아 처리할 수 있는 객체
	 * @param argument
	 *            사용자 객체
	 * @param redraw
	 *            TRUE면 화면 다시 그리기를 한다.
	 */
	@Override
	public void processObject(ShapeObject object, ShapeProcessing shapeProcessing, Object argument, boolean redraw) {
		int option = 0;
		synchronized (this) {
			if (redraw)
				startRedraw();
			try {
				boolean visibilityInitial = object.isVisible();
				SimpleRectangle r1 = object.getMBR(null);
				// Removal and re-adding bracket the processing, because proceed may change the
				// object's bounds.
				removeFromIndex(object, redraw); // Remove object from index so
													// that it may be reindexed
													// correctly
				shapeProcessing.proceed(object, argument); // Process object
				addToIndex(object, redraw); // Add the object
				SimpleRectangle r2 = object.getMBR(null);

				// Process object changes
				if (visibilityInitial != object.isVisible())
					option |= 8;
				if (r1.width != r2.width || r1.height != r2.height || r1.x != r2.x || r1.y != r2.y)
					option |= 4;
			} finally {
				if (redraw)
					redrawAllView();
			}
		}
		if (option != 0)
			fireObjectChange(option);
	}

	// Document change relative to one object
	/**
	 * 도형 객체를 이동한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param dx
	 *            이동할 x축 좌표
	 * @param dy
	 *            이동할 y축 좌표
	 * @param redraw
	 *            TRUE면 화면을 다시 그린다.
	 */
	@Override
	public void moveObject(ShapeObject so, float dx, float dy, boolean redraw) {
		synchronized (this) {
			if (so == null)
				throw new IllegalArgumentException("Object cannot be null");
			if (redraw)
				startRedraw();
			try {
				removeFromIndex(so, redraw);
				so.translate(dx, dy);
				addToIndex(so, redraw);
			} finally {
				if (redraw)
					redrawAllView();
			}
		}
		fireObjectChange(4);
	}

	/**
	 * Redraw the views associated with this model in the given region
	 * 
	 * 모든, 도형 객체를 특정 관심영역(MBR기반)에다가 출력한다.
	 * 
	 * @param region
	 *            다시 그릴 영역
	 */
	@Override
	public synchronized void redrawRegion(BoundedRegion region) {
		startRedraw();
		try {
			Enumeration e = region.iterator();
			while (e.hasMoreElements()) {
				SimpleRectangle main = (SimpleRectangle) e.nextElement();
				invalidateRegion(main);

			}
		} finally {
			redrawAllView();
		}
	}

	public void removeObject(int index, int recNo, boolean redraw) {
		// This looks the object up by its GID in the given layer. Nothing happens when no object
		// matches.
		ShapeObject so = layers[index].getObjectWithGID(recNo);
		if (so != null)
			removeObject(so, redraw);
	}

	/**
	 * 도형 객체를 삭제한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param redraw
	 *            TRUE면 화면을 다시 그린다.
	 */
	@Override
	public void removeObject(ShapeObject so, boolean redraw) {
		if (so == null)
			throw new IllegalArgumentException("Object cannot be null");
		// Selection marks cannot be removed through this method. They leave only through
		// deselection.
		if (so instanceof ShapeSelection)
			return;

		synchronized (this) {
			// The selection is read before deselecting, so its mark area can still be invalidated.
			ShapeSelection s = getSelection(so);
			if (redraw)
				startRedraw();
			try {
				if (redraw) {
					if (s != null)
						invalidateRegion(s);
					invalidateRegion(so);
				}
				// Deselection here does not redraw, because both regions were already invalidated
				// above.
				if (s != null)
					setSelected(so, false, false);
				int layer = so.getIndex();
				// The object is removed from the layer recorded in its own index.
				layers[layer].removeObject(so);
			} finally {
				if (redraw)
					redrawAllView();
			}
		}
		fireObjectChange(2);
	}

	/**
	 * 선택된 도형 객체를 크기를 조절한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param sr
	 *            새 위치와 크기
	 * @param redraw
	 *            TRUE면 다시 그리기를 한다.
	 */
	@Override
	public void resizeObject(ShapeObject so, SimpleRectangle sr, boolean redraw) {
		boolean bCheck = false;
		if (so != null) {
			synchronized (this) {
				if (redraw)
					startRedraw();
				try {
					removeFromIndex(so, redraw);
					so.move(sr.x, sr.y);
					so.setSize(sr.width, sr.height);
					addToIndex(so, redraw);
					bCheck = true;
				} finally {
					if (redraw)
						redrawAllView();
				}
			}
		}

		if (bCheck)
			fireObjectChange(4);
	}

	/**
	 * 해당 도형 객체의 이름을 설정한다.
	 * 
	 * @param so
	 *            도형 객체
	 * @param name
	 *            이름
	 * @return boolean TRUE면 성공적으로 처리 한 다는 것이다.
	 */
	@Override
	public synchronized boolean setObjectName(ShapeObject so, String name) {
		// Returning false means the name was not accepted. addObject calls this for every named
		// object.
		return false; // By default names are not allowed - a different manager
						// could allow that.
	}

	@Override
	public void storeObject(ShapeObjectBagReader reader, ShapeObject so, RawInputStream in, int layer) {
		addObject(so, layer, false);
	}

	// private methods
	private void ensureLayerCapacity(int where) {
		if (where >= layers.length) {
			int orig = layers.length;
			int nl = where + 1;
			GraphicLayer[] copy = layers;
			layers = new GraphicLayer[nl];

			for (int k = 0; k < orig; k++)
				layers[k] = copy[k];
			// The selection layer always stays in the last slot. With three slots (user layers 0
			// and 1, selection in 2) and a call with 5, nl is 6. The selection layer moves to slot
			// 5, and fresh user layers are created for slots 2 to 4. Views are then told the new
			// count of 6.
			layers[nl - 1] = layers[orig - 1];
			layers[nl - 1].setIndex(nl - 1);
			for (int k = orig - 1; k < nl - 1; k++)
				layers[k] = createLayer(k);
			Iterator it = getAllView();
			while (it.hasNext())
				((GraphicView) it.next()).ensureVisibilityCapacity(nl);
		}
	}

	public final Iterator getAllView() {
		if (views == null)
			views = new Vector(2);
		return views.iterator();
	}

	@Override
	public void addObject(ShapeObject so, boolean redraw) {
		// Objects go to whichever layer setCurrentLayer chose. Its index is not checked there, and
		// addObject clamps or grows it.
		addObject(so, currentLayer, redraw);
	}

	/**
	 * MotionEvent를 처리한다.
	 * 
	 * @param e
	 *            MotionEvent
	 * @param v
	 *            이벤트를 처리할 뷰
	 * @return boolean TRUE면 성공적으로 이벤트를 처리할 수 있다.
	 */
	public boolean processEvent(MotionEvent e, GraphicView v) {
		Log.d(TAG, "processEvent() called.");
		// Dispatchers are consulted only when no object's controller handled the event.
		return !dispatchToObjects(e, v) ? fireDispatcher(e, v) : true;
	}

	// To handle motion stuff, send the event to the object's controller
	protected boolean processMotionEvent(ShapeObject so, MotionEvent e, GraphicView v) {
		if (so != null) {
			ShapeObjectController soc = getObjectController(so);
			// Objects without a controller ignore motion events.
			if (soc != null)
				return soc.processMotionEvent(so, e, v);
		}
		return false;
	}

	private static void trimRegion(BoundedRegion reg) {
		// Past 32 rectangles, the region collapses to their single bounding rectangle. Region size
		// stays bounded, at the cost of repainting a larger area.
		if (reg.countObject() > 32) {
			SimpleRectangle mbr = reg.getMBR();
			reg.empty();
			reg.add(mbr);
		}
	}

	public synchronized void invalidateRegion(ShapeObject so) {
		SimpleRectangle bbox = new SimpleRectangle();
		Iterator it = getAllView();
		while (it.hasNext()) {
			GraphicView v = (GraphicView) it.next();
			if (isVisible(so, v)) {
				SimpleRectangle m = so.getMBR(v.transformerReference());
				Rect rc = v.getRect();
				// The view rectangle is placed at the origin with the view's size, because m is
				// already in view coordinates.
				bbox.setSize(rc.right - rc.left, rc.bottom - rc.top);

				if (bbox.intersects(m)) {
					// The object's area is clipped to the view before it is added to the view's
					// region.
					m.intersection(bbox);
					v.getRegion().add(m);
					trimRegion(v.getRegion());
				}
			}
		}
	}

	public synchronized void invalidateRegion(GraphicView view, SimpleRectangle r) {
		SimpleRectangle bbox = new SimpleRectangle();

		Transform2D trans = view.transformerReference();
		SimpleRectangle m = new SimpleRectangle(r);
		if (trans != null)
			trans.apply(m);

		Rect rc = view.getRect();
		bbox.setSize(rc.right - rc.left, rc.bottom - rc.top);
		// Unlike the per-object variant, the rectangle is added unclipped once it touches the
		// view.
		if (bbox.intersects(m)) {
			view.getRegion().add(m);
			trimRegion(view.getRegion());
		}
	}

	public synchronized void invalidateRegion(SimpleRectangle r) {
		SimpleRectangle bbox = new SimpleRectangle();

		Iterator it = getAllView();
		while (it.hasNext()) {
			GraphicView v = (GraphicView) it.next();
			Transform2D trans = v.transformerReference();
			SimpleRectangle m = new SimpleRectangle(r);
			if (trans != null)
				trans.apply(m);

			Rect rc = v.getRect();
			bbox.setSize(rc.right - rc.left, rc.bottom - rc.top);
			if (bbox.intersects(m)) {
				v.getRegion().add(m);
				trimRegion(v.getRegion());
			}
		}
	}

	protected boolean dispatchToObjects(MotionEvent e, GraphicView v) {
		Log.d(TAG, "dispatchToObjects() called.");

		// A touched object that has left the model is forgotten. objectRemoved clears its bag.
		if (touchedObject != null && touchedObject.getShapeObjectBag() == null)
			touchedObject = null;

		ShapeObject so = touchedObject;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchActive = true;
			touchX = e.getX();
			touchY = e.getY();
			// Only ACTION_DOWN hit-tests. Later moves go to the object picked here, even if the
			// pen leaves its area.
			touchedObject = getObject(new SimplePoint(touchX, touchY), v);
			
			Log.d(TAG, "getObject on ACTION_DOWN : " + touchedObject);

			so = touchedObject;
			break;
		case MotionEvent.ACTION_UP:
			if (touchActive) {
				touchActive = false;
				touchX = e.getX();
				touchY = e.getY();
				// The captured object in so still receives this ACTION_UP. Only later events lose
				// it.
				touchedObject = null;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			touchX = e.getX();
			touchY = e.getY();
			break;
		}
		}

		return so != null && processMotionEvent(so, e, v) ? true : false;
	}

}
