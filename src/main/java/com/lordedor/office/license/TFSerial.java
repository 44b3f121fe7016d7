/*
 * Checks and decodes license serials written as five dash-separated groups. validate strips the
 * dashes, puts the 25 characters back in order with a fixed permutation, then decodes the body
 * with TextEncoder using a number that is itself stored encoded in the serial. The decoded text is
 * cut into vendor, product, version, name, expiry and a serial number, and two checksum characters
 * are recomputed through SerialDate.TFDay. The result is a SerialInfo whose isValid is set only
 * when both checksums match. The old format has a different layout and checksum rule.
 */
package com.lordedor.office.license;

public class TFSerial {

    public static SerialInfo validate(String serial) {
        SerialInfo info;

        // A null serial throws NullPointerException here; split also drops trailing empty groups,
        // so a trailing dash gives fewer than 5 parts.
        String[] snArray = serial.split("-");

        // Both the group count and the total length of 29 (25 characters plus 4 dashes) must
        // match; the size of each group is not checked.
        if (snArray.length != 5) {
            info = SerialInfo.getInvalidSerialInfo();
        } else if (serial.length() != 29) {
            info = SerialInfo.getInvalidSerialInfo();
        } else {
            StringBuffer sn = new StringBuffer();
            for (int i = 0; i < snArray.length; i++) {
                sn.append(snArray[i]);
            }
            // The characters are put back in order before decoding, since the printed order is
            // scrambled.
            info = getSerialInfo(reordering(sn.toString()));
        }

        return info;
    }

    /**
     * encodeKey 는 사용하지 않는다.
     */
    public static SerialInfo validate(String serial, String encodeKey) {
        // The key is ignored; the result is the same as validate(serial).
        return validate(serial);
    }

    public static SerialInfo validateOldVersion(String serial) {
        SerialInfo info;

        String[] snArray = serial.split("-");

        if (snArray.length != 5) {
            info = SerialInfo.getInvalidSerialInfo();
        } else if (serial.length() != 29) {
            info = SerialInfo.getInvalidSerialInfo();
        } else {
            StringBuffer sn = new StringBuffer();
            for (int i = 0; i < snArray.length; i++) {
                sn.append(snArray[i]);
            }
            info = getOldSerialInfo(reordering(sn.toString()));
        }

        return info;
    }

    private static SerialInfo getSerialInfo(String sn) {
        SerialInfo info;

        try {
            boolean isOldVersion = false;
            TextEncoder encoder = new TextEncoder();

            // The last four characters, once decoded, must form an integer; this number is then
            // passed to decode the first 21 characters.
            String enNumS = sn.substring(21, 25);
            int enNum = Integer.parseInt(encoder.decode(enNumS));

            String deSN = encoder.decode(sn.substring(0, 21), enNum);

            // Decoded layout: vendor 0-2, product 3, type 4, version 5-6, name 7-8, expiry 9-11,
            // checksums 12 and 13, and a serial number in hexadecimal at 14-20.
            String numS = deSN.substring(14, 21);
            int num = Integer.parseInt(numS, 16);
            String vendor = deSN.substring(0, 3);
            String productType = deSN.substring(3, 4);
            String type = deSN.substring(4, 5);
            String version = deSN.substring(5, 7);
            String name = deSN.substring(7, 9);

            String expX = deSN.substring(9, 10);
            String expY = deSN.substring(10, 11);
            String expZ = deSN.substring(11, 12);

            String cs1 = deSN.substring(12, 13);
            String cs2 = deSN.substring(13, 14);

            // The checksum is the sum of the first seven character codes modulo 31, written
            // through TFDay; a sum of 500 gives 500 % 31 = 4 and the character "D".
            int cs1num = 0;
            cs1num += deSN.charAt(0);
            cs1num += deSN.charAt(1);
            cs1num += deSN.charAt(2);
            cs1num += deSN.charAt(3);
            cs1num += deSN.charAt(4);
            cs1num += deSN.charAt(5);
            cs1num += deSN.charAt(6);
            cs1num %= 31;

            // A remainder of 0 falls to TFDay's default and so must match "9".
            String cs1check = SerialDate.TFDay("" + cs1num);

            // The second checksum covers the expiry characters, the decoding number and the serial
            // number, so changing any of them breaks it.
            int cs2num = 0;
            cs2num += deSN.charAt(9);
            cs2num += deSN.charAt(10);
            cs2num += deSN.charAt(11);
            cs2num += enNum;
            cs2num += num;
            cs2num %= 31;
            String cs2check = SerialDate.TFDay("" + cs2num);

            boolean isValid =
                    cs1.equals(cs1check) && cs2.equals(cs2check) ? true : false;
            info = new SerialInfo(vendor, productType, type, version, name, expX, 
                    expY, expZ, num, isValid, isOldVersion);

        } catch (Exception e) {
            // Any failure while decoding or parsing gives an invalid SerialInfo rather than an
            // exception.
            info = new SerialInfo();
        }

        return info;
    }

    private static SerialInfo getOldSerialInfo(String sn) {
        SerialInfo info;

        try {
            boolean isOldVersion = true;
            TextEncoder encoder = new TextEncoder();

            // In the old format the last two characters are a fixed header that must be "NC" for
            // the serial to be valid.
            String enKeyHeader = sn.substring(23, 25);

            String enNumS = sn.substring(19, 23);
            int enNum = Integer.parseInt(encoder.decode(enNumS));
            String deSN = encoder.decode(sn.substring(0, 19), enNum);
            // Old layout: a 19-character body with a decimal serial number at 14-18, a
            // two-character vendor, and position 6 skipped.
            String numS = deSN.substring(14, 19);
            int num = Integer.parseInt(numS);
            
            String vendor = deSN.substring(0, 2);
            String productType = deSN.substring(2, 3);
            String type = deSN.substring(3, 4);
            String version = deSN.substring(4, 6);
            String name = deSN.substring(7, 9);

            String expX = deSN.substring(9, 10);
            String expY = deSN.substring(10, 11);
            String expZ = deSN.substring(11, 12);

            String cs1 = deSN.substring(12, 13);
            String cs2 = deSN.substring(13, 14);

            int cs1num = 0;
            cs1num += deSN.charAt(0);
            cs1num += deSN.charAt(1);
            cs1num += deSN.charAt(2);
            cs1num += deSN.charAt(3);
            cs1num += deSN.charAt(4);
            cs1num += deSN.charAt(5);
            cs1num += deSN.charAt(6);
            cs1num %= 31;

            String cs1check = SerialDate.TFDay("" + cs1num);

            // The old second checksum covers only the serial number.
            int cs2num = num;
            cs2num %= 31;
            String cs2check = SerialDate.TFDay("" + cs2num);
            
            boolean isValid =
                    (enKeyHeader.equals("NC") && (cs1.equals(cs1check) && cs2
                            .equals(cs2check))) ? true : false;
            info = new SerialInfo(vendor, productType, type, version, name, expX, 
                    expY, expZ, num, isValid, isOldVersion);

        } catch (NumberFormatException e) {
            // Only NumberFormatException is turned into an invalid result; other exceptions from
            // decoding or slicing reach the caller.
            info = new SerialInfo();
        }

        return info;
    }

    /**
     * Position i of the result takes the character at the listed index of the input, so the input
     * needs at least 25 characters.
     */
    private static String reordering(String key) {
        return "" + key.charAt(23) + key.charAt(2) + key.charAt(13)
                + key.charAt(17) + key.charAt(10) + key.charAt(7)
                + key.charAt(4) + key.charAt(21) + key.charAt(9)
                + key.charAt(16) + key.charAt(19) + key.charAt(22)
                + key.charAt(3) + key.charAt(15) + key.charAt(24)
                + key.charAt(18) + key.charAt(12) + key.charAt(6)
                + key.charAt(0) + key.charAt(11) + key.charAt(1)
                + key.charAt(8) + key.charAt(20) + key.charAt(5)
                + key.charAt(14);
    }
}
