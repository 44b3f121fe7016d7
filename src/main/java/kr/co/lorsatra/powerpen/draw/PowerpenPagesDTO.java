/*
 * Keeps an ordered list of drawing pages, each with a background image or URI, a background color,
 * pen and highlight colors and a map of drawn content. It also tracks which page is shown.
 * mDisplayPage is 1-based, while page numbers and list positions are 0-based, so getCurrentPage
 * converts between them. addPage inserts a new page right after the shown page, shifts the numbers
 * of later pages and re-sorts by number. The navigation methods move mDisplayPage within
 * 1..mTotalPage.
 */
package kr.co.lorsatra.powerpen.draw;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PowerpenPagesDTO implements Serializable, Cloneable
{
	/**
	 * One page of the document; number is also its position in mPages once addPage has sorted the
	 * list.
	 */
	class Page implements Serializable, Cloneable
	{
		public int number;
		public byte[] bgImageByteArray;
		public int bgColor;
		
		private HashMap drawInfo;
		
		public int penColor;
		public int highlightColor;
		
		public String bgBackgroundImageURI;
		
		public HashMap getDrawInfo() {
			return drawInfo;
		}
		
		public Page(int _number, HashMap _drawInfo) {
			number = _number;
			bgImageByteArray = null;
			// Default ARGB white; the pen and highlight defaults below are raw ARGB ints too.
			bgColor = 0xFFFFFFFF; // white
			
			drawInfo = _drawInfo;
			
			penColor = -16777077;
			highlightColor = -16776960;
		}
		
		public Page(int _number) {
			number = _number;
			bgImageByteArray = null;
			bgColor = 0xFFFFFFFF; // white
			
			drawInfo = null;
			
			penColor = -16777077;
			highlightColor = -16776960;
		}
		
		@Override
		public Object clone() {
			// If cloning fails, the stack trace is printed and null is returned.
			Object objReturn = null;
			try
			{
				objReturn = super.clone();
				
				// Primary Data Copy
				((Page) objReturn).number = this.number;
				((Page) objReturn).bgImageByteArray = this.bgImageByteArray;
				((Page) objReturn).bgBackgroundImageURI = this.bgBackgroundImageURI;
				((Page) objReturn).bgColor = this.bgColor;
				
				((Page) objReturn).penColor = this.penColor;
				((Page) objReturn).highlightColor = this.highlightColor;
				
				((Page) objReturn).drawInfo = this.drawInfo != null ? (HashMap) this.drawInfo.clone() : null;
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			
			return objReturn;
		}
	}
	
	private final static String TAG = "PowerpenPagesDTO";
	private static final long serialVersionUID = 8394310420L;
	/**
	 * 1-based index of the shown page; 0 only before the first addPage.
	 */
	private int mDisplayPage;
	private int mTotalPage;
	private ArrayList<Page> mPages;
	
	public PowerpenPagesDTO() {
		mDisplayPage = 0;
		this.mTotalPage = 0;
		mPages = new ArrayList<Page>();
	}
	
	/**
	 * 복사 생성자: 각 Page를 clone()으로 복사한다.
	 * drawInfo(HashMap)는 새 HashMap으로 복사되고, bgImageByteArray(byte[])는 원본과 공유된다.
	 */
	public PowerpenPagesDTO(PowerpenPagesDTO p_pagesDto) {
		mPages = new ArrayList<Page>();
		
		int cnt = p_pagesDto.mPages.size();
		for (int i = 0; i < cnt; i++)
		{
			Page page = (Page) p_pagesDto.mPages.get(i).clone();
			mPages.add(page);
		}
		
		this.mDisplayPage = p_pagesDto.mDisplayPage;
		this.mTotalPage = p_pagesDto.mTotalPage;
	}
	
	/**
	 * After this, every method that reads mPages throws a NullPointerException.
	 */
	public void destroy() {
		if (mPages != null) {
			mPages = null;
		}
	}
	
	public ArrayList<Page> getPages() {
		return mPages;
	}
	
	/**
	 * Creates the first page on demand when the list is empty. A negative number returns null, and
	 * an index past the end makes ArrayList.get throw.
	 */
	public Page getPage(int number) {
		Page retVal = null;
		
		if (mPages.size() == 0) {
			addPage();
		}
		
		if (-1 < number) {
			retVal = mPages.get(number);
		}
		
		return retVal;
	}

	public int getCurrentPage() {
		return mDisplayPage - 1;
	}
	
	public int getDisplayPage() {
		return mDisplayPage;
	}
	
	public int getTotalPage() {
		return mTotalPage;
	}
	
	public void addPage() {
		boolean bSort = false;

		int frontSize = mPages.size(); // 이전 페이지들의 총 갯수
		// The new page takes the current 0-based position of the page after the shown one, which
		// is mDisplayPage.
		Page page = new Page(mDisplayPage);

		/* number는 고유한 값이어야 한다 */
		if (mPages.contains(mDisplayPage)) {
			mPages.remove(mDisplayPage);
			mPages.add(page);

			bSort = true;
		}
		else {
			mPages.add(page);
		}

		// The new page becomes the shown page and the count grows by one.
		mDisplayPage++;
		mTotalPage++;

		int size = mPages.size();
		// When the page was inserted in the middle, the old pages from that position on move up
		// one number. With numbers 0,1,2 and display page 1, the new page gets number 1 and
		// display becomes 2. Old 1 and 2 become 2 and 3, and sorting gives 0,1(new),2,3. When
		// appending at the end, no renumbering or sort is needed.
		if (size > 1 && mDisplayPage < size) {
			bSort = true;

			/* number 재계산: 일련번호 추가 및 이동 */
			for (int i = mDisplayPage - 1; i < size - 1; i++) {
				Page adjustPage = mPages.get(i);
				adjustPage.number++;
			}
		}

		/* 정렬 */
		if (bSort) {
			Collections.sort(mPages, new NumberAscCompare());
		}
	}
	
	public boolean hasMovePre() {
		boolean isMove = false;
		// True only when a page exists before the shown one, because mDisplayPage is 1-based.
		if (mDisplayPage > 1) {
			isMove = true;
		}
		return isMove;
	}
	
	public boolean hasMoveNext() {
		boolean isMove = false;
		if (mDisplayPage < this.mTotalPage) {
			isMove = true;
		}
		return isMove;
	}
	
	/**
	 * previous
	 * @return isMove
	 */
	public boolean movePrePage() {
		boolean isMove = false;
		// Clamps at the first page and reports false instead of going to 0.
		if (mDisplayPage <= 1) {
			mDisplayPage = 1;
		}
		else {
			mDisplayPage--;
			isMove = true;
		}
		
		return isMove;
	}
	
	/**
	 * next
	 * @return isMove
	 */
	public boolean moveNextPage() {
		boolean isMove = false;
		// Clamps at the last page and reports false.
		if (mDisplayPage >= this.mTotalPage) {
			mDisplayPage = this.mTotalPage;
		}
		else {
			mDisplayPage++;
			isMove = true;
		}
		
		return isMove;
	}
	
	/**
	 * pIndex is 0-based. With 5 pages, pIndex 7 shows page 5 and pIndex 2 shows page 3, both
	 * returning true. pIndex 0 or below shows page 1 and returns false.
	 */
	public boolean movePage(int pIndex) {
		boolean isMove = false;
		
		if (pIndex >= this.mTotalPage) {
			mDisplayPage = this.mTotalPage;
			isMove = true;
		}
		else if (pIndex <= 0) {
			mDisplayPage = 1;
		}
		else {
			mDisplayPage = pIndex + 1;
			isMove = true;
		}
		
		return isMove;
	}
	
	/**
	 * Set BackGround Param
	 * 
	 * @param number 페이지 인덱스
	 * @param bgData 배경 이미지 데이터
	 * @param bgColor 배경색
	 * @param penColor 필기 색
	 * @param highLightColor 라이트 펜 색
	 */
	public void setPageParam(int number, byte[] bgData, int bgColor, int penColor, int highLightColor) {
		/* 페이지 설정 */
		mPages.get(number).bgImageByteArray = bgData; // 이미지
		mPages.get(number).bgColor = bgColor; // 배경색
		
		mPages.get(number).penColor = penColor; // 필기
		mPages.get(number).highlightColor = highLightColor; // 라이트 펜
	}

	public void setPageParam(int number, String strBGURI, int bgColor, int penColor, int highLightColor) {
		/* 페이지 설정 */
		mPages.get(number).bgBackgroundImageURI = strBGURI; // 이미지
		mPages.get(number).bgColor = bgColor; // 배경색
		
		mPages.get(number).penColor = penColor; // 필기
		mPages.get(number).highlightColor = highLightColor; // 라이트 펜
	}

	public int getPenColor(int number) {
		return mPages.get(number).penColor;
	}

	public void setPenColor(int number, int penColor) {
		mPages.get(number).penColor = penColor;
	}

	public int getHighlightColor(int number) {
		return mPages.get(number).highlightColor;
	}
	
	public void setHighlightColor(int number, int penColor) {
		mPages.get(number).highlightColor = penColor;
	}
	
	/**
	 * 각 뷰 인덱스에 해당하는 그래픽 들의 map을 set한다.
	 * 
	 * @param pageNumber 페이지 인덱스
	 * @param pageContents 그래픽 map
	 */
	public void setPageInfoMap(int pageNumber, HashMap pageContents) {
		// Stores the caller's map as is, so later changes the caller makes to it show up in the
		// page.
		mPages.get(pageNumber).drawInfo = pageContents;
	}

	public boolean moveGotoPage(int pageIndex) {
		boolean isMove = false;
		int cnt = mPages.size();
		// Checks the range against the list size rather than mTotalPage, and leaves the shown page
		// as it was when the index is out of range.
		if (pageIndex >= 0 && pageIndex <= cnt - 1) {
			isMove = true;
			mDisplayPage = pageIndex + 1;
		}

		return isMove;
	}
	
	class NumberAscCompare implements Comparator<Page>
	{
		// 오름차순
		// arg0, arg1 비교해서 음수 : arg0이 arg1보다 앞에 온다.
		// 0 : 그대로
		// 양수 : arg1이 arg0보다 앞으로 온다.
		@Override
		public int compare(Page arg0, Page arg1)
		{
			// Page numbers must be unique, so a duplicate makes Collections.sort in addPage fail
			// with this exception.
			if (arg0.number == arg1.number)
				throw new RuntimeException("ERROR: Must Not Equal pages.number member");
				
			return arg0.number < arg1.number ? -1 : arg0.number > arg1.number ? 1 : 0;
		}
	}
}
