// Sets the zip "UTF-8 names" flag (general purpose bit 11) on the entries of an apk whose names
// are not ASCII. aapt2 writes such names as UTF-8 without the flag; Android reads them as UTF-8
// anyway, but Robolectric's asset reader then takes them as Latin-1 and cannot open
// assets/隐私政策.txt or assets/用户服务协议.txt. Patched in place, sizes and offsets unchanged.
// src/build/aapt.sh runs it on the resource apk: java Utf8Names.java resources.ap_
import java.io.RandomAccessFile;

public class Utf8Names {
    public static void main(String[] args) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(args[0], "rw")) {
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            int end = b.length - 22;
            while (end >= 0 && u32(b, end) != 0x06054b50) end--;
            int count = u16(b, end + 10), at = (int) u32(b, end + 16);
            for (int i = 0; i < count; i++) {
                int nameLen = u16(b, at + 28), local = (int) u32(b, at + 42);
                boolean ascii = true;
                for (int k = 0; k < nameLen; k++) if (b[at + 46 + k] < 0) ascii = false;
                if (!ascii) {
                    b[at + 9] |= 0x08;     // central directory flags, bit 11
                    b[local + 7] |= 0x08;  // local header flags, bit 11
                }
                at += 46 + nameLen + u16(b, at + 30) + u16(b, at + 32);
            }
            f.seek(0);
            f.write(b);
        }
    }

    static int u16(byte[] b, int i) { return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8; }

    static long u32(byte[] b, int i) { return u16(b, i) | (long) u16(b, i + 2) << 16; }
}
