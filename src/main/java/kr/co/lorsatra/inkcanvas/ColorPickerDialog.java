/*
 * Shows a dialog of four colour grids and reports the colour the user taps, or drops a dragged
 * image onto. The colour lists and cell sizes are static: the constructor fills them only while no
 * shared instance exists, and each adapter reads its list by position. getInstance hands out one
 * shared dialog and builds a new one when the caller's context changes. Every pick runs
 * setSelectedColor, then setColor, which rotates a new colour into colorList_user and saves it
 * through the preferences, then the optional OnSelectedColorListener. onCreate must run before any
 * pick, because it assigns the preferences and the grid that setColor uses.
 */
package kr.co.lorsatra.inkcanvas;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import kr.co.lorsatra.powerpen.data.PowerPenPreference;
import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.v99.R;

public class ColorPickerDialog extends Dialog {

	private static final String TAG = "ColorPickerDialog";

	/**
	 * Cell sizes in pixels, cast down from getDimension's float. The colorList grid uses width and
	 * height, the bnw grid uses width_2 with the plain height, and the user and rainbow grids use
	 * both _2 values.
	 */
	static int colorGridColumnWidth;
	static int colorGridColumnHeight;
	static int colorGridColumnWidth_2;
	static int colorGridColumnHeight_2;

	/**
	 * Context from the latest construction. getInstance compares callers against it by reference,
	 * and every getView builds its new cells with it.
	 */
	static Context app;
	/**
	 * While this is non-null the constructor skips reseeding, so destroy() makes the next
	 * construction rebuild all lists and drop in-memory changes to colorList_user.
	 */
	public static ColorPickerDialog instance;

	/**
	 * Filled from colors_bnw with 11 entries, one per row of that table.
	 */
	static List<Integer> colorList_bnw = new ArrayList<Integer>();

	/**
	 * 132 entries, flattened row by row from an 11 by 12 table, so row r, column c sits at
	 * position r*12+c.
	 */
	static List<Integer> colorList = new ArrayList<Integer>();

	/**
	 * Starts with 9 entries. setColor never moves the first two; it removes index 2 and appends,
	 * so the size stays 9.
	 */
	static List<Integer> colorList_user = new ArrayList<Integer>();

	/**
	 * Kept as a field because setColor must notify this grid's adapter after changing
	 * colorList_user.
	 */
	GridView gridViewColors_user;


	/**
	 * Nine fixed entries; nothing shown here changes them after seeding.
	 */
	static List<Integer> colorList_rainbow = new ArrayList<Integer>();

	private PowerPen mPowerPen;
	/**
	 * Assigned in onCreate, so setColor fails if it is called before the dialog has been created.
	 */
	private PowerPenPreference mPref;
	/**
	 * Preview panel: cell drag listeners tint it on enter and reset it to white on exit, and
	 * show() resets it as well.
	 */
	private FrameLayout layoutColor;
	private ImageView colorBlack;
	private ImageView colorWhite;
	private ImageView colorEmpty1;
	private ImageView colorEmpty2;
	/**
	 * The draggable image; startDrag hides it, and the layout drag listener or show() makes it
	 * visible again.
	 */
	private ImageView myImage;
	
   private static final String IMAGEVIEW_TAG = "image_drop"; 
   
	/**
	 * Stays 0 until the first pick or an explicit setSelectedColor.
	 */
	int selectedColor;

	/**
	 * May be null; every pick path checks before calling it.
	 */
	OnSelectedColorListener onSelectedColorListener = null;

	private ColorPickerDialog(Context context) {
		super(context);
		app = context;

		// Sizes and lists are built only for the first instance, so a dialog made for a new
		// context reuses the existing static lists, including any colours already rotated into
		// colorList_user.
		if(instance == null)
		{
			colorGridColumnWidth = (int) app.getResources().getDimension(R.dimen.grid_color_picker_cell_min_width);
			colorGridColumnHeight = (int) app.getResources().getDimension(R.dimen.grid_color_picker_cell_min_height);

			colorGridColumnWidth_2 = (int) app.getResources().getDimension(R.dimen.grid_color_picker_cell_min_width_2);
			colorGridColumnHeight_2 = (int) app.getResources().getDimension(R.dimen.grid_color_picker_cell_min_height_2);

			int[][] colors_bnw = {{0xffeaeaea},{0xffd5d5d5},{0xffbfbfbf},{0xffaaaaaa},{0xff959595},{0xff808080},{0xff6a6a6a},{0xff555555},{0xff404040},{0xff2b2b2b},{0xff151515}};
			colorList_bnw = new ArrayList<Integer>();
			for (int i = 0; i < colors_bnw.length; i++) {
				for (int j = 0; j < colors_bnw[i].length; j++) {
					colorList_bnw.add(colors_bnw[i][j]);
				}
			}

			// Packed colour ints written as signed decimals. The nested loops flatten them row by
			// row; for example, row 2, column 0 lands at position 24.
			int[][] colors = {{-8235	,-2859	,-655403	,-2097195	,-2752545	,-2752524	,-2755073	,-2760705	,-2107905	,-731649	,-10785	,-10764	},
					{-16470	,-5462	,-1376342	,-4194390	,-5570625	,-5570582	,-5575937	,-5586945	,-4216065	,-1398017	,-21825	,-21782	},
					{-24704	,-8320	,-2031744	,-6226048	,-8323169	,-8323105	,-8331009	,-8347393	,-6323969	,-2129665	,-32609	,-32545	},
					{-32939	,-11179	,-2752683	,-8323243	,-11141249	,-11141164	,-11151873	,-11173633	,-8432129	,-2861569	,-43649	,-43564	},
					{-41173	,-13781	,-3408085	,-10420437	,-13893793	,-13893686	,-13906945	,-13934337	,-10540033	,-3527681	,-54433	,-54326	},
					{-49408	,-16640	,-4129024	,-12517632	,-16711873	,-16711745	,-16727809	,-16760577	,-12648193	,-4259585	,-65473	,-65345	},
					{-2804480	,-2777344	,-6236928	,-13249280	,-16722635	,-16722529	,-16736043	,-16763435	,-13303595	,-6356779	,-2817995	,-2817889	},
					{-5625344	,-5603584	,-8345088	,-13915648	,-16733654	,-16733569	,-16744278	,-16766038	,-14024534	,-8453974	,-5636054	,-5635969	},
					{-8380416	,-8364032	,-10452992	,-14647296	,-16744416	,-16744352	,-16752512	,-16768896	,-14679936	,-10485632	,-8388576	,-8388512	},
					{-11201280	,-11190272	,-12561152	,-15379200	,-16755435	,-16755392	,-16760747	,-16771755	,-15400875	,-12582827	,-11206635	,-11206592	},
					{-13956352	,-13950976	,-14669056	,-16045312	,-16766197	,-16766176	,-16768981	,-16774357	,-16056277	,-14680021	,-13959157	,-13959136	}};
			colorList = new ArrayList<Integer>();
			for (int i = 0; i < colors.length; i++) {
				for (int j = 0; j < colors[i].length; j++) {
					colorList.add(colors[i][j]);	
				}	
			}

			// The first two entries stay in place under setColor; the remaining seven are the ones
			// that get rotated out.
			int[][] colors_user = {{0xffffffff,0x00ffffff,0xffff0000,0xffffd700,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xffff00ff}};
			colorList_user = new ArrayList<Integer>();
			for (int i = 0; i < colors_user.length; i++) {
				for (int j = 0; j < colors_user[i].length; j++) {
					colorList_user.add(colors_user[i][j]);
				}
			}

			int[][] colors_rainbow = {{0xff000000,0x00ffffff,0xffff0000,0xffffd700,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xffff00ff}};
			colorList_rainbow = new ArrayList<Integer>();
			for (int i = 0; i < colors_rainbow.length; i++) {
				for (int j = 0; j < colors_rainbow[i].length; j++) {
					colorList_rainbow.add(colors_rainbow[i][j]);
				}
			}
		}

		// Every construction becomes the shared instance, even when the reseeding above was
		// skipped.
		instance = this;

	}

	/**
	 * Stored on this dialog only, so after getInstance builds a new dialog the caller must set the
	 * listener again.
	 */
	public void setOnSelectedColorListener(OnSelectedColorListener listener) {

		this.onSelectedColorListener = listener;

	}

	/**
	 * Compares contexts by reference, so a different Context object always causes a rebuild. The
	 * new dialog's onCreate runs on its first show.
	 */
	public static ColorPickerDialog getInstance(Context context) {

		if (instance == null) {
			instance = new ColorPickerDialog(context);
		}
		else if(context != app)
		{
			instance = new ColorPickerDialog(context);
		}

		return instance;

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is set, so this call
		// must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_picker);

		LinearLayout layout = (LinearLayout) findViewById(R.id.colorpicker_layout);
		// The outer layout's listener only hides and restores myImage; the colour handling happens
		// in each cell's own listener.
		layout.setOnDragListener(onDrag);
		
		// Casts the application object to PowerPen, which throws ClassCastException if the
		// application is of another class.
		mPowerPen = (PowerPen) app.getApplicationContext();
		mPref = mPowerPen.getPreferences();

		layoutColor = (FrameLayout) findViewById(R.id.layout_color);	
		myImage = (ImageView) findViewById(R.id.image);
		// startDrag calls getTag().toString(), so this tag must be set before any touch reaches
		// the image.
		myImage.setTag(IMAGEVIEW_TAG); 	
		myImage.setOnTouchListener(new MyClickListener());

		// Each grid pairs an adapter with a click listener that read the same static list, so a
		// position indexes the same colour in both.
		GridView gridViewColors_bnw = (GridView) findViewById(R.id.gridViewColors_bnw);
		gridViewColors_bnw.setAdapter(new ListAdapterClass_bnw());
		gridViewColors_bnw.setOnItemClickListener(new OnItemClickListenerClass_bnw());

		GridView gridViewColors = (GridView) findViewById(R.id.gridViewColors);
		gridViewColors.setAdapter(new ListAdapterClass());
		gridViewColors.setOnItemClickListener(new OnItemClickListenerClass());

		gridViewColors_user = (GridView) findViewById(R.id.gridViewColors_user);
		gridViewColors_user.setAdapter(new ListAdapterClass_user());
		gridViewColors_user.setOnItemClickListener(new OnItemClickListenerClass_user());

		GridView gridViewColors_rainbow = (GridView) findViewById(R.id.gridViewColors_rainbow);
		gridViewColors_rainbow.setAdapter(new ListAdapterClass_rainbow());
		gridViewColors_rainbow.setOnItemClickListener(new OnItemClickListenerClass_rainbow());

	}

	/**
	 * Only clears the shared reference; it neither dismisses this dialog nor clears the lists.
	 */
	public void destroy() {

		if (instance != null)
			instance = null;

	}

	@Override
	public void show() {

		// Dialog.show creates the dialog on its first call, and layoutColor and myImage are
		// assigned in onCreate, so both resets must come after super.show().
		super.show();
		layoutColor.setBackgroundColor(Color.WHITE);
		myImage.setVisibility(View.VISIBLE);
		
	}	

	public int getSelectedColor() {

		return selectedColor;

	}

	/**
	 * Only stores the value; persisting and notifying are done separately by setColor and the pick
	 * handlers.
	 */
	public void setSelectedColor(int selectedColor) {

		this.selectedColor = selectedColor;

	}


	/**
	 * Adapter for the 132-cell grid. Its observable receives registrations from the GridView, but
	 * only the user adapter's observable is ever notified, by setColor.
	 */
	class ListAdapterClass implements ListAdapter
	{

		private final DataSetObservable mDataSetObservable = new DataSetObservable();

		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.registerObserver(observer);               
		}
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);    
		} 

		public int getCount() {

			return colorList.size();

		}

		public Object getItem(int position) {

			return colorList.get(position);

		}

		public long getItemId(int position) {

			// Every item reports id 0, and hasStableIds returns false to match.
			return 0;

		}

		public boolean hasStableIds() {

			return false;

		}

		/**
		 * Only new cells get layout params; a recycled cell keeps the ones it was given when it
		 * was created.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View imageView;

			if(convertView == null)
			{
				imageView = new ImageView(app);
				imageView.setLayoutParams(new GridView.LayoutParams(colorGridColumnWidth, colorGridColumnHeight)); 
			}
			else
			{
				imageView = convertView;
			}

			// Colour and drag listener are reassigned on every bind, because a recycled cell may
			// still carry another position's colour and listener.
			imageView.setBackgroundColor(colorList.get(position));
			
			imageView.setId(position);
			// Final copy, so the listener acts on the position this cell was bound to rather than
			// one from a later reuse.
			final int getPos = position;
			
			// Returning true for ACTION_DRAG_STARTED tells the framework this cell wants the rest
			// of the drag's events. ACTION_DRAG_ENDED and other unlisted actions fall to the
			// default case and return false.
			imageView.setOnDragListener(new View.OnDragListener() { 

				  public boolean onDrag(View v, DragEvent event) {

				      boolean result = true;
				      final int action = event.getAction(); 

				      switch(action) {

				         //드랍을 시작하면 액션이 여기로 들어온다. 

				         case DragEvent.ACTION_DRAG_STARTED: 
				         case DragEvent.ACTION_DRAG_LOCATION: 

				          break; 

				         //드래그된 아이템이 드랍존에 들어오면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_ENTERED: 

				        	layoutColor.setBackgroundColor(colorList.get(getPos));
				          break; 

				          //드래그된 아이템이 드랍존을 빠져나가면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_EXITED: 

				        	layoutColor.setBackgroundColor(Color.WHITE);
				          break; 

				          //드래그된 아이템이 드랍되면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DROP: 

				           // A drop runs the same three steps as a tap but leaves the dialog open.
				           setSelectedColor(colorList.get(getPos));
				           setColor(colorList.get(getPos));
				           
				           if (onSelectedColorListener != null) {
								onSelectedColorListener.onSelectdColor(colorList.get(getPos));
				           }
				           break; 

				              default: result = false; break; 
				      } 

				      return result; 

				  } 

				});
			
			return imageView;

		}

		public int getItemViewType(int position) {

			return 0;

		}

		public int getViewTypeCount() {

			return 1;

		}

		public boolean isEmpty() {

			// Returns false whatever the list size; the seeded list holds 132 entries.
			return false;

		}

		public boolean areAllItemsEnabled() {

			return true;

		}

		public boolean isEnabled(int position) {

			return true;

		}



	}

	/**
	 * Tap handler for the 132-cell grid: picks, records via setColor, notifies, then dismisses.
	 */
	class OnItemClickListenerClass implements OnItemClickListener
	{

		/**
		 * Refers to the enclosing dialog, so these calls act on the same object as the unqualified
		 * setColor below.
		 */
		ColorPickerDialog parentInstance = ColorPickerDialog.this;

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			parentInstance.setSelectedColor(colorList.get(position));			
			setColor(parentInstance.getSelectedColor());
			if (onSelectedColorListener != null) {
				onSelectedColorListener.onSelectdColor(parentInstance.getSelectedColor());
			}

			parentInstance.dismiss();
		}

		public OnItemClickListenerClass() {}

	}


	/**
	 * Same behaviour as the 132-cell adapter, but reads colorList_bnw and sizes cells differently.
	 */
	class ListAdapterClass_bnw implements ListAdapter
	{

		private final DataSetObservable mDataSetObservable = new DataSetObservable();

		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.registerObserver(observer);               
		}
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);    
		} 

		public int getCount() {

			return colorList_bnw.size();

		}

		public Object getItem(int position) {

			return colorList_bnw.get(position);

		}

		public long getItemId(int position) {

			return 0;

		}

		public boolean hasStableIds() {

			return false;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View imageView;

			if(convertView == null)
			{
				imageView = new ImageView(app);
				// Mixes width_2 with the plain height, unlike the other three grids.
				imageView.setLayoutParams(new GridView.LayoutParams(colorGridColumnWidth_2, colorGridColumnHeight)); 
			}
			else
			{
				imageView = convertView;
			}

			imageView.setBackgroundColor(colorList_bnw.get(position));
			imageView.setId(position);

			final int getPos = position;
			
			imageView.setOnDragListener(new View.OnDragListener() { 

				  public boolean onDrag(View v, DragEvent event) {

				      boolean result = true;
				      final int action = event.getAction(); 

				      switch(action) {

				         //드랍을 시작하면 액션이 여기로 들어온다. 

				         case DragEvent.ACTION_DRAG_STARTED: 
				         case DragEvent.ACTION_DRAG_LOCATION: 

				          break; 

				         //드래그된 아이템이 드랍존에 들어오면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_ENTERED: 

				        	layoutColor.setBackgroundColor(colorList_bnw.get(getPos));
				          break; 

				          //드래그된 아이템이 드랍존을 빠져나가면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_EXITED: 

				        	layoutColor.setBackgroundColor(Color.WHITE);
				          break; 

				          //드래그된 아이템이 드랍되면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DROP: 

				           setSelectedColor(colorList_bnw.get(getPos));
				           setColor(colorList_bnw.get(getPos));
				           
				           if (onSelectedColorListener != null) {
								onSelectedColorListener.onSelectdColor(colorList_bnw.get(getPos));
				           }
				           break; 

				              default: result = false; break; 
				      } 

				      return result; 

				  } 

				});
			
			return imageView;

		}

		public int getItemViewType(int position) {

			return 0;

		}

		public int getViewTypeCount() {

			return 1;

		}

		public boolean isEmpty() {

			return false;

		}

		public boolean areAllItemsEnabled() {

			return true;

		}

		public boolean isEnabled(int position) {

			return true;

		}



	}

	/**
	 * Tap handler for the bnw grid; same steps and dismissal as the others.
	 */
	class OnItemClickListenerClass_bnw implements OnItemClickListener
	{

		ColorPickerDialog parentInstance = ColorPickerDialog.this;

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			parentInstance.setSelectedColor(colorList_bnw.get(position));
			setColor(parentInstance.getSelectedColor());

			if (onSelectedColorListener != null) {
				onSelectedColorListener.onSelectdColor(parentInstance.getSelectedColor());
			}
			parentInstance.dismiss();
		}

		public OnItemClickListenerClass_bnw() {}

	}


	/**
	 * Adapter for the fixed nine-entry list, with cells sized from both _2 values.
	 */
	class ListAdapterClass_rainbow implements ListAdapter
	{

		private final DataSetObservable mDataSetObservable = new DataSetObservable();

		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.registerObserver(observer);               
		}
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);    
		} 

		public int getCount() {

			return colorList_rainbow.size();

		}

		public Object getItem(int position) {

			return colorList_rainbow.get(position);

		}

		public long getItemId(int position) {

			return 0;

		}

		public boolean hasStableIds() {

			return false;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View imageView;

			if(convertView == null)
			{
				imageView = new ImageView(app);
				imageView.setLayoutParams(new GridView.LayoutParams(colorGridColumnWidth_2, colorGridColumnHeight_2)); 
			}
			else
			{
				imageView = convertView;
			}

			imageView.setBackgroundColor(colorList_rainbow.get(position));
			imageView.setId(position);
			
			final int getPos = position;
			
			imageView.setOnDragListener(new View.OnDragListener() { 

				  public boolean onDrag(View v, DragEvent event) {

				      boolean result = true;
				      final int action = event.getAction(); 

				      switch(action) {

				         //드랍을 시작하면 액션이 여기로 들어온다. 

				         case DragEvent.ACTION_DRAG_STARTED: 
				         case DragEvent.ACTION_DRAG_LOCATION: 

				          break; 

				         //드래그된 아이템이 드랍존에 들어오면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_ENTERED: 

				        	layoutColor.setBackgroundColor(colorList_rainbow.get(getPos));
				          break; 

				          //드래그된 아이템이 드랍존을 빠져나가면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_EXITED: 

				        	layoutColor.setBackgroundColor(Color.WHITE);
				          break; 

				          //드래그된 아이템이 드랍되면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DROP: 

				           setSelectedColor(colorList_rainbow.get(getPos));
				           setColor(colorList_rainbow.get(getPos));
				           
				           if (onSelectedColorListener != null) {
								onSelectedColorListener.onSelectdColor(colorList_rainbow.get(getPos));
				           }
				           break; 

				              default: result = false; break; 
				      } 

				      return result; 

				  } 

				});
			
			return imageView;

		}

		public int getItemViewType(int position) {

			return 0;

		}

		public int getViewTypeCount() {

			return 1;

		}

		public boolean isEmpty() {

			return false;

		}

		public boolean areAllItemsEnabled() {

			return true;

		}

		public boolean isEnabled(int position) {

			return true;

		}



	}

	/**
	 * Tap handler for the rainbow grid.
	 */
	class OnItemClickListenerClass_rainbow implements OnItemClickListener
	{

		ColorPickerDialog parentInstance = ColorPickerDialog.this;

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			parentInstance.setSelectedColor(colorList_rainbow.get(position));
			setColor(parentInstance.getSelectedColor());
			if (onSelectedColorListener != null) {
				onSelectedColorListener.onSelectdColor(parentInstance.getSelectedColor());
			}
			parentInstance.dismiss();
		}

		public OnItemClickListenerClass_rainbow() {}

	}

	/**
	 * Adapter for colorList_user; setColor notifies its observable so the GridView redraws after a
	 * rotation.
	 */
	class ListAdapterClass_user implements ListAdapter
	{

		private final DataSetObservable mDataSetObservable = new DataSetObservable();

		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.registerObserver(observer);               
		}
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);    
		} 

		public int getCount() {

			return colorList_user.size();

		}

		public Object getItem(int position) {

			return colorList_user.get(position);

		}

		public long getItemId(int position) {

			return 0;

		}

		public boolean hasStableIds() {

			return false;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View imageView;

			if(convertView == null)
			{
				imageView = new ImageView(app);
				imageView.setLayoutParams(new GridView.LayoutParams(colorGridColumnWidth_2, colorGridColumnHeight_2)); 
			}
			else
			{
				imageView = convertView;
			}

			// Reads the live list, so after a rotation each position shows the colour that moved
			// into it.
			imageView.setBackgroundColor(colorList_user.get(position));
			imageView.setId(position);
			
			final int getPos = position;
			
			imageView.setOnDragListener(new View.OnDragListener() { 

				  public boolean onDrag(View v, DragEvent event) {

				      boolean result = true;
				      final int action = event.getAction(); 

				      switch(action) {

				         //드랍을 시작하면 액션이 여기로 들어온다. 

				         case DragEvent.ACTION_DRAG_STARTED: 
				         case DragEvent.ACTION_DRAG_LOCATION: 

				          break; 

				         //드래그된 아이템이 드랍존에 들어오면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_ENTERED: 

				        	layoutColor.setBackgroundColor(colorList_user.get(getPos));
				          break; 

				          //드래그된 아이템이 드랍존을 빠져나가면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DRAG_EXITED: 

				        	layoutColor.setBackgroundColor(Color.WHITE);
				          break; 

				          //드래그된 아이템이 드랍되면 액션이 여기로 들어옴 

				        case DragEvent.ACTION_DROP: 

				           // Dropping on one of these cells passes a colour already in the list,
				           // so setColor returns early and the order stays the same, while the
				           // listener is still told.
				           setSelectedColor(colorList_user.get(getPos));
				           setColor(colorList_user.get(getPos));
				           
				           if (onSelectedColorListener != null) {
								onSelectedColorListener.onSelectdColor(colorList_user.get(getPos));
				           }
				           break; 

				              default: result = false; break; 
				      } 

				      return result; 

				  } 

				});
			
			return imageView;

		}

		public int getItemViewType(int position) {

			return 0;

		}

		public int getViewTypeCount() {

			return 1;

		}

		public boolean isEmpty() {

			return false;

		}

		public boolean areAllItemsEnabled() {

			return true;

		}

		public boolean isEnabled(int position) {

			return true;

		}



	}

	/**
	 * Tap handler for the user grid; the tapped colour is already in the list, so setColor leaves
	 * it unchanged.
	 */
	class OnItemClickListenerClass_user implements OnItemClickListener
	{

		ColorPickerDialog parentInstance = ColorPickerDialog.this;

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			parentInstance.setSelectedColor(colorList_user.get(position));
			setColor(parentInstance.getSelectedColor());

			if (onSelectedColorListener != null) {
				onSelectedColorListener.onSelectdColor(parentInstance.getSelectedColor());
			}
			parentInstance.dismiss();
		}

		public OnItemClickListenerClass_user() {}

	}	


	/**
	 * Adds a colour to colorList_user unless it is already present, keeping the size fixed by
	 * dropping index 2. It needs at least three entries and a completed onCreate.
	 */
	public void setColor(int color)
	{
		for(int i =0; i<colorList_user.size(); i++)
		{
			// The Integer unboxes, so this compares colour values, not object identity.
			if(colorList_user.get(i) == color)
				return;
		}
		// Example: with the nine seeded entries, picking a new colour X removes the entry at index
		// 2, shifts indexes 3 to 8 down to 2 to 7, and puts X at index 8.
		colorList_user.remove(2);
		colorList_user.add(color);
		// Saves the whole list after every change.
		mPref.putColorPickerUser(app, colorList_user);		
		// the recent-colour grid shows the new order (a drop leaves the dialog open)
		((ListAdapterClass_user) gridViewColors_user.getAdapter()).mDataSetObservable.notifyChanged();
	}

	
	/**
	 * Set on the outer layout: it hides myImage while a drag is over the layout and shows it again
	 * on exit or drop. Unlike the cell listeners, it returns true for ACTION_DRAG_ENDED.
	 */
	public View.OnDragListener onDrag  = new View.OnDragListener() { 
		  public boolean onDrag(View v, DragEvent event) {
		      boolean result = true;
		      final int action = event.getAction(); 
		      switch(action) {
		         //드랍을 시작하면 액션이 여기로 들어온다. 
		         case DragEvent.ACTION_DRAG_STARTED: 
		         case DragEvent.ACTION_DRAG_LOCATION: 
		          break; 
		         //드래그된 아이템이 드랍존에 들어오면 액션이 여기로 들어옴 
		        case DragEvent.ACTION_DRAG_ENTERED: 
		        	myImage.setVisibility(View.INVISIBLE);
		          break; 
		          //드래그된 아이템이 드랍존을 빠져나가면 액션이 여기로 들어옴 
		        case DragEvent.ACTION_DRAG_EXITED: 
		        	myImage.setVisibility(View.VISIBLE);
		          break; 
		          //드래그된 아이템이 드랍되면 액션이 여기로 들어옴 
		       case DragEvent.ACTION_DROP: 
		        	myImage.setVisibility(View.VISIBLE);
		           break; 
		           //drag끝나면  이벤트가  여기로 들어옴. 
		        case DragEvent.ACTION_DRAG_ENDED: 
		        	break; 
		              default: result = false; break; 
		      } 
		      return result; 
		  } 
		};

		/**
		 * Same as onDrag, except that leaving sets myImage to GONE, so it also gives up its layout
		 * space, rather than making it visible again.
		 */
		public View.OnDragListener onDrag_empty  = new View.OnDragListener() { 
		  public boolean onDrag(View v, DragEvent event) {
		      boolean result = true;
		      final int action = event.getAction(); 
		      switch(action) {
		         //드랍을 시작하면 액션이 여기로 들어온다. 
		         case DragEvent.ACTION_DRAG_STARTED: 
		         case DragEvent.ACTION_DRAG_LOCATION: 
		          break; 
		         //드래그된 아이템이 드랍존에 들어오면 액션이 여기로 들어옴 
		        case DragEvent.ACTION_DRAG_ENTERED: 
		        	myImage.setVisibility(View.INVISIBLE);
		          break; 
		          //드래그된 아이템이 드랍존을 빠져나가면 액션이 여기로 들어옴 
		        case DragEvent.ACTION_DRAG_EXITED: 

		        	myImage.setVisibility(View.GONE);     		
		          break; 
		          //드래그된 아이템이 드랍되면 액션이 여기로 들어옴 
		       case DragEvent.ACTION_DROP: 
		        	myImage.setVisibility(View.VISIBLE);
		           break; 
		           //drag끝나면  이벤트가  여기로 들어옴. 
		        case DragEvent.ACTION_DRAG_ENDED: 
		        	break; 
		              default: result = false; break; 
		      } 
		      return result; 
		  } 
		};
	
    //색맟추기 이미지 터치 클릭시 rell 시작 부분 
   private void startDrag(View view) 
   { 
   //이미지뷰의 태그 메세지를 가져와서 클립보드에 쓰기 
       Item item = new ClipData.Item((CharSequence)view.getTag()); 
       // The clip carries the tag as plain text, with the tag also as its label; the cell
       // listeners shown act on drag position alone and never read it.
       String[]  mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN}; 
       ClipData data = new ClipData(view.getTag().toString(),mimeTypes, item); 
       DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view); 
       // Passes the dragged view as local state, with no flags, and the view itself as the shadow
       // source.
       view.startDrag(data, dragShadowBuilder, view , 0);	
       // Hides the source so only the shadow shows; the layout listener or show() restores it.
       view.setVisibility(View.INVISIBLE);
   } 


   //드래그할 이미지뷰 이벤튼 연결부분 
   private class MyClickListener  implements OnTouchListener
   { 
       @Override 
       public boolean onTouch(View view, MotionEvent motionEvent) 
       { 
           // The drag begins on the first finger contact, not on release.
           if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
         { 
        	   startDrag(view); 
         } 
           // Returns false so the touch is not consumed.
           return false; 
       } 
   }
   
}
