/*
 * Decodes a card record read over the lock's BLE link into display fields and lets callers edit it
 * in place. The constructor reads a 4-byte big-endian number from the first bytes and picks the
 * layout of the remaining bytes from the card type code. From that layout it derives the sub-type,
 * a hex data string and an optional holder name. The setters (floor, holder name, sub-type and
 * card number) each patch rawData at the positions used by that layout and rebuild dataHex to
 * match. buildFrame then copies the current rawData behind a header byte for sending, so it must
 * be called after the last edit.
 */
package com.example.soca_ble;

import android.app.Activity;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import soca_bdm.bdmtool_1.R;

public class CardRecord{

    private LockBleProtocol bleUtil;
    /**
     * Decoded card bytes. Setters modify this array in place, so the caller's array passed to the
     * constructor changes too.
     */
    public byte[] rawData;
    /**
     * Localized label chosen from subType; "03" and any other value get the same text as "00".
     */
    public String typeLabel;
    public String cardType;
    /**
     * Two hex characters holding only the low two bits of the layout's flag byte, so "00" to "03".
     */
    public String subType;
    public String uidHex;
    /**
     * Hex view of the bytes after the number field, rebuilt by every setter; its length and start
     * offset depend on cardType.
     */
    public String dataHex;
    public String cardNumber;
    public String holderName;
    /**
     * Stored by setFloor only; floor bytes in rawData are written separately by writeFloorData.
     */
    public String floor;


    /**
     * Null until buildFrame runs.
     */
    public byte[] framedData;

    /**
     * rawCardData needs at least 4 bytes, plus whatever the cardType's layout reads (up to 24 for
     * "12"/"13"). A type with no case leaves subType null before the label switch.
     */
    public CardRecord(Activity activity, byte[] rawCardData, String cardType)
    {
        rawData = rawCardData;
        this.cardType = cardType;
        bleUtil = new LockBleProtocol();
        uidHex = "";
        long temp = 0;
        // Builds an unsigned big-endian value from bytes 0..3 by adding each byte and shifting by
        // 8 before all but the last. For example, 00 01 E2 40 gives 123456.
        for(int i = 0; i < 4; i++)
        {
            uidHex += LockBleProtocol.byteToHex(rawCardData[i]);
            temp += (long)(rawCardData[i]&0x0ff);
            if(i < 3)temp<<=8;
        }
        // The boolean passed to padWithZeros depends on whether the type is "0a" or one the
        // protocol helper reports as a door or range code.
        if(cardType.equals("0a") || bleUtil.isDoorCode(cardType) || bleUtil.isRangeCode(cardType)) {
            cardNumber = bleUtil.padWithZeros(String.valueOf(temp),false);
        }
        else cardNumber = bleUtil.padWithZeros(String.valueOf(temp),true);

        holderName = "";
        switch (cardType)
        {
            case "14":
            case "15":
            case "08":
            case "00":
                // For these types byte 4 is the flag byte, and its low two bits are the sub-type.
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[4] & 0x03));
                dataHex = LockBleProtocol.byteToHex((byte)rawCardData[4]);
                break;
            case "09":
            case "02":
                // For these types the flag byte sits at offset 8, and dataHex is prefixed with
                // four zero bytes in hex.
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[8] & 0x03));
                dataHex = "00000000";
                dataHex += LockBleProtocol.byteToHex(rawCardData[8]);
                break;
            case "01":
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[4] & 0x03));
                dataHex = LockBleProtocol.byteToHex((byte)rawCardData[4]);
                for(int i = 5; i < 12; i++) dataHex += LockBleProtocol.byteToHex(rawCardData[i]);
                break;
            case "03":
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[8] & 0x03));
                dataHex = "00000000" + LockBleProtocol.byteToHex(rawCardData[8]);
                for(int i = 9; i < 16; i++) dataHex += LockBleProtocol.byteToHex(rawCardData[i]);
                break;
            case "0a":
                // Type "0a" has no sub-type; the empty string reaches the default label.
                subType = "";
                dataHex = "000000";
                break;
            case "13":
            case "12":
                // Bytes 4..23 all go into dataHex, and the flag is byte 6. Bytes 16..23 are also
                // read as the holder name.
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[6] & 0x03));
                dataHex = LockBleProtocol.byteToHex((byte)rawCardData[4]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[5]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[6]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[7]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[8]);
                for(int i = 9; i < 24; i++) dataHex += LockBleProtocol.byteToHex(rawCardData[i]);
                byte[] bytes = new byte[8];
                for(int i = 0; i < 8; i++) bytes[i] = rawData[i+16];
                // US-ASCII decoding keeps any trailing padding spaces in holderName.
                holderName = new String(bytes, StandardCharsets.US_ASCII);
                break;
            case "10":
            case "0f":
            case "0e":
            case "0d":
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[6] & 0x03));
                dataHex = LockBleProtocol.byteToHex((byte)rawCardData[4]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[5]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[6]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[7]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[8]);
                for(int i = 9; i < 16; i++) dataHex += LockBleProtocol.byteToHex(rawCardData[i]);
                break;
            case "0b":
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[6] & 0x03));
                dataHex = LockBleProtocol.byteToHex((byte)rawCardData[4]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[5]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[6]);
                // Bytes 7..13 are only shown when the record is exactly 14 bytes; otherwise
                // dataHex covers just bytes 4..6.
                if(rawData.length == 14) {
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[7]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[8]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[9]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[10]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[11]);
                    dataHex += LockBleProtocol.byteToHex((byte)rawCardData[12]);
                    dataHex += LockBleProtocol.byteToHex((byte)rawCardData[13]);
                }
                break;
            case "0c":
                subType = LockBleProtocol.byteToHex((byte) (rawCardData[6] & 0x03));
                dataHex = LockBleProtocol.byteToHex((byte)rawCardData[4]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[5]);
                dataHex += LockBleProtocol.byteToHex((byte)rawCardData[6]);
                if(rawData.length == 14) {
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[7]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[8]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[9]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[10]);
                    dataHex += LockBleProtocol.byteToHex((byte) rawCardData[11]);
                    dataHex += LockBleProtocol.byteToHex((byte)rawCardData[12]);
                    dataHex += LockBleProtocol.byteToHex((byte)rawCardData[13]);
                }
                break;

        }
        String label;
        // Maps the sub-type to a resource string, with "02" getting the unlock text plus a "&2"
        // suffix.
        switch (subType)
        {
            case "00":
                label = activity.getResources().getString(R.string.card_type_unlock);
                break;
            case "01":
                label = activity.getResources().getString(R.string.card_type_extra);
                break;
            case "02":
                label = activity.getResources().getString(R.string.card_type_unlock) + "&2";
                break;
            default:
                label = activity.getResources().getString(R.string.card_type_unlock);
                break;
        }
        typeLabel = label;
    }

    private boolean isAscii(String s)
    {
        try
        {
            // canEncode is true only when every char of s maps to US-ASCII; a fresh encoder is
            // made per call.
            return StandardCharsets.US_ASCII.newEncoder().canEncode(s);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * 组装帧数据：header + raw数据
     */
    public void buildFrame(byte header) {
        // One byte longer than rawData so the header fits at index 0. With a 14-byte record, the
        // frame is 15 bytes.
        framedData = new byte[rawData.length + 1];
        framedData[0] = header;
        for (int i = 0; i < rawData.length; i++) {
            framedData[i + 1] = rawData[i];
        }
    }

    /**
     * f is a hex string that must decode to at least 7 bytes (14 hex chars), because each case
     * copies exactly 7 bytes from it.
     */
    public void writeFloorData(Activity activity, String f)
    {
        bleUtil = new LockBleProtocol();
        byte[] bytes = LockBleProtocol.hexToBytes(f);
        Log.i("reader",cardType);
        Log.i("floor",f);
        switch (cardType)
        {
            case "0b":
            case "0c":
                dataHex = LockBleProtocol.byteToHex(rawData[4]);
                dataHex +=LockBleProtocol.byteToHex(rawData[5]);
                dataHex +=LockBleProtocol.byteToHex(rawData[6]);
                // The new floor hex replaces bytes 7..13 in dataHex, and the loop below overwrites
                // the same bytes in rawData.
                dataHex += f;
                for(int i = 7; i < 14; i++)
                {
                    rawData[i] = bytes[i - 7];
                }
                break;
            case "01":
                // For "01", dataHex starts from the stored subType string rather than the full
                // byte 4, followed by the floor bytes for offsets 5..11.
                dataHex = subType + f;
                for(int i = 5; i < 12; i++)
                {
                    rawData[i] = bytes[i - 5];
                }
                break;
            case "03":
                dataHex = "00000000" + subType;
                dataHex += f;
                for(int i = 9; i < 16; i++)
                {
                    rawData[i] = bytes[i - 9];
                }
                break;
            case "12":
            case "13":
                dataHex = LockBleProtocol.byteToHex(rawData[4]);
                dataHex +=LockBleProtocol.byteToHex(rawData[5]);
                dataHex +=LockBleProtocol.byteToHex(rawData[6]);
                dataHex +=LockBleProtocol.byteToHex(rawData[7]);
                dataHex +=LockBleProtocol.byteToHex(rawData[8]);

                dataHex += f;
                // The floor occupies bytes 9..15 here. Bytes 16..23 (the holder name) are
                // re-appended afterwards so dataHex still spans 4..23.
                for(int i = 9; i < 16; i++)
                {
                    rawData[i] = bytes[i - 9];
                }
                for(int i = 16; i < 24; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                break;
            case "10":
            case "0f":
            case "0e":
            case "0d":
                dataHex = LockBleProtocol.byteToHex(rawData[4]);
                dataHex +=LockBleProtocol.byteToHex(rawData[5]);
                dataHex +=LockBleProtocol.byteToHex(rawData[6]);
                dataHex +=LockBleProtocol.byteToHex(rawData[7]);
                dataHex +=LockBleProtocol.byteToHex(rawData[8]);
                dataHex += f;
                Log.i("user data length",String.valueOf(rawData.length));
                Log.i("user data now", LockBleProtocol.bytesToHex(rawData));
                for(int i = 9; i < 16; i++)
                {
                    rawData[i] = bytes[i - 9];
                }
                break;
        }

    }

    /**
     * Stores the floor text only; rawData and dataHex are unchanged.
     */
    public void setFloor(String f)
    {
        floor = f;
    }


    /**
     * Returns the array built by the last buildFrame call, not a fresh copy of rawData.
     */
    public byte[] getFramedData(){
        return framedData;
    }


    /**
     * 将卡号按BCD码写入前4个字节
     */
    public void packCardNumber()
    {
        // cardNumber must be decimal and below 100000000, so each quotient below is a single
        // digit.
        int val = 10000000;
        long arg = Long.parseLong(cardNumber);
        long result = 0x00000000;
        // Each pass ORs one decimal digit into the low nibble and then shifts left 4. For
        // "12345678", seven passes give 0x12345670, and the final OR adds the 8 to make
        // 0x12345678.
        for(int i = 0; i < 7; i++)
        {
            result |= arg/val;
            result <<=4;
            arg = arg%val;
            val /= 10;
        }
        result |= arg;
        // Writes the BCD value big-endian into bytes 0..3, so 0x12345678 becomes 12 34 56 78.
        rawData[0] = (byte)((result>>24)&0x00000000000000ff);
        rawData[1] = (byte)((result>>16)&0x00000000000000ff);
        rawData[2] = (byte)((result>>8)&0x00000000000000ff);
        rawData[3] = (byte)((result>>0)&0x00000000000000ff);
    }
    /**
     * Only types "12"/"13" carry a name; other types are ignored.
     */
    public void writeHolderName(Activity activity, String name)
    {
        switch (cardType)
        {
            case "13":
            case "12":
                holderName = name;
                dataHex = "";
                // dataHex is restarted with bytes 4..15; the name bytes are appended only in the
                // ASCII branch below.
                for(int i = 4; i < 16; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                byte[] bytes = name.getBytes(StandardCharsets.US_ASCII);

                if(isAscii(name))
                {
                    // Pads with spaces up to 8 chars. A longer name is not padded and only its
                    // first 8 bytes are copied into 16..23.
                    int len = name.length();
                    for(int i = len; i < 8; i++)
                    {
                        name = name + " ";
                    }
                    bytes = name.getBytes(StandardCharsets.US_ASCII);
                    for(int i = 16; i < 24; i++)
                    {
                        rawData[i] = bytes[i - 16];
                        dataHex += LockBleProtocol.byteToHex(rawData[i]);
                    }
                }
                // When the name is not ASCII, holderName is still updated but rawData is left as
                // it was.
                Log.i("set name",name);
                Log.i("set data", LockBleProtocol.bytesToHex(bytes));
                Log.i("set data", LockBleProtocol.bytesToHex(rawData));
                break;
        }
    }

    /**
     * sub is expected as "00".."03"; Byte.valueOf parses it as decimal, so "02" becomes 2.
     */
    public void setSubType(Activity activity,String sub) {
        bleUtil = new LockBleProtocol();
        switch (cardType) {
            case "13":
            case "12":
                subType = sub;
                dataHex = LockBleProtocol.byteToHex(rawData[4]);
                dataHex += LockBleProtocol.byteToHex(rawData[5]);
                // dataHex shows the sub string in place of byte 6's hex, so the upper bits of that
                // byte are not visible there.
                dataHex += sub;
                // Clears the low two bits before ORing in the new sub-type, keeping the upper six.
                // For example, 0x35 with "02" gives 0x34 | 2 = 0x36.
                rawData[6] &= 0xfc;
                rawData[6] |= Byte.valueOf(sub);
                dataHex += LockBleProtocol.byteToHex(rawData[7]);
                dataHex += LockBleProtocol.byteToHex(rawData[8]);
                for(int i = 9; i < 24; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                break;
            case "10":
            case "0f":
            case "0e":
            case "0d":
                subType = sub;
                dataHex = LockBleProtocol.byteToHex(rawData[4]);
                dataHex += LockBleProtocol.byteToHex(rawData[5]);
                dataHex += sub;
                rawData[6] &= 0xfc;
                rawData[6] |= Byte.valueOf(sub);
                dataHex += LockBleProtocol.byteToHex(rawData[7]);
                dataHex += LockBleProtocol.byteToHex(rawData[8]);
                for(int i = 9; i < 16; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                break;
            case "0b":
                subType = sub;
                dataHex = LockBleProtocol.byteToHex(rawData[4]);
                dataHex += LockBleProtocol.byteToHex(rawData[5]);
                dataHex += sub;
                rawData[6] &= 0xfc;
                rawData[6] |= Byte.valueOf(sub);
                // As in the constructor, the trailing bytes appear in dataHex only for a 14-byte
                // record.
                if(rawData.length == 14)
                    for(int i = 7; i < 14; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                break;
            case "0c":
                subType = sub;
                dataHex = LockBleProtocol.byteToHex(rawData[4]);
                dataHex += LockBleProtocol.byteToHex(rawData[5]);
                dataHex += sub;
                rawData[6] &= 0xfc;
                rawData[6] |= Byte.valueOf(sub);
                if(rawData.length == 14)
                    for(int i = 7; i < 14; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                break;
            case "09":
            case "02":
                subType = sub;
                dataHex = "00000000";
                dataHex += sub;
                // Same bit update as the other layouts, but on byte 8, matching where the
                // constructor reads it for these types.
                rawData[8] &= 0xfc;
                rawData[8] |= Byte.valueOf(sub);
                break;
            case "03":
                rawData[8] &= 0xfc;
                rawData[8] |= Byte.valueOf(sub);
                subType = sub;
                dataHex = "00000000" + sub;
                for(int i = 9; i < 16; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                break;
            case "14":
            case "15":
            case "08":
            case "00":
                subType = sub;
                // For these types dataHex is only the sub-type string.
                dataHex = sub;
                rawData[4] &= 0xfc;
                rawData[4] |= Byte.valueOf(sub);
                break;
            case "01":
                subType = sub;
                dataHex = sub;
                rawData[4] &= 0xfc;
                rawData[4] |= Byte.valueOf(sub);
                for(int i = 5; i < 12; i++) dataHex += LockBleProtocol.byteToHex(rawData[i]);
                break;
        }

        String label;
        switch (subType) {
            case "00":
                label = activity.getResources().getString(R.string.card_type_unlock);
                break;
            case "01":
                label = activity.getResources().getString(R.string.card_type_extra);
                break;
            case "02":
                label = activity.getResources().getString(R.string.card_type_unlock) + "&2";
                break;
            // An unrecognized sub-type returns early, leaving typeLabel as it was, whereas the
            // constructor falls back to the unlock label.
            default:
                return;
        }
        typeLabel = label;
    }
}
