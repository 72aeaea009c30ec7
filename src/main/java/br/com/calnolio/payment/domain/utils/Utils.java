/*
 * Static helpers for payment code: hex, BCD and charset conversions, magnetic stripe track
 * parsing, a BER-TLV parser, and small string and emptiness checks. Parsed tracks are String
 * arrays with fixed slots: [0] PAN, [1] name, [2] expiry, [3] service code, [4] track3 field.
 * extractTrack1Data and extractTrack2Data feed parseAndValidateTracks, isTrack1Valid and
 * isTrack2Valid. Track2 parsing tries the ISO 7813 layout first, then the 13-character ANSI layout
 * with a fixed service code. The private parsers log failures and return null; the public track
 * entry points throw PalException when no usable track remains.
 */
package br.com.calnolio.payment.domain.utils;

import br.com.calnolio.payment.domain.constants.Constants;
import br.com.calnolio.payment.domain.datamodel.CardInfo;
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult;
import br.com.calnolio.payment.domain.exception.PalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.text.Charsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static Logger logger = LoggerFactory.getLogger("Utils");

    /**
     * Length of the part after the separator that marks the ANSI track2 layout; any other length
     * is parsed as ISO 7813.
     */
    private static int ANSI_LEN = 13;

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Service code put in place of the real one for ANSI-layout tracks, where it cannot be read.
     */
    private static final String ANSI_FAKE_SERVICE_CODE = "001";

    public static byte[] hexStringToByteArray(String hexString) {
        // Null or empty input gives null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // An odd-length string is padded on the right, so "ABC" becomes "ABC0" and yields {0xAB,
        // 0xC0}.
        if (hexString.length() % 2 != 0) {
            hexString += "0";
        }
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            char hitData = hexString.charAt(i * 2);
            char lowData = hexString.charAt(i * 2 + 1);
            byte hByte = hexChar2Byte(hitData);
            byte lByte = hexChar2Byte(lowData);
            // Any non-hex character makes the whole result null.
            if (hByte < 0 || lByte < 0) {
                return null;
            }
            result[i] = (byte) ((hByte << 4) + lByte);
        }
        return result;
    }

    public static String hexStringToAscii(String hexString){
        return Utils.hexStringToCharset(hexString, kotlin.text.Charsets.UTF_8);
    }

    public static String hexStringToCharset(String hexString, Charset charset){
        // A null from hexStringToByteArray is passed straight to the String constructor, which
        // throws for null bytes.
        byte[] bytes = Utils.hexStringToByteArray(hexString);
        return new String(bytes, charset);
    }

    public static String bytesArrayToString(byte[] bytesArray) {
        return bytesArrayToString(bytesArray, kotlin.text.Charsets.UTF_8);
    }

    public static String bytesArrayToString(byte[] bytesArray, Charset charset) {
        // An empty array gives "" without decoding; a null array throws on the length check.
        if (bytesArray.length > 0) {
            return new String(bytesArray, charset);
        } else {
            return "";
        }
    }

    public static String bytesToHex(byte bytes[]) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so both shifts index hexArray
            // within range; 0xA5 gives "A5".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String stringtoHex(String input) {
        // Signum 1 makes the UTF-8 bytes read as a positive number, zero-padded to at least 40
        // lowercase hex digits, so "A" gives 38 zeros followed by "41".
        return String.format("%040x", new BigInteger(1, input.getBytes(StandardCharsets.UTF_8)));
    }


    /**
     * Writes each byte as two uppercase hex digits from HEX_DIGITS and reads at most maxLen bytes:
     * {0x12, 0x34} with maxLen 1 gives "12".
     */
    public static String bcd2Str(byte[] bytes, int maxLen) {
        if (bytes == null) {
            return null;
        }
        StringBuilder temp = new StringBuilder(maxLen * 2);
        int len = Math.min(bytes.length, maxLen);
        int decimal;
        for (int i = 0; i < len; i++) {
            decimal = (bytes[i] & 0xf0) >>> 4;
            temp.append(HEX_DIGITS[decimal]);
            decimal = bytes[i] & 0x0f;
            temp.append(HEX_DIGITS[decimal]);
        }
        return temp.toString();
    }

    public static byte[] str2Bcd(String asc) {
        int len = asc.length();
        int mod = len % 2;
        // An odd-length string gets a leading zero, so "123" becomes "0123" and packs into {0x01,
        // 0x23}.
        if (mod != 0) {
            asc = "0" + asc;
            len = asc.length();
        }
        byte[] abt;
        if (len >= 2) {
            len = len / 2;
        }
        byte[] bbt = new byte[len];
        abt = asc.getBytes();

        for (int p = 0; p < asc.length() / 2; p++) {
            int h;
            // Letters of either case count from 10 upward; any other character is taken relative
            // to '0'.
            if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z'))
                h = abt[2 * p] - 'a' + 10;
            else if ((abt[2 * p] >= 'A') && (abt[2 * p] <= 'Z'))
                h = abt[2 * p] - 'A' + 10;
            else
                h = abt[2 * p] - '0';
            int l;
            if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z'))
                l = abt[2 * p + 1] - 'a' + 10;
            else if ((abt[2 * p + 1] >= 'A') && (abt[2 * p + 1] <= 'Z'))
                l = abt[2 * p + 1] - 'A' + 10;
            else
                l = abt[2 * p + 1] - '0';
            int sum = (h << 4) + l;
            bbt[p] = (byte) sum;
        }
        return bbt;

    }

    /**
     * Reads the string as hexadecimal from its last character backwards, weighting each digit by a
     * power of 16: "1F" gives 15 + 1*16 = 31. Letters get their value by subtracting 0x37 from the
     * uppercase code, so 'A' becomes 10.
     */
    public static long hexStringToAlgorism(String value) {
        value = value.toUpperCase();
        int len = value.length();
        long result = 0;
        int num;
        for (int i = len; i > 0; i--) {
            num = (int) value.charAt(i - 1);
            if (num >= 0x30 && num <= 0x39)
                num = num - 0x30;
            else
                num = num - 0x37;
            result = (long) (result + num * Math.pow(16, len - i));
        }
        return result;
    }


    /**
     * Deep copy made by serializing into memory and reading the bytes back; returns null when
     * either step throws.
     */
    public static <T extends Serializable> T cloneSerializable(T obj){
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);

            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(obj);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bis);

            return (T) in.readObject();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean parseNumberToBoolean(String numericValue) {
        if (numericValue == null)
            throw new IllegalArgumentException("Illegal value null for parameter numericValue");

        // Any value other than "0" after trimming counts as true, including an empty string.
        return !numericValue.trim().equals("0");
    }

    public static String leftPaddingWithZeros(int totalSize, int number) {
        // Pads the decimal number to totalSize digits: (5, 42) gives "00042".
        return String.format("%0" + totalSize + "d", number);
    }

    public static String leftPaddingWithZeros(int totalSize, String value) {
        if (value.length() == totalSize) {
            return value;
        } else {
            // Prepends the missing count of zeros: (6, "42") formats with "%04d%s" and gives
            // "000042".
            return String.format("%0" + (totalSize - value.length()) + "d%s", 0,value);
        }
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isEmptyStr(String string) {
        // Whitespace-only strings count as empty.
        return string == null || string.toString().trim().isEmpty();
    }

    public static boolean isNotEmptyStr(String string) {
        return !isEmptyStr(string);
    }

    public static InputStream getResourceAsStream(Class<?> instance, String resource) {
        ClassLoader classLoader = instance.getClassLoader();
        // Resolves the name through the given class's class loader, so it is taken from the class
        // path root; a missing resource gives null.
        InputStream inputStream = classLoader.getResourceAsStream(resource);
        return inputStream;
    }

    // Input tracks: [0] track1, [1] track2, [2] track3.
    // Parsed values: [0] PAN, [1] card holder name, [2] expiration date, [3] service code, [4] track3 field.
    public static String[] parseAndValidateTracks(String[] tracks) throws PalException {

        String track1Values[] = extractTrack1Data(tracks[0]);
        String track2Values[] = extractTrack2Data(tracks[1]);

        String trackResultValues[] = new String[5];

        // Track2 is preferred for PAN, expiry and service code; track1 is used only when track2
        // cannot be parsed.
        if (track2Values != null) {
            trackResultValues = track2Values;

            //Take the card holder name from track1, since track2 doesn't carry it
            if (track1Values != null && track1Values[1] != null && !track1Values[1].trim().isEmpty()) {
                track2Values[1] = track1Values[1].trim();
            }
        } else if (track1Values != null) {
            trackResultValues = track1Values;
        }

        // With neither track parsed, the fresh array is still all null and this throws, with the
        // same codes removeInvalidTracks uses.
        if (trackResultValues[0] == null || trackResultValues[2] == null) {
            throw new PalException(-4, -40, CardInfo.CaptureModeEnum.MAG.name());
        }

        return trackResultValues;
    }

    public static Boolean isTrack1Valid(String track1Data) {
        String track1Values[] = extractTrack1Data(track1Data);
        // Valid means the PAN, expiry and service code slots are all non-blank; the name is not
        // required.
        return (track1Values != null &&
                !isNullOrBlank(track1Values[0]) &&
                !isNullOrBlank(track1Values[2]) &&
                !isNullOrBlank(track1Values[3]));
    }

    public static Boolean isTrack2Valid(String track2Data) {
        String track2Values[] = extractTrack2Data(track2Data);
        return (track2Values != null &&
                !isNullOrBlank(track2Values[0]) &&
                !isNullOrBlank(track2Values[2]) &&
                !isNullOrBlank(track2Values[3])
        );
    }

    private static String[] extractTrack2DataUsingIso7813(String track2) {
        String[] parsed = null;
        try {
            String[] params = track2.split("[=D]");
            // Any layout other than 13 characters is treated as ISO:
            // "1234567890123456=25121010000" gives PAN "1234567890123456", expiry "2512" and
            // service code "101".
            if (params.length > 1 && params[1].length() != ANSI_LEN) {
                parsed = new String[5];
                parsed[0] = params[0];
                parsed[2] = extractExpirationDate(params[1]);
                parsed[3] = extractServiceCode(params[1]);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return parsed;
    }


    private static String[] extractTrack2DataUsingAnsi(String track2, Boolean useFakeServiceCode) {
        String[] parsed = null;
        try {
            String[] params = track2.split("[=D]");
            // Only a 13-character part after the separator is accepted here. extractTrack2Data
            // passes true, so the fixed code replaces the unreadable service code.
            if (params.length > 1 && params[1].length() == ANSI_LEN) {
                parsed = new String[5];
                parsed[0] = params[0];
                parsed[2] = extractExpirationDate(params[1]);

                if (useFakeServiceCode) { //WORKAROUND for ANSI TAGs
                    parsed[3] = ANSI_FAKE_SERVICE_CODE;
                } else {
                    parsed[3] = extractServiceCode(params[1]);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return parsed;
    }

    private static String extractExpirationDate(String trackPart2) {
        // Takes the first four characters after the separator; a shorter part throws into the
        // caller's catch.
        return trackPart2.substring(0, 4);
    }

    private static String extractServiceCode(String trackPart2) {
        // Takes the characters at positions 4 to 6; a shorter part throws, and the caller's catch
        // leaves the result null.
        return trackPart2.substring(4, 7);
    }


    private static String[] extractTrack1Data(String track1) {
        String[] parsed = null;
        try {
            // Only track1 data starting with 'B' is parsed; an empty string throws on charAt,
            // which is logged and leaves null.
            if (track1.charAt(0) == 'B') {
                String params[] = track1.split("\\^");
                if (params.length > 1) {
                    parsed = new String[5];

                    // A space in the PAN field marks the ANSI layout, which uses the fixed service
                    // code. Spaces are then removed, so "B1234 5678^..." yields PAN "12345678".
                    if (params[0].contains(" ")) { //WORKAROUND for ANSI TAGs
                        parsed[3] = ANSI_FAKE_SERVICE_CODE;
                    } else {
                        parsed[3] = params[2].substring(4, 7);
                    }
                    params[0] = params[0].replaceAll(" ", ""); //WORKAROUND for ANSI TAGs
                    parsed[0] = params[0].substring(1);
                    parsed[1] = params[1].trim();
                    // Expiry is the first four characters of the third field, and the service code
                    // is its characters 4 to 6.
                    parsed[2] = params[2].substring(0, 4);
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return parsed;
    }

    /**
     * Using workaround for ANSI tags its possible to get a valid service code if ANSI is using ISOs length.
     * If ANSIs length is being used then its not possible to know the correct Service Code
     */
    private static String[] extractTrack2Data(String track2) {
        String[] parsed = null;
        try {

            // Falls back to the ANSI parse only when the ISO result lacks a PAN, expiry or service
            // code.
            String[] trackParsed = extractTrack2DataUsingIso7813(track2);
            if (isParsedTrack2ValuesValid(trackParsed)) {
                parsed = trackParsed;
            } else {
                trackParsed = extractTrack2DataUsingAnsi(track2, true);
                if (isParsedTrack2ValuesValid(trackParsed)) {
                    parsed = trackParsed;
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return parsed;
    }

    private static Boolean isParsedTrack2ValuesValid(String[] parsedTrack2Values) {
        return (parsedTrack2Values != null &&
                !isNullOrBlank(parsedTrack2Values[0]) &&
                !isNullOrBlank(parsedTrack2Values[2]) &&
                !isNullOrBlank(parsedTrack2Values[3])
        );
    }

    public static String[] removeInvalidTracks(String[] tracks) throws PalException {

        Boolean isTrack1Ok = isTrack1Valid(tracks[0]);
        Boolean isTrack2Ok = isTrack2Valid(tracks[1]);

        // A bad track2 is blanked only when track1 is usable; if both are bad, this throws. Track3
        // is always blanked, and the caller's array is changed in place.
        if (isTrack1Ok && !isTrack2Ok) {
            tracks[1] = "";
        } else if (!isTrack1Ok && !isTrack2Ok) {
            throw new PalException(-4, -40, CardInfo.CaptureModeEnum.MAG.name());
        }

        tracks[2] = "";

        return tracks;
    }


    /**
     * Fills the missing PAN and expiration date, and the service code, from track2.
     *
     * @param track2
     * @param values
     */
    public static void fillPropertiesUsingTrack2(String track2, String[] values) {
        try {
            // Fills [0] and [2] only when they are null but always overwrites [3], using the fixed
            // code when the part after the separator has 13 characters.
            String[] params = track2.split("[=D]");
            if (params.length > 1) {
                if (values[0] == null) {
                    values[0] = params[0];
                }

                if (values[2] == null) {
                    values[2] = params[1].substring(0, 4);
                }

                if (params[1].length() == ANSI_LEN) {
                    values[3] = ANSI_FAKE_SERVICE_CODE;
                } else {
                    values[3] = params[1].substring(4, 7);
                }

            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    private static void fillPropertiesUsingTrack3(String track3, String[] values) {
        // Double separators are collapsed first so the split yields PAN and data. The expiry comes
        // from positions 32 to 35 of the data, and position 36 fills slot [4].
        track3 = track3.replaceAll("\\=\\=", "\\=");
        String[] params = track3.split("\\=");
        if (params.length > 1) {
            try {
                if (values[0] == null) {
                    values[0] = params[0];
                }
                if (values[2] == null) { //[2]: Exp Date
                    values[2] = params[1].substring(32, 36);
                }
                values[4] = String.valueOf(params[1].charAt(36));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

        }
    }


    public static String removePaddingFromPan(String value) {
        // Removes every F or f anywhere in the value, not only at the end.
        return value.replaceAll("[Ff]", "");
    }


    public static byte[] handleAuthorizationCode(PaymentOnlineResult responseData) {

        // The code must be longer than one character and parse as an int. Otherwise, as with a
        // non-numeric code or one beyond int range, the empty constant is returned.
        if (responseData.getAuthorizationCode() != null && responseData.getAuthorizationCode().length() > 1) {
            try {
                Integer.parseInt(responseData.getAuthorizationCode());
                return responseData.getAuthorizationCode().getBytes();
            } catch (Exception e) {
                return Constants.EMPTY_AUTHORIZATION_CODE;
            }
        } else {
            return Constants.EMPTY_AUTHORIZATION_CODE;
        }
    }


    /**
     * Parses a hex TLV string into entries mapping tag to hex value, adding them to the given map
     * or a new one; a repeated tag keeps its last value.
     */
    public static Map<String, String> getTlvAsMap(String tlv, Map<String, String> tlvParsed) {

        if (tlv == null || tlv.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        if (tlvParsed == null) {
            tlvParsed = new HashMap<>();
        }

        try {
            int i = 0;
            while (i < tlv.length()) {
                String tag = tlv.substring(i, i + 2);
                i += 2;
                //Low five bits set: the tag has a second byte
                if ((Integer.parseInt(tag, 16) & 0b00011111) == 0b00011111) {

                    tag += tlv.substring(i, i + 2);
                    i += 2;
                }

                // Example: "9F0203000100" reads tag 9F, whose low five bits are all set, then 02
                // for tag "9F02", then length 03 and value "000100".
                int len = Integer.parseInt(tlv.substring(i, i + 2), 16);
                i += 2;

                // (byte) 0x7F is 127, so any length of 0x80 or more is long form: 0x81 means the
                // next byte holds the length, and 0x82 the next two bytes.
                if (len > (byte) 0x7F) {
                    int lenOfLen = len - 0x80;
                    len = Integer.parseInt(tlv.substring(i, i + lenOfLen * 2), 16);
                    i += lenOfLen * 2;
                }

                String value = tlv.substring(i, i + len * 2);
                i += len * 2;

                tlvParsed.put(tag, value);
            }
        } catch (NumberFormatException e) {
            throw new RuntimeException("Error parsing number", e);
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("Error processing field", e);
        }

        return tlvParsed;
    }

    public static byte[] getRcp(boolean toVpp, boolean toVee, boolean toVcc, boolean toVpe, boolean toVm, boolean toBl) {
        // Each flag sets its own bit of the first byte, and the second byte is always zero.
        byte rcp = 0x00;
        if (toVpp) {
            rcp |= 0x80;
        }

        if (toVee) {
            rcp |= 0x40;
        }

        if (toVcc) {
            rcp |= 0x20;
        }

        if (toVpe) {
            rcp |= 0x10;
        }

        if (toVm) {
            rcp |= 0x04;
        }

        if (toBl) {
            rcp |= 0x08;
        }

        return new byte[]{rcp, 0x00};
    }

    /**
     * Digit table for bcd2Str, with the same characters as hexArray.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String replaceLast(String string, String toReplace, String replacement) {
        // Replaces only the last occurrence: ("a.b.c", ".", "-") gives "a.b-c"; with no match, the
        // string is returned unchanged.
        int pos = string.lastIndexOf(toReplace);
        if (pos > -1) {
            return string.substring(0, pos)
                    + replacement
                    + string.substring(pos + toReplace.length(), string.length());
        } else {
            return string;
        }
    }

    public static boolean isValidKSN(byte[] ksn, String manufacturer) {

        String ksnStr;
        ksnStr = bytesToHex(ksn);

        // For one manufacturer value, a KSN of 20 hex digits (10 bytes) is accepted without
        // further checks.
        if (Objects.equals(manufacturer, "Positivo") && Objects.equals(ksnStr.length(), 20)) {
            return true;
        }

        try {
            // The first four hex digits are read as a decimal number, so a letter among them or a
            // KSN shorter than two bytes is caught and gives false. A KSN starting "2010" passes;
            // one starting "2100" does not.
            int firstPartOfKsn = Integer.parseInt(ksnStr.substring(0, 4));


            return 2000 <= firstPartOfKsn && firstPartOfKsn <= 2050;

        } catch (Exception e) {
            logger.error("Could not parse ksn: " + ksnStr, e);
            return false;
        }
    }

    public static boolean isNullOrBlank(String str) {
        return (str == null || str.trim().isEmpty());
    }

    public static byte hexChar2Byte(char hexDigit) {
        // Returns -1 for a non-hex character, which hexStringToByteArray checks for.
        if (hexDigit >= '0' && hexDigit <= '9') return (byte) (hexDigit - '0');
        else if (hexDigit >= 'a' && hexDigit <= 'f') return (byte) (hexDigit - 'a' + 10);
        else if (hexDigit >= 'A' && hexDigit <= 'F') return (byte) (hexDigit - 'A' + 10);
        else return -1;
    }
}
