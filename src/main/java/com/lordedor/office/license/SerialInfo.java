/*
 * Holds the fields decoded from one serial and works out what its three expiry characters mean.
 * expX decides the type: '9' means no expiry, '8' means a month count in expY and expZ, any other
 * digit means a day count spread over all three, and a non-digit means a fixed date coded by
 * SerialDate. The duration types are measured from an installation date given as yyyyMMdd, and
 * marginDays adds a grace period after the nominal end. The check methods return 1 before the end,
 * 0 inside the grace period and -1 after it or on invalid data.
 */
package com.lordedor.office.license;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 시리얼의 각각의 정보 및 만료일과 만료간격을 가져올수 있는 class
 */
public class SerialInfo {

    public static final int EXPIRE_TYPE_NOEXPIRE = 0;
    public static final int EXPIRE_TYPE_SPECIFY_DURATION_MONTH = 1;
    public static final int EXPIRE_TYPE_SPECIFY_DURATION_DAY = 2;
    public static final int EXPIRE_TYPE_SPECIFY_EXPIRE_DATE = 3;
	/**
	 * Set only by the decoding constructor; when false, the exp fields may be null, so the methods
	 * that read expX must not run.
	 */
	private boolean isValid = false;
	private boolean isOldVersion = false;
	private String vendor;
	private String productType;
	private String type;
	private String version;
	private String name;

	private int num;

	/**
	 * Used for rejected serials: every string field stays null and isValid stays false.
	 */
	SerialInfo(){
		isValid = false;
	}
	SerialInfo(String vendor, String productType, String type, String version,
			String name, String x, String y, String z, int num, boolean isValid, boolean isOldVersion) {
		this.vendor = vendor;
		this.productType = productType;
		this.type = type;
		this.version = version;
		this.name = name;
		expX = x;
		expY = y;
		expZ = z;
		this.num = num;
		this.isValid = isValid;
		this.isOldVersion = isOldVersion;
	}
	
	public static SerialInfo getInvalidSerialInfo() {
	    return new SerialInfo();
    }
	
	/**
	 * 시리얼의 만료 유형을 리턴한다. 만료 유형은 만료 없음, 기간만료(월단위), 기간만료(일단위), 만료일 지정으로 나뉜다.
	 */
	public int getExpireType() {
		// Only expX's first character decides the type, e.g. "0","4","5" is a day count,
		// "8","1","2" a month count and "X","C","O" a fixed date.
		int type = EXPIRE_TYPE_NOEXPIRE;
		if (Character.isDigit(expX.charAt(0))) {
			if (expX.charAt(0) == '9') {
				type = EXPIRE_TYPE_NOEXPIRE;
			} else if (expX.charAt(0) == '8') {
				type = EXPIRE_TYPE_SPECIFY_DURATION_MONTH;
			} else {
				type = EXPIRE_TYPE_SPECIFY_DURATION_DAY;
			}
		} else {
			type = EXPIRE_TYPE_SPECIFY_EXPIRE_DATE;
		}
		return type;
	}
	
	/**
	 * 시리얼의 유효성을 확인한다.
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * 입력 시리얼이 구 버전인 경우 true 를 리턴한다.
	 */
	public boolean isOldVersion() {
		return isOldVersion;
	}

	/**
	 * 제조사 코드를 리턴한다.
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * 제품 분류 코드를 리턴한다.
	 */
	public String getProductType() {
		return productType;
	}

	/**
	 * 제품 유형 코드를 리턴한다.
	 */
	public String getType() {
		return type;
	}

	/**
	 * 버전 코드를 리턴한다.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 제품의 이름을 리턴한다.
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		StringBuffer bf = new StringBuffer();
		if (isValid) {
			bf.append("Vendor : ").append(vendor).append("\n");
			bf.append("ProductType : ").append(productType).append("\n");
			bf.append("Type : ").append(type).append("\n");
			bf.append("Version : ").append(version).append("\n");
			bf.append("Number : ").append(num).append("\n");
			bf.append("Name : ").append(name).append("\n");
			bf.append("XYZ : ").append(expX).append(expY).append(expZ).append("\n");
			bf.append("Okay!!!").append("\n\n");

			if (isExpireType())
				bf.append("ExpireDate : ").append(getExpireDateStr());
			else
				bf.append("Duration : ").append(getDurationStr());
		} else {
			bf.append("Invalid serial!");
		}

		return bf.toString();
	}

	/**
     *  licence 만료 날짜를 milli seconds 단위로 계산한다.
     *
     * @param installedDate license 최초 설치 날짜를 의미한다. 양식은 yyyyMMdd 이다.
     * @param marginDays 만료 날짜를 계산할 때 적용할 margin 일수. 만기 시점에 marginDays 를 더한 값이 리턴된다.
     * @return 0<= 만료 millisecond 값
     */
	public long getExpireDateMilis(String installedDate, int marginDays) {

        // Fewer than eight characters cannot hold yyyyMMdd, so the method returns 0, the same
        // value as for no expiry.
        if(installedDate == null || installedDate.length() <8) {
            return 0l; // unexpected installed date
        }

        long exAfterMargin = 0l;

        if (getExpireType() == EXPIRE_TYPE_NOEXPIRE) {
            // No expire date;
        } else if (getExpireType() == EXPIRE_TYPE_SPECIFY_DURATION_MONTH
                || getExpireType() == EXPIRE_TYPE_SPECIFY_DURATION_DAY) {

            int installedYear = Integer.parseInt(installedDate.substring(0,
                    4));
            int installedMonth = Integer.parseInt(installedDate.substring(4,
                    6));
            int installedDay = Integer.parseInt(installedDate.substring(6, 8));

            // set() changes only the date fields, so installedCal keeps the current time of day
            // until it is truncated below.
            Calendar installedCal = Calendar.getInstance();
            installedCal.set(installedYear, installedMonth - 1, installedDay);

            // The margin is folded into the duration, so with 30 days and a margin of 5 the result
            // is the install day plus 35 days; a non-positive sum leaves the result at 0.
            long beforeMarginDurationDays = getDurationDays() + marginDays;

            if (beforeMarginDurationDays > 0) {
                long msBeforeMargin = beforeMarginDurationDays * 24 * 60 * 60
                        * 1000L;

                Calendar beforeMarginCal = Calendar.getInstance();
                beforeMarginCal.setTimeInMillis(installedCal.getTimeInMillis()
                        + msBeforeMargin);
                // 만료 시각을 자정으로 맞춘다.
                beforeMarginCal.set(Calendar.HOUR_OF_DAY, 0);
                beforeMarginCal.set(Calendar.MINUTE, 0);
                beforeMarginCal.set(Calendar.SECOND, 0);
                beforeMarginCal.set(Calendar.MILLISECOND, 0);

                exAfterMargin = beforeMarginCal.getTimeInMillis();
            }

        } else if (getExpireType() == EXPIRE_TYPE_SPECIFY_EXPIRE_DATE) {
            // The three characters are decoded separately by SerialDate into year, zero-padded
            // month and day strings.
            String y4 = SerialDate.getYear(expX.charAt(0));
            String mon = SerialDate.getMonth(expY.charAt(0));
            String dd = SerialDate.getDay(expZ.charAt(0));

            Calendar exAfterMarginCal = Calendar.getInstance();

            // clear() removes the current time of day, so the result is midnight of the computed
            // day.
            exAfterMarginCal.clear();
            // The margin is added to the day of month, and the lenient Calendar rolls over, so day
            // 30 plus a margin of 5 in a 31-day month becomes the 4th of the next month.
            exAfterMarginCal.set(Integer.parseInt(y4),
                    Integer.parseInt(mon) - 1, Integer.parseInt(dd) + marginDays);

            exAfterMargin = exAfterMarginCal.getTimeInMillis();
        }

        return exAfterMargin;
    }

    /**
     * licence 만료 날짜를 문자열로 계산한다.
     * @param installedDate license 최초 설치 날짜를 의미한다. 양식은 yyyyMMdd 이다.
     * @param marginDays 만료 날짜를 계산할 때 적용할 margin 일수. 만기 시점에 marginDays 를 더한 날짜가 리턴된다.
     * @return 문자열로 표현된 licence 만료일
     */
    public String getExpireDateByString(String installedDate, int marginDays) {

        // The literal text "null" is returned for a bad installation date and also stays in place
        // when the duration sum is not positive.
        String exDateStr = "null";

        // Uses the default locale's medium date style, so the text changes with the device locale.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        if(installedDate == null || installedDate.length() <8) {
            return "null";
        }

        if (getExpireType() == EXPIRE_TYPE_NOEXPIRE) {
            // No expire date;
            exDateStr = "No Expire Date";
        } else if (getExpireType() == EXPIRE_TYPE_SPECIFY_DURATION_MONTH
                || getExpireType() == EXPIRE_TYPE_SPECIFY_DURATION_DAY) {

            int installedYear = Integer.parseInt(installedDate.substring(0,
                    4));
            int installedMonth = Integer.parseInt(installedDate.substring(4,
                    6));
            int installedDay = Integer.parseInt(installedDate.substring(6, 8));

            Calendar installedCal = Calendar.getInstance();
            installedCal.set(installedYear, installedMonth - 1, installedDay);

            long beforeMarginDurationDays = getDurationDays() + marginDays;

            if (beforeMarginDurationDays > 0) {
                long msBeforeMargin = beforeMarginDurationDays * 24 * 60 * 60
                        * 1000L;

                Calendar beforeMarginCal = Calendar.getInstance();
                beforeMarginCal.setTimeInMillis(installedCal.getTimeInMillis()
                        + msBeforeMargin);

                Date exDate = beforeMarginCal.getTime();
                exDateStr = df.format(exDate);

            }

        } else if (getExpireType() == EXPIRE_TYPE_SPECIFY_EXPIRE_DATE) {
            String y4 = SerialDate.getYear(expX.charAt(0));
            String mon = SerialDate.getMonth(expY.charAt(0));
            String dd = SerialDate.getDay(expZ.charAt(0));

            // This path does not call clear(), so the current time of day is kept, but the
            // date-only format hides it.
            Calendar exAfterMarginCal = Calendar.getInstance();
            exAfterMarginCal.set(Integer.parseInt(y4),
                    Integer.parseInt(mon) - 1, Integer.parseInt(dd) + marginDays);

            Date exAfterMarginDate = exAfterMarginCal.getTime();
            exDateStr = df.format(exAfterMarginDate);
        }

        return exDateStr;
    }

    /**
     * Returns 1 while now is before install plus duration, 0 within the following margin days, and
     * -1 after that, for an invalid serial, a bad installation date or a duration that is not
     * positive. It returns 2 when the clock reads earlier than the installation date. Only the
     * duration types give a positive duration; other types return -1.
     */
    public int checkExpireDuration(String installedDate, int marginDays) {

        if(isValid == false) {
            return -1;
        }

        if(installedDate == null || installedDate.length() <8) {
            return -1; // unexpected installed date
        }

        int installedYear = Integer.parseInt(installedDate.substring(0, 4));
        int installedMonth = Integer.parseInt(installedDate.substring(4, 6));
        int installedDay = Integer.parseInt(installedDate.substring(6, 8));

        Calendar installedCal = Calendar.getInstance();
        // Hour and minute are set to zero, but seconds and milliseconds still come from the
        // current time.
        installedCal.set(installedYear, installedMonth - 1, installedDay, 0 ,0);

        Calendar currentCal = Calendar.getInstance();

        // A current time earlier than installation is reported separately as 2 rather than treated
        // as expired.
        if(currentCal.before(installedCal)) {
            return 2; // unexpected condition! process not allowed
        }

        long durationDays = getDurationDays();

        if(durationDays <= 0) {
            return -1; // unexpected duration
        }

        long msBeforeMargin = durationDays * 24 * 60 * 60 * 1000L;
        // The 24L makes the product long from the start; in int, a margin of 25 days or more would
        // overflow.
        long msMargin = marginDays * 24L * 60 * 60 * 1000L;
        long msAfterMargin = msBeforeMargin + msMargin;


        Calendar compareCal = Calendar.getInstance();

        compareCal.setTimeInMillis(installedCal.getTimeInMillis() + msBeforeMargin);

        if(currentCal.after(compareCal)) {

            compareCal.setTimeInMillis(installedCal.getTimeInMillis() + msAfterMargin);

            if(currentCal.after(compareCal)) {
                return -1; // not allowed, after after margin
            } else {
                return 0; // available with warning message, after before margin
            }
        } else {
            return 1; // available, before before margin
        }
    }

    /**
     * Decodes expX, expY and expZ as a fixed date, so it assumes the expire-date type, and returns
     * the same 1, 0 and -1 codes as checkExpireDuration, with the margin added to the day of
     * month.
     */
    public int checkExpireDate(int marginDays) {

		if(isValid == false) {
			return -1;
        }

        String y4 = SerialDate.getYear(expX.charAt(0));
        String mon = SerialDate.getMonth(expY.charAt(0));
        String dd = SerialDate.getDay(expZ.charAt(0));

        Calendar currentCal = Calendar.getInstance();
        Calendar expireCal = Calendar.getInstance();
        // expireCal keeps the current time of day, so on the expiry day itself now is not yet
        // after it and the result is still 1.
        expireCal.set(Integer.parseInt(y4), Integer.parseInt(mon) - 1, Integer.parseInt(dd));

        if (currentCal.after(expireCal)) {

        	Calendar expireMarginCal = Calendar.getInstance();

            expireMarginCal.set(Integer.parseInt(y4),
                    Integer.parseInt(mon) - 1, Integer.parseInt(dd) + marginDays);

            if (currentCal.after(expireMarginCal)) {
                return -1; // not allowed, after after margin
            } else {
                return 0; // available with warning message, after before margin
            }
        } else {
            return 1; // available, before before margin
        }
    }

	/**
	 * True for both the fixed-date and the no-expiry types ('9'); false for the two duration
	 * types.
	 */
	public boolean isExpireType() {
		return Character.isLetter(expX.charAt(0))
				|| (Character.isDigit(expX.charAt(0)) && expX.charAt(0) == '9') ? true
				: false;
	}

	/**
	 * Returns 0 for no expiry, the fixed date in milliseconds (with today's time of day), or now
	 * plus the duration for the duration types, measured from the call and not from installation;
	 * -1 when invalid or the duration is not positive.
	 */
	public long getExpireDate() {
		if (!isValid)
			return -1;

		if (isExpireType()) {
			if (Character.isDigit(expX.charAt(0)) && expX.charAt(0) == '9')
				return 0;
			else {
				String year = SerialDate.getYear(expX.charAt(0));
				String month = SerialDate.getMonth(expY.charAt(0));
				String day = SerialDate.getDay(expZ.charAt(0));
				Calendar cal = Calendar.getInstance();
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer
						.parseInt(day));
				return cal.getTimeInMillis();
			}
		} else {
			long duration = getDurationDays();
			if (duration > 0) {
				duration = duration * 24 * 60 * 60;
				duration *= 1000;
				return System.currentTimeMillis() + duration;
			} else
				return -1;
		}

	}

	/**
	 * Joins the decoded parts as yyyyMMdd, since getMonth and getDay always pad to two digits; it
	 * returns an empty string for the duration types.
	 */
	private String getExpireDateStr() {
		if (!isValid)
			return null;

		if (isExpireType()) {
			if (Character.isDigit(expX.charAt(0)) && expX.charAt(0) == '9')
				return "No Expire Date";
			else {
				String year = SerialDate.getYear(expX.charAt(0));
				String month = SerialDate.getMonth(expY.charAt(0));
				String day = SerialDate.getDay(expZ.charAt(0));
				return year + month + day;
			}
		} else {
			return "";
		}
	}

	/**
	 * For '8' the two-digit month count is turned into days at 30 days a month: "8","1","2" gives
	 * 12 * 30 = 360. Otherwise the three digits are read as a day count: "0","4","5" gives 45. The
	 * fixed-date and no-expiry types return -1.
	 */
	public long getDurationDays() {
		if (!isValid)
			return -1;

		if (!isExpireType()) {
			if (expX.charAt(0) == '8')
				return Long.parseLong(expY + expZ) * 30;
			else
				return Long.parseLong(expX + expY + expZ);
		}
		return -1;
	}

	/**
	 * Gives readable text for toString, such as "12Months" or "045Days".
	 */
	private String getDurationStr() {
		if (!isValid)
			return null;

		if (!isExpireType()) {
			if (expX.charAt(0) == '8')
				return expY + expZ + "Months";
			else
				return expX + expY + expZ + "Days";
		}
		return "";
	}

	public String getExpX() {
		return expX;
	}

	public String getExpY() {
		return expY;
	}

	public String getExpZ() {
		return expZ;
	}

	/**
	 * Single-character strings copied from positions 9, 10 and 11 of the decoded serial.
	 */
	private String expX;
	private String expY;
	private String expZ;
}
