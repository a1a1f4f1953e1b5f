/*
 * Turns a Serializable object into a text string and back. Java serialization produces the bytes,
 * and each byte becomes two letters from 'a' to 'p', one for each 4-bit half. serialize and
 * deserialize are an inverse pair, with null mapping to the empty string and back.
 */
package com.i7391.i7391App.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCodec {
	
	/**
	 * Input must be an even number of letters from 'a' to 'p'. For example, "pp" gives 15<<4 =
	 * 240, which casts to -16; adding 15 gives -1, the byte 0xFF.
	 */
	public static byte[] decodeHex(String s) {
        byte [] b = new byte[s.length()/2];
        for(int i=0;i<s.length();i+=2) {
              b[i/2]  = (byte) ((s.charAt(i)-97) <<4);
              b[i/2] += (s.charAt(i+1)-97);
        }
        return b;
	}
	
	public static Object deserialize(String s) throws IOException {
		try {
            if (s == null) { 
            	return null; 
            }
            if (s.length() == 0) { 
            	return null; 
            }
            ByteArrayInputStream byt=new ByteArrayInputStream(decodeHex(s));
            ObjectInputStream ois=new ObjectInputStream(byt);
            return ois.readObject();
        } 
		catch(Exception x) {
			// Any failure, including text that is not valid serialized data, is rethrown as
			// whatever ExceptionUtils.wrapException returns for the message and the original
			// exception.
			throw ExceptionUtils.wrapException("Deserialization error: " + x.getMessage(), x);
        }
	}
	
	public static String encodeHex(byte [] b) {
		StringBuffer sb=new StringBuffer();
        for(int i=0;i<b.length;i++) {
              // The & 0xF keeps negative bytes in range after the sign-extending shift; the byte
              // 0x3C gives 'd' (97+3) and 'm' (97+12).
              sb.append((char) (97 + (((b[i]) >> 4) & 0xF)));
              sb.append((char) (97 + ((b[i]) & 0xF)));
        }
        return sb.toString();      
	}
	
	public static String serialize(Serializable o) throws IOException {
		try {
            if (o == null) { 
            	return ""; 
            }
            ByteArrayOutputStream byt=new ByteArrayOutputStream();
            ObjectOutputStream oos=new ObjectOutputStream(byt);
            oos.writeObject(o);
            // Closing flushes the object stream, so the byte array is complete before it is
            // encoded.
            oos.close();
            return encodeHex(byt.toByteArray());
        } 
		catch(Exception x) {
			throw ExceptionUtils.wrapException("Serialization error: " + x.getMessage(), x);
        }
	}

}
