// Stand-in for codec.Base64Decoder (no library known): the Base64 Decoder the app creates.
package codec;

public class Base64Decoder extends Decoder {
}
