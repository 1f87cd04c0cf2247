/*
 * Exercises LockBleProtocol: building command frames, masking and reassembling received frames,
 * turning replies into resource strings, number and bit conversions, per-model lengths, timeouts
 * and code classes, and the database tables it reads and writes. Frames are compared byte for byte
 * through the hex helper, while time-stamped frames go through assertStamped because their stamp
 * depends on the clock. The storage test fills its tables through insertCustomer, reads them back
 * with the getters, and ends with a stored device id that changes the ids inside the next built
 * frame.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class LockBleProtocolTest {
    private static final String ADDRESS = "C4:7F:51:23:9A:0E";
    // password 12 34 56 and the default device id 10 80 69 93 83 03 94 07
    private static final String IDS = "123456" + "1080699383039407";

    private static byte[] hex(String s) {
        return LockBleProtocol.hexToBytes(s.replace(" ", ""));
    }

    private static Activity activity() {
        // A fully set-up activity serves as the Context for getString and for the database calls.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A frame whose payload ends in the 7-byte time stamp: head is A1, length, opcode, ids, content. */
    private static void assertStamped(String head, byte[] frame, Calendar now) {
        byte[] start = hex(head);
        // The frame adds one leading checksum byte, the 7 stamp bytes, the trailing checksum and
        // the end byte to the head, so its length is head + 1 + 7 + 2.
        assertEquals(start.length + 1 + 7 + 2, frame.length);
        assertArrayEquals(start, Arrays.copyOfRange(frame, 1, start.length + 1));
        int t = start.length + 1;
        // The year goes in two bytes, high byte first, then the month made one-based (Calendar
        // months count from 0) and the day; the last three stamp bytes are not compared.
        int year = now.get(Calendar.YEAR);
        assertArrayEquals(new byte[]{(byte) (year >> 8), (byte) year, (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DATE)}, Arrays.copyOfRange(frame, t, t + 4));
        byte sum = 0;
        // The checksum XORs every byte from the length field to the end of the stamp, skipping the
        // leading checksum and the A1 head, and must appear both first and second to last.
        for (int i = 2; i < frame.length - 2; i++) sum ^= frame[i];
        assertEquals(sum, frame[frame.length - 2]);
        assertEquals(sum, frame[0]);
        assertEquals((byte) 0xE1, frame[frame.length - 1]);
    }

    @Test
    public void buildCommandGivesTheFrameOfEachCommand() {
        LockBleProtocol codec = new LockBleProtocol();
        // checksum = 00^0d ^ 05 ^ (12^34^56 = 70) ^ (device id bytes = 79) ^ aa = ab
        String write = "ab a1 000d 05" + IDS + "aa ab e1";
        // The length field counts the opcode, the 11 id bytes and the content: 1 + 11 + 1 = 0x0d
        // here, and 0x0e for the two content bytes below.
        assertArrayEquals(hex(write), codec.buildCommand("寫入使用者", "123456", new byte[]{(byte) 0xaa})[0]);
        // buildHexFrame takes that length value and the payload and returns the same frame as a
        // lowercase hex string without spaces.
        assertEquals(write.replace(" ", ""), LockBleProtocol.buildHexFrame(13, hex("05" + IDS + "aa")));
        // Worked checksum for 設定參數, with the ids folded as in the comment above: 0e^04^70^79^01^03
        // = 01; for 註冊人臉2 it is 0d^28^70^79^05 = 29.
        assertArrayEquals(hex("01 a1 000e 04" + IDS + "0103 01 e1"),
                codec.buildCommand("設定參數", "123456", new byte[]{1, 3})[0]);
        assertArrayEquals(hex("29 a1 000d 28" + IDS + "05 29 e1"),
                codec.buildCommand("註冊人臉2", "123456", new byte[]{5})[0]);

        Calendar now = new GregorianCalendar();
        // Stamped frames add 7 bytes to the length: 1 + 11 + 2 + 7 = 0x15, and with a null content
        // 1 + 11 + 7 = 0x13.
        assertStamped("a1 0015 06" + IDS + "0001", codec.buildCommand("感應管理", "123456", new byte[]{0, 1})[0], now);
        assertStamped("a1 0015 07" + IDS + "1104", codec.buildCommand("啟動接點", "123456", new byte[]{0x11, 4})[0], now);
        assertStamped("a1 0013 ff" + IDS, codec.buildCommand("設定時間", "123456", null)[0], now);
    }

    @Test
    public void maskedFrameIsParsedBackAndBadFramesAreRefused() {
        // Frame 17 a1 0002 1500 17 e1: header 17 has two 01/10 pairs, so key[2] = 51; 51 + 17 = 68;
        // even positions xor 68^07 = 6f, odd positions xor 68^10 = 78.
        byte[] masked = hex("17 ce 78 6d 6d 6f 6f 8e");
        LockBleProtocol codec = new LockBleProtocol();
        // loadKey derives the mask key from the address; both codecs load the same address, so the
        // parser reads what decryptPacket produced.
        codec.loadKey(ADDRESS);
        // Here decryptPacket turns the plain frame into the masked bytes above; its first argument
        // matches the 8-byte frame length.
        assertArrayEquals(masked, codec.decryptPacket(8, hex("17 a1 0002 1500 17 e1")));

        LockBleProtocol parser = new LockBleProtocol();
        parser.loadKey(ADDRESS);
        // A clone is fed so that the slices below are cut from the unchanged masked array whatever
        // feedFrame does with its argument. The payload is what lies between the length field and
        // the checksum: 15 00 for length 0002.
        assertTrue(parser.feedFrame(masked.clone()));
        assertArrayEquals(new byte[]{0x15, 0}, parser.getPayload());
        // feedFrame buffers across calls: a 3-byte start returns false, and the remaining 5 bytes
        // complete the frame and return true.
        assertFalse(parser.feedFrame(Arrays.copyOfRange(masked, 0, 3)));
        assertTrue(parser.feedFrame(Arrays.copyOfRange(masked, 3, 8)));
        assertArrayEquals(new byte[]{0x15, 0}, parser.getPayload());

        // The same masking is applied to a frame with a wrong checksum byte (16 instead of 17)
        // and, below, to one whose end byte is not E1; both are refused.
        byte[] badSum = codec.decryptPacket(8, hex("17 a1 0002 1500 16 e1"));
        assertFalse(parser.feedFrame(badSum));
        // The parse state is cleared after the refused frame before the next one is fed.
        parser.resetParseState();
        byte[] badEnd = codec.decryptPacket(8, hex("17 a1 0002 1500 17 e2"));
        assertFalse(parser.feedFrame(badEnd));
    }

    @Test
    public void decodeResponseGivesEachFamilysText() {
        Activity activity = activity();
        LockBleProtocol codec = new LockBleProtocol();
        // Each case is the reply's hex text: the first byte picks the command family and the
        // second the result, so 4b in families 07, 08, 15, 04, 03, 20 and cc always reads as
        // wrong_pass. The single-byte replies ff and 88 are covered too.
        Object[][] cases = {
                {"0000", R.string.success}, {"004e", R.string.ble_open_door_err}, {"0001", R.string.Fail},
                {"0700", R.string.success}, {"074b", R.string.wrong_pass}, {"074e", R.string.BLE_OPEN_DENY},
                {"07ff", R.string.UnBonded_Device}, {"ff", R.string.success}, {"7700", R.string.success},
                {"084b", R.string.wrong_pass}, {"1200", R.string.success}, {"88", R.string.busy},
                {"154b", R.string.wrong_pass}, {"154d", R.string.user_full}, {"15ff", R.string.UnBonded_Device},
                {"1500", R.string.success}, {"1605", R.string.success}, {"1601", R.string.Unregistered_time},
                {"1602", R.string.Verification_Password_error}, {"1603", R.string.Repeat_Registration},
                {"1604", R.string.Verification_fail}, {"0400", R.string.setting_success},
                {"044b", R.string.wrong_pass}, {"044f", R.string.wrong_type}, {"0401", R.string.error},
                {"0500", R.string.success}, {"054d", R.string.user_full}, {"054f", R.string.wrong_type},
                {"034b", R.string.wrong_pass}, {"0300", R.string.success}, {"14ff", R.string.UnBonded_Device},
                {"204b", R.string.wrong_pass}, {"1000", R.string.success}, {"cc00", R.string.success},
                {"cc4b", R.string.wrong_pass}};
        for (Object[] c : cases) {
            assertEquals((String) c[0], activity.getString((Integer) c[1]),
                    codec.decodeResponse(activity, new String[]{(String) c[0]}));
        }
        // Reply 0701 joins two strings with a dash, and a 07 reply with 00 and a third byte
        // returns that byte's hex text.
        assertEquals(activity.getString(R.string.Sec_Relay_Type) + "-" + activity.getString(R.string.Alarm),
                codec.decodeResponse(activity, new String[]{"0701"}));
        assertEquals("5a", codec.decodeResponse(activity, new String[]{"07005a"}));
    }

    @Test
    public void numbersPaddingAndModelRules() {
        LockBleProtocol codec = new LockBleProtocol();
        // false pads to 10 digits and true to 8; beyond 8 digits, true keeps only the last 8, so
        // 123456789 gives 23456789.
        assertEquals("0000000123", codec.padWithZeros("123", false));
        assertEquals("00000123", codec.padWithZeros("123", true));
        assertEquals("0123456789", codec.padWithZeros("123456789", false));
        assertEquals("23456789", codec.padWithZeros("123456789", true));
        assertEquals("1234567890", codec.padWithZeros("1234567890", false));
        assertEquals("34567890", codec.padWithZeros("1234567890", true));
        // 12345678 = 0x00bc614e
        assertArrayEquals(hex("00bc614e"), codec.bcdToBytes(hex("12345678")));
        // bcdToBytes reads the bytes as decimal digits and gives the 4-byte big-endian number, and
        // packCardNumber converts back.
        assertArrayEquals(hex("12345678"), codec.packCardNumber(hex("00bc614e")));
        // Both conversions treat 4 bytes as unsigned: ffffffff is 4294967295, not -1.
        assertArrayEquals(hex("ffffffff"), codec.longToBytes(4294967295L));
        assertEquals(4294967294L, codec.bytesToLong(hex("fffffffe")));
        // The first four bytes count up as one big-endian number, carrying ff into the next byte;
        // the fifth byte aa stays as it is.
        assertArrayEquals(hex("00000100aa"), codec.incrementCounter(hex("000000ffaa")));
        // Bits come out least significant first within each byte: 05 gives 1,0,1,0,0,0,0,0 and 80
        // gives seven zeros then 1.
        assertArrayEquals(new byte[]{1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, codec.bytesToBits(hex("0580")));
        // Packing reverses this: the first 8 bits set bits 0 and 7, giving 81, and the two
        // leftover bits make a partial byte 03.
        assertArrayEquals(hex("8103"), codec.packBitsToBytes(new byte[]{1, 0, 0, 0, 0, 0, 0, 1, 1, 1}));

        // Lengths and timeouts depend on the code and, for some codes, on the version: 0b and 0c
        // switch between 321 and 322, and 0c's timeout switches between 304 and 305.
        assertEquals(5, codec.getCommandLength("00", "100"));
        assertEquals(12, codec.getCommandLength("01", "100"));
        assertEquals(7, codec.getCommandLength("0b", "321"));
        assertEquals(14, codec.getCommandLength("0b", "322"));
        assertEquals(24, codec.getCommandLength("12", "100"));
        assertEquals(9, codec.getResponseLength("09", "100"));
        assertEquals(7, codec.getResponseLength("0c", "321"));
        assertEquals(14, codec.getResponseLength("0c", "322"));
        assertEquals(16, codec.getResponseLength("0d", "100"));
        assertEquals(2000, codec.getTimeout("14", "100"));
        assertEquals(1000, codec.getTimeout("13", "100"));
        assertEquals(1650, codec.getTimeout("0c", "304"));
        assertEquals(2500, codec.getTimeout("0c", "305"));
        assertEquals(2500, codec.getTimeout("0e", "100"));
        assertEquals(1000, codec.getTimeout("10", "100"));
        assertEquals(1600, codec.getTimeout("02", "100"));
        assertEquals(2000, codec.getTimeout("01", "100"));

        // isAllowedCode also depends on the version: 0c is allowed at 323 but not at 322.
        assertTrue(codec.isAllowedCode("01", "100") && codec.isAllowedCode("0c", "323") && codec.isAllowedCode("13", "100"));
        assertFalse(codec.isAllowedCode("0c", "322") || codec.isAllowedCode("0a", "400"));
        assertTrue(codec.isRangeCode("0d") && codec.isRangeCode("10") && !codec.isRangeCode("12"));
        assertTrue(codec.isDoorCode("12") && codec.isDoorCode("13") && !codec.isDoorCode("0d"));
        assertTrue(codec.isOtherCode("14") && codec.isOtherCode("15") && !codec.isOtherCode("08"));
        assertTrue(codec.needsRetry("03") && !codec.needsRetry("0a") && !codec.needsRetry("12") && !codec.needsRetry("0e"));
        assertTrue(codec.isAuthCode("0f") && codec.isAuthCode("12") && !codec.isAuthCode("0e"));
    }

    /**
     * The setters supply the name, address and password columns, and insertCustomer adds the card
     * with them to the named table.
     */
    private static void insert(Activity activity, String table, String card, String name, String address, String pass) {
        LockBleProtocol codec = new LockBleProtocol();
        codec.setName(name);
        codec.setAddress(address);
        codec.setPassword(pass);
        codec.insertCustomer(activity, table, card);
    }

    @Test
    public void storedListsFloorMaskReadersTempPassesAndDeviceId() {
        Activity activity = activity();
        LockBleProtocol codec = new LockBleProtocol();
        insert(activity, "LIST", "c1", "n1", "a1", "p1");
        insert(activity, "LIST", "c2", "n2", "a2", "p2");
        insert(activity, "LIST", "c3", "n1", "a3", "p3");
        // Each getter returns one column in insertion order.
        assertArrayEquals(new String[]{"c1", "c2", "c3"}, codec.getCards(activity, "LIST"));
        assertArrayEquals(new String[]{"n1", "n2", "n1"}, codec.getNames(activity, "LIST"));
        assertArrayEquals(new String[]{"a1", "a2", "a3"}, codec.getAddresses(activity, "LIST"));
        assertArrayEquals(new String[]{"p1", "p2", "p3"}, codec.getPasswords(activity, "LIST"));
        // The integer arguments select columns by position: this matches rows whose column 2 (the
        // name here) equals n1 and returns column 3 (the address here).
        assertArrayEquals(new String[]{"a1", "a3"}, codec.queryCustomers(activity, "LIST", 2, "n1", 3));
        assertArrayEquals(new String[]{"c1", "c3"}, codec.queryMatching(activity, "LIST", "name", "n1", "card"));
        // This sets column 4, the password, to p9 on rows whose column 3, the address, is a2.
        codec.updateCustomer(activity, "LIST", 3, new String[]{"a2"}, 4, "p9");
        assertArrayEquals(new String[]{"p1", "p9", "p3"}, codec.getPasswords(activity, "LIST"));
        codec.deleteCustomers(activity, "LIST", "card", new String[]{"c1"});
        assertArrayEquals(new String[]{"c2", "c3"}, codec.getCards(activity, "LIST"));
        codec.deleteCustomers(activity, "LIST", "ALL", new String[0]);
        assertEquals(0, codec.getCards(activity, "LIST").length);

        // With no FLOOR rows, the 7-byte mask reads as 14 zero hex digits.
        assertEquals("00000000000000", codec.readFloorMask(activity));
        for (int f = 1; f <= 54; f++) {
            // One row is inserted per floor, 1 to 54, in floor order; 01 marks a chosen floor.
            insert(activity, "FLOOR", f == 1 || f == 9 || f == 16 || f == 54 ? "01" : "00", "", "", "");
        }
        // floor 1 -> byte 0 bit 0; 9 and 16 -> byte 1 bits 0 and 7; 54 -> byte 6 bit 5
        assertEquals("01810000000020", codec.readFloorMask(activity));

        // In MYREADER the card column holds the device name and the name column holds the model
        // code.
        insert(activity, "MYREADER", "door1", "0b", "AA:00:00:00:00:01", "111111");
        insert(activity, "MYREADER", "door2", "12", "AA:00:00:00:00:02", "222222");
        insert(activity, "MYREADER", "door3", "01", "AA:00:00:00:00:03", "333333");
        codec.updateDeviceField(activity, "AA:00:00:00:00:09", "password", "0");   // not stored: the list stays
        codec.updateDeviceField(activity, "AA:00:00:00:00:02", "password", "999999");
        // device_name updates the card column, as the getters below show.
        codec.updateDeviceField(activity, "AA:00:00:00:00:03", "device_name", "gate");
        assertArrayEquals(new String[]{"door1", "door2", "gate"}, codec.getCards(activity, "MYREADER"));
        assertArrayEquals(new String[]{"0b", "12", "01"}, codec.getNames(activity, "MYREADER"));
        assertArrayEquals(new String[]{"AA:00:00:00:00:01", "AA:00:00:00:00:02", "AA:00:00:00:00:03"},
                codec.getAddresses(activity, "MYREADER"));
        assertArrayEquals(new String[]{"111111", "999999", "333333"}, codec.getPasswords(activity, "MYREADER"));

        // Parts 01 02 03 pick stored[1]=05, [2]=0a, [3]=14 and key[2]=51, [3]=23, [1]=7f (key from the
        // address): 04+51 = 55, 08|23 = 2b, 17|7f = 7f, each plus its position, nibbles above 9 less 10.
        insert(activity, "temp_pass", "010203", ADDRESS, "", "");
        assertEquals("010203", codec.readStoredPass(activity, 0, ADDRESS));
        assertArrayEquals(new String[]{"552281", "582584", "513287", "543580", "613883", "643190", "673493"},
                codec.getCards(activity, "temp_pass"));
        assertArrayEquals(new String[]{ADDRESS, ADDRESS, ADDRESS, ADDRESS, ADDRESS, ADDRESS, ADDRESS},
                codec.getNames(activity, "temp_pass"));
        assertEquals("", codec.readStoredPass(activity, 0, "AA:00:00:00:00:01"));   // a model with no record

        insert(activity, "imei_db", "1122334455667788", "", "", "");
        // loadDeviceId returns the stored id and also makes this codec use it in place of the
        // default id.
        assertEquals("1122334455667788", codec.loadDeviceId(activity));
        // the loaded id goes into the next packet: 0d^05^70 ^ (11^22^...^88 = 88) ^ aa = 5a
        assertArrayEquals(hex("5a a1 000d 05 123456 1122334455667788 aa 5a e1"),
                codec.buildCommand("寫入使用者", "123456", new byte[]{(byte) 0xaa})[0]);
    }
}
