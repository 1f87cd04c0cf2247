/*
 * Builds, masks and parses the framed byte packets exchanged with a BLE lock controller, and keeps
 * the small SQLite tables the app uses for readers, temporary passwords and floor flags. Outgoing
 * commands pass from buildCommand to buildCommandPacket, which lays out the opcode, three password
 * bytes, the device id bytes, the content and sometimes a timestamp. buildFrame then wraps that
 * with 0xA1, a two-byte length, an XOR checksum and 0xE1. Incoming bytes go through feedFrame,
 * whose parse state lives in fields so one frame may span several calls, and getPayload returns
 * the body. Unmasking needs the key from loadKey first.
 */
package com.example.soca_ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import app.db.CustomerDbHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import soca_bdm.bdmtool_1.R;

/**
 * Parser state, the unmasking key, the device id and the pending row values are all instance
 * fields, so every call on one instance works on the same frame in progress, the same key and the
 * same row values.
 */
public class LockBleProtocol {
    /**
     * Seven flag bytes filled by readFloorMask, eight floor flags per byte except the last, which
     * only ever receives six.
     */
    private byte floorMask6 = 0, floorMask5 = 0, floorMask4 = 0, floorMask3 = 0, floorMask2 = 0, floorMask1 = 0, floorMask0 = 0;
    /**
     * bitCount is the key index from countBitPairs (0 to 4), lastHeader is the header byte of the
     * frame being parsed, and checksum is the running XOR that feedFrame compares against the
     * frame's checksum byte.
     */
    private byte bitCount = 0, lastHeader = 0, checksum = 0;
    /**
     * byteIndex counts masked bytes after the header, and its parity picks the header nibble used
     * by unmaskByte; parseState runs 0 to 7 in feedFrame; frameLength comes from the two length
     * bytes and payloadIndex fills payload.
     */
    private int byteIndex = 0, parseState = 0, frameLength = 0, payloadIndex = 0;
    /**
     * Replaced by a new array each time feedFrame reads the second length byte of a frame, so a
     * caller holding the old array keeps the previous frame's body.
     */
    private byte[] payload;
    private ProgressDialog progressDialog;

    /**
     * Both are reassigned by every database method and the database is closed before that method
     * returns, so neither holds an open connection between calls.
     */
    private CustomerDbHelper customerDbHelper;
    private SQLiteDatabase database;
    /**
     * Hex string decoded by buildCommandPacket into the device id bytes of each packet; the
     * default has 16 hex digits, giving 8 bytes, and the size arithmetic there counts on 8.
     * loadDeviceId replaces it from the imei_db table.
     */
    private String deviceId = "1080699383039407";
    /**
     * Copied into the name, address and pass columns of every row insertCustomer writes, and they
     * keep their values across inserts until a setter changes them.
     */
    private String name = "", address = "", password = "";
    /**
     * Writes one MYREADER row per card through a fresh instance, so this instance's name, address
     * and password fields are left untouched. The four arrays are read in parallel by index, so
     * names, addresses and passes must each be at least as long as cards.
     */
    private void insertCustomers(Activity activity, String[] cards, String[] names, String[] addresses, String[] passes){
        LockBleProtocol protocol = new LockBleProtocol();
        for(int ce = 0; ce < cards.length; ce++) {
            protocol.setName(names[ce]);
            protocol.setAddress(addresses[ce]);
            protocol.setPassword(passes[ce]);
            protocol.insertCustomer(activity, "MYREADER", cards[ce]);
        }
    }
    /**
     * Adding 0x100 to the unsigned value forces exactly three hex digits, and dropping the leading
     * 1 leaves two lowercase digits. Examples: 0x0A becomes 0x10A, "10a", then "0a"; byte -1
     * becomes 0x1FF, "1ff", then "ff".
     */
    public static String byteToHex(byte b) {
        return Integer.toString((b & 0xFF) + 0x100, 16).substring(1);
    }
    /**
     * Produces the same frame as buildFrame but returns it as a hex string and logs it. Layout:
     * checksum copy, 0xA1, length high, length low, payload, checksum, 0xE1, which is exactly
     * payloadLength + 6 bytes.
     */
    public static String buildHexFrame(int payloadLength, byte[] payloadBytes) {
        byte[] frameBuffer = new byte[payloadLength + 6];
        int bufferIndex = 0;
        frameBuffer[1] = (byte) 0xA1;
        // The length goes out as two big-endian bytes, so a payloadLength of 300 is written as 01
        // 2c.
        frameBuffer[2] = (byte) (payloadLength >> 8);
        frameBuffer[3] = (byte) payloadLength;
        bufferIndex = 4;
        for (int payloadIndex = 0; payloadIndex < payloadLength; payloadIndex++) {
            frameBuffer[bufferIndex++] = payloadBytes[payloadIndex];
        }
        // Checksum over the length bytes and payload
        frameBuffer[bufferIndex] = 0;
        // Starting at index 2 keeps slot 0 and the 0xA1 marker out of the XOR. Example:
        // payloadLength 2 with payload 10 20 gives 00 ^ 02 ^ 10 ^ 20 = 0x32, and the finished
        // frame is 32 a1 00 02 10 20 32 e1.
        for (int fi = 2; fi < bufferIndex; fi++) {
            frameBuffer[bufferIndex] = (byte) (frameBuffer[bufferIndex] ^ frameBuffer[fi]);
        }
        bufferIndex++;
        frameBuffer[bufferIndex++] = (byte) 0xE1;
        // bufferIndex is now one past the 0xE1 trailer, so bufferIndex - 2 is the checksum slot.
        // The copy into slot 0 is taken after the XOR loop, so it holds the final checksum.
        frameBuffer[0] = frameBuffer[bufferIndex - 2];
        String hexFrame = "";
        for (int fi2 = 0; fi2 < bufferIndex; fi2++) {
            hexFrame = hexFrame + byteToHex(frameBuffer[fi2]);
        }
        Log.i("拿到通協", hexFrame);
        return hexFrame;
    }
    /**
     * Raw-byte twin of buildHexFrame, used by buildCommandPacket for outgoing commands. Only the
     * first payloadLength bytes of payloadBytes are copied, and the array must hold at least that
     * many.
     */
    public static byte[] buildFrame(int payloadLength, byte[] payloadBytes) {
        byte[] frameBuffer = new byte[payloadLength + 6];
        int bufferIndex = 0;
        frameBuffer[1] = (byte) 0xA1;
        frameBuffer[2] = (byte) (payloadLength >> 8);
        frameBuffer[3] = (byte) payloadLength;
        bufferIndex = 4;
        for (int payloadIndex = 0; payloadIndex < payloadLength; payloadIndex++) {
            frameBuffer[bufferIndex++] = payloadBytes[payloadIndex];
        }
        frameBuffer[bufferIndex] = 0;
        for (int fi = 2; fi < bufferIndex; fi++) {
            frameBuffer[bufferIndex] = (byte) (frameBuffer[bufferIndex] ^ frameBuffer[fi]);
        }
        bufferIndex++;
        frameBuffer[bufferIndex++] = (byte) 0xE1;
        frameBuffer[0] = frameBuffer[bufferIndex - 2];
        Log.i("寄出封包", bytesToHex(frameBuffer));
        return frameBuffer;
    }

    /**
     * Two characters per byte through byteToHex, so n bytes give a 2n-character lowercase string,
     * and an empty array gives "".
     */
    public static String bytesToHex(byte[] bArray) {
        String hexStr = "";
        for (int i = 0; i < bArray.length; i++) {
            hexStr += byteToHex(bArray[i]);
        }
        return hexStr;
    }
    /**
     * Reads the string two characters at a time, so an odd trailing character is dropped: "a1b"
     * gives {0xA1}. Integer.parseInt with radix 16 accepts either letter case and throws
     * NumberFormatException on other characters. Values 0x80 to 0xFF wrap to negative bytes.
     */
    public static byte[] hexToBytes(String s) {
        int slen = (s.length()) / 2;
        byte[] buffer = new byte[slen];
        for (int i = 0; i < slen; i++) {
            int position = i*2;
            String temp = s.substring(position, position+2);
            buffer[i] = (byte)(Integer.parseInt(temp , 16));
        }
        return buffer;
    }
    /**
     * Models 03 and 01 pass outright, and 0d, 0e, 0f, 10, 12 and 13 pass too. For 0b and 0c the
     * version must parse as a decimal number above 322, so "323" passes and "322" does not. The
     * version is parsed only for those two models, so other models never throw on a non-numeric
     * version.
     */
    public Boolean isAllowedCode(String model, String version){
        if(model.equals("03")
                || model.equals("01"))return true;
        if((model.equals("0b") || model.equals("0c")) && Integer.parseInt(version) > 322)return true;
        if(model.equals("0e")
                || model.equals("0d")
                || model.equals("0f")
                || model.equals("10")
                || model.equals("12")
                || model.equals("13")
        )return true;
        return false;
    }
    /**
     * Takes the card column of the first row in imei_db, so that table needs at least one row. The
     * value replaces deviceId for every packet built afterwards by this instance.
     */
    public String loadDeviceId(Activity activity){
        String[] deviceIdList = getCards(activity, "imei_db");
        deviceId = deviceIdList[0];
        return deviceId;
    }
    /**
     * Turns one stored three-byte record for this MAC into seven new six-digit records and stores
     * those in place of all of that MAC's temp_pass rows. Returns the record it started from, or
     * "" when the MAC has none.
     */
    public String readStoredPass(Activity activity, int recordIndex, String macAddress){
        String[] passRecords = queryMatching(activity,"temp_pass", "name", macAddress, "card");
        String result = "";
        byte[] stored = {0x01, 0x05, 0x0A, 0x14, 0x1E, 0x3C, 0x42};
        byte[] buf = new byte[21];
        byte[] activeParts = new byte[3];
        // Returns before loading the key or touching the table when the MAC has no stored rows.
        if(passRecords.length == 0)return result;
        // recordIndex must be below the number of matching rows, and the record needs at least six
        // hex digits because three bytes are read from it.
        activeParts = hexToBytes(passRecords[recordIndex]);
        // The key comes from the same MAC string, which must use the two-digits-plus-separator
        // layout loadKey expects.
        loadKey(macAddress);
        // Seven rounds with ai = 0, 3, ..., 18 fill 21 bytes. Every round starts from the same
        // three input bytes, so rounds differ only by the ai offset added to each output byte.
        for(int ai = 0; ai < buf.length; ai+=3){
            // Taking each value modulo 6 keeps every index in 0 to 5, which is valid both for the
            // seven-entry stored table and the six-byte key.
            int keyIndex0 = (activeParts[0]&0xFF) % 6, keyIndex1 = (activeParts[1]&0xff) % 6, keyIndex2 = (activeParts[2]&0xff) % 6;
            buf[ai] = (byte) (activeParts[0]^stored[keyIndex0]);
            buf[ai] = (byte) (buf[ai]+key[keyIndex1]);
            buf[ai] = (byte) (buf[ai]+ai);
            // The two checks fold each nibble into 0 to 9. A high nibble of A to F loses 0xA0 and
            // a low nibble of A to F loses 0x0A. Example: 0xB7 becomes 0x17, and 0x3C becomes
            // 0x32.
            if((buf[ai]&0xf0)>0x90)
                buf[ai]=(byte)(buf[ai]-0xa0);
            if((buf[ai]&0x0f)>0x09)
                buf[ai]=(byte)(buf[ai]-0x0a);
            // In Java ^ binds tighter than |, so this computes (input ^ stored) | key, and
            // likewise at the third byte.
            buf[ai+1] = (byte) (activeParts[1]^stored[keyIndex1]|key[keyIndex2]);
            buf[ai+1] = (byte) (buf[ai+1]+ai+1);
            if((buf[ai+1]&0xf0)>0x90)
                buf[ai+1]=(byte)(buf[ai+1]-0xa0);
            if((buf[ai+1]&0x0f)>0x09)
                buf[ai+1]=(byte)(buf[ai+1]-0x0a);
            buf[ai+2] = (byte) (activeParts[2]^stored[keyIndex2]|key[keyIndex0]);
            buf[ai+2] = (byte) (buf[ai+2]+ai+2);
            if((buf[ai+2]&0xf0)>0x90)
                buf[ai+2]=(byte)(buf[ai+2]-0xa0);
            if((buf[ai+2]&0x0f)>0x09)
                buf[ai+2]=(byte)(buf[ai+2]-0x0a);
        }
        // Removes every temp_pass row for this MAC, including the one just read, before writing
        // the seven new records.
        deleteCustomers(activity, "temp_pass", "name", new String[]{macAddress});
        for(int count = 0; count < 7; count++){
            String modelTempPass = byteToHex(buf[count*3])+byteToHex(buf[count*3+1])+byteToHex(buf[count*3+2]);
            // setName overwrites this instance's name field. The address and password fields keep
            // whatever earlier setters left, and they go into each of the seven rows.
            setName(macAddress);
            insertCustomer(activity, "temp_pass", modelTempPass);
        }
        return passRecords[recordIndex];
    }
    /**
     * Only valueArray[0] is read. Its first byte is the command code the device echoes and, in
     * most branches, its second byte is the status. Success cases return at once. The other
     * branches set decodeResult, and any unmatched code or status returns "". Every branch except
     * 0x00 reads the second byte without a length check, so the reply needs at least two bytes.
     */
    public String decodeResponse(Activity activity, String[] valueArray){
        String decodeResult = "";
        byte[] responseBytes = hexToBytes(valueArray[0]);//需要的數值是在0

        switch (responseBytes[0]){
            case (byte) 0x00://解鎖
                if(responseBytes.length > 1){
                    if(responseBytes[1] == 0x00)return activity.getString(R.string.success);
                    else if(responseBytes[1] == 0x4E)decodeResult = activity.getString(R.string.ble_open_door_err);
                    else decodeResult = activity.getString(R.string.Fail);
                }
                break;
            case (byte) 0x07://機器閘門
                // A three-byte reply to this command returns its third byte as hex rather than a
                // message, and this test runs before the status byte is looked at.
                if (responseBytes.length == 3) return byteToHex(responseBytes[2]);
                else if (responseBytes[1] == 0x00) return activity.getString(R.string.success);
                else if (responseBytes[1] == 0x01) return activity.getString(R.string.Sec_Relay_Type) + "-" + activity.getString(R.string.Alarm);
                else if (responseBytes[1] == 0x4b)decodeResult = activity.getString(R.string.wrong_pass);
                else if (responseBytes[1] == 0x4E)decodeResult = activity.getString(R.string.BLE_OPEN_DENY);
                else if(responseBytes[1] == (byte) 0xff){
                    decodeResult = activity.getString(R.string.UnBonded_Device);
                }

                break;
            // Replies to 0xff and 0x77 count as success whatever follows the first byte.
            case (byte) 0xff://時間設定
            case (byte) 0x77://藍芽鍵盤
                return activity.getString(R.string.success);
            case (byte) 0x08://資料準備
            case (byte) 0x12:
                if(responseBytes[1] == 0x4B)decodeResult = activity.getString(R.string.wrong_pass);
                else return activity.getString(R.string.success);
                break;
            case (byte) 0x88:
                decodeResult = activity.getString(R.string.busy);
                break;
            case (byte) 0x15:
                if(responseBytes[1] == 0x4b)decodeResult = activity.getString(R.string.wrong_pass);
                else if(responseBytes[1] == 0x4D)decodeResult = activity.getString(R.string.user_full);
                else if(responseBytes[1] == (byte) 0xff)decodeResult = activity.getString(R.string.UnBonded_Device);
                else return activity.getString(R.string.success);
                break;
            case (byte) 0x16:
                Log.i("收到的結果", byteToHex(responseBytes[1]));
                // Status 0x00 and 0x05 both count as success. Status 0x01 to 0x04 map to their
                // messages, and any other value leaves the result "".
                switch (responseBytes[1]){
                    case 0x00://成功
                    case 0x05:
                        return activity.getString(R.string.success);
                    case 0x01://未綁定時間表
                        decodeResult = activity.getString(R.string.Unregistered_time);
                        break;
                    case 0x02:
                        decodeResult = activity.getString(R.string.Verification_Password_error);
                        break;
                    case 0x03:
                        decodeResult = activity.getString(R.string.Repeat_Registration);
                        break;
                    case 0x04://驗證失敗
                        decodeResult = activity.getString(R.string.Verification_fail);
                        break;
                    default:
                        break;
                }
                break;
            case (byte) 0x04:/*參數設定*/
                // Unlike most branches, a zero status here yields setting_success, and any
                // unlisted status yields the generic error message rather than "".
                if(responseBytes[1] == 0x00)decodeResult = activity.getString(R.string.setting_success);
                else if(responseBytes[1] == 0x4b)decodeResult = activity.getString(R.string.wrong_pass);
                else if(responseBytes[1] == 0x4f)decodeResult = activity.getString(R.string.wrong_type);
                else decodeResult = activity.getString(R.string.error);
                break;
            case (byte) 0x05:/*使用者設定*/
                if(responseBytes[1] == 0x00)return activity.getString(R.string.success);
                else if(responseBytes[1] == 0x4b)decodeResult = activity.getString(R.string.wrong_pass);
                else if(responseBytes[1] == 0x4d)decodeResult = activity.getString(R.string.user_full);
                else if(responseBytes[1] == 0x4f)decodeResult = activity.getString(R.string.wrong_type);
                break;
            case (byte) 0x03:
                if(responseBytes[1] == 0x4b)decodeResult = activity.getString(R.string.wrong_pass);
                else return activity.getString(R.string.success);
                break;
            case (byte) 0x10:
            case (byte) 0x14:
            case (byte) 0x20:
                if(responseBytes[1] == (byte) 0xff){
                    decodeResult = activity.getString(R.string.UnBonded_Device);
                }
                else if(responseBytes[1] == 0x4b)decodeResult = activity.getString(R.string.wrong_pass);
                else if(responseBytes[1] == 0x00)return activity.getString(R.string.success);
                break;
            case (byte) 0xcc:
                if (responseBytes[1] == 0x00) return activity.getString(R.string.success);
                else if(responseBytes[1] == 0x4b)decodeResult = activity.getString(R.string.wrong_pass);
                break;

        }
        return decodeResult;
    }
    /**
     * With match false the value is left-padded to 10 characters. With match true it is padded to
     * 8, and longer values keep their last 8: 9 characters drop one and 10 drop two. Examples:
     * "12345" becomes "0000012345" or "00012345". An empty string or one over 10 characters comes
     * back unchanged.
     */
    public String padWithZeros(String value, boolean match) {
        switch (value.length()) {
            case 1:
                if (!match) {
                    return "000000000" + value;
                } else {
                    return "0000000" + value;
                }
            case 2:
                if (!match) {
                    return "00000000" + value;
                } else {
                    return "000000" + value;
                }
            case 3:
                if (!match) {
                    return "0000000" + value;
                } else {
                    return "00000" + value;
                }
            case 4:
                if (!match) {
                    return "000000" + value;
                } else {
                    return "0000" + value;
                }
            case 5:
                if (!match) {
                    return "00000" + value;
                } else {
                    return "000" + value;
                }
            case 6:
                if (!match) {
                    return "0000" + value;
                } else {
                    return "00" + value;
                }
            case 7:
                if (!match) {
                    return "000" + value;
                } else {
                    return "0" + value;
                }
            case 8:
                if (!match) {
                    return "00" + value;
                } else {
                    return value;
                }
            case 9:
                if (!match) {
                    return "0" + value;
                } else {
                    return value.substring(1, 9);
                }
            case 10:
                if (match) {
                    return value.substring(2, 10);
                } else {
                    return value;
                }
        }
        return value;
    }
    /**
     * Removes the mask from one received byte. Even positions XOR with the header's low nibble and
     * odd positions with its high nibble, and both XOR with key[bitCount] + header truncated to a
     * byte. countBitPairs must already have run on the same header. Example: header 0x5A sets
     * bitCount 4; if key[4] is 0x10 the mask byte is 0x6A, so even bytes are XORed with 0x60 and
     * odd bytes with 0x3A.
     */
    public byte  unmaskByte(int index, byte communicationValue, byte lastFeedHeader){
        if (index % 2 == 0) {
            return (byte) ((communicationValue ^ (lastFeedHeader & 0x0F)) ^ (byte) (key[bitCount] + lastFeedHeader));
        }else {
            return (byte) ((communicationValue ^ (lastFeedHeader & 0xF0)) ^ (byte) (key[bitCount] + lastFeedHeader));
        }
    }
    /**
     * Drops any partly parsed frame, so the next byte fed to feedFrame is read as a new header.
     */
    public void resetParseState() {
        parseState = 0;
    }
    /**
     * Counts how many of the header's four two-bit groups are 01 or 10, giving a key index of 0 to
     * 4. Example: 0x5A is 01 01 10 10, giving 4. Both 0x00 and 0xFF give 0.
     */
    public void countBitPairs(byte headerByte) {
        int mask = 0xC0;
        int shift = 6;
        byte pairCount = 0;
        byte maskValue = 0;
        for (int bi = 0; bi < 4; bi++) {
            maskValue = (byte) ((headerByte & mask) >> shift);
            if ((maskValue & 0x03) == 0x01 || (maskValue & 0x03) == 0x02) {
                pairCount += 1;
            }
            mask = mask >> 2;
            shift -= 2;
        }
        bitCount = pairCount;
    }
    public void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
    /**
     * searchType picks the column to match and resultType the column to return, with 1 to 4
     * meaning card, name, address and pass; other values leave a column name empty. Every row of
     * cust is scanned in Java and compared with exact, case-sensitive equals, and results keep
     * table order.
     */
    public String[] queryCustomers(Activity act, String dbName, int searchType, String searchValue, int resultType)
    {
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        Cursor cursor = database.query("cust", null, null, null, null, null, null);
        ArrayList<String> result = new ArrayList<String>();
        String columnName = "";
        switch(searchType){
            case 1:{
                columnName = "card";
                break;
            }
            case 2:{
                columnName = "name";
                break;
            }
            case 3:{
                columnName = "address";
                break;
            }
            case 4:{
                columnName = "pass";
                break;
            }
        }
        String resultName = "";
        switch(resultType){
            case 1:{
                resultName = "card";
                break;
            }
            case 2:{
                resultName = "name";
                break;
            }
            case 3:{
                resultName = "address";
                break;
            }
            case 4:{
                resultName = "pass";
                break;
            }
        }
        while (cursor.moveToNext()) {

            String selectedValue = cursor.getString(cursor.getColumnIndex(columnName));
            if(selectedValue.equals(searchValue)) result.add(cursor.getString(cursor.getColumnIndex(resultName)));


        }
        cursor.close();
        if(database.isOpen()) database.close();
        String[] arrayResult = new String[result.size()];
        for(int ai = 0; ai < result.size(); ai++)arrayResult[ai] = result.get(ai);
        return arrayResult;
    }
    /**
     * updateType picks the column to set and searchType the column in the where clause, both 1 to
     * 4 as card, name, address and pass. Only one column changes per call.
     */
    public void updateCustomer(Activity act, String dbName, int searchType, String[] searchValue, int updateType, String updateValue)
    {
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        switch(searchType) {
            case 1:{
                switch (updateType){
                    case 1:{
                        cv.put("card", updateValue);
                        break;
                    }
                    case 2:{
                        cv.put("name", updateValue);
                        break;
                    }
                    case 3:{
                        cv.put("address", updateValue);
                        break;
                    }
                    case 4:{
                        cv.put("pass", updateValue);
                        break;
                    }
                }
                // searchValue supplies the arguments bound to the single "?", so it should hold
                // exactly one value. Every row whose column equals it is updated.
                database.update("cust", cv, "card = ?", searchValue);
                break;
            }
            case 2:{
                switch (updateType){
                    case 1:{
                        cv.put("card", updateValue);
                        break;
                    }
                    case 2:{
                        cv.put("name", updateValue);
                        break;
                    }
                    case 3:{
                        cv.put("address", updateValue);
                        break;
                    }
                    case 4:{
                        cv.put("pass", updateValue);
                        break;
                    }
                }
                database.update("cust", cv, "name = ?", searchValue);
                break;
            }
            case 3:{
                switch (updateType){
                    case 1:{
                        cv.put("card", updateValue);
                        break;
                    }
                    case 2:{
                        cv.put("name", updateValue);
                        break;
                    }
                    case 3:{
                        cv.put("address", updateValue);
                        break;
                    }
                    case 4:{
                        cv.put("pass", updateValue);
                        break;
                    }
                }
                database.update("cust", cv, "address = ?", searchValue);
                break;
            }
            case 4:{
                switch (updateType){
                    case 1:{
                        cv.put("card", updateValue);
                        break;
                    }
                    case 2:{
                        cv.put("name", updateValue);
                        break;
                    }
                    case 3:{
                        cv.put("address", updateValue);
                        break;
                    }
                    case 4:{
                        cv.put("pass", updateValue);
                        break;
                    }
                }
                database.update("cust", cv, "pass = ?", searchValue);
                break;
            }
        }

        if(database.isOpen()) database.close();
    }
    /**
     * The card comes from the argument, and name, address and pass come from the instance fields.
     * Call the setters first, because values left from an earlier insert are reused.
     */
    public void insertCustomer(Activity act, String dbName, String cardId)
    {
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("card", cardId);
        cv.put("name", name);
        cv.put("address", address);
        cv.put("pass", password);
        database.insert("cust", null, cv);

        if(database.isOpen()) database.close();
    }
    /**
     * Rewrites the whole MYREADER table so the device with this MAC gets a new password or device
     * name. Any other fieldName, or a MAC with no match, writes the same rows back unchanged.
     */
    public void updateDeviceField(Activity act, String macAddress, String fieldName, String fieldValue){
        //刪除資料重新輸入
        String[] deviceNameList = getCards(act, "MYREADER");
        String[] macAddressList = getAddresses(act, "MYREADER");
        String[] modelList = getNames(act, "MYREADER");
        String[] passwordList = getPasswords(act, "MYREADER");
        // Every row is deleted before the edited lists are reinserted. The four reads above each
        // return rows in table order, and index ce relies on that order so it points at the same
        // device in every list.
        deleteCustomers(act, "MYREADER", "ALL", new String[]{});

        for(int ce = 0; ce < macAddressList.length; ce++) {
            if(macAddress.equals(macAddressList[ce])) {
                switch (fieldName){
                    case "password":passwordList[ce] = fieldValue;break;
                    case "device_name":deviceNameList[ce]  = fieldValue;break;
                }
            }
        }
        // Argument order fixes the MYREADER column use: device name in card, model in name, MAC in
        // address and password in pass.
        insertCustomers(act, deviceNameList, modelList, macAddressList, passwordList);
    }
    /**
     * "ALL" clears the table and ignores searchValue. Any other searchKey is a column name placed
     * directly in the where clause, and searchValue supplies the values bound to its "?".
     */
    public void deleteCustomers(Activity act, String dbName, String searchKey, String[] searchValue)
    {
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        if(searchKey.equals("ALL")) {
            database.delete("cust", null, null);
            if(database.isOpen()) database.close();
            return;
        }
        String whereClause = searchKey + "= ?";
        database.delete("cust", whereClause, searchValue);

        if(database.isOpen()) database.close();
    }
    /**
     * Replaces any filters already on the field with a single length limit of max characters.
     */
    public void limitInputLength(EditText editText, int max){
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
    /**
     * Codes are matched exactly and in lowercase, as byteToHex produces them, so "0F" would not
     * match.
     */
    public boolean isAuthCode(String code){
        if(code.equals("0f"))return true;
        if(code.equals("10"))return true;
        if(code.equals("12"))return true;
        if(code.equals("13"))return true;
        return false;
    }
    /**
     * Lays out opcode, three password bytes, the device id bytes and an opcode-specific tail, then
     * frames it with buildFrame. commandLength is expected to be content length + 4, so
     * totalLength = commandLength + 8 covers opcode (1), password (3), device id (8) and content.
     * Example: 2 content bytes under the default layout give 6 + 8 = 14 bytes.
     */
    public byte[] buildCommandPacket(int commandLength, byte opcode, String passwordHex, byte[] content) {
        int totalLength = commandLength + 8, packetIndex = 0, contentIndex = 0;
        byte prefixTime[] = currentTimestamp();
        switch (opcode) {
            // 0x00 adds 9: one zero byte, seven timestamp bytes and the first device id byte. The
            // content is split around that id byte, which balances the count.
            case (byte) 0x00:{
                totalLength += 9;
                break;
            }
            case (byte) 0x16:
                totalLength += 1;
                break;
            case (byte) 0x06:
            case (byte) 0x09:
            case (byte) 0x15:
            case (byte) 0x08:{
                totalLength += 7;
                break;
            }
            case (byte) 0x07:
                totalLength += 7;
                break;

        }

        byte[] commandPacket = new byte[totalLength];

        commandPacket[packetIndex++] = opcode;

        // passwordHex needs at least six hex digits; only the first three bytes are used.
        byte[] passwordBytes = hexToBytes(passwordHex);

        commandPacket[packetIndex++] = passwordBytes[0];
        commandPacket[packetIndex++] = passwordBytes[1];
        commandPacket[packetIndex++] = passwordBytes[2];

        for (byte b : hexToBytes(deviceId))
            commandPacket[packetIndex++] = b;

        switch (opcode){
            case (byte) 0x00:{
                commandPacket[packetIndex++] = 0x00;

                for (int fi = 0; fi < 7; fi++) {
                    commandPacket[packetIndex++] = prefixTime[fi];
                }

                // Every content byte except the last is copied. The last one follows the first
                // device id byte, so for 0x00 the content must be non-null and non-empty, because
                // it is read even when the guard above skips the loop.
                if (content != null) {
                    for (contentIndex = 0; contentIndex < content.length - 1; contentIndex++)
                        commandPacket[packetIndex++] = content[contentIndex];
                }
                commandPacket[packetIndex++] = hexToBytes(deviceId)[0];
                commandPacket[packetIndex++] = content[content.length - 1];

                break;
            }
            // The single extra byte for 0x16 is the first device id byte after the content.
            case (byte) 0x16:{
                if (content != null) {
                    for (contentIndex = 0; contentIndex < content.length; contentIndex++)
                        commandPacket[packetIndex++] = content[contentIndex];
                }

                commandPacket[packetIndex++] = hexToBytes(deviceId)[0];
                break;
            }
            case (byte) 0x06:
            case (byte) 0x09:
            case (byte) 0x15:
            case (byte) 0x08:{
                if (content != null) {
                    for (contentIndex = 0; contentIndex < content.length; contentIndex++)
                        commandPacket[packetIndex++] = content[contentIndex];
                }

                // For these opcodes, and for 0x07 below, the seven timestamp bytes follow the
                // content, which matches the extra 7 added to totalLength.
                for (int fi = 0; fi < 7; fi++) {
                    commandPacket[packetIndex++] = prefixTime[fi];
                }

                break;
            }
            case (byte) 0x07:{
                if (content != null) {
                    for (contentIndex = 0; contentIndex < content.length; contentIndex++)
                        commandPacket[packetIndex++] = content[contentIndex];
                }

                for (int fi = 0; fi < 7; fi++) {
                    commandPacket[packetIndex++] = prefixTime[fi];
                }
                break;
            }
            // Content only. The set-time command reaches this case with the timestamp passed as
            // its content.
            default: {
                if(content != null) {
                    for (contentIndex = 0; contentIndex < content.length; contentIndex++)
                        commandPacket[packetIndex++] = content[contentIndex];
                }
                break;
            }
        }

        return buildFrame(totalLength, commandPacket);
    }

    /**
     * Unmasks rawData[1] to rawData[responseLength - 1] in place and returns the same array, with
     * rawData[0] taken as the header. The mask equals unmaskByte's, with parity counted from the
     * first byte after the header. It also updates bitCount, and responseLength must not exceed
     * rawData.length.
     */
    public byte[] decryptPacket(int responseLength, byte[] rawData) {
        int byteOrderCount =0 ;
        byte  header = rawData[0];
        byte decryptedByte;
        countBitPairs(header);

        for(int ri = 1; ri < responseLength; ri++){
            if(byteOrderCount%2 == 0) {
                decryptedByte = (byte) (rawData[ri] ^ (byte) ((key[bitCount] + header)^(header&0xF)));

            }else {
                decryptedByte = (byte) (rawData[ri] ^ (byte) (key[bitCount] + header) ^ (byte) (header & 0xF0));

            }

            rawData[ri] = decryptedByte;

            byteOrderCount++;
        }
        return rawData;
    }
    /**
     * Keeps the low 32 bits, big-endian: 0x1234 becomes 00 00 12 34.
     */
    public byte[] longToBytes(long value){
        byte[] bytes = new byte[4];

        bytes[0] = (byte) ((value >> 24) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[3] = (byte) ((value >> 0) & 0xFF);

        return bytes;
    }
    /**
     * Reads each byte as two decimal digits, high nibble first, builds the decimal number, and
     * returns its low 32 bits big-endian. Example: {0x12, 0x34} gives 12, then 1234, which is 00
     * 00 04 d2. Nibbles above 9 are not checked.
     */
    public byte[] bcdToBytes(byte[] bcdData) {
        byte[] buf = new byte[4];
        long vc = 0;
        for (int i = 0; i < bcdData.length; i++) {
            vc *= 100;
            vc += (bcdData[i] & 0x0F) + ((bcdData[i] >> 4) & 0x0F) * 10;
        }

        buf[0] = (byte) ((vc >> 24) & 0xFF);
        buf[1] = (byte) ((vc >> 16) & 0xFF);
        buf[2] = (byte) ((vc >> 8) & 0xFF);
        buf[3] = (byte) ((vc >> 0) & 0xFF);
        return buf;
    }
    /**
     * end is exclusive, so copyOfRange(d, 2, 5) returns d[2], d[3] and d[4]. An end below start
     * gives a negative array size.
     */
    public byte[] copyOfRange(byte[] data, int start, int end){
        byte[] nBuffer = new byte[end-start];

        int index = 0;
        while(start < end)
            nBuffer[index++] = data[start++];
        return nBuffer;
    }
    /**
     * The lint suppression covers getColumnIndex, which can return -1 for an unknown column. fKey
     * and rtnKey are column names of cust. Rows whose fKey value equals fValue exactly give their
     * rtnKey value, in table order.
     */
    @SuppressLint("Range")
    public String[] queryMatching(Activity act, String dbName, String fKey, String fValue, String rtnKey) {
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        Cursor cursor = database.query("cust", null, null, null, null, null, null);
        String[] result = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            String currentString = cursor.getString(cursor.getColumnIndex(fKey));
            if (currentString.equals(fValue)) {
                result[index++] = cursor.getString(cursor.getColumnIndex(rtnKey));
            }
        }
        cursor.close();
        if (database.isOpen()) database.close();
        // The array was sized for every row, so it is cut down to the number of matches.
        return java.util.Arrays.copyOf(result, index);
    }
    /**
     * Maps a command name to its opcode and builds the framed packet. A null messageContent counts
     * as length 0.
     */
    public byte[][] buildCommand(String commandName, String passwordHex, byte[] messageContent){
        byte[][] command = new byte[10][];
        int contentLength = messageContent != null ? messageContent.length : 0;

        // An empty name returns null. A non-empty unknown name falls to the default case and still
        // yields a set-time packet.
        if (commandName.length() == 0) return null;
        switch (commandName) {
            case "註冊人臉2":{
                // + 3 + 1 covers the three password bytes and the opcode. buildCommandPacket adds
                // the rest.
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x28, passwordHex, messageContent);
                break;
            }
            case "讀取人臉":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x26, passwordHex, messageContent);
                break;
            }
            case "寫入人臉":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x27, passwordHex, messageContent);
                break;
            }
            case "匯入使用者":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x05, passwordHex, messageContent);
                break;
            }
            case "線上更新進入ISP":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x87, passwordHex, messageContent);
                break;
            }
            case "線上更新抹除":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0xa3, passwordHex, messageContent);
                break;
            }
            case "線上更新更新AP":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0xa0, passwordHex, messageContent);
                break;
            }
            case "線上更新完畢":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x88, passwordHex, messageContent);
                break;
            }
            case "持續開門":{
                // These 0x07 commands send one fixed content byte that selects the action, so the
                // length is 1 + 4 = 5 and messageContent is ignored.
                command[0] = buildCommandPacket(1 + 1 + 3, (byte) 0x07, passwordHex, new byte[]{0x02});
                break;
            }
            case "機器開門":{
                command[0] = buildCommandPacket(1 + 1 + 3, (byte) 0x07, passwordHex, new byte[]{0x00});
                break;
            }
            case "自動開門_管理者":{
                command[0] = buildCommandPacket(1 + 1 + 3, (byte) 0x07, passwordHex, new byte[]{0x00});
                break;
            }
            case "機器關門":{
                command[0] = buildCommandPacket(1 + 1 + 3, (byte) 0x07, passwordHex, new byte[]{0x01});
                break;
            }
            case "第二組開啟":{
                command[0] = buildCommandPacket(1 + 1 + 3, (byte) 0x07, passwordHex, new byte[]{0x04});
                break;
            }
            case "第二組關閉":{
                command[0] = buildCommandPacket(1 + 1 + 3, (byte) 0x07, passwordHex, new byte[]{0x05});
                break;
            }
            case "啟動接點": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x07, passwordHex, messageContent);
                break;
            }
            case "寫入限時密碼": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x14, passwordHex, messageContent);
                break;
            }
            case "驗證系統密碼": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x09, passwordHex, messageContent);
                break;
            }
            case "讀取使用者": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x02, passwordHex, messageContent);
                break;
            }
            case "讀取使用者2": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x22, passwordHex, messageContent);
                break;
            }
            case "寫入使用者": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x05, passwordHex, messageContent);
                break;
            }
            case "讀取系統參數": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x03, passwordHex, messageContent);
                break;
            }
            case "感應管理": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x06, passwordHex, messageContent);
                break;
            }
            case "開門學習": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x09, passwordHex, messageContent);
                break;
            }
            case "即時新增":{
                // The caller's bytes go out as given, with no opcode, password, device id or frame
                // added.
                command[0] = messageContent;

                break;
            }
            case "通訊測試": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x15, passwordHex, messageContent);
                break;
            }
            case "進入管理模式": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x17, passwordHex, messageContent);
                break;
            }
            case "讀進出紀錄":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x20, passwordHex, messageContent);
                break;
            }
            case "讀歷史紀錄": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x99, passwordHex, messageContent);
                break;
            }
            case "同步進出紀錄第二代":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x31, passwordHex, messageContent);
                break;
            }
            case "同步進出紀錄":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x30, passwordHex, messageContent);
                break;
            }
            case "讀進出紀錄2": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x12, passwordHex, messageContent);
                break;
            }
            case "設定時間":{
                // The content is the seven-byte current timestamp, so any messageContent is
                // ignored.
                byte[] cmdValue = currentTimestamp();
                command[0] = buildCommandPacket(cmdValue.length + 3 + 1, (byte) 0xff, passwordHex, cmdValue);
                break;
            }
            case "機器資訊":{
                Log.i("資料準備內容", String.valueOf(contentLength));
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x08, passwordHex, messageContent);
                break;
            }
            case "設定SE18機號": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0xcc, passwordHex, messageContent);
                break;
            }
            case "設定SE18機號2": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x07, passwordHex, messageContent);
                break;
            }
            case "設定綁定權限": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x15, passwordHex, messageContent);
                break;
            }
            case "解除綁定": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x15, passwordHex, messageContent);
                break;
            }
            case "註冊使用者": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x16, passwordHex, messageContent);
                break;
            }
            case "刪除使用者":
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x16, passwordHex, messageContent);
                break;
            case "使用者開門": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x00, passwordHex, messageContent);
                break;
            }
            case "自動開門_使用者": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x00, passwordHex, messageContent);
                break;
            }
            case "重置允入清單": {
                // Two 0xFF content bytes plus 4 give 6, following the same length rule as the
                // other commands.
                command[0] = buildCommandPacket(6, (byte) 0x05, passwordHex, new byte[]{(byte) 0xff, (byte) 0xff});
                break;
            }
            case "設定參數2":
            case "設定參數":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x04, passwordHex, messageContent);
                break;
            }
            case "遙控學習": {
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x06, passwordHex, messageContent);
                break;
            }
            case "藍芽鍵盤":{
                command[0] = buildCommandPacket(contentLength + 3 + 1, (byte) 0x77, passwordHex, messageContent);
                break;
            }
            default:{
                // Same packet as "設定時間": opcode 0xff carrying the current timestamp.
                byte[] cmdValue = currentTimestamp();
                command[0] = buildCommandPacket(cmdValue.length + 3 + 1, (byte) 0xff, passwordHex, cmdValue);
                break;
            }
        }

        // Only slot 0 is filled, and the other nine slots stay null.
        return command;
    }
    /**
     * Per-model length table, with 0 for unknown models. For 0b and 0c the version is parsed as a
     * decimal number and must exceed 321 for length 14.
     */
    public int getCommandLength(String model, String version) {
        int length = 0;
        switch (model)
        {
            case "08": length = 5; break;
            case "00": length = 5; break;
            case "15": length = 5; break;
            case "14": length = 5; break;
            case "02": length = 9; break;
            case "09": length = 9; break;
            case "01": length = 12; break;
            case "03": length = 16; break;
            case "0f": length = 16; break;
            case "10": length = 16; break;
            case "0e": length = 16; break;
            case "0d": length = 16; break;
            case "0a": length = 7; break;
            case "0b": {
                if (Integer.parseInt(version) > 321) length = 14;
                else length = 7;
                break;
            }
            case "0c": {
                if (Integer.parseInt(version) > 321) length = 14;
                else length = 7;
                break;
            }
            case "12": length = 24; break;
            case "13": length = 24; break;
            default: length = 0; break;
        }
        return length;
    }
    public boolean isDoorCode(String keycode){
        if(keycode.equals("12"))return true;
        if(keycode.equals("13"))return true;
        return false;
    }
    /**
     * Seven bytes: year as two big-endian bytes, then month, day, hour (0 to 23), minute and
     * second in the default time zone. Calendar months start at 0, so one is added.
     */
    public byte[] currentTimestamp() {
        byte[] timeBuff = new byte[7];
        Calendar currentCal = new GregorianCalendar();
        int year = currentCal.get(Calendar.YEAR);
        timeBuff[0] = (byte) ((year >> 8) & 0xFF);
        timeBuff[1] = (byte) (year & 0xFF);
        timeBuff[2] = (byte) ((currentCal.get(Calendar.MONTH) + 1) & 0xFF);
        timeBuff[3] = (byte) ((currentCal.get(Calendar.DATE)) & 0xFF);
        timeBuff[4] = (byte) ((currentCal.get(Calendar.HOUR_OF_DAY)) & 0xFF);
        timeBuff[5] = (byte) ((currentCal.get(Calendar.MINUTE)) & 0xFF);
        timeBuff[6] = (byte) ((currentCal.get(Calendar.SECOND)) & 0xFF);
        return timeBuff;
    }
    /**
     * Expands each byte into eight 0/1 entries, least significant bit first: 0x05 gives 1 0 1 0 0
     * 0 0 0. packBitsToBytes reverses this order.
     */
    public byte[] bytesToBits(byte[] data){
        byte[] tempStageResult = new byte[8 * data.length];
        int shift = 0;
        byte maskValue = (byte) 0x00;

        for (int li = 0; li < data.length; li++) {
            for(int bi = 0; bi < 8; bi++){
                shift = 1 << bi;
                maskValue = (byte) (shift & 0xff);
                if( (byte)(data[li] & maskValue) ==  maskValue) tempStageResult[li * 8 + bi] = 0x01;
                else tempStageResult[li * 8 + bi] = 0x00;
            }
        }

        return tempStageResult;
    }
    /**
     * Returns the name column of every row in table order; getCards, getAddresses and getPasswords
     * follow the same pattern for their columns.
     */
    public String[] getNames(Activity act, String dbName){
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        Cursor cursor = database.query("cust", null, null, null, null, null, null);
        String[] result = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()){
            result[index++] = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        if(database.isOpen()) database.close();
        return result;
    }
    /**
     * Same table as getCommandLength except that model 0a has no entry here and gives 0.
     */
    public int getResponseLength(String model, String version){
        int length = 0;
        switch (model)
        {
            case "00": length = 5; break;
            case "08": length = 5; break;
            case "14": length = 5; break;
            case "15": length = 5; break;
            case "01": length = 12; break;
            case "02": length = 9; break;
            case "09": length = 9; break;
            case "03": length = 16; break;
            case "0f": length = 16; break;
            case "10": length = 16; break;
            case "0e": length = 16; break;
            case "0d": length = 16; break;
            case "0b": {
                if (Integer.parseInt(version) > 321) length = 14;
                else length = 7;
                break;
            }
            case "0c": {
                if (Integer.parseInt(version) > 321) length = 14;
                else length = 7;
                break;
            }
            case "12": length = 24; break;
            case "13": length = 24; break;
            default: length = 0; break;
        }
        return length;
    }

    public boolean isOtherCode(String keycode){
        if(keycode.equals("14"))return true;
        if(keycode.equals("15"))return true;
        return false;
    }
    /**
     * Byte-by-byte state machine: header, 0xA1, length high, length low, payload, checksum, 0xE1.
     * State lives in fields, so a frame may arrive across several calls, and each byte after the
     * header is unmasked in place in receivedPacket. Returns true only when the call that
     * completes the frame also reaches its trailer. After that getPayload holds the body.
     */
    public boolean feedFrame(byte[] receivedPacket) {
        int rxIndex = 0;
        while (rxIndex < receivedPacket.length) {
            byte currentByte = receivedPacket[rxIndex];
            switch (parseState) {
                case 0:
                    lastHeader = currentByte;
                    // The header sets the key index used to unmask every following byte of this
                    // frame.
                    countBitPairs(lastHeader);
                    parseState = 1;
                    byteIndex = 0;
                    break;
                case 1:
                    receivedPacket[rxIndex] = unmaskByte(byteIndex++, currentByte, lastHeader);
                    // On a mismatch the parser returns to state 0 and the next byte is taken as a
                    // fresh header. The current byte is not retried.
                    if (receivedPacket[rxIndex] == (byte) 0xA1) {
                        parseState = 2;
                    } else {
                        parseState = 0;
                    }
                    break;
                case 2:
                    receivedPacket[rxIndex] = unmaskByte(byteIndex++, currentByte, lastHeader);
                    // The checksum is seeded with the length high byte, matching buildFrame, whose
                    // XOR starts at the length bytes.
                    checksum = receivedPacket[rxIndex];
                    frameLength = receivedPacket[rxIndex] & 0xff;
                    frameLength <<= 8;
                    parseState = 3;
                    break;
                case 3:
                    receivedPacket[rxIndex] = unmaskByte(byteIndex++, currentByte, lastHeader);
                    checksum ^= receivedPacket[rxIndex];
                    frameLength |= receivedPacket[rxIndex] & 0xff;
                    payloadIndex = 0;
                    payload = new byte[frameLength];
                    // A zero-length frame skips the payload state and goes straight to the
                    // checksum byte.
                    parseState = frameLength > 0 ? 4 : 5;
                    break;
                case 4:
                    receivedPacket[rxIndex] = unmaskByte(byteIndex++, currentByte, lastHeader);
                    checksum ^= receivedPacket[rxIndex];
                    payload[payloadIndex++] = receivedPacket[rxIndex];
                    if (payloadIndex >= frameLength) {
                        parseState = 5;
                    }
                    break;
                case 5:
                    receivedPacket[rxIndex] = unmaskByte(byteIndex++, currentByte, lastHeader);
                    // The byte sent is the XOR of both length bytes and the payload. A mismatch
                    // drops the frame.
                    if (checksum == receivedPacket[rxIndex]) {
                        parseState = 6;
                    } else {
                        parseState = 0;
                    }
                    break;
                case 6:
                    receivedPacket[rxIndex] = unmaskByte(byteIndex++, currentByte, lastHeader);
                    if (receivedPacket[rxIndex] == (byte) 0xE1) {
                        parseState = 7;
                    } else {
                        parseState = 0;
                    }
                    break;
            }
            rxIndex++;
        }
        // A frame counts as complete once the checksum matched and the trailer byte followed
        if (parseState == 7) {
            // Bytes that follow the trailer in the same buffer were passed over, because state 7
            // has no case, and the state is reset only here.
            parseState = 0;
            return true;
        }
        return false;
    }
    /**
     * Body of the most recent frame whose length was read, which is valid as a whole after
     * feedFrame returns true.
     */
    public byte[] getPayload() {
        return payload;
    }
    public String[] getAddresses(Activity act, String dbName){
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        Cursor cursor = database.query("cust", null, null, null, null, null, null);
        String[] result = new String[cursor.getCount()];
        int index = 0; while (cursor.moveToNext()) result[index++] = cursor.getString(cursor.getColumnIndex("address"));
        cursor.close();
        if(database.isOpen()) database.close();
        return result;
    }
    /**
     * Exact lowercase matches, as with the other code checks. needsRetry uses this set.
     */
    public boolean isRangeCode(String keycode){
        if(keycode.equals("0d"))return true;
        if(keycode.equals("0e"))return true;
        if(keycode.equals("0f"))return true;
        if(keycode.equals("10"))return true;
        return false;
    }
    /**
     * Rewrites the first four bytes, read as an unsigned big-endian number, as eight decimal
     * digits in packed BCD, one digit per nibble. Example: 12345678 (0x00BC614E) becomes 12 34 56
     * 78. Each pass takes one digit from 10^7 down to 10 and the units digit is ORed in last, so
     * values must stay below 10^8 for one digit per nibble.
     */
    public byte[] packCardNumber(byte[] cardBytes) {
        long decomposedTemp = 0, composedTemp = 0x00;

        long remainder = 0;
        int divisor = 10000000;

        byte[] buffer = new byte[4];
        long rawNumber = bytesToLong(cardBytes);

        for (int i = 0; i < 7; i++) {
            decomposedTemp = rawNumber / divisor;
            remainder = rawNumber % divisor;
            composedTemp = composedTemp | decomposedTemp;
            rawNumber = remainder;
            composedTemp = composedTemp << 4;
            divisor /= 10;
        }
        composedTemp = composedTemp | rawNumber;
        long value = composedTemp;
        buffer[0] = (byte) ((value >> 24) & 0xFF);
        buffer[1] = (byte) ((value >> 16) & 0xFF);
        buffer[2] = (byte) ((value >> 8) & 0xFF);
        buffer[3] = (byte) ((value >> 0) & 0xFF);

        return buffer;
    }
    public String[] getPasswords(Activity act, String dbName){
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        Cursor cursor = database.query("cust", null, null, null, null, null, null);
        String[] result = new String[cursor.getCount()];
        int index = 0; while (cursor.moveToNext()) result[index++] = cursor.getString(cursor.getColumnIndex("pass"));
        cursor.close();
        if(database.isOpen())database.close();
        return result;
    }
    /**
     * Six bytes taken from a MAC string by loadKey. unmaskByte and decryptPacket index it with
     * bitCount (0 to 4), and readStoredPass with values modulo 6.
     */
    private byte[] key = new byte[6];
    /**
     * Reads two hex digits at offsets 0, 3, 6, 9, 12 and 15, skipping the separator after each
     * pair, so the string needs at least 17 characters. Example: "12:34:56:78:9A:BC" gives 12 34
     * 56 78 9a bc.
     */
    public void loadKey(String mac){
        for (int ci = 0; ci < 6; ci++) {
            byte[] buffer = hexToBytes(mac.substring(ci * 3 + 0, ci * 3 + 2));
            key[ci] = buffer[0];
        }
    }
    /**
     * Adds one to the leading four bytes as an unsigned big-endian counter and copies any later
     * bytes unchanged. 00 00 00 ff becomes 00 00 01 00, and ff ff ff ff wraps to 00 00 00 00.
     * Input needs at least four bytes.
     */
    public byte[] incrementCounter(byte[] response) {
        long counter = bytesToLong(response);
        counter++;
        byte[] buffer = new byte[response.length];
        buffer[0] = (byte) ((counter >> 24) & 0xFF);
        buffer[1] = (byte) ((counter >> 16) & 0xFF);
        buffer[2] = (byte) ((counter >> 8) & 0xFF);
        buffer[3] = (byte) ((counter >> 0) & 0xFF);
        for(int i = 4; i < response.length; i++)buffer[i] = response[i];

        return buffer;
    }
    /**
     * Combines the first four bytes big-endian as unsigned, ignoring any later bytes: 00 00 01 00
     * gives 256. Fewer than four bytes throws.
     */
    public long bytesToLong(byte[] data) {
        long l = 0x0000000000000000L;
        for (int i = 0; i < 4; i++) {
            l |= data[i] & 0x00000000000000FFL;
            if (i < 3) l <<= 8;
        }
        return l;
    }
    /**
     * Copies len bytes starting at start; slice(d, 2, 3) equals copyOfRange(d, 2, 5).
     */
    public byte[] slice(byte[] data, int start, int len){
        byte[] buf = new byte[len];
        int index = 0;
        while(len-- > 0) {
            buf[index] = data[start + index];
            index++;
        }
        return buf;
    }
    public String[] getCards(Activity act, String dbName){
        customerDbHelper = new CustomerDbHelper(act, dbName, null, 1);
        database = customerDbHelper.getReadableDatabase();
        Cursor cursor = database.query("cust", null, null, null, null, null, null);
        String[] result = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()){
            result[index++] = cursor.getString(cursor.getColumnIndex("card"));
        }

        cursor.close();
        if(database.isOpen()) database.close();
        return result;
    }
    /**
     * The checks run in order: 14 and 15 give 2000, and 12 and 13 give 1000. Model 0c below
     * version 305 gives 1650, and other 0b or 0c gives 2500, as do 0e and 0d. 0f and 10 give 1000,
     * 09 and 02 give 1600, and anything else 2000. The version is parsed only for 0c.
     */
    public int getTimeout(String model, String version) {
        if (isOtherCode(model)) return 2000;
        if (isDoorCode(model)) return 1000;
        if (model.equals("0b") || model.equals("0c")) {
            if (model.equals("0c") && Integer.parseInt(version) < 305) {
                return 1650;
            }
            return 2500;
        } else if (model.equals("0e") || model.equals("0d")) return 2500;
        else if (model.equals("0f") || model.equals("10")) return 1000;
        else if (model.equals("09") || model.equals("02")) return 1600;
        return 2000;
    }
    /**
     * Packs the first 54 FLOOR rows into seven flag bytes, each row's first byte counting as set
     * when it equals 0x01. Returns 14 hex digits, mask 0 first, and "00000000000000" when the
     * table is empty.
     */
    public String readFloorMask(Activity act){
        String[] floorRawData;
        byte[] buff = new byte[55];

        floorRawData = getCards(act, "FLOOR");
        floorMask6 = floorMask5 = floorMask4 = floorMask3 = floorMask2 = floorMask1 = floorMask0 = (byte) 0x00;
        if(floorRawData.length == 0){
            floorMask6 = floorMask5 = floorMask4 = floorMask3 = floorMask2 = floorMask1 = floorMask0 = (byte) 0x00;
        }else{
            // buff is filled from index 1, and any non-empty FLOOR table needs at least 54 rows
            // for this loop.
            for(byte b = 0; b < 54; b++) buff[b+1] = hexToBytes(floorRawData[b])[0];
            // Row 8k + i + 1 sets bit i of mask k. Example: rows 1 and 10 set give mask 0 = 0x01
            // and mask 1 = 0x02, so the result starts "0102".
            for (int i = 0; i < 8; i++) {
                if(buff[i+1] == (byte) 0x01)  floorMask0 = (byte) (floorMask0 | 0x01 << i); //第0層
                if(buff[i+9] == (byte) 0x01)  floorMask1 = (byte) (floorMask1 | 0x01 << i); //第1層
                if(buff[i+17] == (byte) 0x01) floorMask2 = (byte) (floorMask2 | 0x01 << i); //第2層
                if(buff[i+25] == (byte) 0x01) floorMask3 = (byte) (floorMask3 | 0x01 << i); //第3層
                if(buff[i+33] == (byte) 0x01) floorMask4 = (byte) (floorMask4 | 0x01 << i); //第4層
                if(buff[i+41] == (byte) 0x01) floorMask5 = (byte) (floorMask5 | 0x01 << i); //第5層
                // The bound limits mask 6 to i from 0 to 5, so it takes rows 49 to 54 and its top
                // two bits stay clear.
                if(i+49 <= 54 && buff[i+49] == (byte) 0x01) floorMask6 = (byte) (floorMask6 | 0x01 << i); //第6層
            }
        }
        return byteToHex(floorMask0)+byteToHex(floorMask1)+byteToHex(floorMask2)+byteToHex(floorMask3)+byteToHex(floorMask4)+byteToHex(floorMask5)+byteToHex(floorMask6);
    }
    public void dismissProgress(){
        if(progressDialog!=null)progressDialog.dismiss();
    }
    /**
     * Returns false for models 12, 13, 0d, 0e, 0f, 10 and 0a, and true for every other code,
     * unknown ones included.
     */
    public boolean needsRetry(String model){
        if(isDoorCode(model))return false;
        if(isRangeCode(model))return false;
        if(model.equals("0a")) return false;
        return true;
    }
    /**
     * Packs 0/1 entries eight at a time, entry i into bit 0 up to entry i + 7 into bit 7, the
     * inverse of bytesToBits. Missing entries past the end count as 0, and entries other than 0 or
     * 1 would spill into other bits.
     */
    public byte[] packBitsToBytes(byte[] data) {
        byte decomposedTemp = 0;
        // data.length / 8 + 1 bytes: 10 entries give 2 bytes, and 16 give 3, the last left at
        // zero.
        byte[] fitLengthBytes = new byte[(data.length / 8 + 1)];
        int bi = 0;
        for (int i = 0; i < data.length; i+=8) {
            for (int bit = 0; bit < 8; bit++) {
                if ((7 - bit) + i < data.length) decomposedTemp = data[(7 - bit) + i];
                else decomposedTemp = 0x00;
                fitLengthBytes[bi] = (byte) (fitLengthBytes[bi] | decomposedTemp);
                if(bit < 7)fitLengthBytes[bi] = (byte) (fitLengthBytes[bi] << 1);
            }
            bi++;
        }
        return fitLengthBytes;
    }
    /**
     * These set the values insertCustomer writes to the address, pass and name columns, and they
     * stay in effect for later inserts.
     */
    public void setAddress(String address) {this.address = address;}
    public void setPassword(String password) {this.password = password;}
    public void setName(String name) {this.name = name;}
}
