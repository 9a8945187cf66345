/*
 * Hashes strings with MD5 into lowercase hex. md5Hex returns all 32 hex digits of the
 * platform-default-charset bytes. md5Short returns only hex characters 8 to 15 (digest bytes 4 to
 * 7) of the UTF-8 bytes. Both log failures and return null.
 */
package com.calbevex.easytouch.pink.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	private static final String logTag = "MD5";

    public static String md5Hex(String message) {
        try {
            // Uses the platform default charset, so for non-ASCII input the result may differ from
            // md5Short's UTF-8 hash of the same string.
            byte[] b = message.getBytes();

            char[] bb = new char[32];
            int j = 0;
            char[] arr = {'0', '1', '2', '3', '4', '5', '6', '7', 
            		'8','9','a','b','c','d','e','f'};
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(b);
            byte d[] = md.digest();
            for (int i = 0; i < 16; i++) {
                int c = d[i];
                // c is sign-extended, so the masks isolate each nibble: byte 0xAB is int
                // 0xFFFFFFAB, giving 0xA, then 0xB, that is "ab".
                bb[j++] = arr[c >>> 4 & 0xf];
                bb[j++] = arr[c & 0xf];
            }
            return new String(bb);
        } catch (Exception e) {
        	com.calbevex.simpletools.common.log.Logger.error(logTag, e);
        	e.printStackTrace();
            return null;
        }
    }
	  
    public static String md5Short(String url){
		String cacheKey = null;
        byte[] bytes;
        try {
            // A null url throws NullPointerException, which neither catch handles.
            bytes = MessageDigest.getInstance("MD5").digest(
                    url.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
        	com.calbevex.simpletools.common.log.Logger.error(logTag, e);
        	e.printStackTrace();
            return cacheKey;
        } catch (UnsupportedEncodingException e) {
        	com.calbevex.simpletools.common.log.Logger.error(logTag, e);
        	e.printStackTrace();
        	return cacheKey;
        }
        
        StringBuilder sb = new StringBuilder(bytes.length * 2);  
        for (byte b : bytes) {  
        	// Pads single-digit bytes so each byte gives exactly two characters, for example 0x05
        	// gives "05".
        	if((b & 0xFF) < 0x10) {
        		sb.append("0");   
        	}
        	sb.append(Integer.toHexString(b & 0xFF));    
        }  
        
        cacheKey = sb.toString().substring(8, 16);
        return cacheKey;
    }
}
