package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

/**
 * This class provide number picker.
 * 
 */
public class NumberPicker extends LinearLayout {
	
	private static final String TAG = "NumberPicker";

	/**
	 * Interface for a callback to be invoked when the value changed.
	 *
	 */
	public interface OnValueChangeListener {
		/**
		 * Called when the value of the picker changed.
		 * 
		 * @param picker
		 *            The picker whose value changed.
		 * @param oldVal
		 *            Old value.
		 * @param newVal
		 *            New value.
		 */
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}
	
	private static final String EMPTY = "0";
	/**
	 * These are the picker's own step directions, unrelated to MotionEvent.ACTION_UP used in the
	 * touch listener.
	 */
	private static final int ACTION_UP = 0;
	private static final int ACTION_DOWN = 1;
	
	private Context mContext;
	private EditText mEdit;
	private ImageButton mBtnDown;
	private ImageButton mBtnUp;
	private int mPosition;
	private String[] mData;
	private boolean mWrapSelectorWheel;
	private int mOldValue;
	private int mValue;
	private View mView;
	private int mSize;
	private int mMaxValue;
	private int mMinValue;
	private OnValueChangeListener mValueChangedListener; 
	
	
	/**
     * The callback used to indicate the user changes the value.
     * @param onValueChangeListener onValueChangeListener
     */
    public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
    	mValueChangedListener = onValueChangeListener;
    }
	
	/**
     * @param context The application environment.
     */
    public NumberPicker(Context context) {
        super(context);
        init(context);
    }

    /**
     * @param context The application environment.
     * @param attrs A collection of attributes.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	public void initValues() {
		mData= null;
		mSize = 0;
		mMaxValue = 0;
		mMinValue = 0;
		mOldValue = 0;
		mValue = 0;
		mPosition = 0;
		mWrapSelectorWheel = false;
	}
	
	public void init(Context context) {
		mContext = context;
		initValues();
		mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.number_picker, this);
		mEdit = (EditText)mView.findViewById(R.id.numberpicker_edit);
		mEdit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mEdit.requestFocus();
					mEdit.setFocusable(true);
                }
				// Returning false lets the EditText still handle the touch normally.
				return false;
			}
		});
		setEditText(Integer.toString(mMinValue));
		mBtnDown = (ImageButton)mView.findViewById(R.id.numberpicker_down);
		mBtnDown.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mBtnDown.requestFocus();
				changeData(ACTION_DOWN);
			}
		});
		mBtnUp = (ImageButton)mView.findViewById(R.id.numberpicker_up);
		mBtnUp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mBtnUp.requestFocus();
				changeData(ACTION_UP);
			}
		});
	}
	
    public void destroy() {
    }

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(!mEdit.hasFocus()) {
			Utils.hideKeypad(mContext, mEdit);
        }
	}

	private void changeData(int action) {
		// Typed text takes precedence over mValue. Unparseable text keeps the current value. A
		// typed value that differs re-aligns the position before stepping.
		int getEdit = mValue;
		try {
			getEdit = Integer.parseInt(mEdit.getText().toString());
		} catch(Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
		if(getEdit != mValue) {
			mValue = getEdit;
			checkPosition();
		}
		setEditText(getData(action));
		// The listener is called on every button press, even when the value did not change, for
		// example at an end without wrapping.
		if(mValueChangedListener != null) {
			mValueChangedListener.onValueChange(this, mOldValue, mValue);
		}		
    }
	
	/**
	 * Steps one entry. At either end it wraps only when mWrapSelectorWheel is set, otherwise it
	 * stays put. Example: 5 entries at position 0, DOWN with wrap gives position 4. With no
	 * entries the text becomes "0", and mValue and mOldValue are left as they were.
	 */
	private String getData(int action) {
		String str;
		if(mData == null) {
			str = EMPTY;
		} else if(mData.length <= 0) {
			str = EMPTY;
		} else {
		    if (action == ACTION_DOWN) {
    			if(mPosition > 0) {
    				mPosition--;
    			} else if(mWrapSelectorWheel == true) {
    				mPosition = mSize - 1;
    			}
		    } else {
    			if(mPosition < mSize - 1) {
    				mPosition++;
    			} else if(mWrapSelectorWheel == true) {
    				mPosition = 0;
    			}
		    }
			mOldValue = mValue;
			str = mData[mPosition];
			// Every entry must parse as an integer.
			mValue = Integer.parseInt(str);
		}
		return str;
	}
	
	private void setEditText(String str) {
		mEdit.setText(str);
	}

	public void setMaxLength(int max) {		
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(max);
		mEdit.setFilters(filterArray);
	}
	
	public void setImeOptions(int imeOptions) {
		mEdit.setImeOptions(imeOptions);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		mEdit.setOnEditorActionListener(l);
	}
	
	public EditText getEdit() {
		return mEdit;
	}
	
    /**
     * Returns the max value of the picker.
     * @return max value of the picker
     */
	public int getMaxValue() {
	    return mMaxValue;	
	}
	
    /**
     * Sets the max value of the picker.
     * @param maxValue maxValue
     */
	public void setMaxValue(int maxValue) {
		// Only stored here. The range the buttons use comes from the displayed values.
		mMaxValue = maxValue;
	}

    /**
     * Returns the min value of the picker.
     * @return min value of the picker
     */
	public int getMinValue() {
	    return mMinValue;	
	}

    /**
     * Sets the min value of the picker.
     * @param minValue minValue
     */
	public void setMinValue(int minValue) {
		mMinValue = minValue;
		// Resets the shown text to the minimum but leaves mValue untouched.
		setEditText(Integer.toString(mMinValue));
	}
	
    /**
     * Returns the value of the picker.
     */
	public int getValue() {
	    return mValue;
	}
	
    /**
     * Sets the value of the picker.
     * @param value value
     */
	public void setValue(int value) {
		// Clamped to the first and last entries when displayed values are set. Example: with
		// {"1","2","4"}, setValue(9) gives value 4 at position 2.
		mValue = value;
		checkPosition();
		setEditText(Integer.toString(mValue));
	}	
	
    /**
     * Sets the specified range of displayed values for the picker.
     * @param displayedValues displayedValues
     */
	public void setDisplayedValues(String[] displayedValues) {
		// Entries are read as ascending integers: the first is taken as the lowest and the last as
		// the highest.
		mData = displayedValues;
		if (mData != null) {
			mSize = mData.length;
			checkPosition();
		}
	}

	private void checkPosition() {
		if (mData == null || mData.length == 0) {
			mPosition = 0;
		} else {
			if (mValue <= Integer.parseInt(mData[0])) {
				mPosition = 0;
				mValue = Integer.parseInt(mData[0]);
			} else if (mValue >= Integer.parseInt(mData[mData.length-1])) {
				mPosition = mData.length-1;
				mValue = Integer.parseInt(mData[mData.length-1]);
			} else {
				// Values between the ends need an exact match. With {"1","2","4"}, setValue(3)
				// finds none, so mPosition stays where it was and mValue stays 3.
				for (int i=0; i<mSize; i++) {
					if (mValue == Integer.parseInt(mData[i])) {
						mPosition = i;
						break;
					}
				}
			}
		}
	}
	
    /**
     * Set the mWrapSelectorWheel
     * @param wrapSelectorWheel wrapSelectorWheel
     */
	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		mWrapSelectorWheel = wrapSelectorWheel;
	}
}
