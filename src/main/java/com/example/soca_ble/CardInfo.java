/*
 * Turns a raw card record into display strings: six hex pairs from bytes 0 to 5, a decimal card
 * number from bytes 6 to 9, and a hex text of byte 10. The array must hold at least 11 bytes or an
 * index exception is thrown.
 */
package com.example.soca_ble;

public class CardInfo
{
    public String hex5;
    public String hex4;
    public String hex3;
    public String hex2;
    public String hex1;
    public String hex0;
    public String spareI;
    public String spareJ;
    public String spareK;
    public String spareL;
    public String number;
    public String lastByteText;

    /**
     * Used only for padWithZeros; byteToHex is called statically on the class instead.
     */
    private LockBleProtocol converter = new LockBleProtocol();

    public CardInfo(byte[] cardBytes, boolean switch_wiegand)
    {

        // A leading 0xbb sets all six hex fields to "bb" and ignores bytes 1 to 5, but the number
        // and last byte are still read from bytes 6 to 10.
        if(cardBytes[0] == (byte)0xbb)
        {
            hex5 = "bb";
            hex4 = "bb";
            hex3 = "bb";
            hex2 = "bb";
            hex1 = "bb";
            hex0 = "bb";

        }
        else
        {
            // Each byte becomes two hex digits: 5 gives "05", 31 gives "1f", -1 gives "ff".
            hex0 = LockBleProtocol.byteToHex(cardBytes[0]);
            if (hex0.length() != 2)
            {
                hex0 = "0"+hex0;
            }
            hex1 = LockBleProtocol.byteToHex(cardBytes[1]);
            if (hex1.length() != 2)
            {
                hex1 = "0"+hex1;
            }
            hex2 = LockBleProtocol.byteToHex(cardBytes[2]);
            if (hex2.length() != 2)
            {
                hex2 = "0"+hex2;
            }
            hex3 = LockBleProtocol.byteToHex(cardBytes[3]);
            if (hex3.length() != 2)
            {
                hex3 = "0"+hex3;
            }
            hex4 = LockBleProtocol.byteToHex(cardBytes[4]);
            if (hex4.length() != 2)
            {
                hex4 = "0"+hex4;
            }
            hex5 = LockBleProtocol.byteToHex(cardBytes[5]);
            if (hex5.length() != 2)
            {
                hex5 = "0"+hex5;
            }
        }

        // bytes 6..9 form the card number, most significant byte first
        long numberValue = 0L;
        // Masking with 0xFF stops sign extension, and the shift is skipped after the last byte.
        // For example, bytes 00 01 02 03 give 0, then 1, then 258, then 66051.
        for (int i = 0; i < 4; i++)
        {
            numberValue = numberValue | (cardBytes[6 + i] & 0xFF);
            if (i < 3) numberValue <<= 8;
        }

        number = String.valueOf(numberValue);
        number = converter.padWithZeros(number,switch_wiegand);
        // Unlike the six hex fields, this text gets no two-digit padding here.
        lastByteText = LockBleProtocol.byteToHex(cardBytes[10]);
    }
}
