/*
 * Checks how CardRecord splits a raw record into card number, subtype, label and data hex for each
 * card type code. It also checks how the edit methods rewrite the raw bytes and the frame built
 * from them, and how CardInfo reads a block in its two forms. Records come from hex text through
 * LockBleProtocol.hexToBytes. Labels are read from the string resources of a Robolectric activity,
 * which CardRecord also takes as its context.
 */
package com.example.soca_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soca_bdm.bdmtool_1.R;

@RunWith(RobolectricTestRunner.class)
public class CardRecordTest {
    /**
     * Seven floor bytes, each with a different single bit set, so a shifted or misplaced byte
     * shows up in the expected hex.
     */
    private static final String FLOORS = "01020408102040";

    /**
     * Spaces only group the digits for reading and are removed before decoding.
     */
    private static byte[] hex(String s) {
        return LockBleProtocol.hexToBytes(s.replace(" ", ""));
    }

    /**
     * The card type is the failure message, so a failing row names the type that broke.
     */
    private static void assertRecord(CardRecord record, String number, String subType, String label, String data) {
        assertEquals(record.cardType, number, record.cardNumber);
        assertEquals(record.cardType, subType, record.subType);
        assertEquals(record.cardType, label, record.typeLabel);
        assertEquals(record.cardType, data, record.dataHex);
    }

    @Test
    public void eachCardTypeFamilyParsesItsRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String unlock = activity.getString(R.string.card_type_unlock);
        String extra = activity.getString(R.string.card_type_extra);
        // 00 01 e2 40 is 123456: eight digits for most types, ten for 0a, door and range codes
        assertRecord(new CardRecord(activity, hex("0001e240 06"), "00"), "00123456", "02", unlock + "&2", "06");
        assertRecord(new CardRecord(activity, hex("00000007 00000000 0d"), "02"), "00000007", "01", extra,
                "000000000d");
        assertRecord(new CardRecord(activity, hex("00000009 04" + FLOORS), "01"), "00000009", "00", unlock,
                "04" + FLOORS);
        assertRecord(new CardRecord(activity, hex("00000003 00000000 02" + FLOORS), "03"), "00000003", "02",
                unlock + "&2", "0000000002" + FLOORS);
        // Type 0a expects no subtype at all, yet still gets the plain unlock label.
        assertRecord(new CardRecord(activity, hex("0001e240 000000"), "0a"), "0000123456", "", unlock, "000000");
        assertRecord(new CardRecord(activity, hex("0001e240 a0a101a3a4" + FLOORS), "0e"), "0000123456", "01",
                extra, "a0a101a3a4" + FLOORS);
        assertRecord(new CardRecord(activity, hex("0001e240 b4b5b6"), "0b"), "00123456", "02", unlock + "&2",
                "b4b5b6");
        assertRecord(new CardRecord(activity, hex("0001e240 b4b5b7" + FLOORS), "0c"), "00123456", "03", unlock,
                "b4b5b7" + FLOORS);
        // "John    " in bytes 16..23
        CardRecord door = new CardRecord(activity, hex("0001e240 a0a102a3a4" + FLOORS + "4a6f686e20202020"), "12");
        assertRecord(door, "0000123456", "02", unlock + "&2", "a0a102a3a4" + FLOORS + "4a6f686e20202020");
        assertEquals("John    ", door.holderName);
    }

    @Test
    public void editsChangeTheRawRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String unlock = activity.getString(R.string.card_type_unlock);
        String extra = activity.getString(R.string.card_type_extra);
        CardRecord door = new CardRecord(activity, hex("0001e240 a0a102a3a4 00000000000000 4a6f686e20202020"), "12");
        // Only the subtype byte changes, from a0a102 to a0a101, and the label moves from
        // unlock-and-2 to the extra label.
        door.setSubType(activity, "01");
        assertRecord(door, "0000123456", "01", extra, "a0a101a3a4 00000000000000 4a6f686e20202020".replace(" ", ""));
        door.writeFloorData(activity, FLOORS);
        assertEquals("a0a101a3a4" + FLOORS + "4a6f686e20202020", door.dataHex);
        // The name field is eight bytes at raw bytes 16..23, so a longer name is cut to fit.
        door.writeHolderName(activity, "Alexander9");
        assertArrayEquals(hex("416c6578616e6465"), java.util.Arrays.copyOfRange(door.rawData, 16, 24));
        // A shorter name is padded to the full eight bytes, as the data hex below shows.
        door.writeHolderName(activity, "Amy");
        assertEquals("Amy", door.holderName);
        assertEquals("a0a101a3a4" + FLOORS + "416d792020202020", door.dataHex);
        door.writeHolderName(activity, "Zoë");      // not ASCII: the stored name stays, as the frame shows
        // packCardNumber rewrites the number as decimal digits two to a byte. So 0001e240 becomes
        // 00 12 34 56 after the 12 opcode in the frame.
        door.packCardNumber();
        door.buildFrame((byte) 0x12);
        assertArrayEquals(hex("12 00123456 a0a101a3a4" + FLOORS + "416d792020202020"), door.getFramedData());

        CardRecord plain = new CardRecord(activity, hex("00000009 05 00000000000000"), "01");
        // Setting subtype 02 on a byte of 05 keeps its upper bits and gives 06 in rawData, while
        // dataHex shows the subtype itself, 02, in that place.
        plain.setSubType(activity, "02");
        assertEquals("02" + "00000000000000", plain.dataHex);
        plain.writeFloorData(activity, FLOORS);
        assertArrayEquals(hex("00000009 06" + FLOORS), plain.rawData);
        assertRecord(plain, "00000009", "02", unlock + "&2", "02" + FLOORS);

        CardRecord wide = new CardRecord(activity, hex("0001e240 b4b503 00000000000000"), "0c");
        wide.setSubType(activity, "00");
        wide.writeFloorData(activity, FLOORS);
        assertArrayEquals(hex("0001e240 b4b500" + FLOORS), wide.rawData);
        assertRecord(wide, "00123456", "00", unlock, "b4b500" + FLOORS);

        // For type 02 the subtype sits in the last byte: 0d becomes 0e. dataHex again ends in the
        // subtype 02 rather than the raw byte.
        CardRecord pin = new CardRecord(activity, hex("00000007 00000000 0d"), "02");
        pin.setSubType(activity, "02");
        assertArrayEquals(hex("00000007 00000000 0e"), pin.rawData);
        assertEquals("0000000002", pin.dataHex);
        pin.setSubType(activity, "03");                  // no label for 03: the last one stays
        assertEquals(unlock + "&2", pin.typeLabel);
    }

    @Test
    public void cardInfoReadsBothForms() {
        // With false, all six hex fields show the first byte and the number has ten digits. With
        // true, each field shows its own byte and the number has eight digits.
        CardInfo marked = new CardInfo(hex("bb0102030405 0001e240 7f"), false);
        assertEquals("bb bb bb bb bb bb", String.join(" ", marked.hex0, marked.hex1, marked.hex2, marked.hex3,
                marked.hex4, marked.hex5));
        assertEquals("0000123456", marked.number);
        assertEquals("7f", marked.lastByteText);
        // two hex digits each; bytes 00 01 02 03 are 66051
        CardInfo plain = new CardInfo(hex("051fff64000c 00010203 a5"), true);
        assertEquals("05 1f ff 64 00 0c", String.join(" ", plain.hex0, plain.hex1, plain.hex2, plain.hex3,
                plain.hex4, plain.hex5));
        assertEquals("00066051", plain.number);
        assertEquals("a5", plain.lastByteText);
    }
}
