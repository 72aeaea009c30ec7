package br.com.calnolio.selvetix.emv.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of BER-TLV objects read from hex text. Tags of two bytes or more are those whose first
 * byte has the low five bits set; lengths use the short form or 0x81/0x82.
 */
public class TLVDataList {

    /** Chooses tags to leave out. */
    public interface TagFilter {
        boolean filter(String tag);
    }

    public static class TLV {
        private final String tag;
        private final String value;

        public TLV(String tag, String value) {
            this.tag = tag;
            this.value = value;
        }

        public String getTag() {
            return tag;
        }

        public String getValue() {
            return value;
        }

        /** The object as hex text again. */
        public String toHex() {
            // The length is in bytes, half the hex characters. For example, 0x90 bytes gives
            // "8190" and 300 bytes gives "82012C".
            int len = value.length() / 2;
            String l = len < 0x80 ? String.format("%02X", len)
                    : len < 0x100 ? String.format("81%02X", len) : String.format("82%04X", len);
            return tag + l + value;
        }
    }

    private final List<TLV> list = new ArrayList<>();

    public static TLVDataList fromBinary(String hex) {
        TLVDataList result = new TLVDataList();
        int i = 0;
        // Stops when fewer than four hex characters are left, since a tag byte plus a length byte
        // are needed.
        while (i + 4 <= hex.length()) {
            int start = i;
            i += 2;
            // After a first byte with the low five bits set, each byte with bit 8 set continues
            // the tag. For example, "9F02" gives 0x9F & 0x1F = 0x1F and 0x02 ends the tag.
            if ((Integer.parseInt(hex.substring(start, start + 2), 16) & 0x1F) == 0x1F) {
                while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) i += 2;
                i += 2;
            }
            // Upper-cased here, and getTLV also ignores case, so callers may pass either case.
            String tag = hex.substring(start, i).toUpperCase();
            int len = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            // The low bits count the length bytes that follow. For example, "82012C" gives n = 2
            // and len = 0x012C = 300.
            if (len > 0x80) {
                int n = len - 0x80;
                len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
                i += 2 * n;
            }
            // Objects already read are kept when a value is cut short.
            if (i + 2 * len > hex.length()) break;
            result.list.add(new TLV(tag, hex.substring(i, i + 2 * len)));
            i += 2 * len;
        }
        return result;
    }

    public boolean contains(String tag) {
        return getTLV(tag) != null;
    }

    /**
     * On a repeated tag the first one wins. The result is null when the tag is absent.
     */
    public TLV getTLV(String tag) {
        for (TLV tlv : list) {
            if (tlv.getTag().equalsIgnoreCase(tag)) return tlv;
        }
        return null;
    }

    /**
     * This is the live list, so changes made by a caller alter this object.
     */
    public List<TLV> getList() {
        return list;
    }
}
