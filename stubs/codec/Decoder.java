// Stand-in for the Base64 decoder the app imports as codec.Decoder (no library known): really decodes
// standard Base64 (line breaks and spaces are skipped).
package codec;

public class Decoder {
    public byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
